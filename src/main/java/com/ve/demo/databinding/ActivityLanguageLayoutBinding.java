/*
 * Holds typed references to a layout's banner, radio group, three radio buttons and an included
 * title bar, which is wrapped in its own binding. inflate builds the tree and delegates to bind.
 * bind checks each id in declaration order and throws on the first missing one, so a returned
 * object has every field non-null.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tradplus.ads.open.banner.TPBanner;
import com.ve.demo.R;

public final class ActivityLanguageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TPBanner banner;

  @NonNull
  public final RadioGroup languageRG;

  @NonNull
  public final RadioButton rbSize1;

  @NonNull
  public final RadioButton rbSize2;

  @NonNull
  public final RadioButton rbSys;

  @NonNull
  public final PublicTitleBarLayoutBinding titlebar;

  private ActivityLanguageLayoutBinding(@NonNull LinearLayout rootView, @NonNull TPBanner banner,
      @NonNull RadioGroup languageRG, @NonNull RadioButton rbSize1, @NonNull RadioButton rbSize2,
      @NonNull RadioButton rbSys, @NonNull PublicTitleBarLayoutBinding titlebar) {
    this.rootView = rootView;
    this.banner = banner;
    this.languageRG = languageRG;
    this.rbSize1 = rbSize1;
    this.rbSize2 = rbSize2;
    this.rbSys = rbSys;
    this.titlebar = titlebar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root from parent's layout params, while addView
    // below does the actual attaching. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_language_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.banner;
      TPBanner banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.languageRG;
      RadioGroup languageRG = rootView.findViewById(id);
      if (languageRG == null) {
        break missingId;
      }

      id = R.id.rbSize_1;
      RadioButton rbSize1 = rootView.findViewById(id);
      if (rbSize1 == null) {
        break missingId;
      }

      id = R.id.rbSize_2;
      RadioButton rbSize2 = rootView.findViewById(id);
      if (rbSize2 == null) {
        break missingId;
      }

      id = R.id.rbSys;
      RadioButton rbSys = rootView.findViewById(id);
      if (rbSys == null) {
        break missingId;
      }

      id = R.id.titlebar;
      // The title bar is fetched as a plain View because its fields live in a separate binding.
      // Only its presence is checked here.
      View titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }
      // Any exception from PublicTitleBarLayoutBinding.bind propagates out of this bind unchanged,
      // since nothing here catches it.
      PublicTitleBarLayoutBinding binding_titlebar = PublicTitleBarLayoutBinding.bind(titlebar);

      // The root is cast to LinearLayout, so a different root type fails here with
      // ClassCastException.
      return new ActivityLanguageLayoutBinding((LinearLayout) rootView, banner, languageRG,
          rbSize1, rbSize2, rbSys, binding_titlebar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first id that failed, because later ids are
    // never reached. For example, it names the rbSize_2 entry when only that button is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

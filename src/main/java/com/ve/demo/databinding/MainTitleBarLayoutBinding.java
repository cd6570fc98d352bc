/*
 * Binds the main_title_bar_layout resource: an ExtButton btnLeft and a TextView tvTitle under a
 * RelativeLayout root. Both inflate overloads end in bind, which looks up btnLeft then tvTitle and
 * throws naming the first one missing, so a returned binding never holds nulls.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.alvaza.base.lib.ui.ExtButton;

public final class MainTitleBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ExtButton btnLeft;

  @NonNull
  public final TextView tvTitle;

  private MainTitleBarLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ExtButton btnLeft,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout root is returned; parent only supplies layout parameters,
    // and attaching below needs a non-null parent.
    View root = inflater.inflate(R.layout.main_title_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTitleBarLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.btnLeft;
      // The result is cast to ExtButton, so a btnLeft view of another type throws
      // ClassCastException rather than counting as missing.
      ExtButton btnLeft = rootView.findViewById(id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Requires the root to be a RelativeLayout, or the cast throws.
      return new MainTitleBarLayoutBinding((RelativeLayout) rootView, btnLeft, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

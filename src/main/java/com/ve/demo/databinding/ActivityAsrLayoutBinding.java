/*
 * Wraps an inflated layout so the activity reaches its four required child views through final
 * fields instead of repeated lookups. Either inflate method builds the view tree and hands it to
 * bind. bind resolves each view by id in a fixed order and throws on the first absent one, naming
 * that id's resource, so an object exists only when every view was found.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.tradplus.ads.open.banner.TPBanner;
import com.ve.demo.R;

public final class ActivityAsrLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TPBanner banner;

  @NonNull
  public final ImageView close;

  @NonNull
  public final RelativeLayout fragment;

  @NonNull
  public final RecyclerView rcModel;

  private ActivityAsrLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TPBanner banner,
      @NonNull ImageView close, @NonNull RelativeLayout fragment,
      @NonNull RecyclerView rcModel) {
    this.rootView = rootView;
    this.banner = banner;
    this.close = close;
    this.fragment = fragment;
    this.rcModel = rcModel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAsrLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAsrLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout params from it, while attachToRoot false leaves
    // the attaching to the explicit addView below. With attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_asr_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAsrLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.banner;
      TPBanner banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fragment;
      RelativeLayout fragment = rootView.findViewById(id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.rcModel;
      RecyclerView rcModel = rootView.findViewById(id);
      if (rcModel == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityAsrLayoutBinding((ConstraintLayout) rootView, banner, close, fragment,
          rcModel);
    }
    // getResourceName turns the int id into its package:type/name form for the message. For
    // example, the message ends in id/close when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

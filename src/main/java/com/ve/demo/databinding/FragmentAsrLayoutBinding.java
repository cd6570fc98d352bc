/*
 * Binds the fragment_asr_layout resource to typed fields, an ImageView close1 and a RecyclerView
 * rvModel under a RelativeLayout root. Both inflate overloads end in bind, which throws unless
 * both ids are found, so a returned binding has no null fields.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;

public final class FragmentAsrLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView close1;

  @NonNull
  public final RecyclerView rvModel;

  private FragmentAsrLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView close1,
      @NonNull RecyclerView rvModel) {
    this.rootView = rootView;
    this.close1 = close1;
    this.rvModel = rvModel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAsrLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAsrLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root; parent only supplies layout
    // parameters, and adding to it happens below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_asr_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAsrLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // close1 is checked first, so when both views are missing the exception names close1.
      id = R.id.close1;
      ImageView close1 = rootView.findViewById(id);
      if (close1 == null) {
        break missingId;
      }

      id = R.id.rvModel;
      RecyclerView rvModel = rootView.findViewById(id);
      if (rvModel == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new FragmentAsrLayoutBinding((RelativeLayout) rootView, close1, rvModel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

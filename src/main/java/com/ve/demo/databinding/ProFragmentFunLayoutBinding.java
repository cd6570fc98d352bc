/*
 * Binds pro_fragment_fun_layout, a ConstraintLayout holding a RecyclerView and a title TextView,
 * to typed fields. inflate builds the tree and passes its root to bind, which finds both ids. If
 * either lookup returns null, bind throws with that id's resource name.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;

public final class ProFragmentFunLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvData;

  @NonNull
  public final TextView tvTitle;

  private ProFragmentFunLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvData, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvData = rvData;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProFragmentFunLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProFragmentFunLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below, so the inflater's third argument stays false and
    // root is the layout's top view. A true flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.pro_fragment_fun_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProFragmentFunLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.rvData;
      // rvData is checked before tvTitle, so when both are missing the message names rvData.
      RecyclerView rvData = rootView.findViewById(id);
      if (rvData == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or the cast throws.
      return new ProFragmentFunLayoutBinding((ConstraintLayout) rootView, rvData, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

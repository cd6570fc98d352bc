/*
 * Gives typed access to the views of the pro_activity_main_layout resource: a pager, three radio
 * buttons with their radio group, and a linear layout, all under a ConstraintLayout root. The
 * constructor is private, so instances come only from the static methods. Either inflate overload
 * builds the view tree and hands its root to bind. bind looks up each child id and stores the
 * views, or throws naming the first id it could not find. getRoot returns the same view that was
 * passed to bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.dalrivio.publik.ui.ExtViewPagerNoScroll;

public final class ProActivityMainLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtViewPagerNoScroll mainVPager;

  @NonNull
  public final RadioButton rbHome;

  @NonNull
  public final RadioButton rbMine;

  @NonNull
  public final RadioButton rbTool;

  @NonNull
  public final RadioGroup rgMain;

  @NonNull
  public final LinearLayout tmp;

  private ProActivityMainLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtViewPagerNoScroll mainVPager, @NonNull RadioButton rbHome,
      @NonNull RadioButton rbMine, @NonNull RadioButton rbTool, @NonNull RadioGroup rgMain,
      @NonNull LinearLayout tmp) {
    this.rootView = rootView;
    this.mainVPager = mainVPager;
    this.rbHome = rbHome;
    this.rbMine = rbMine;
    this.rbTool = rbTool;
    this.rgMain = rgMain;
    this.tmp = tmp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProActivityMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no layout parameters from a
    // container; the caller must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProActivityMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root get layout parameters suited to that container. The third
    // argument stays false, so the inflater returns the layout's own top view rather than the
    // parent, and attaching is done by hand below. When attachToParent is true, parent must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.pro_activity_main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProActivityMainLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.mainVPager;
      ExtViewPagerNoScroll mainVPager = rootView.findViewById(id);
      if (mainVPager == null) {
        break missingId;
      }

      id = R.id.rbHome;
      RadioButton rbHome = rootView.findViewById(id);
      if (rbHome == null) {
        break missingId;
      }

      id = R.id.rbMine;
      RadioButton rbMine = rootView.findViewById(id);
      if (rbMine == null) {
        break missingId;
      }

      id = R.id.rbTool;
      RadioButton rbTool = rootView.findViewById(id);
      if (rbTool == null) {
        break missingId;
      }

      id = R.id.rgMain;
      RadioGroup rgMain = rootView.findViewById(id);
      if (rgMain == null) {
        break missingId;
      }

      id = R.id.tmp;
      LinearLayout tmp = rootView.findViewById(id);
      if (tmp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a ConstraintLayout,
      // even when every id was found beneath it.
      return new ProActivityMainLayoutBinding((ConstraintLayout) rootView, mainVPager, rbHome,
          rbMine, rbTool, rgMain, tmp);
    }
    // Reached only through a break, so id holds the first view whose lookup returned null;
    // getResourceName turns that id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds ve_item_fun_layout, a ConstraintLayout root holding one MenuView. inflate builds the tree
 * and bind finds btn, or throws naming that id.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.ve.demo.ui.MenuView;

public final class VeItemFunLayoutBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MenuView btn;

  private VeItemFunLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull MenuView btn) {
    this.rootView = rootView;
    this.btn = btn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VeItemFunLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back detached, and the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VeItemFunLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument leaves attaching to the check below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.ve_item_fun_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VeItemFunLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn;
      // The only lookup here, so a failure always reports the btn id.
      MenuView btn = rootView.findViewById(id);
      if (btn == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new VeItemFunLayoutBinding((ConstraintLayout) rootView, btn);
    }
    // Reached only when btn was not found; the resource name of that id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

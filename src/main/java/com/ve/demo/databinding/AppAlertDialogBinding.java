/*
 * Gives a dialog layout typed access to its title and message texts, an image, a button container
 * and two ExtButton actions, under a LinearLayout root. Unlike the other screen bindings, this one
 * has no banner lookup. bind starts with the negative button and checks each id in turn, throwing
 * with the resource name of the first missing one.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.alvaza.base.lib.ui.ExtButton;

public final class AppAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExtButton btnNegative;

  @NonNull
  public final ExtButton btnPositive;

  @NonNull
  public final ImageView ivInterval;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final TextView mTvTitle;

  @NonNull
  public final TextView tvMessage;

  /**
   * Only bind calls this, and only after all six views were found non-null.
   */
  private AppAlertDialogBinding(@NonNull LinearLayout rootView, @NonNull ExtButton btnNegative,
      @NonNull ExtButton btnPositive, @NonNull ImageView ivInterval, @NonNull LinearLayout llButtons,
      @NonNull TextView mTvTitle, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.ivInterval = ivInterval;
    this.llButtons = llButtons;
    this.mTvTitle = mTvTitle;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is allowed only while attachToParent is false, since addView below would
    // otherwise dereference it.
    View root = inflater.inflate(R.layout.app_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppAlertDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.btnNegative;
      ExtButton btnNegative = rootView.findViewById(id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btnPositive;
      ExtButton btnPositive = rootView.findViewById(id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.ivInterval;
      ImageView ivInterval = rootView.findViewById(id);
      if (ivInterval == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = rootView.findViewById(id);
      if (llButtons == null) {
        break missingId;
      }

      // The resource id is m_tvTitle even though the field is mTvTitle, so the layout must declare
      // the underscored name.
      id = R.id.m_tvTitle;
      TextView mTvTitle = rootView.findViewById(id);
      if (mTvTitle == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new AppAlertDialogBinding((LinearLayout) rootView, btnNegative, btnPositive,
          ivInterval, llButtons, mTvTitle, tvMessage);
    }
    // This is reached only by break, with id holding the first lookup that came back null. For
    // example, it holds R.id.llButtons if just that container is gone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

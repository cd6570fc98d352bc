/*
 * Wraps a layout whose LinearLayout root contains one required TextView, so callers get that text
 * view as a typed field. bind throws NullPointerException naming osdInfo's resource when the view
 * is absent.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;

public final class CameraWatermarkLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView osdInfo;

  private CameraWatermarkLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView osdInfo) {
    this.rootView = rootView;
    this.osdInfo = osdInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraWatermarkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraWatermarkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This inflates without attaching so that bind receives the layout's own root. addView then
    // attaches only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.camera_watermark_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraWatermarkLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.osdInfo;
      TextView osdInfo = rootView.findViewById(id);
      if (osdInfo == null) {
        break missingId;
      }

      // With only one lookup, the labeled block is still the single path to the error below. The
      // root must be a LinearLayout, or the cast throws.
      return new CameraWatermarkLayoutBinding((LinearLayout) rootView, osdInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

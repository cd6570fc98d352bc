/*
 * Gives typed access to ve_activity_splash_layout: a ConstraintLayout root holding an image, a
 * RelativeLayout container and two text views. bind fills every field by id lookup except
 * splashLayout, which is the root itself. Both inflate overloads build the tree and pass it to
 * bind, which throws naming the first missing id.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;

public final class VeActivitySplashLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object that is stored in splashLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splash;

  @NonNull
  public final RelativeLayout splashAdContainer;

  /**
   * Not a child: bind assigns the root view here, so this field and getRoot() return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout splashLayout;

  @NonNull
  public final TextView splashTitle2;

  @NonNull
  public final TextView tvShow;

  private VeActivitySplashLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splash, @NonNull RelativeLayout splashAdContainer,
      @NonNull ConstraintLayout splashLayout, @NonNull TextView splashTitle2,
      @NonNull TextView tvShow) {
    this.rootView = rootView;
    this.splash = splash;
    this.splashAdContainer = splashAdContainer;
    this.splashLayout = splashLayout;
    this.splashTitle2 = splashTitle2;
    this.tvShow = tvShow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VeActivitySplashLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VeActivitySplashLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; the check below does, and it requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.ve_activity_splash_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VeActivitySplashLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.splash;
      ImageView splash = rootView.findViewById(id);
      if (splash == null) {
        break missingId;
      }

      id = R.id.splashAdContainer;
      RelativeLayout splashAdContainer = rootView.findViewById(id);
      if (splashAdContainer == null) {
        break missingId;
      }

      // splashLayout gets no lookup and no null check, because it is the root itself. The cast
      // runs before the last two lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException even if splash_title_2 is also missing.
      ConstraintLayout splashLayout = (ConstraintLayout) rootView;

      id = R.id.splash_title_2;
      TextView splashTitle2 = rootView.findViewById(id);
      if (splashTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_show;
      TextView tvShow = rootView.findViewById(id);
      if (tvShow == null) {
        break missingId;
      }

      // This cast repeats the one above, so it cannot fail once that one has passed.
      return new VeActivitySplashLayoutBinding((ConstraintLayout) rootView, splash,
          splashAdContainer, splashLayout, splashTitle2, tvShow);
    }
    // id keeps the value from the last assignment before the break; for example, a missing tv_show
    // leaves id at R.id.tv_show.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps pro_home_page_layout, a RelativeLayout root with two LinearLayouts and a ViewPager2, each
 * reached through a public final field. The static methods are the only entry points: inflate
 * produces the tree and delegates to bind. bind looks up the three ids in order and either builds
 * the binding or throws, naming the first id it did not find.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.ve.demo.R;

public final class ProHomePageLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout createVideo;

  @NonNull
  public final LinearLayout recordTakePhotos;

  @NonNull
  public final ViewPager2 viewPager;

  private ProHomePageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout createVideo, @NonNull LinearLayout recordTakePhotos,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.createVideo = createVideo;
    this.recordTakePhotos = recordTakePhotos;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProHomePageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProHomePageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout parameters from parent when one is given, but it is attached only by
    // the check below. A true attachToParent with a null parent throws from addView.
    View root = inflater.inflate(R.layout.pro_home_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProHomePageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.createVideo;
      LinearLayout createVideo = rootView.findViewById(id);
      if (createVideo == null) {
        break missingId;
      }

      // If the tree has no view with this id, bind stops here and the message names
      // record_take_photos, even if viewPager is missing too.
      id = R.id.record_take_photos;
      LinearLayout recordTakePhotos = rootView.findViewById(id);
      if (recordTakePhotos == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout.
      return new ProHomePageLayoutBinding((RelativeLayout) rootView, createVideo,
          recordTakePhotos, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

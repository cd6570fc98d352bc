/*
 * Gives a video preview screen typed references to its six required views, including a
 * VirtualVideoView, a PreviewFrameLayout and a SeekBar, under a ConstraintLayout root. Both
 * inflate overloads end in bind. bind resolves ids one at a time in a fixed order and throws
 * NullPointerException naming the first id it cannot find, so no partially filled object is ever
 * returned.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.tradplus.ads.open.banner.TPBanner;
import com.ve.demo.R;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

public final class ActivityVideoPrieviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TPBanner banner;

  @NonNull
  public final ImageView ivAudioThumb;

  @NonNull
  public final ImageView ivPlayerState;

  @NonNull
  public final PreviewFrameLayout rlPreview;

  @NonNull
  public final SeekBar sbEditor;

  @NonNull
  public final VirtualVideoView vvPriview;

  /**
   * The constructor is private, so inflate and bind are the only ways to get an instance, and they
   * guarantee every argument is non-null.
   */
  private ActivityVideoPrieviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TPBanner banner, @NonNull ImageView ivAudioThumb, @NonNull ImageView ivPlayerState,
      @NonNull PreviewFrameLayout rlPreview, @NonNull SeekBar sbEditor,
      @NonNull VirtualVideoView vvPriview) {
    this.rootView = rootView;
    this.banner = banner;
    this.ivAudioThumb = ivAudioThumb;
    this.ivPlayerState = ivPlayerState;
    this.rlPreview = rlPreview;
    this.sbEditor = sbEditor;
    this.vvPriview = vvPriview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPrieviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPrieviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This returns the layout's own root because attachToRoot is false. Attaching to parent
    // happens explicitly below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_video_prieview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPrieviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.banner;
      TPBanner banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.ivAudioThumb;
      ImageView ivAudioThumb = rootView.findViewById(id);
      if (ivAudioThumb == null) {
        break missingId;
      }

      id = R.id.ivPlayerState;
      ImageView ivPlayerState = rootView.findViewById(id);
      if (ivPlayerState == null) {
        break missingId;
      }

      id = R.id.rlPreview;
      // findViewById is generic, so the result is cast to PreviewFrameLayout on assignment. A view
      // of another class with this id throws ClassCastException here.
      PreviewFrameLayout rlPreview = rootView.findViewById(id);
      if (rlPreview == null) {
        break missingId;
      }

      id = R.id.sbEditor;
      SeekBar sbEditor = rootView.findViewById(id);
      if (sbEditor == null) {
        break missingId;
      }

      id = R.id.vvPriview;
      // vvPriview is looked up last, so it is reported missing only when the five ids before it
      // all resolved.
      VirtualVideoView vvPriview = rootView.findViewById(id);
      if (vvPriview == null) {
        break missingId;
      }

      return new ActivityVideoPrieviewBinding((ConstraintLayout) rootView, banner, ivAudioThumb,
          ivPlayerState, rlPreview, sbEditor, vvPriview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if sbEditor is absent, the message ends with the resource name for sbEditor and
    // vvPriview is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

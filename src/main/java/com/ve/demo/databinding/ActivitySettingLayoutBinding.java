/*
 * Wraps a settings screen's layout, exposing its banner, version and VIP text views, VIP
 * container, and two included sub-layouts, each held as its own binding object. bind resolves ids
 * in field order, wrapping each included view right after finding it. It throws with the resource
 * name of the first id not found. The inflate overloads only build the tree and defer to bind.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.tradplus.ads.open.banner.TPBanner;
import com.ve.demo.R;

public final class ActivitySettingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TPBanner banner;

  @NonNull
  public final PublicTitleBarLayoutBinding barLayout;

  @NonNull
  public final ConfigLayoutBinding configLayout;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvGetVip;

  @NonNull
  public final RelativeLayout vipLayout;

  private ActivitySettingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TPBanner banner, @NonNull PublicTitleBarLayoutBinding barLayout,
      @NonNull ConfigLayoutBinding configLayout, @NonNull TextView tvAppVersion,
      @NonNull TextView tvGetVip, @NonNull RelativeLayout vipLayout) {
    this.rootView = rootView;
    this.banner = banner;
    this.barLayout = barLayout;
    this.configLayout = configLayout;
    this.tvAppVersion = tvAppVersion;
    this.tvGetVip = tvGetVip;
    this.vipLayout = vipLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root, which bind needs,
    // rather than parent.
    View root = inflater.inflate(R.layout.activity_setting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.banner;
      TPBanner banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.barLayout;
      // Included layouts are looked up as a plain View and then bound, so their children are
      // reached through barLayout and configLayout rather than directly.
      View barLayout = rootView.findViewById(id);
      if (barLayout == null) {
        break missingId;
      }
      // This nested bind runs before configLayout is looked up, so a failure inside it surfaces
      // first.
      PublicTitleBarLayoutBinding binding_barLayout = PublicTitleBarLayoutBinding.bind(barLayout);

      id = R.id.configLayout;
      View configLayout = rootView.findViewById(id);
      if (configLayout == null) {
        break missingId;
      }
      ConfigLayoutBinding binding_configLayout = ConfigLayoutBinding.bind(configLayout);

      id = R.id.tvAppVersion;
      TextView tvAppVersion = rootView.findViewById(id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvGetVip;
      TextView tvGetVip = rootView.findViewById(id);
      if (tvGetVip == null) {
        break missingId;
      }

      id = R.id.vipLayout;
      RelativeLayout vipLayout = rootView.findViewById(id);
      if (vipLayout == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivitySettingLayoutBinding((ConstraintLayout) rootView, banner,
          binding_barLayout, binding_configLayout, tvAppVersion, tvGetVip, vipLayout);
    }
    // This is reached only through a break, with id naming the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

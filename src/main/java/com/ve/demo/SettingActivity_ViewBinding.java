/*
 * Connects SettingActivity's view fields and seven click handlers to the inflated layout, and
 * detaches them on unbind. The constructor looks up each view by id, throwing if a required view
 * is missing or of the wrong type, and stores it in the activity's field. For each clickable view
 * it also keeps a private reference and installs a debouncing listener that forwards to the
 * matching activity method. unbind nulls the activity's fields, removes every listener it set and
 * may run only once; SettingActivity calls it from onDestroy.
 */
package com.ve.demo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tradplus.ads.open.banner.TPBanner;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Clickable views are kept here, including the five with no field in the activity, so unbind can
   * remove their listeners.
   */
  private View ivLeftView;

  private View vipLayoutView;

  private View configLanguageLayoutView;

  private View configScoreLayoutView;

  private View configPrivacyPolicyLayoutView;

  private View configUserGreementLayoutView;

  private View configCacheLayoutView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Binds against the window's decor view, so the content view must be set first;
    // SettingActivity binds after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    target.mTvLanguageValue = Utils.findRequiredViewAsType(source, R.id.tvLanguageValue, "field 'mTvLanguageValue'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivLeft, "field 'mIvLeft' and method 'onViewClicked'");
    target.mIvLeft = Utils.castView(view, R.id.ivLeft, "field 'mIvLeft'", ImageView.class);
    ivLeftView = view;
    // DebouncingOnClickListener drops a click that follows too closely on one already handled.
    // This keeps a double tap from, for example, starting the language screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'mTvAppVersion'", TextView.class);
    target.mTvCacheValue = Utils.findRequiredViewAsType(source, R.id.tvCacheValue, "field 'mTvCacheValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vipLayout, "field 'mVipLayout' and method 'onVipClicked'");
    target.mVipLayout = Utils.castView(view, R.id.vipLayout, "field 'mVipLayout'", RelativeLayout.class);
    vipLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVipClicked();
      }
    });
    target.mTvGetVip = Utils.findRequiredViewAsType(source, R.id.tvGetVip, "field 'mTvGetVip'", TextView.class);
    target.mTPBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mTPBanner'", TPBanner.class);
    // This layout and the four bound after it have no field in the activity; only their click
    // listeners are set.
    view = Utils.findRequiredView(source, R.id.config_language_layout, "method 'onMConfigLanguageLayoutClicked'");
    configLanguageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMConfigLanguageLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.config_score_layout, "method 'onMConfigScoreLayoutClicked'");
    configScoreLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMConfigScoreLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.config_privacy_policy_layout, "method 'onMConfigPrivacyPolicyLayoutClicked'");
    configPrivacyPolicyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMConfigPrivacyPolicyLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.config_user_greement_layout, "method 'onMConfigUserGreementLayoutClicked'");
    configUserGreementLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMConfigUserGreementLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.config_cache_layout, "method 'onCacheClicked'");
    configCacheLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCacheClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail with the exception above.
    this.target = null;

    target.mTvLanguageValue = null;
    target.mIvLeft = null;
    target.mTvAppVersion = null;
    target.mTvCacheValue = null;
    target.mVipLayout = null;
    target.mTvGetVip = null;
    target.mTPBanner = null;

    // Removing the listeners means these views no longer hold references back to the activity
    // through them.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    vipLayoutView.setOnClickListener(null);
    vipLayoutView = null;
    configLanguageLayoutView.setOnClickListener(null);
    configLanguageLayoutView = null;
    configScoreLayoutView.setOnClickListener(null);
    configScoreLayoutView = null;
    configPrivacyPolicyLayoutView.setOnClickListener(null);
    configPrivacyPolicyLayoutView = null;
    configUserGreementLayoutView.setOnClickListener(null);
    configUserGreementLayoutView = null;
    configCacheLayoutView.setOnClickListener(null);
    configCacheLayoutView = null;
  }
}

/*
 * Holds typed references to the views of the config_layout resource: six LinearLayout rows and
 * three TextView value fields beneath a LinearLayout root. Callers either inflate the layout
 * through one of the two inflate methods, both of which end in bind, or pass an already inflated
 * tree straight to bind. bind looks up each of the nine views by id and builds the object only
 * when every one is found, so a returned binding never holds a null field.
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

public final class ConfigLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout configAsrLayout;

  @NonNull
  public final LinearLayout configCacheLayout;

  @NonNull
  public final LinearLayout configLanguageLayout;

  @NonNull
  public final LinearLayout configPrivacyPolicyLayout;

  @NonNull
  public final LinearLayout configScoreLayout;

  @NonNull
  public final LinearLayout configUserGreementLayout;

  @NonNull
  public final TextView tvAsrValue;

  @NonNull
  public final TextView tvCacheValue;

  @NonNull
  public final TextView tvLanguageValue;

  private ConfigLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout configAsrLayout, @NonNull LinearLayout configCacheLayout,
      @NonNull LinearLayout configLanguageLayout,
      @NonNull LinearLayout configPrivacyPolicyLayout, @NonNull LinearLayout configScoreLayout,
      @NonNull LinearLayout configUserGreementLayout, @NonNull TextView tvAsrValue,
      @NonNull TextView tvCacheValue, @NonNull TextView tvLanguageValue) {
    this.rootView = rootView;
    this.configAsrLayout = configAsrLayout;
    this.configCacheLayout = configCacheLayout;
    this.configLanguageLayout = configLanguageLayout;
    this.configPrivacyPolicyLayout = configPrivacyPolicyLayout;
    this.configScoreLayout = configScoreLayout;
    this.configUserGreementLayout = configUserGreementLayout;
    this.tvAsrValue = tvAsrValue;
    this.tvCacheValue = tvCacheValue;
    this.tvLanguageValue = tvLanguageValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout parameters for the root, so
    // the root's layout_ attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so inflate returns the layout's own root rather than parent; parent,
    // when given, is used only to build the root's layout parameters.
    View root = inflater.inflate(R.layout.config_layout, parent, false);
    // attachToParent may be true only with a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return, so control reaches
    // the throw with id still set to the lookup that failed.
    missingId: {
      id = R.id.config_asr_layout;
      LinearLayout configAsrLayout = rootView.findViewById(id);
      if (configAsrLayout == null) {
        break missingId;
      }

      id = R.id.config_cache_layout;
      LinearLayout configCacheLayout = rootView.findViewById(id);
      if (configCacheLayout == null) {
        break missingId;
      }

      id = R.id.config_language_layout;
      LinearLayout configLanguageLayout = rootView.findViewById(id);
      if (configLanguageLayout == null) {
        break missingId;
      }

      id = R.id.config_privacy_policy_layout;
      LinearLayout configPrivacyPolicyLayout = rootView.findViewById(id);
      if (configPrivacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.config_score_layout;
      LinearLayout configScoreLayout = rootView.findViewById(id);
      if (configScoreLayout == null) {
        break missingId;
      }

      id = R.id.config_user_greement_layout;
      LinearLayout configUserGreementLayout = rootView.findViewById(id);
      if (configUserGreementLayout == null) {
        break missingId;
      }

      id = R.id.tvAsrValue;
      TextView tvAsrValue = rootView.findViewById(id);
      if (tvAsrValue == null) {
        break missingId;
      }

      id = R.id.tvCacheValue;
      TextView tvCacheValue = rootView.findViewById(id);
      if (tvCacheValue == null) {
        break missingId;
      }

      id = R.id.tvLanguageValue;
      TextView tvLanguageValue = rootView.findViewById(id);
      if (tvLanguageValue == null) {
        break missingId;
      }

      // The cast requires the bound tree's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after every lookup has succeeded.
      return new ConfigLayoutBinding((LinearLayout) rootView, configAsrLayout, configCacheLayout,
          configLanguageLayout, configPrivacyPolicyLayout, configScoreLayout,
          configUserGreementLayout, tvAsrValue, tvCacheValue, tvLanguageValue);
    }
    // For example, if only config_cache_layout is absent, the first lookup passes, the second
    // breaks out, and the message ends with the full resource name of config_cache_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

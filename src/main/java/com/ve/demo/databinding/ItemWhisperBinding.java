/*
 * Binds the item_whisper resource, a LinearLayout root holding two ImageViews, download and tick,
 * and a CapitalizedTextView name. inflate builds the tree and hands it to bind, which throws on
 * the first missing id in the order download, name, tick, so callers can use all three fields
 * without null checks.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.ve.demo.asr.CapitalizedTextView;

public final class ItemWhisperBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView download;

  @NonNull
  public final CapitalizedTextView name;

  @NonNull
  public final ImageView tick;

  private ItemWhisperBinding(@NonNull LinearLayout rootView, @NonNull ImageView download,
      @NonNull CapitalizedTextView name, @NonNull ImageView tick) {
    this.rootView = rootView;
    this.download = download;
    this.name = name;
    this.tick = tick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWhisperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWhisperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout root is returned; parent only supplies layout parameters,
    // and an attach request needs a non-null parent.
    View root = inflater.inflate(R.layout.item_whisper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWhisperBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.download;
      ImageView download = rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.name;
      // The result is cast to CapitalizedTextView, so a view with id name of another type throws
      // ClassCastException rather than being reported as missing.
      CapitalizedTextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tick;
      ImageView tick = rootView.findViewById(id);
      if (tick == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, or the cast throws.
      return new ItemWhisperBinding((LinearLayout) rootView, download, name, tick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

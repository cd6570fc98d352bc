/*
 * Holds typed references to pro_item_draft_layout, a CardView root containing a more-button image,
 * a cover view of the ExtRoundRectSimpleDraweeView type, and two text views. An instance is built
 * only through bind, which both inflate overloads call once the tree exists. bind finds all four
 * ids in order, or throws naming the first missing one. The root returned by getRoot is the view
 * given to bind.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;

public final class ProItemDraftLayoutBinding implements ViewBinding {
  /**
   * The bound root, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final ExtRoundRectSimpleDraweeView ivCover;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvDuration;

  private ProItemDraftLayoutBinding(@NonNull CardView rootView, @NonNull ImageView btnMore,
      @NonNull ExtRoundRectSimpleDraweeView ivCover, @NonNull TextView tvCreateTime,
      @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.ivCover = ivCover;
    this.tvCreateTime = tvCreateTime;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProItemDraftLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout parameters; the caller must add it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProItemDraftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, so root is the CardView itself and not
    // parent. Attaching happens only in the branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pro_item_draft_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProItemDraftLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnMore;
      // Lookups run from btnMore to tvDuration; the first null result ends the block with id left
      // at that view's id.
      ImageView btnMore = rootView.findViewById(id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ExtRoundRectSimpleDraweeView ivCover = rootView.findViewById(id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvCreateTime;
      TextView tvCreateTime = rootView.findViewById(id);
      if (tvCreateTime == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = rootView.findViewById(id);
      if (tvDuration == null) {
        break missingId;
      }

      // A rootView that is not a CardView makes this cast throw ClassCastException after all four
      // lookups have passed.
      return new ProItemDraftLayoutBinding((CardView) rootView, btnMore, ivCover, tvCreateTime,
          tvDuration);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds pro_fragment_draft_layout, a LinearLayout root holding a settings image, a create-draft
 * text, a count row with its number text, an empty-state layout and a RecyclerView. The private
 * constructor leaves bind as the only way to build one, and both inflate overloads end in bind.
 * bind checks the six ids in turn and throws a NullPointerException naming the first absent one.
 * Every field is therefore non-null once an instance exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;

public final class ProFragmentDraftLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSetting;

  @NonNull
  public final TextView createDraft;

  @NonNull
  public final LinearLayout draftNumLayout;

  @NonNull
  public final LinearLayout emptyDraft;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvNum;

  private ProFragmentDraftLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnSetting, @NonNull TextView createDraft,
      @NonNull LinearLayout draftNumLayout, @NonNull LinearLayout emptyDraft,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvNum) {
    this.rootView = rootView;
    this.btnSetting = btnSetting;
    this.createDraft = createDraft;
    this.draftNumLayout = draftNumLayout;
    this.emptyDraft = emptyDraft;
    this.recyclerView = recyclerView;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProFragmentDraftLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached, and the caller must
    // add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProFragmentDraftLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, because the false argument stops the inflater
    // from attaching the root. The addView below attaches it on request, and with a null parent
    // that call throws.
    View root = inflater.inflate(R.layout.pro_fragment_draft_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProFragmentDraftLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnSetting;
      // findViewById searches rootView and all its descendants. The order of these lookups decides
      // which id is reported when several are missing; if both btnSetting and tvNum are absent,
      // btnSetting is named.
      ImageView btnSetting = rootView.findViewById(id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.createDraft;
      TextView createDraft = rootView.findViewById(id);
      if (createDraft == null) {
        break missingId;
      }

      id = R.id.draft_num_layout;
      LinearLayout draftNumLayout = rootView.findViewById(id);
      if (draftNumLayout == null) {
        break missingId;
      }

      id = R.id.empty_draft;
      LinearLayout emptyDraft = rootView.findViewById(id);
      if (emptyDraft == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvNum;
      TextView tvNum = rootView.findViewById(id);
      if (tvNum == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new ProFragmentDraftLayoutBinding((LinearLayout) rootView, btnSetting, createDraft,
          draftNumLayout, emptyDraft, recyclerView, tvNum);
    }
    // id still holds the value set just before the failed lookup, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

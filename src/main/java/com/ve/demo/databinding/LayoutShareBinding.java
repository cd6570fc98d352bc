/*
 * Binds the layout_share resource: seventeen TextView fields, tvDelete through tvdouyin, under a
 * LinearLayout root. Both inflate overloads build the tree and pass it to bind, which looks each
 * TextView up by id, throws on the first one missing, and otherwise hands all seventeen to the
 * private constructor. Fields, constructor parameters and lookups share one order, character-code
 * order of the names, which puts tvbilibili and tvdouyin after every capitalised name; a returned
 * binding never holds a null field.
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

public final class LayoutShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvFacebook;

  @NonNull
  public final TextView tvInstagram;

  @NonNull
  public final TextView tvMessenger;

  @NonNull
  public final TextView tvOther;

  @NonNull
  public final TextView tvPengyouquan;

  @NonNull
  public final TextView tvQQ;

  @NonNull
  public final TextView tvTikTok;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTwitter;

  @NonNull
  public final TextView tvWeibo;

  @NonNull
  public final TextView tvWeixin;

  @NonNull
  public final TextView tvWhatsApp;

  @NonNull
  public final TextView tvYouTube;

  @NonNull
  public final TextView tvbilibili;

  @NonNull
  public final TextView tvdouyin;

  /**
   * Seventeen parameters of the same TextView type: swapping two arguments in the call from bind
   * compiles fine and binds the wrong view, so the call must match this order exactly.
   */
  private LayoutShareBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDelete,
      @NonNull TextView tvEmail, @NonNull TextView tvFacebook, @NonNull TextView tvInstagram,
      @NonNull TextView tvMessenger, @NonNull TextView tvOther, @NonNull TextView tvPengyouquan,
      @NonNull TextView tvQQ, @NonNull TextView tvTikTok, @NonNull TextView tvTitle,
      @NonNull TextView tvTwitter, @NonNull TextView tvWeibo, @NonNull TextView tvWeixin,
      @NonNull TextView tvWhatsApp, @NonNull TextView tvYouTube, @NonNull TextView tvbilibili,
      @NonNull TextView tvdouyin) {
    this.rootView = rootView;
    this.tvDelete = tvDelete;
    this.tvEmail = tvEmail;
    this.tvFacebook = tvFacebook;
    this.tvInstagram = tvInstagram;
    this.tvMessenger = tvMessenger;
    this.tvOther = tvOther;
    this.tvPengyouquan = tvPengyouquan;
    this.tvQQ = tvQQ;
    this.tvTikTok = tvTikTok;
    this.tvTitle = tvTitle;
    this.tvTwitter = tvTwitter;
    this.tvWeibo = tvWeibo;
    this.tvWeixin = tvWeixin;
    this.tvWhatsApp = tvWhatsApp;
    this.tvYouTube = tvYouTube;
    this.tvbilibili = tvbilibili;
    this.tvdouyin = tvdouyin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes from the XML are not turned into
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned view is the layout root, which bind expects;
    // parent, if given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.layout_share, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShareBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A failed lookup breaks out of this block, skipping the return and leaving id on the view
    // that was not found.
    missingId: {
      // Lookups run in the same order as the fields; for example with tvTitle and tvWeibo both
      // missing, tvTitle, checked tenth, is the one reported, and tvWeibo, twelfth, is never
      // looked up.
      id = R.id.tvDelete;
      // findViewById searches the root and its descendants and returns the first view carrying
      // this id, so with duplicate ids in the layout only one of them is bound.
      TextView tvDelete = rootView.findViewById(id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvFacebook;
      TextView tvFacebook = rootView.findViewById(id);
      if (tvFacebook == null) {
        break missingId;
      }

      id = R.id.tvInstagram;
      TextView tvInstagram = rootView.findViewById(id);
      if (tvInstagram == null) {
        break missingId;
      }

      id = R.id.tvMessenger;
      TextView tvMessenger = rootView.findViewById(id);
      if (tvMessenger == null) {
        break missingId;
      }

      id = R.id.tvOther;
      TextView tvOther = rootView.findViewById(id);
      if (tvOther == null) {
        break missingId;
      }

      id = R.id.tvPengyouquan;
      TextView tvPengyouquan = rootView.findViewById(id);
      if (tvPengyouquan == null) {
        break missingId;
      }

      id = R.id.tvQQ;
      TextView tvQQ = rootView.findViewById(id);
      if (tvQQ == null) {
        break missingId;
      }

      id = R.id.tvTikTok;
      TextView tvTikTok = rootView.findViewById(id);
      if (tvTikTok == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTwitter;
      TextView tvTwitter = rootView.findViewById(id);
      if (tvTwitter == null) {
        break missingId;
      }

      id = R.id.tvWeibo;
      TextView tvWeibo = rootView.findViewById(id);
      if (tvWeibo == null) {
        break missingId;
      }

      id = R.id.tvWeixin;
      TextView tvWeixin = rootView.findViewById(id);
      if (tvWeixin == null) {
        break missingId;
      }

      id = R.id.tvWhatsApp;
      TextView tvWhatsApp = rootView.findViewById(id);
      if (tvWhatsApp == null) {
        break missingId;
      }

      id = R.id.tvYouTube;
      TextView tvYouTube = rootView.findViewById(id);
      if (tvYouTube == null) {
        break missingId;
      }

      id = R.id.tvbilibili;
      TextView tvbilibili = rootView.findViewById(id);
      if (tvbilibili == null) {
        break missingId;
      }

      id = R.id.tvdouyin;
      TextView tvdouyin = rootView.findViewById(id);
      if (tvdouyin == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root throws ClassCastException
      // after all seventeen lookups pass.
      return new LayoutShareBinding((LinearLayout) rootView, tvDelete, tvEmail, tvFacebook,
          tvInstagram, tvMessenger, tvOther, tvPengyouquan, tvQQ, tvTikTok, tvTitle, tvTwitter,
          tvWeibo, tvWeixin, tvWhatsApp, tvYouTube, tvbilibili, tvdouyin);
    }
    // Turns the failed id into its full resource name for the message, for example one ending in
    // tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

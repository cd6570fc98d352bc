/*
 * Gives typed access to the views of the VIP screen's layout so callers need no findViewById of
 * their own. The bind method looks up 22 ids in a fixed order into one array, then looks up the
 * included state view and binds it through BuyVipStateLayoutBinding. The private constructor reads
 * that array back by index, so the order in bind and the indices in the constructor must agree.
 * The inflate method inflates the layout and then calls bind.
 */
package com.dalrira.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalrira.R;

/**
 * Holds the views of buy_activity_vip_layout, the VIP screen: the looping promo video, back and
 * mute buttons, the state line, the plans with the buy button, and the agreement line (vipMsg).
 * Each plan is a pair of buttons that select it together (its check and its named button, such as
 * vipYearCheck and vipYear), with its prices, free-trial badge and owned badge.
 */
public final class BuyActivityVipLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final Button vipBuy;
    @NonNull
    public final ImageView vipBack;
    @NonNull
    public final ImageView vipMute;
    @NonNull
    public final RadioButton vipForeverCheck;
    @NonNull
    public final RadioButton vipForever;
    @NonNull
    public final RadioButton vipMonthCheck;
    @NonNull
    public final RadioButton vipMonth;
    @NonNull
    public final RadioButton vipYearCheck;
    @NonNull
    public final RadioButton vipYear;
    @NonNull
    public final TextView vipForeverPrice2;
    @NonNull
    public final TextView vipForeverPrice;
    @NonNull
    public final TextView vipForeverOwned;
    @NonNull
    public final TextView vipMonthFree;
    @NonNull
    public final TextView vipYearFree;
    @NonNull
    public final TextView vipMonthOwned;
    @NonNull
    public final TextView vipMonthPrice2;
    @NonNull
    public final TextView vipMonthPrice;
    @NonNull
    public final TextView vipMsg;
    @NonNull
    public final TextView vipYearPrice;
    @NonNull
    public final TextView vipYearOwned;
    @NonNull
    public final LinearLayout vipPlans;
    @NonNull
    public final BuyVipStateLayoutBinding vipState;
    @NonNull
    public final VideoView vipVideo;

    /**
     * The views array must follow the order of ids in bind, from 0 for vipBuy to 21 for vipVideo.
     * If two entries are swapped, a cast throws ClassCastException when the types differ. If the
     * types match, as with the six RadioButtons, the wrong widget is bound with no error.
     */
    private BuyActivityVipLayoutBinding(@NonNull RelativeLayout rootView, @NonNull View[] views,
            @NonNull BuyVipStateLayoutBinding vipState) {
        this.rootView = rootView;
        this.vipBuy = (Button) views[0];
        this.vipBack = (ImageView) views[1];
        this.vipMute = (ImageView) views[2];
        this.vipForeverCheck = (RadioButton) views[3];
        this.vipForever = (RadioButton) views[4];
        this.vipMonthCheck = (RadioButton) views[5];
        this.vipMonth = (RadioButton) views[6];
        this.vipYearCheck = (RadioButton) views[7];
        this.vipYear = (RadioButton) views[8];
        this.vipForeverPrice2 = (TextView) views[9];
        this.vipForeverPrice = (TextView) views[10];
        this.vipForeverOwned = (TextView) views[11];
        this.vipMonthFree = (TextView) views[12];
        this.vipYearFree = (TextView) views[13];
        this.vipMonthOwned = (TextView) views[14];
        this.vipMonthPrice2 = (TextView) views[15];
        this.vipMonthPrice = (TextView) views[16];
        this.vipMsg = (TextView) views[17];
        this.vipYearPrice = (TextView) views[18];
        this.vipYearOwned = (TextView) views[19];
        this.vipPlans = (LinearLayout) views[20];
        this.vipVideo = (VideoView) views[21];
        // vipState is passed in separately because the state line has its own binding class and is
        // not part of the views array.
        this.vipState = vipState;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // This returns the view that bind cast to RelativeLayout.
        return rootView;
    }

    /**
     * Inflates the layout, unattached.
     */
    @NonNull
    public static BuyActivityVipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Because no parent is given and attachToRoot is false, the returned root is not attached
        // to anything; the caller must add getRoot() to a window or parent itself.
        return bind(inflater.inflate(R.layout.buy_activity_vip_layout, null, false));
    }

    @NonNull
    public static BuyActivityVipLayoutBinding bind(@NonNull View rootView) {
        // Each index here is the index the constructor reads. To add a view, append its id here
        // and read views[22] in the constructor.
        int[] ids = {
                R.id.vipBuy,
                R.id.vipBack,
                R.id.vipMute,
                R.id.vipForeverCheck,
                R.id.vipForever,
                R.id.vipMonthCheck,
                R.id.vipMonth,
                R.id.vipYearCheck,
                R.id.vipYear,
                R.id.vipForeverPrice2,
                R.id.vipForeverPrice,
                R.id.vipForeverOwned,
                R.id.vipMonthFree,
                R.id.vipYearFree,
                R.id.vipMonthOwned,
                R.id.vipMonthPrice2,
                R.id.vipMonthPrice,
                R.id.vipMsg,
                R.id.vipYearPrice,
                R.id.vipYearOwned,
                R.id.vipPlans,
                R.id.vipVideo
        };
        View[] views = new View[ids.length];
        for (int k = 0; k < ids.length; k++) {
            // findViewById searches the root and all of its descendants, so a view nested in
            // vipPlans is still found.
            views[k] = rootView.findViewById(ids[k]);
            if (views[k] == null) {
                // The loop stops at the first missing id. getResourceName gives the full
                // package:id/name form, so the message tells which view the layout lacks.
                throw new NullPointerException("Missing required view with ID: "
                        + rootView.getResources().getResourceName(ids[k]));
            }
        }
        // The state view is looked up after the loop, so a missing plan or button view is reported
        // before a missing state view.
        View state = rootView.findViewById(R.id.vipState);
        if (state == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.vipState));
        }
        // The cast fails if the layout's root is not a RelativeLayout. The state binding may also
        // throw if the included view lacks its own children.
        return new BuyActivityVipLayoutBinding((RelativeLayout) rootView, views, BuyVipStateLayoutBinding.bind(state));
    }
}

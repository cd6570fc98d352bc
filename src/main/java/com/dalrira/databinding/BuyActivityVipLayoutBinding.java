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
 * Holds the views of buy_activity_vip_layout, the VIP screen: the looping promo video (B), back (c)
 * and mute (e) buttons, the state line (A), the plans (y) with the buy button (b), and the
 * agreement line (u). Each plan is a pair of buttons that select it together: year (j, k), month
 * (h, i), lifetime (f, g), with their prices (w; s, r; m, l), free-trial badges (p, o) and owned
 * badges (x, q, n).
 */
public final class BuyActivityVipLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final Button b;
    @NonNull
    public final ImageView c;
    @NonNull
    public final ImageView e;
    @NonNull
    public final RadioButton f;
    @NonNull
    public final RadioButton g;
    @NonNull
    public final RadioButton h;
    @NonNull
    public final RadioButton i;
    @NonNull
    public final RadioButton j;
    @NonNull
    public final RadioButton k;
    @NonNull
    public final TextView l;
    @NonNull
    public final TextView m;
    @NonNull
    public final TextView n;
    @NonNull
    public final TextView o;
    @NonNull
    public final TextView p;
    @NonNull
    public final TextView q;
    @NonNull
    public final TextView r;
    @NonNull
    public final TextView s;
    @NonNull
    public final TextView u;
    @NonNull
    public final TextView w;
    @NonNull
    public final TextView x;
    @NonNull
    public final LinearLayout y;
    @NonNull
    public final BuyVipStateLayoutBinding A;
    @NonNull
    public final VideoView B;

    private BuyActivityVipLayoutBinding(@NonNull RelativeLayout rootView, @NonNull View[] views,
            @NonNull BuyVipStateLayoutBinding A) {
        this.rootView = rootView;
        this.b = (Button) views[0];
        this.c = (ImageView) views[1];
        this.e = (ImageView) views[2];
        this.f = (RadioButton) views[3];
        this.g = (RadioButton) views[4];
        this.h = (RadioButton) views[5];
        this.i = (RadioButton) views[6];
        this.j = (RadioButton) views[7];
        this.k = (RadioButton) views[8];
        this.l = (TextView) views[9];
        this.m = (TextView) views[10];
        this.n = (TextView) views[11];
        this.o = (TextView) views[12];
        this.p = (TextView) views[13];
        this.q = (TextView) views[14];
        this.r = (TextView) views[15];
        this.s = (TextView) views[16];
        this.u = (TextView) views[17];
        this.w = (TextView) views[18];
        this.x = (TextView) views[19];
        this.y = (LinearLayout) views[20];
        this.B = (VideoView) views[21];
        this.A = A;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout, unattached.
     */
    @NonNull
    public static BuyActivityVipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.buy_activity_vip_layout, null, false));
    }

    @NonNull
    public static BuyActivityVipLayoutBinding bind(@NonNull View rootView) {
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
            views[k] = rootView.findViewById(ids[k]);
            if (views[k] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        + rootView.getResources().getResourceName(ids[k]));
            }
        }
        View state = rootView.findViewById(R.id.vipState);
        if (state == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.vipState));
        }
        return new BuyActivityVipLayoutBinding((RelativeLayout) rootView, views, BuyVipStateLayoutBinding.bind(state));
    }
}

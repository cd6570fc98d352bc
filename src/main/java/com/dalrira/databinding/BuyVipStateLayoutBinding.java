package com.dalrira.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalrira.R;

/**
 * Holds the views of buy_vip_state_layout, the VIP screen's state line: b says the user is a VIP
 * member, c shows while the state is being loaded.
 */
public final class BuyVipStateLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView b;

    @NonNull
    public final ProgressBar c;

    private BuyVipStateLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView b, @NonNull ProgressBar c) {
        this.rootView = rootView;
        this.b = b;
        this.c = c;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyVipStateLayoutBinding bind(@NonNull View rootView) {
        TextView b = rootView.findViewById(R.id.vipActiveText);
        ProgressBar c = rootView.findViewById(R.id.vipStateLoading);
        if (b == null || c == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(b == null ? R.id.vipActiveText : R.id.vipStateLoading));
        }
        return new BuyVipStateLayoutBinding((FrameLayout) rootView, b, c);
    }
}

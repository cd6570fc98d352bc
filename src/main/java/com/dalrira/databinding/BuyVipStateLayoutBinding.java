/*
 * Gives typed access to the two views inside the VIP state line. The bind method looks up both
 * children of the given view and throws if either is missing. It then casts that view to
 * FrameLayout and keeps the three views in final fields.
 */
package com.dalrira.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalrira.R;

/**
 * Holds the views of buy_vip_state_layout, the VIP screen's state line: vipActiveText says the user
 * is a VIP member, vipStateLoading shows while the state is being loaded.
 */
public final class BuyVipStateLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView vipActiveText;

    @NonNull
    public final ProgressBar vipStateLoading;

    private BuyVipStateLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView vipActiveText,
            @NonNull ProgressBar vipStateLoading) {
        this.rootView = rootView;
        this.vipActiveText = vipActiveText;
        this.vipStateLoading = vipStateLoading;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyVipStateLayoutBinding bind(@NonNull View rootView) {
        TextView vipActiveText = rootView.findViewById(R.id.vipActiveText);
        ProgressBar vipStateLoading = rootView.findViewById(R.id.vipStateLoading);
        if (vipActiveText == null || vipStateLoading == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(vipActiveText == null ? R.id.vipActiveText : R.id.vipStateLoading));
        }
        // The view given to bind must itself be a FrameLayout, otherwise this cast throws
        // ClassCastException.
        return new BuyVipStateLayoutBinding((FrameLayout) rootView, vipActiveText, vipStateLoading);
    }
}

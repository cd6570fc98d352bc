package com.pelvovik.listener;

import android.view.View;

/** {@link BaseListener} for buttons: override {@link #onSafeClick} (or onSingleClick). */
public abstract class SafeClickListener extends BaseListener {

    @Override
    protected void onSingleClick(View v) {
        onSafeClick(v);
    }

    protected void onSafeClick(View v) {
    }
}

/*
 * Base activity that gives subclasses one-line helpers for analytics events, an error dialog for
 * Play billing failures, and banner setup passed on to BannerManager.
 */
package com.synerel.base;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.tradplus.ads.open.banner.TPBanner;
import com.synerel.R;
import com.synerel.ad.BannerListener;
import com.synerel.ad.BannerManager;
import com.synerel.model.KV;
import com.synerel.utils.EventUtils;

public abstract class AbsBaseActvity extends FragmentActivity {

    /**
     * Replaced in onCreate with the fully qualified name of AbsBaseActvity itself, not the
     * subclass. Every subclass therefore shares that tag unless it sets TAG again after
     * super.onCreate.
     */
    public String TAG = "AbsBaseActvity";// 初始化时改变

    public static final int RC_VIP = 1011;
    public static final int RC_EXPORT_VIP = 10001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = AbsBaseActvity.class.getName();
    }


    public void onEvent(String eventName) {
        EventUtils.onEvent(this, eventName);
    }


    public void onEvent(String eventName, KV kv) {
        EventUtils.onEvent(this, eventName, kv);
    }

    public void onEvent(String eventName, KV... kv) {
        EventUtils.onEvent(this, eventName, kv);
    }

    /**
     * message is a string resource id. The check skips the dialog once the activity is destroyed,
     * because a dialog cannot attach to a destroyed activity's window.
     */
    public void onGPlayError(int message) {
        if (!isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AbsBaseActvity.this.finish();
                }
            });
            // With cancel and outside touch both off, the Exit button is the only way out.
            // Pressing it dismisses the dialog and then finishes the activity.
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void onGPlayTimeout() {
        onGPlayError(R.string.connect_gplay_timeout);
    }

    public void initBanner(TPBanner tBannerView) {
        initBanner(tBannerView, null, "YOUR_BANNER_UNIT_ID");
    }

    public void initBanner(TPBanner tBannerView, String unitid) {
        initBanner(tBannerView, null, unitid);
    }

    /**
     * Every overload ends here. The shorter overloads pass a null listener.
     */
    public void initBanner(TPBanner tBannerView, BannerListener listener, String unitid) {
        BannerManager.initBanner(tBannerView, listener, unitid);
    }
}

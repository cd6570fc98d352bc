/*
 * Connects five share buttons in the host activity's layout to ShareHelper. Four buttons send the
 * media to a fixed package and activity with a title string, and the fifth opens a chooser. The
 * media path is read when a button is tapped, so setMediaPath must be called before any tap, or
 * null is passed on.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvovik.R;

public class SharePanel2 {
    private Context context;
    private String mediaPath;

    /**
     * Each id must exist in the activity's current layout, or findViewById returns null and
     * setting the listener throws. The activity is kept as the context for later ShareHelper
     * calls.
     */
    public SharePanel2(Activity context) {
        this.context = context;

        context.findViewById(R.id.shareDy).setOnClickListener(this::shareToDouyin);
        context.findViewById(R.id.shareQQ).setOnClickListener(this::shareToQq);
        context.findViewById(R.id.shareWecaht).setOnClickListener(this::shareToWechat);
        context.findViewById(R.id.shareks).setOnClickListener(this::shareToKuaishou);
        context.findViewById(R.id.shareOther).setOnClickListener(this::shareToOther);
    }

    private void shareToDouyin(View view) {
        // Each handler passes the current mediaPath field plus a fixed package, activity class and
        // title resource.
        shareToApp(mediaPath, "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.vemultitrack_share_dy_title);
    }

    private void shareToQq(View view) {
        shareToApp(mediaPath, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", R.string.vemultitrack_share_qq);
    }

    private void shareToWechat(View view) {
        shareToApp(mediaPath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", R.string.vemultitrack_share_wechat);
    }

    private void shareToKuaishou(View view) {
        shareToApp(mediaPath, "com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity", R.string.vemultitrack_share_ks);
    }

    private void shareToOther(View view) {
        shareViaChooser(mediaPath);
    }

    private void shareToApp(String mediaPath, String packageName, String activityName, int titleRes) {
        // A new ShareHelper is built on every tap; no helper is kept between shares.
        new ShareHelper(context).shareToApp(mediaPath, packageName, activityName, titleRes);
    }

    private void shareViaChooser(String mediaPath) {
        new ShareHelper(context).shareWithChooser(mediaPath);
    }

    /**
     * Can be replaced at any time, and the next tap uses the latest value.
     */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}

/*
 * Connects five share buttons in an Activity's layout to sharing the file whose path is set
 * through setSharePath. Four buttons target a named package and activity. They first check that
 * the package is installed, and if it is not, they pass a message naming the platform to
 * TimeUtils.showToast. The fifth shares without setting a target component. Each share resolves
 * the stored path through UriPathResolver, derives a wildcard MIME type, builds a file URI and
 * launches through Share2.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.UriPathResolver;
import com.ve.demo.share.FileUtil;
import com.ve.demo.share.Share2;

import java.io.File;

public class SharePanel {

    /**
     * Handlers read this at click time, so the path can change after construction; it is null
     * until setSharePath runs.
     */
    private String sharePath;
    private Context context;

    public SharePanel(Activity context) {
        this.context = context;
        View shareDy = context.findViewById(R.id.shareDy);
        // Only shareDy is checked; when it exists, the other four button views are expected in the
        // same layout, and no listeners are attached when it is absent.
        if(shareDy != null) {
            shareDy.setOnClickListener(this::shareToDouyin);
            context.findViewById(R.id.shareQQ).setOnClickListener(this::shareToQq);
            context.findViewById(R.id.shareWecaht).setOnClickListener(this::shareToWechat);
            context.findViewById(R.id.shareks).setOnClickListener(this::shareToKuaishou);
            context.findViewById(R.id.shareOther).setOnClickListener(this::shareToOther);
        }

    }

    private String resolveMimeType(String filepath) {
        String mimeType = FileUtils.getMimeType(filepath);
        String result = "*/*";
        if (mimeType.startsWith("video")) {
            result = "video/*";
        } else if (mimeType.startsWith("image")) {
            result = "image/*";
        } else if (mimeType.startsWith("audio")) {
            result = "audio/*";
        }
        return result;
    }

    /**
     * 检查某package名称的app是否安装
     *
     * @return true 为已安装
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        try {
            // The returned info is ignored; the call serves only to see whether
            // NameNotFoundException is thrown.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    private void shareToDouyin(View v) {
        shareToApp(sharePath, "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.vepub_share_dy_title);
    }

    private void shareToQq(View v) {
        shareToApp(sharePath, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", R.string.vepub_share_qq);
    }

    private void shareToWechat(View v) {
        shareToApp(sharePath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", R.string.vepub_share_wechat);
    }

    private void shareToKuaishou(View v) {
        shareToApp(sharePath, "com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity", R.string.vepub_share_ks);
    }

    private void shareToOther(View v) {
        shareGeneric(sharePath);
    }

    /**
     * stringResId names the target platform and is used only in the not-installed message.
     */
    private void shareToApp(String path, String packageName, String className, int stringResId) {
        try {
            if (isPackageInstalled(context, packageName)) {
                String shareFilePath = UriPathResolver.resolvePath(context, path);
                String mimeType = resolveMimeType(shareFilePath);
                new Share2.Builder(context)
                        .setContentType(mimeType)
                        .setShareFileUri(FileUtil.getFileUri(context, mimeType, new File(shareFilePath)))
                        .setShareToComponent(packageName, className)
                        .setTitle(context.getString(R.string.vepub_share_video_title))
                        .build()
                        .shareBySystem();
            } else {
                // The message resource takes the platform's display name as its format argument.
                TimeUtils.showToast(context, context.getString(R.string.vepub_share_plat_not_found, context.getString(stringResId)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareGeneric(String path) {
        try {
            String shareFilePath = UriPathResolver.resolvePath(context, path);
            String mimeType = resolveMimeType(shareFilePath);
            new Share2.Builder(context)
                    .setContentType(mimeType)
                    .setShareFileUri(FileUtil.getFileUri(context, mimeType, new File(shareFilePath)))
                    .setTitle(context.getString(R.string.vepub_share_video_title))
                    .build()
                    .shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }
}

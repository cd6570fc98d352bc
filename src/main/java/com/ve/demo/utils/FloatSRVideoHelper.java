/*
 * Shows a centred overlay preview of a finished recording or screenshot, with close, play, share,
 * delete and edit buttons. init must run before showFloatingWindow, because it builds the context,
 * the WindowManager and the window size. showFloatingWindow then classifies the list by its first
 * entry and adds the view if overlays are allowed. Every button except delete hands video files to
 * SDKUtils.insertScreenVideo and removes the view for good. Delete hides the view and lets
 * DeleteSRVideoAlertHelper's answer decide between dropping it and adding it back.
 */
package com.ve.demo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sr.uisdk.utils.Global;
import com.ve.demo.R;
import com.ve.demo.share.FileUtil;
import com.ve.demo.share.Share2;
import com.ve.demo.share.ShareContentType;
import com.ve.proxy.AbsMainActivity;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.utils.MediaSourceUtils;
import com.dalrivio.publik.utils.UriPathResolver;
import com.dalrivio.publik.utils.image.ImageLoader;
import com.synerel.ChangeLanguageHelper;

import java.io.File;
import java.util.ArrayList;

public class FloatSRVideoHelper {
    private static final String TAG = "FloatSRVideoHelper";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View displayView;
    private ImageView mImageView;
    private ArrayList<String> mSplitList;
    private Context mContext;
    /**
     * Static, so it is shared across all instances; every init call sets it to true.
     */
    public static boolean isStarted;
    /**
     * Taken from the first entry only and applied to the whole list by every button.
     */
    private boolean isVideo;

    /**
     * The width is the smaller of 75% of the screen width and 280dp, and the height is 80% of
     * that. On a 1080 px wide screen where 280dp converts to 840 px, that gives 810 by 648.
     */
    public void init(Context context) {
        isStarted = true;
        context = context.getApplicationContext();
        mContext = ChangeLanguageHelper.attachBaseContext(context, ChangeLanguageHelper.getAppLanguage(context));
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = Global.createWindowParams();
        layoutParams.gravity = Gravity.CENTER;
        DisplayMetrics dm = CoreUtils.getMetrics();
        layoutParams.width = (int) Math.min(dm.widthPixels * 0.75f, CoreUtils.dpToPixel(280));
        layoutParams.height = (int) (layoutParams.width * 0.8f);
    }

    /**
     * The view always comes off the screen; with isRecycle false the reference is kept so restore
     * can add the same view back.
     */
    private void dismiss(boolean isRecycle) {
        if (windowManager != null && displayView != null) {
            windowManager.removeViewImmediate(displayView);
            if (isRecycle)
                recycle();
        }

    }

    public void showFloatingWindow(ArrayList<String> splitList) {
        mSplitList = splitList;
        // Reads mContext, so init must have run first; an empty list throws
        // IndexOutOfBoundsException here.
        String path = UriPathResolver.resolvePath(mContext, mSplitList.get(0));

        isVideo = path.endsWith("mp4");

        // Without overlay permission on M and later no view is created, so none of the buttons or
        // their mp4 insertions can run.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            displayView = LayoutInflater.from(mContext).inflate(R.layout.float_sr_video_layout, null);
            ((TextView) displayView.findViewById(R.id.tvSrInfo)).setText(isVideo ? R.string.sr_record_success : R.string.sr_shot_success);
            mImageView = displayView.findViewById(R.id.ivVideo);
            ImageLoader.loadImage(mImageView, mSplitList.get(0), true, 400, 300, 1);
            windowManager.addView(displayView, layoutParams);
            displayView.findViewById(R.id.ivClose).setOnClickListener(mOnClickListener);
            displayView.findViewById(R.id.ivPlayerState).setOnClickListener(mOnClickListener);
            displayView.findViewById(R.id.ivShare).setOnClickListener(mOnClickListener);
            displayView.findViewById(R.id.ivDelete).setOnClickListener(mOnClickListener);
            displayView.findViewById(R.id.ivEdit).setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Re-adds the view that dismiss(false) left in place, using the same layout parameters.
     */
    private void restore() {
        if (displayView != null && windowManager != null)
            windowManager.addView(displayView, layoutParams);
    }

    /**
     * After this, restore has nothing to add.
     */
    private void recycle() {
        displayView = null;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ivClose) {
                // Video files are passed on before the window closes; screenshots are not.
                for (int i = 0; i < mSplitList.size(); i++) {
                    if (isVideo)
                        SDKUtils.insertScreenVideo(mContext, mSplitList.get(i));
                }
                dismiss(true);
            } else if (id == R.id.ivPlayerState) {
                for (int i = 0; i < mSplitList.size(); i++) {
                    if (isVideo)
                        SDKUtils.insertScreenVideo(mContext, mSplitList.get(i));
                }
                AbsMainActivity.openPlayer(mContext, mSplitList);
                dismiss(true);
            } else if (id == R.id.ivShare) {
                String type = isVideo ? ShareContentType.VIDEO : ShareContentType.IMAGE;
                for (int i = 0; i < mSplitList.size(); i++) {
                    if (isVideo)
                        SDKUtils.insertScreenVideo(mContext, mSplitList.get(i));
                }
                // Only the first entry is shared. A content or file URI is used as it is, while a
                // plain path is turned into a URI by FileUtil.
                String outPath = mSplitList.get(0);
                Uri uri;
                if (MediaSourceUtils.isContentOrFileUri(outPath)) {
                    uri = Uri.parse(outPath);
                } else {
                    uri = FileUtil.getFileUri(mContext, type, new File(outPath));
                }
                // A failure to share is only printed, and the window is still removed afterwards.
                try {
                    new Share2.Builder(mContext)
                            .setContentType(type)
                            .setShareFileUri(uri)
                            .setTitle(mContext.getString(R.string.app_name))
                            .build()
                            .shareBySystem();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss(true);
            } else if (id == R.id.ivDelete) {
                // The preview is hidden but kept, since the alert may be cancelled.
                dismiss(false);
                new DeleteSRVideoAlertHelper().showFloatingWindow(mContext, mSplitList, new DeleteSRVideoAlertHelper.CallBack() {
                    @Override
                    public void deleted(boolean isDelete) {
                        // A confirmed deletion drops the view; cancelling puts it back on screen.
                        if (isDelete) {
                            recycle();
                        } else {
                            restore();
                        }
                    }
                });
            } else if (id == R.id.ivEdit) {
                for (int i = 0; i < mSplitList.size(); i++) {
                    if (isVideo)
                        SDKUtils.insertScreenVideo(mContext, mSplitList.get(i));
                }
                AbsMainActivity.openEditor(mContext, mSplitList);
                dismiss(true);
            }
        }
    };
}

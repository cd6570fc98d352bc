/*
 * Shows a centred overlay window that asks whether to delete the given recording or screenshot
 * files, and reports the answer through CallBack. showFloatingWindow rebuilds the context and
 * window parameters on every call, so one instance can be shown again after it is dismissed. The
 * first entry alone decides whether the prompt speaks of a video or a shot. A yes removes every
 * entry, through the ContentResolver or from disk, before the callback runs.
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
import android.widget.TextView;

import com.sr.uisdk.utils.Global;
import com.ve.demo.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.utils.MediaSourceUtils;
import com.dalrivio.publik.utils.UriPathResolver;
import com.synerel.ChangeLanguageHelper;

import java.util.List;

public class DeleteSRVideoAlertHelper {
    private static final String TAG = "FloatSRVideoHelper";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View displayView;

    private List<String> mSplitList;
    private Context mContext;
    private CallBack mCallBack;

    /**
     * Also sizes the window: the width is the smaller of 65% of the screen width and 250dp, and
     * the height is 65% of that width. For example, a 1080 px wide screen where 250dp converts to
     * 750 px gives 702 by 456.
     */
    private Context init(Context context) {
        context = context.getApplicationContext();

        mContext = ChangeLanguageHelper.attachBaseContext(context, ChangeLanguageHelper.getAppLanguage(context));
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = Global.createWindowParams();
        layoutParams.gravity = Gravity.CENTER;
        DisplayMetrics dm = CoreUtils.getMetrics();
        layoutParams.width = (int) Math.min(dm.widthPixels * 0.65f, CoreUtils.dpToPixel(250));
        layoutParams.height = (int) (layoutParams.width * 0.65f);
        return mContext;
    }

    /**
     * Nulling windowManager makes a later dismiss do nothing, and showing the window again depends
     * on init being rerun.
     */
    private void dismiss() {
        if (windowManager != null && displayView != null)
            windowManager.removeViewImmediate(displayView);
        displayView = null;
        windowManager = null;
    }

    public interface CallBack {
        void deleted(boolean isDelete);
    }

    public void showFloatingWindow(Context context, List<String> splitList, CallBack callBack) {
        mContext = init(context);
        mSplitList = splitList;
        mCallBack = callBack;
        // An empty list shows no window and never invokes the callback.
        if (mSplitList.size() <= 0)
            return;
        // Without overlay permission on M and later, no view is added and the callback is never
        // invoked.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            displayView = LayoutInflater.from(mContext).inflate(R.layout.float_sr_delete_alert_layout, null);
            windowManager.addView(displayView, layoutParams);
            String outPath = mSplitList.get(0);
            String path = UriPathResolver.resolvePath(mContext, outPath);
            // A resolved path ending in mp4 selects the video wording; anything else gets the
            // screenshot wording.
            boolean isVideo = path.endsWith("mp4");
            ((TextView) displayView.findViewById(R.id.sr_delete_title)).setText(mContext.getString(isVideo ? R.string.sr_delete_alert_video : R.string.sr_delete_alert_shot));
            displayView.findViewById(R.id.sr_alert_delete_yes).setOnClickListener(mOnClickListener);
            displayView.findViewById(R.id.sr_alert_delete_no).setOnClickListener(mOnClickListener);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The alert is removed before any deletion, whichever button was tapped.
            dismiss();
            if (id == R.id.sr_alert_delete_yes) {
                for (int i = 0; i < mSplitList.size(); i++) {
                    String outPath = mSplitList.get(i);
                    String path = mSplitList.get(i);
                    // Content URIs go through the ContentResolver, and file URIs and plain paths
                    // are deleted from disk.
                    if (MediaSourceUtils.isContentOrFileUri(outPath) && "content".equals(Uri.parse(outPath).getScheme())) {
                        mContext.getContentResolver().delete(Uri.parse(path), null, null);
                    } else if (MediaSourceUtils.isContentOrFileUri(outPath)) {
                        FileUtils.deleteAll(Uri.parse(path).getPath());
                    } else {
                        FileUtils.deleteAll(mSplitList.get(i));
                    }
                }
                if (mCallBack != null) {
                    mCallBack.deleted(true);
                }
            } else {
                if (mCallBack != null) {
                    mCallBack.deleted(false);
                }
            }
            // Cleared so the answer is delivered once and the caller is not held after it.
            mCallBack = null;
        }
    };
}

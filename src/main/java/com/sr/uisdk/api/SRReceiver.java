package com.sr.uisdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sr.uisdk.utils.RecordController;

import java.util.ArrayList;

/**
 * 录屏完成回调（在本类中监听并处理广播）
 */
public abstract class SRReceiver extends BroadcastReceiver {
    /**
     * Subclasses get the two callbacks; actions other than record and shot success are ignored, as
     * is a null intent.
     */
    private static final String TAG = "SRReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "action_sr_record_success")) {
                // The list may be null when the sender omitted the extra; subclasses must handle
                // that.
                ArrayList<String> paths = intent.getStringArrayListExtra("param_sr_path");
                onRecordSuccess(context, paths);
            } else if (TextUtils.equals(action, "action_sr_shot_success")) {
                // The shot type defaults to 0 when absent; type 1 (taken from the paint window)
                // closes the paint window before the callback runs.
                int shotType = intent.getIntExtra("action_sr_shot_type", 0);
                if (shotType == 1) {
                    RecordController.getInstance().hidePaintWindow();
                }
                String picPath = intent.getStringExtra("param_sr_path");
                onShotSuccess(context, picPath);
            }
        }
    }

    /**
     * 录制成功
     *
     * @param context 上下文
     * @param paths   录像文件路径
     */
    public abstract void onRecordSuccess(Context context, ArrayList<String> paths);

    /**
     * 截屏成功
     *
     * @param context 上下文
     * @param path    截屏文件路径
     */
    public abstract void onShotSuccess(Context context, String path);
}

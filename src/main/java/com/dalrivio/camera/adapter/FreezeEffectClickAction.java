package com.dalrivio.camera.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.pelvovik.model.EffectFilterInfo;

import java.io.IOException;

/**
 * A freeze effect picked from the strip: the camera's current frame is shot and saved, and the
 * effect is applied with that frame (without a frame when the shot fails).
 */
public class FreezeEffectClickAction implements EffectsDataAdapter.EffectAction {
    private final EffectsDataAdapter adapter;
    private final EffectFilterInfo info;
    private final int index;
    private final boolean downloaded;

    public FreezeEffectClickAction(EffectsDataAdapter adapter, EffectFilterInfo info, int index) {
        this(adapter, info, index, false);
    }

    /**
     * @param downloaded whether the effect has just been downloaded (it is then saved as a cloud
     *                   effect)
     */
    protected FreezeEffectClickAction(EffectsDataAdapter adapter, EffectFilterInfo info, int index, boolean downloaded) {
        this.adapter = adapter;
        this.info = info;
        this.index = index;
        this.downloaded = downloaded;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        boolean started = RecorderCore.shotPicture(false, new ShotPictureCallBack() {
            @Override
            public void onShotPicture(Bitmap bitmap) {
                String path = StoragePathUtils.newFilePathInDir(StoragePathUtils.getEffectsDir(), "freeze", "jpg");
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, 90, path);
                } catch (IOException e) {
                    path = null;
                }
                final String frame = path;
                handler.post(() -> apply(frame));
            }

            @Override
            public void onShotFailed(int state, String msg) {
                handler.post(() -> apply(null));
            }
        });
        if (!started) {
            apply(null);
        }
    }

    private void apply(String framePath) {
        adapter.applyEffect(info, index, framePath, downloaded);
    }
}

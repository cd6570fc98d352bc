package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Runs one ML Kit detector over bitmaps and hands each result or failure to the subclass. After
 * stop() no further bitmap is processed.
 */
public abstract class VisionProcessor<T> {

    protected final Context context;
    private boolean isShutdown;

    protected VisionProcessor(Context context) {
        this.context = context;
    }

    /**
     * The bitmap must already be upright; it is passed to the detector with rotation 0.
     */
    public void processBitmap(Bitmap bitmap) {
        if (isShutdown || bitmap == null) {
            return;
        }
        detect(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener(result -> {
                    if (!isShutdown) {
                        onResult(result);
                    }
                })
                .addOnFailureListener(e -> {
                    if (!isShutdown) {
                        onError(e);
                    }
                });
    }

    public void stop() {
        isShutdown = true;
    }

    protected abstract Task<T> detect(InputImage image);

    protected abstract void onResult(@NonNull T result);

    protected abstract void onError(@NonNull Exception e);
}

package com.dalrivio.camera.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.alvaza.infer.AIEffect;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.BeautyValue;
import com.alvaza.recorder.api.RecorderCore;
import com.tradplus.ads.EffectFrameProcessor;
import com.tradplus.ads.HandGestureListener;
import com.tradplus.ads.ResultListener;

/**
 * The camera's beauty, sticker, detection and segmentation effects: one EffectFrameProcessor drawn
 * over each camera frame, with the listeners of its face and hand results.
 */
public class BeautyEffectApplier {
    private final EffectFrameProcessor processor;
    private final MutableLiveData<Sticker> stickerLive = new MutableLiveData<>();
    private ResultListener faceListener;
    private boolean paused;

    /**
     * @param segment whether the segmentation mask is drawn from the start
     */
    public BeautyEffectApplier(Context context, boolean segment) {
        processor = new EffectFrameProcessor(context, 0, faceInfo -> {
            ResultListener listener = faceListener;
            if (listener != null) {
                listener.onResult(faceInfo);
            }
        }, segment);
    }

    /**
     * Hands the processor to the camera again (after the recorder was prepared anew).
     */
    public void reset() {
        if (!paused) {
            RecorderCore.setCameraExtraDrawListener(processor, false);
        }
    }

    public void pause() {
        paused = true;
        RecorderCore.setCameraExtraDrawListener(null, false);
    }

    public void resume() {
        paused = false;
        RecorderCore.setCameraExtraDrawListener(processor, false);
    }

    public void onSwitchCamera() {
        processor.markFaceChanged();
    }

    public void setFaceDetectEnabled(boolean enabled) {
        processor.setMaskEnabled(enabled);
    }

    public void setGestureDetectEnabled(boolean enabled) {
        processor.setHandEnabled(enabled);
    }

    public void setOnFaceResultListener(ResultListener listener) {
        faceListener = listener;
    }

    public void setOnHandGestureListener(HandGestureListener listener) {
        processor.setHandCallback(listener);
    }

    public MutableLiveData<Sticker> getStickerLive() {
        return stickerLive;
    }

    public void applySticker(Sticker sticker) {
        processor.setSticker(sticker);
        stickerLive.setValue(sticker);
    }

    public void setBeautyValue(BeautyValue value) {
        processor.setBeautyValue(value);
    }

    /**
     * The effect whose face adjustment takes the beauty values; null between the camera's GL
     * context going and the next frame.
     */
    public AIEffect getBeautyConfig() {
        return processor.getEffect();
    }

    public void applySegment() {
        processor.setMaskRenderEnabled(true);
    }

    public void clearSegment() {
        processor.setMaskRenderEnabled(false);
    }
}

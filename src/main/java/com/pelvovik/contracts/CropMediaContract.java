/*
 * Activity result contract for the trim-and-crop screen. CropParams carries the media, trim time,
 * original media, preview aspect and size into that screen's intent builder. On success,
 * parseResult gathers the trim start, the display and crop rectangles, the rotation angle and the
 * flip type into a CropResult, and it returns null otherwise.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.InterceptAndCropActivity;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

public class CropMediaContract extends ActivityResultContract<CropMediaContract.CropParams, CropMediaContract.CropResult> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, CropParams param) {
        return  InterceptAndCropActivity.createIntent(context, param.mediaObject, param.trimTime, param.originalObject, param.previewAspect, param.width, param.height);
    }

    @Override
    public CropResult parseResult(int resultCode, @Nullable Intent intent) {
        if(resultCode == Activity.RESULT_OK){
            // When the trim start extra is missing, -1 is returned in its place.
            float trans = intent.getFloatExtra("trim_start", -1);
            RectF showRect = intent.getParcelableExtra("show");
            RectF cropRect = intent.getParcelableExtra("crop");
            int angle = intent.getIntExtra("angle", 0);
            int i = intent.getIntExtra("flip", 0);
            // The flip extra is an index into FlipType's declared order, and when it is missing 0
            // selects the first constant. An index outside that range throws.
            FlipType flipType = FlipType.values()[i];
            return new CropResult(trans, showRect,cropRect, angle, flipType);
        }
        // Callers must handle null, which they get for a cancelled or failed crop.
        return null;
    }

    /**
     * Holds the launch arguments, and only createIntent reads its package-private fields.
     */
    public static class CropParams{
        MediaObject mediaObject;
        int trimTime;
        MediaObject originalObject;
        float previewAspect;
        int width;
        int height;

        public CropParams(MediaObject mediaObject, int trimTime, MediaObject originalObject,  float previewAspect, int width, int height){
            this.mediaObject = mediaObject;
            this.trimTime = trimTime;
            this.originalObject = originalObject;
            this.previewAspect = previewAspect;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Builds a one-line summary for logs, with the preview aspect shown as previewAsp and
            // the sizes as w and h.
            return "Param{"
                    + "mediaObject=" + mediaObject
                    + ", trimTime=" + trimTime
                    + ", originalObject=" + originalObject
                    + ", previewAsp=" + previewAspect
                    + ", w=" + width
                    + ", h=" + height
                    + "}";
        }
    }

    /**
     * Public fields carry the returned values as they were read, so the rectangles may be null
     * when their extras are absent.
     */
    public static class CropResult{
        public float trimStart;
        public RectF showRect;
        public RectF cropRect;
        //旋转角度
        public int angle;
        public FlipType flipType;


        public CropResult(float trimStart, RectF showRect, RectF cropRect, int angle, FlipType flipType){
            this.trimStart = trimStart;
            this.showRect = showRect;
            this.cropRect = cropRect;
            this.angle = angle;
            this.flipType = flipType;
        }
    }

}

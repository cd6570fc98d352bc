package com.dalrivio.publik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.models.Scene;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.fragment.edit.CropFragment;

/**
 * Crops the cover's picture on the crop screen, its ratio locked to the edited video's; the result
 * is the cropped scene, or null when the crop was cancelled.
 */
public class CoverCropContact extends ActivityResultContract<CoverCropContact.CropParam, Scene> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, CropParam input) {
        Intent intent = new Intent(context, CropRotateMirrorActivity.class);
        intent.putExtras(CropFragment.newInstance(input.scene, true, true, input.aspectRatio).getArguments());
        return intent;
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getParcelableExtra("intent_extra_scene");
    }

    /**
     * The picture's scene and the ratio (width / height) its crop keeps.
     */
    public static class CropParam {
        final Scene scene;
        final float aspectRatio;

        public CropParam(Scene scene, float aspectRatio) {
            this.scene = scene;
            this.aspectRatio = aspectRatio;
        }
    }
}

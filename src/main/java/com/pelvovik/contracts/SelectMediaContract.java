/*
 * Activity result contract for the media selection screen. It chooses between a count-limited
 * launch and a flag-based launch, and returns the selected items as strings.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.SelectMediaActivity;

import java.util.List;

public class SelectMediaContract extends ActivityResultContract<SelectMediaContract.SelectParams,List<String>> {

    public static class SelectParams{

        int mediaType;

        boolean showImages;

        /**
         * The default -1 means no limit, so createIntent takes the flag-based path.
         */
        int maxCount = -1;

        int selectedCount = 0;

        boolean showVideos = false;

        boolean showCamera = false;

        /**
         * Leaves maxCount at -1, so this constructor always leads to the flag-based launch with
         * videos and camera off and no preselected count.
         */
        public SelectParams(int mediaType, boolean showImages){
            this.mediaType = mediaType;
            this.showImages  = showImages;
        }


        /**
         * A positive maxCount here sends createIntent to the limited launch. Zero or a negative
         * value falls back to the flag-based launch with images, videos and camera all off.
         */
        public SelectParams(int mediaType, int maxCount){
            this.mediaType = mediaType;
            this.maxCount = maxCount;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, SelectParams param) {
        // For example, a maxCount of 9 uses the limit builder with the fixed true flag and never
        // reads the show flags.
        if(param.maxCount > 0){
            return SelectMediaActivity.createIntentWithLimit(context, true, param.mediaType, param.maxCount);

        }

        return SelectMediaActivity.createIntent(context, param.mediaType, param.showImages, param.showVideos, param.selectedCount, param.showCamera);
    }

    @Override
    public List<String> parseResult(int resultCode, @Nullable Intent intent) {
        List<String> result = null;
        if(resultCode == Activity.RESULT_OK){
            // A missing "album_result" list also gives null, the same as a cancelled selection.
            result = intent.getStringArrayListExtra("album_result");
        }

        return result;
    }
}

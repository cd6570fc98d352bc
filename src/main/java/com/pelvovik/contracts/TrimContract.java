/*
 * Activity result contract that opens the trim screen for a media object and returns the trimmed
 * Scene.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.TrimMediaActivity;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

public class TrimContract extends ActivityResultContract<MediaObject, Scene> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, MediaObject media) {
        return TrimMediaActivity.createIntent(context, media);
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        Scene result = null;
        if(resultCode == Activity.RESULT_OK){
            // The scene is unparceled from the "intent_extra_scene" extra only on RESULT_OK. In
            // every other case, including a missing extra, the caller gets null.
            result = intent.getParcelableExtra("intent_extra_scene");
        }

        return result;
    }
}

/*
 * Activity result contract that opens the image clip screen with a path string and returns the
 * clipped image path.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.activity.ImageClipActivity;

public class ClipImageContract extends ActivityResultContract<String, String> {

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, String input) {
        return ImageClipActivity.createIntent(context, input);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        String path = null;
        if (resultCode == Activity.RESULT_OK) {
            // The intent is read only on RESULT_OK, so a cancelled or failed clip returns null,
            // and a result without the "imgPath" extra also returns null.
            path = intent.getStringExtra("imgPath");
        }
        return path;
    }
}

package com.dalrivio.publik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.SelectMediaActivity;

import java.util.List;

/**
 * Picks the cover's picture: the media picker on its pictures, one at most. The result is the
 * picked path in a list, or null when the pick was cancelled.
 */
public class CoverContact extends ActivityResultContract<Void, List<String>> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return SelectMediaActivity.createIntent(context, SelectMediaActivity.TYPE_PHOTO, 1);
    }

    @Override
    public List<String> parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringArrayListExtra("album_result");
    }
}

/*
 * Activity result contract for the picture editor. It packs the source path, aspect ratio, title,
 * width and keep-original flag into the editor's launch intent and reads back the edited picture's
 * path.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.demo.picture.EditPictureActivity;

public class CoverEditContact extends ActivityResultContract<CoverEditContact.CoverEditParams,String> {


    /**
     * The fields are package-private and written once by the constructor, so only createIntent in
     * this package reads them.
     */
    public static class CoverEditParams{
        String picturePath;
        float aspectRatio;
        String title;
        int width;
        boolean keepOriginal;

        public CoverEditParams(String picturePath, float aspectRatio, String title, int width, boolean keepOriginal){
            this.picturePath = picturePath;
            this.aspectRatio = aspectRatio;
            this.title = title;
            this.width = width;
            this.keepOriginal = keepOriginal;
        }
    }


    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, CoverEditParams input) {
        // Each field is passed to the editor's own intent builder in the same order as the
        // constructor arguments.
        return EditPictureActivity.createIntent(context,input.picturePath,input.aspectRatio,input.title,input.width,input.keepOriginal);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        String result = null;

        // Any result other than RESULT_OK returns null, and so does an OK result that carries no
        // "picture_path" extra.
        if(resultCode == Activity.RESULT_OK){
            result = intent.getStringExtra("picture_path");
        }
        return result;
    }
}

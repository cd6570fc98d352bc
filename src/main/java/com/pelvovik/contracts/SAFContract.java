/*
 * Activity result contract that starts the system document picker for openable files and turns the
 * returned intent into a SafResult holding the intent's flags and the picked URIs.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SAFContract extends ActivityResultContract<SafParams, SafResult> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, SafParams input) {
        Intent intent= new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // With null params the picker is limited to single JPEG images.
        if(input != null){
            // The broad type is needed so that EXTRA_MIME_TYPES can narrow the choice to several
            // types. An empty or null array leaves every type selectable.
            intent.setType("*/*");
            if(input.mimeTypes != null && input.mimeTypes.length > 0){
                intent.putExtra(Intent.EXTRA_MIME_TYPES, input.mimeTypes);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.allowMultiple);
        }else{
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        return intent;

    }

    @Override
    public SafResult parseResult(int resultCode, @Nullable Intent intent) {
        SafResult result = null;
        if(resultCode == Activity.RESULT_OK){
            List<Uri> uris = new ArrayList<>();
            Uri one = intent.getData();

            // A single URI in the data field wins, and any ClipData is then ignored.
            if(one != null){
                uris.add(one);
                return new SafResult(intent.getFlags(), uris);
            }

            // A multiple selection arrives as ClipData items. For example, picking three files
            // adds three URIs in the picker's order.
            ClipData clipData = intent.getClipData();
            if(clipData != null){
                int count = clipData.getItemCount();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris.add(item.getUri());
                }
            }

            // If neither the data field nor ClipData is present, the result holds an empty list
            // rather than null.
            result = new SafResult(intent.getFlags(), uris);
        }

        // Null is returned only when the result code is not RESULT_OK.
        return result;
    }
}

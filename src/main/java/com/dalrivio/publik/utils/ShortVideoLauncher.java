/*
 * Opens the short-video editing screen, looked up by class name at run time, passing the scenes
 * and a create-short flag. From an Activity it starts for a result with no transition animation;
 * from any other context it needs a new task and the request code goes unused. If the class is
 * absent, the exception is printed and nothing starts.
 */
package com.dalrivio.publik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvaza.models.Scene;

import java.util.ArrayList;

public class ShortVideoLauncher {

    public static void startShortVideoEdit(Context context, ArrayList<Scene> scenes, int requestCode) {
        try {
            Intent intent = new Intent(context, Class.forName("com.dalrivio.pro.VideoEditActivity"));
            intent.putExtra("param_create_short", true);
            intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}

package com.ve.demo;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the result of one screen the launcher started, by its request code.
 */
public interface ActivityResultHandler {

    void onActivityResult(Context context, int resultCode, Intent data);
}

package com.sr.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.sr.core.RecSdkService;

/**
 * Asks the user to allow the screen capture and hands the answer to RecSdkService: the
 * projection's result as "sr_auth_bundle", or "sr_auth_result" -1 when refused.
 */
public class VerifyActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen waits for the answer to the request already shown.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            Intent intent = new Intent(this, RecSdkService.class);
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                intent.putExtra("sr_auth_bundle", data.getExtras());
            } else {
                intent.putExtra("sr_auth_result", -1);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            finish();
        }
    }
}

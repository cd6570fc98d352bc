/*
 * Hosts a single RecordFragment and forwards the activity's permission results and activity
 * results to it, so the fragment's own handlers run for requests made through the activity.
 */
package com.sr.uisdk;

import android.content.Intent;
import android.os.Bundle;

import com.sr.uisdk.fragment.RecordFragment;
import com.alvaza.base.lib.utils.StatusBarUtil;

public class ScreenRecordActivity extends BaseActivity {

    private RecordFragment recordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiResourceIds.LayoutIds.activity_screen_record_layout);
        StatusBarUtil.setImmersiveStatusBar(this, false);
        // The reference is kept so results can be forwarded; each onCreate places a new fragment
        // in contentLayout.
        recordFragment = RecordFragment.newInstance();
        replaceFragment(UiResourceIds.IdRes.contentLayout, recordFragment);
    }


    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        if (recordFragment != null) {
            recordFragment.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (recordFragment != null) {
            recordFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after destruction; the null checks stop forwarding of any results that arrive
        // later.
        recordFragment = null;
    }
}

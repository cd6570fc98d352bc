/*
 * Shared base for the app's activities. It wraps the base context with a saved app language, and
 * in onCreate it builds a permission helper whose cancel and success callbacks go to the
 * overridable onPermissionDenied and onPermissionGranted. It also offers helpers for view lookup,
 * fragment swapping, toasts, time text and animated visibility. permissionManager is only assigned
 * in onCreate, so the permission methods work only after super.onCreate has run.
 */
package com.pelvovik.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.base.AbsActivity;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeFormatter;
import com.tradplus.ads.PermissionHelper2;
import com.synerel.ChangeLanguageHelper;

import java.util.ArrayList;

public abstract class BaseActivity extends AbsActivity {
    public String tag = "baseActivity";
    public String title = "baseActivity";
    /**
     * Set to true in onCreate and onResume, and set back to false in onDestroy.
     */
    protected boolean activityReady = false;

    /**
     * Null until onCreate, so every permission method below depends on super.onCreate having run
     * first.
     */
    protected PermissionHelper2 permissionManager;
    private void closeActivity(){
        finish();
    }
    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not inside this method.
     */
    protected <T extends View> T $(@IdRes int id) {
        return (T) findViewById(id);
    }
    /**
     * 请求权限
     */
    public void requestAllPermissions() {
        // Requests the full list from getPermissionList with isPost set to true; results come back
        // through the callback built in onCreate.
        applyPermissions(getPermissionList(), true);
    }
    /**
     * 获取权限
     */
    public void applyPermissions(ArrayList<PermissionInfo> permissionList, boolean isPost) {
        permissionManager.requestPermissions(permissionList,isPost);
    }
    /**
     *  判断是否有权限
     */
    public boolean allPermissionsGranted() {
        // Returns false at the first permission not granted; an empty list skips the loop and
        // yields true.
        for (PermissionInfo info : getPermissionList()) {
            if (ContextCompat.checkSelfPermission(this, info.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * 获取权限
     */
    public ArrayList<PermissionInfo> getPermissionList() {
        return permissionManager.getRequiredPermissions();
    }

    protected void onPermissionGranted() {
    }
    protected void onPermissionDenied() {
        // Dismisses any progress dialog and shows the cancel toast, then finishes 100 ms later
        // through a Handler on the calling thread's looper.
        DialogToastUtils.dismissProgress();
        onToast(getString(R.string.vecamera_permission_alert_cancel));
        new Handler().postDelayed(this::closeActivity, 100);
    }

    @TargetApi(34)
    public void handleAndroid14Permissions(){
        permissionManager.requestMediaPermissions();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the stored language code from the incoming context and attaches a context wrapped
        // with that language, so resources this activity loads use it.
        int language = ChangeLanguageHelper.getAppLanguage(newBase);
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, language));
    }

    /**
     * change Fragment
     */
    public void changeFragment(int containerId, Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment is in the container; commitAllowingStateLoss lets this
        // run after state is saved, but the change can then be lost if the activity is recreated.
        transaction.replace(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void clickView(View view){

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit transition for every finish, including calls from
        // subclasses.
        overridePendingTransition(0, 0);
    }

    public String getTime(int millisecond) {
        return TimeFormatter.formatTime(millisecond, true, true);
    }

    public void setViewVisibility(int resId, boolean visible) {
        // Maps true to VISIBLE and false to GONE, never INVISIBLE, and passes animId 0, so no
        // animation is loaded.
        setViewVisibility(resId, visible ? View.VISIBLE : View.GONE, 0);
    }

    protected void setViewVisibility(int resId, int visibility, int animId) {
        View vw = findViewById(resId);
        if (vw != null) {
            // Any running animation is cleared first; a new one is attached only when animId is
            // positive and the visibility actually changes, for example VISIBLE to GONE.
            vw.clearAnimation();
            if (animId > 0 && vw.getVisibility() != visibility) {
                Animation ani = AnimationUtils.loadAnimation(this, animId);
                vw.setAnimation(ani);
            }
            vw.setVisibility(visibility);
        }
    }

    public void onToast(String content) {
        DialogToastUtils.showToast(getApplicationContext(),null,content,0);
    }

    public void onToast(@StringRes int content){
        onToast(getString(content));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancel maps to onPermissionDenied, which by default toasts and closes the screen;
        // success maps to onPermissionGranted, which does nothing unless overridden.
        permissionManager = new PermissionHelper2(BaseActivity.this, null, new PermissionHelper2.PermissionResultCallback() {
            @Override
            public void onCancel() {
                onPermissionDenied();
            }

            @Override
            public void onSuccess() {
                onPermissionGranted();
            }
        });
        activityReady = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityReady = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityReady = false;
        System.gc();
        System.runFinalization();
    }
}

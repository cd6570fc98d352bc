package com.dalrivio.publik;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.synerel.base.LanguageActivity;

/**
 * Base of the module's screens: the chosen language, events and banners (from LanguageActivity),
 * the page name, view lookup and toasts.
 */
public abstract class BaseActivity extends LanguageActivity {
    /**
     * Name of the page, for the title and the events it sends.
     */
    protected String mStrActivityPageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mStrActivityPageName = TAG;
    }

    protected <T extends View> T $(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * Clicks the layout hands on by name; screens override it.
     */
    public void clickView(View view) {
    }

    /**
     * @return the time as the screens show it, with tenths, and hours once it is that long
     */
    public String getTime(int millisecond) {
        return TimeFormatUtils.formatTime(millisecond, true, true);
    }

    public void onToast(String content) {
        DialogToastHelper.showToast(getApplicationContext(), null, content, Toast.LENGTH_SHORT);
    }

    public void onToast(@StringRes int content) {
        onToast(getString(content));
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the view of the id, when the screen has it.
     */
    public void setViewVisibility(int resId, boolean visible) {
        View view = findViewById(resId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the fragment in the container, in place of the one there.
     */
    public void changeFragment(@IdRes int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Takes the fragment out of its container (nothing for none).
     */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}

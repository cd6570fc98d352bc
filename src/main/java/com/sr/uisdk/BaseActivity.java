/*
 * Base activity that gives screens toast helpers, a fragment-replace helper, and a context
 * localized to the app's chosen language.
 */
package com.sr.uisdk;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synerel.ChangeLanguageHelper;
import com.synerel.base.AbsBaseActvity;

public abstract class BaseActivity extends AbsBaseActvity {

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgRes) {
        Toast.makeText(this, getString(msgRes), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before super.attachBaseContext, so the activity's resources
        // resolve in the saved language from the start.
        int language = ChangeLanguageHelper.getAppLanguage(newBase);
        Context context = ChangeLanguageHelper.attachBaseContext(newBase, language);
        super.attachBaseContext(context);
    }

    protected void replaceFragment(int container, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commit is asynchronous; the new fragment is attached after the current work finishes,
        // not when this call returns.
        fragmentTransaction.replace(container, fragment);
        fragmentTransaction.commit();
    }
}

/*
 * Abstract activity base whose context, on attach, is replaced by the one ChangeLanguageHelper
 * builds from the stored app language.
 */
package com.synerel.base;

import android.content.Context;

import com.synerel.ChangeLanguageHelper;

public abstract class LanguageActivity extends AbsBaseActvity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, ChangeLanguageHelper.getAppLanguage(newBase)));
    }
}

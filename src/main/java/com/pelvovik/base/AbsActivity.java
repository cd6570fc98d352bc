/*
 * Base activity that asks the language helper whether the app is in English on each creation and
 * passes that flag to AssetTextReader.
 */
package com.pelvovik.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelvovik.utils.AssetTextReader;
import com.synerel.ChangeLanguageHelper;
import com.synerel.base.LanguageActivity;

/**
 * @Introduce 基础Activity类
 */
public abstract class AbsActivity extends LanguageActivity {

    private boolean isEnglish = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the parent's onCreate, so subclasses see the reader already set to the
        // current language before they load any asset text.
        isEnglish = ChangeLanguageHelper.isEn(this);
        AssetTextReader.setEnglish(isEnglish);
    }

}

/*
 * Lets the user pick the app language from three radio buttons and tells the caller whether the
 * language changed. onCreate reads the stored language into both nLanguageCode and nDst and marks
 * the matching button. A tap goes through mRbListener to onSelected, which records the choice in
 * nDst and, if it differs from the active language, applies it and recreates the screen.
 * Recreation reloads nLanguageCode, so the fact of a change is carried across it in nResultOk
 * through the saved instance state, and onBackPressed turns that into RESULT_OK.
 */
package com.ve.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvaza.base.lib.utils.StatusBarUtil;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.publik.BaseActivity;
import com.synerel.model.KV;
import com.ve.proxy.core.ProxyConfig;

/**
 * @说明 : 语言设置
 */
public class LanguageActivity extends BaseActivity {
    /**
     * Request code shared with SettingActivity, which starts this screen with it and checks it in
     * onActivityResult.
     */
    public static final int REQUEST_LANGUAGE_CODE = 800;

    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    @BindView(R.id.ivLeft)
    ImageView mIvLeft;
    @BindView(R.id.languageRG)
    RadioGroup mLanguageRG;
    @BindView(R.id.rbSys)
    RadioButton mRbSys;
    @BindView(R.id.rbSize_1)
    RadioButton mRbSize1;
    @BindView(R.id.rbSize_2)
    RadioButton mRbSize2;

    /**
     * Language in effect when this instance was created. nDst starts equal to it and holds the
     * last choice, so a difference between the two means a change was made in this instance.
     */
    private int nLanguageCode;
    private int nDst;
    private final String SAVE_KEY = "nResultOk";
    /**
     * Set when a change happened before a recreate, since the recreated instance sees
     * nLanguageCode equal to nDst again.
     */
    private boolean nResultOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_layout);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        ButterKnife.bind(this);
        onEvent("LanguageActivity");
        mIvLeft.setImageResource(R.mipmap.main_back);
        mTvTitle.setText(R.string.config_language);
        // Index 0 labels the system button, 1 the Chinese one and 2 the English one. The array
        // needs at least three entries or this throws ArrayIndexOutOfBoundsException.
        String[] stringArray = getResources().getStringArray(R.array.language);
        mRbSys.setText(stringArray[0]);
        mRbSize1.setText(stringArray[1]);
        mRbSize2.setText(stringArray[2]);
        nLanguageCode = ChangeLanguageHelper.getAppLanguage(this);
        nDst = nLanguageCode;
        // At most one button gets the check icon here. A stored value matching none of the three
        // constants leaves every button unmarked and unchecked.
        if (nLanguageCode == ChangeLanguageHelper.LANGUAGE_SYSTEM) {
            mRbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0);
            mLanguageRG.check(R.id.rbSys);
        } else if (nLanguageCode == ChangeLanguageHelper.LANGUAGE_CHINESE) {
            mRbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0);
            mLanguageRG.check(R.id.rbSize_1);
        } else if (nLanguageCode == ChangeLanguageHelper.LANGUAGE_ENGLISH) {
            mRbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0);
            mLanguageRG.check(R.id.rbSize_2);
        }
        mRbSys.setOnClickListener(mRbListener);
        mRbSize1.setOnClickListener(mRbListener);
        mRbSize2.setOnClickListener(mRbListener);
        initBanner($(R.id.banner));
    }

    private View.OnClickListener mRbListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon is cleared on all three first, so exactly one is marked after the tap.
            mRbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mRbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mRbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The event label defaults to sys. The final else also covers any view other than the
            // two language buttons.
            String language = "sys";
            int id = v.getId();
            if (id == R.id.rbSize_1) {
                mRbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0);
                onSelected(ChangeLanguageHelper.LANGUAGE_CHINESE);
                language = "zh";
            } else if (id == R.id.rbSize_2) {
                mRbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0);
                onSelected(ChangeLanguageHelper.LANGUAGE_ENGLISH);
                language = "en";
            } else {
                mRbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0);
                onSelected(ChangeLanguageHelper.LANGUAGE_SYSTEM);
            }
            LanguageActivity.this.onEvent("set_language_sel", new KV("set_language_sel", language));
        }
    };

    private void onSelected(int which) {
        // nDst is updated even when onChangeAppLanguage does nothing because the language is
        // already active.
        nDst = which;
        onChangeAppLanguage(which);
    }

    @OnClick(R.id.ivLeft)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Plain back only when nothing changed, either in this instance or before a recreate.
        // Otherwise RESULT_OK makes SettingActivity recreate itself with the new language.
        if (nDst == nLanguageCode && !nResultOk) {
            super.onBackPressed();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This runs on the recreate triggered by onChangeAppLanguage, while nDst still differs
        // from nLanguageCode. For example, going from system to Chinese gives true, and the flag
        // is saved for the new instance, whose nLanguageCode will already be Chinese.
        nResultOk = nResultOk || nDst != nLanguageCode;
        outState.putBoolean(SAVE_KEY, nResultOk);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            nResultOk = savedInstanceState.getBoolean(SAVE_KEY);
        }
    }

    private void onChangeAppLanguage(int language) {

        // The choice is compared with getCurrentLanguage, not nLanguageCode, and when they are
        // equal nothing is applied and no recreate occurs. Otherwise the language is stored, the
        // proxy URLs are refreshed and recreate reloads resources, which passes through
        // onSaveInstanceState.
        if (language != ChangeLanguageHelper.getCurrentLanguage()) {
            ChangeLanguageHelper.changeAppLanguage(this, language);
            ProxyConfig.updateUrls(this);
            recreate();
        }
    }
}

/*
 * A single text screen: gotoAgree puts one boolean extra on the intent, and onCreate reads it back
 * to choose both the title and the body string, while the back icon just finishes the screen.
 */
package com.ve.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerel.base.LanguageActivity;

/**
 * Shows the user agreement or the privacy policy.
 */
public class UserAgreementActivity extends LanguageActivity {
    /**
     * The one key both gotoAgree's writer and onCreate's reader use; changing it on one side alone
     * breaks the choice.
     */
    private static final String EXTRA_AGREEMENT = "agreement";

    /**
     * @param agreement true for the user agreement, false for the privacy policy
     */
    public static void gotoAgree(Context context, boolean agreement) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra(EXTRA_AGREEMENT, agreement);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement_layout);
        // A missing extra reads as false, so an intent started without gotoAgree shows the privacy
        // policy.
        boolean agreement = getIntent().getBooleanExtra(EXTRA_AGREEMENT, false);
        ImageView back = findViewById(R.id.ivLeft);
        back.setImageResource(R.mipmap.main_back);
        back.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText(agreement ? R.string.user_agreement : R.string.privacy_policy);
        ((TextView) findViewById(R.id.tvAgreement)).setText(agreement ? R.string.user_agreement_text : R.string.privacy_policy_text);
    }
}

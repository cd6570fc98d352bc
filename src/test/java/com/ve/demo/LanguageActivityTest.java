package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import com.dalrivio.api.manager.ChangeLanguageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The language screen lists the three choices, keeps the one picked and tells its caller on back.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @After
    public void backToSystemLanguage() {
        ChangeLanguageHelper.changeAppLanguage(RuntimeEnvironment.getApplication(), ChangeLanguageHelper.LANGUAGE_SYSTEM);
    }

    @Test
    public void pickingEnglishKeepsItAndReportsTheChange() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RadioButton english = activity.findViewById(R.id.rbSize_2);
        assertEquals("English", english.getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbSys)).isChecked());

        english.performClick();
        assertEquals(ChangeLanguageHelper.LANGUAGE_ENGLISH, ChangeLanguageHelper.getAppLanguage(activity));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the language screen alone and as the last step of the launcher, settings and language
 * chain, under Robolectric. Nothing started for a result runs by itself: each next screen is built
 * from the intent its caller recorded, and its result code is passed back by hand with
 * receiveResult. The chosen language is stored through ChangeLanguageHelper and outlives each
 * activity, so it is reset after every test. The checks read the stored language, the result code
 * and finishing state, and the material list url held by the SDK service's UI config.
 */
package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.ve.proxy.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The language screen lists the three choices, keeps the one picked and tells its caller on back;
 * a language picked from the launcher's settings puts the launcher's material lists on its paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @After
    public void backToSystemLanguage() {
        // The language stays stored after the test ends, so without this reset a later test would
        // start in English or Chinese, and the rbSys check and the "/file_en/" check would fail.
        ChangeLanguageHelper.changeAppLanguage(RuntimeEnvironment.getApplication(), ChangeLanguageHelper.LANGUAGE_SYSTEM);
    }

    @Test
    public void pickingEnglishKeepsItAndReportsTheChange() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // rbSize_2 is the English button, as the text check below confirms. rbSize_1, used in the
        // chain test, is the pick that moves the lists to "/filemanage/".
        RadioButton english = activity.findViewById(R.id.rbSize_2);
        assertEquals("English", english.getText().toString());
        // The system choice is checked before any pick only because the @After reset puts the
        // stored language back to system.
        assertTrue(((RadioButton) activity.findViewById(R.id.rbSys)).isChecked());

        english.performClick();
        assertEquals(ChangeLanguageHelper.LANGUAGE_ENGLISH, ChangeLanguageHelper.getAppLanguage(activity));

        // The result code is read from the shadow because no caller exists here. Back must both
        // set RESULT_OK and finish.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chinesePickedInTheLaunchersSettingsPutsItsListsOnTheChinesePaths() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the launcher's posted start-up work, which sets filterUrl, before it is
        // read.
        ShadowLooper.idleMainLooper();
        // the device speaks English
        assertTrue(listUrl(), listUrl().contains("/file_en/"));

        launcher.get().findViewById(R.id.btnSetting).performClick();
        // Settings is only recorded as started for a result, so it is built from that recorded
        // intent and its result is returned by hand further down.
        ShadowActivity.IntentForResult toSettings = shadowOf(launcher.get()).getNextStartedActivityForResult();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup();
        settings.get().findViewById(R.id.config_language_layout).performClick();
        ShadowActivity.IntentForResult toLanguage = shadowOf(settings.get()).getNextStartedActivityForResult();
        ActivityController<LanguageActivity> language = Robolectric.buildActivity(LanguageActivity.class, toLanguage.intent).setup();
        language.get().findViewById(R.id.rbSize_1).performClick();
        language.get().onBackPressed();
        // The language screen's code goes back to settings as the platform would return it. The
        // data is null because only the code matters to the caller.
        shadowOf(settings.get()).receiveResult(toLanguage.intent, shadowOf(language.get()).getResultCode(), null);
        settings.get().onBackPressed();
        shadowOf(launcher.get()).receiveResult(toSettings.intent, shadowOf(settings.get()).getResultCode(), null);
        // Idling runs the work the launcher posts on receiving the result, which rewrites the list
        // url before the check.
        ShadowLooper.idleMainLooper();

        // The same url that held "/file_en/" before the pick must now hold "/filemanage/".
        assertTrue(listUrl(), listUrl().contains("/filemanage/"));
    }

    /**
     * The material list url the launcher hands the editor (its filters').
     */
    private static String listUrl() {
        // The url is read live from the SDK service's UI config, so it shows whatever the launcher
        // set last.
        return BaseSdkEntry.getSdkService().getUIConfig().filterUrl;
    }

    @Test
    public void aChangeIsStillReportedAfterTheScreenWasSavedAgain() {
        ActivityController<LanguageActivity> language = Robolectric.buildActivity(LanguageActivity.class).setup();
        language.get().findViewById(R.id.rbSize_2).performClick();
        // Idling lets the screen rebuild after the pick, as the next comment describes.
        ShadowLooper.idleMainLooper();
        // the screen, rebuilt in English, goes to the background and comes back
        language.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();

        language.get().onBackPressed();
        // After that round trip, back must still report the change as RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(language.get()).getResultCode());
    }
}

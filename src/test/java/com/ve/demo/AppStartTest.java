/*
 * Checks that Robolectric created the Application as AppImpl and prints its label. It then asks
 * the package manager for the launcher intent and, if there is none, prints that and passes.
 * Otherwise it builds the named activity through setup(), runs queued main-looper work and checks
 * that the activity has not finished. It walks the decor view and asserts that at least one
 * visible text was found.
 */
package com.ve.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android would: its Application, then the activity its launcher intent
 * names. Run on its own with `mvn -Pstart test`, it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromItsApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppImpl);
        // The label is read through labelRes from the application info.
        System.out.println("Started " + app.getString(app.getApplicationInfo().labelRes)
                + " (" + app.getClass().getName() + ")");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no launcher intent the test stops here and passes.
        if (launch == null) {
            System.out.println("The manifest names no launcher activity yet");
            return;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main looper during startup, so the views read below reflect it.
        ShadowLooper.idleMainLooper();
        // The activity must not have finished itself while starting.
        assertFalse(activity.isFinishing());

        List<String> shown = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("Launcher " + launcher.getName() + " shows:");
        for (String line : shown) {
            System.out.println("  " + line);
        }
        assertFalse(shown.isEmpty());
    }

    /**
     * The texts of the visible views (tabs, buttons, labels), in layout order.
     */
    private static void collectTexts(View view, List<String> out) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView contributes its text; only other views fall back to their content
        // description, so a TextView with empty text adds nothing.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                out.add(view.getClass().getSimpleName() + ": " + text);
            }
        } else if (!TextUtils.isEmpty(view.getContentDescription())) {
            out.add(view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Visits children depth first in child order, which gives the layout order of the
            // lines printed.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

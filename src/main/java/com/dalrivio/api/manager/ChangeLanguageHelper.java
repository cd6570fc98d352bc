package com.dalrivio.api.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app's language choice: 0 follows the system, 1 Chinese, 2 English. The choice is kept in
 * the app's preferences and applied to its resources.
 */
public class ChangeLanguageHelper {
    public static final int LANGUAGE_SYSTEM = 0;
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    private static final String PREFS_NAME = "app_language";
    private static final String KEY_LANGUAGE = "language";

    private static int currentLanguage = -1;

    public static int getAppLanguage(Context context) {
        currentLanguage = prefs(context).getInt(KEY_LANGUAGE, LANGUAGE_SYSTEM);
        return currentLanguage;
    }

    /**
     * @return the language code last read or set; the system's until then
     */
    public static int getCurrentLanguage() {
        return currentLanguage < 0 ? LANGUAGE_SYSTEM : currentLanguage;
    }

    /**
     * Keeps the choice and switches the app's resources to it; the screens showing show it
     * after they are recreated.
     */
    public static void changeAppLanguage(Context context, int language) {
        prefs(context).edit().putInt(KEY_LANGUAGE, language).apply();
        currentLanguage = language;
        Locale locale = toLocale(language);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (context.getResources() != resources) {
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * @return true when the app shows English, by choice or by following an English system
     */
    public static boolean isEn(Context context) {
        return "en".equals(toLocale(getAppLanguage(context)).getLanguage());
    }

    private static Locale toLocale(int language) {
        switch (language) {
            case LANGUAGE_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

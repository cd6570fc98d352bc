package com.synerel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app's language choice (0 system, 1 Chinese, 2 English, kept by
 * {@link com.dalrivio.api.manager.ChangeLanguageHelper}), applied to each screen's context.
 */
public class ChangeLanguageHelper extends com.dalrivio.api.manager.ChangeLanguageHelper {

    /**
     * @return a context whose resources show the given language
     */
    public static Context attachBaseContext(Context context, int language) {
        Locale locale = toLocale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    /**
     * @return true when the app shows Chinese, by choice or by following a Chinese system
     */
    public static boolean isZh(Context context) {
        return "zh".equals(toLocale(getAppLanguage(context)).getLanguage());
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
}

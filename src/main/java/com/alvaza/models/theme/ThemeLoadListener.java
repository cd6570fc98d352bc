package com.alvaza.models.theme;

/**
 * Told when MVUtil.loadTheme has filled a theme from its config.json.
 */
public interface ThemeLoadListener {

    void onLoaded(ThemeInfo theme);
}

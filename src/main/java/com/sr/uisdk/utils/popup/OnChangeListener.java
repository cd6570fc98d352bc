/*
 * Callback the popups call after a setting is chosen or they close.
 */
package com.sr.uisdk.utils.popup;

public interface OnChangeListener {
    void onChanged();
}

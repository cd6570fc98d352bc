/*
 * Callback contract for delivering a back-press event to an implementer.
 */
package com.dalrivio.publik.fragment.caption;

/**
 * @hide
 */
public interface BackPressListener {
    void onBackPressed();
}

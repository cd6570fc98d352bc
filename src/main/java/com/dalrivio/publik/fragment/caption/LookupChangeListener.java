package com.dalrivio.publik.fragment.caption;

import com.alvaza.models.VisualFilterConfig;

/**
 * @hide
 */
public interface LookupChangeListener {
    /**
     * Receives the chosen filter config, its list position and key.
     */
    void changeFilterLookup(VisualFilterConfig item, int position, String key);
}

/*
 * Receives a detection failure together with the filter list to apply instead.
 */
package com.dalrivio.lite;

import com.alvaza.models.VisualFilterConfig;

import java.util.List;

interface FilterErrorCallback {
    void onFailure(Exception exception, List<VisualFilterConfig> configs);
}

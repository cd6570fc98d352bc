/*
 * Receives the filter list built after a successful face detection.
 */
package com.dalrivio.lite;

import com.alvaza.models.VisualFilterConfig;

import java.util.List;

interface FilterResultCallback {
    void onSuccess(List<VisualFilterConfig> filters);
}

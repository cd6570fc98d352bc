package com.tradplus.ads;

import com.alvaza.models.VisualFilterConfig;

/**
 * The camera screen as its filter list (FilterFragmentLookup) sees it.
 */
public interface CameraFilterListener {
    /**
     * @param config the filter picked, applied to the camera
     * @param index  its position in the list (-1 for none)
     * @param id     its id ("0" for none)
     */
    void onFilterChanged(VisualFilterConfig config, int index, String id);

    /**
     * @param strength the filter's strength, 0..1
     */
    void onFilterStrengthChanged(float strength);
}

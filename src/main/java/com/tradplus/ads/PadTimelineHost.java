package com.tradplus.ads;

/**
 * The pad editor as the mosaic panel (OSDFragment) sees it: the overlay controller holding the
 * selected mosaic, and the selection of an item in the data track after it was saved.
 */
public interface PadTimelineHost {
    OverlayEditController getTimeLineCallback();

    void selectDataItem(int id);
}

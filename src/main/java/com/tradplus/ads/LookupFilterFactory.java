package com.tradplus.ads;

import android.text.TextUtils;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.WebFilterInfo;

/**
 * Makes the lookup-table filter of a downloaded filter item.
 */
public class LookupFilterFactory {

    private LookupFilterFactory() {
    }

    /**
     * @return a lookup filter on the item's local file, or null while the item has no local file
     */
    public static VisualFilterConfig create(WebFilterInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalPath())) {
            return null;
        }
        return new VisualFilterConfig(info.getLocalPath());
    }
}

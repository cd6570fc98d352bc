package com.dalrivio.publik.utils;

import com.alvaza.models.VisualFilterConfig;

/**
 * Keeps the lookup filter picked for a media or an edit: its index in the list, the list's sort
 * id and the filter's config. The filter list reads it on entry and writes it back on confirm.
 */
public interface FilterConfigHolder {
    int getFilterIndex();

    void setFilterIndex(int filterIndex);

    String getFilterSortId();

    void setFilterSortId(String filterSortId);

    VisualFilterConfig getLookupConfig();

    void setLookupConfig(VisualFilterConfig lookupConfig);
}

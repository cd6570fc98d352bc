package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * The interface Visual filter interface.
 */
public interface VisualFilterInterface {

    /**
     * apply filter with default value to video.
     *
     * @param id filter id
     * @param val add filter parameters
     * @throws InvalidArgumentException the invalid argument exception
     */

    void changeFilter(int id, float... val)
            throws InvalidArgumentException;

    /**
     * Apply a filter to a video with the specified value.
     *
     * @param config the config
     * @throws InvalidArgumentException the invalid argument exception
     */
    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    /**
     * Change a series of filters.
     *
     * @param configs the configs
     * @throws InvalidArgumentException the invalid argument exception
     */
    void changeFilterList(List<VisualFilterConfig> configs)
            throws InvalidArgumentException;

    /**
     * Get a current filter series.
     *
     * @return filter series filter list
     */
    List<VisualFilterConfig> getFilterList();

}

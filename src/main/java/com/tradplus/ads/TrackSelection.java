package com.tradplus.ads;

import com.galvezo.Format;

/**
 * A track selection, consisting of a track group and a selection of tracks within it.
 */
public interface TrackSelection {

    /**
     * A factory for creating a {@link TrackSelection} for a given track group.
     */
    interface Factory {

        /**
         * Creates a new selection for the provided {@code group}, consisting of the tracks with the
         * given indices.
         *
         * @param group        The track group.
         * @param trackIndices the indices of tracks within the group to be selected.
         * @return The created selection.
         */
        TrackSelection createTrackSelection(com.galvezo.source.h group, int... trackIndices);

    }

    /**
     * Returns the track group to which the selected tracks belong.
     */
    com.galvezo.source.h getTrackGroup();

    /**
     * Returns the number of tracks in the selection.
     */
    int length();

    /**
     * Returns the format of the track at a given index in the selection.
     *
     * @param index The index in the selection.
     * @return The track's format.
     */
    Format getFormat(int index);


    /**
     * index is a position within this selection, as for getFormat, from 0 to length() - 1. It is
     * not the group index passed to the factory's trackIndices; the two orderings can differ.
     */
    int getFormatSupport(int index);

}

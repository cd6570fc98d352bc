package com.pelvovik.model;

import com.alvaza.models.Pip;
import com.dalrivio.publik.model.TimeRange;

/**
 * An item drawn over the video in its own layer (picture-in-picture, text, sticker, effect,
 * filter ...). The order of the layers is kept in a {@link PipSortList}.
 */
public interface IPip extends TimeRange {

    int getId();

    /**
     * @return the start on the timeline in milliseconds
     */
    int getStart();

    /**
     * @return the end on the timeline in milliseconds
     */
    int getEnd();

    /**
     * @return the engine object that draws this layer
     */
    Pip getPip();

    IPip copy();
}

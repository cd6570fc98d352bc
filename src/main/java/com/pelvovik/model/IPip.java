package com.pelvovik.model;

import com.alvaza.models.Pip;

/**
 * An item drawn over the video in its own layer (picture-in-picture, text, sticker, effect,
 * filter ...). The order of the layers is kept in a {@link PipSortList}.
 */
public interface IPip {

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

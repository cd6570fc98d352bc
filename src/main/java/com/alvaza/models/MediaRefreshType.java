package com.alvaza.models;

/**
 * What of a clip changed before {@link MediaObject#refresh(MediaRefreshType)}: its filters or its
 * place in the frame.
 */
public enum MediaRefreshType {
    FILTER, POSITION
}

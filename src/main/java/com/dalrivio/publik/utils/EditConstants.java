package com.dalrivio.publik.utils;

/**
 * Sizes of the editor's timeline. PIXEL_UNIT pixels stand for TIME_UNIT seconds; a thumbnail is
 * thumbWidth pixels wide and stands for scale seconds at the current zoom (which the zoom
 * gesture changes).
 */
public class EditConstants {
    /** Seconds that PIXEL_UNIT pixels of the timeline stand for. */
    public static final float TIME_UNIT = 1f;
    /** Pixels of the timeline per TIME_UNIT. */
    public static final int PIXEL_UNIT = 60;
    /** Seconds of one cover-strip thumbnail, THUMB_WIDTH pixels wide. */
    public static final float THUMB_DURATION = 1f;
    public static final int THUMB_WIDTH = 60;
    /** Height in pixels of a row of the timeline. */
    public static final int ITEM_HEIGHT = 60;
    /** End, in seconds, of a range that covers any timeline. */
    public static final float MAX_DURATION = 36000f;

    /** Seconds one thumbnail stands for at the current zoom. */
    public static float scale = 1f;
    /** Seconds between two thumbnails of a clip's strip. */
    public static float frameDuration = 1f;
    public static int thumbWidth = 60;
    public static int thumbHeight = 60;
    public static int itemHeight = 60;
    /** Room above and below the rows, in pixels. */
    public static int verticalPadding = 20;
}

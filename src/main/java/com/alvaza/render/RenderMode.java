package com.alvaza.render;

/**
 * What a caption or sticker picture is drawn for.
 */
public class RenderMode {

    public enum State {
        /**
         * Shown in the preview.
         */
        STATE_PREVIEW,
        /**
         * Saved for the export.
         */
        STATE_SAVE,
        /**
         * Saved as the background of a caption.
         */
        STATE_SAVE_BG
    }
}

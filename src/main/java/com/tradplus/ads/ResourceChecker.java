package com.tradplus.ads;

import com.alvaza.models.TransitionType;

/**
 * Tells the transitions the engine draws by itself (no file to download) from their names, the
 * builtin names the engine's custom filters use: overlap, up, down, left, right, blinkwhite,
 * blinkblack, compared without case.
 */
public class ResourceChecker {

    /**
     * @return the engine's transition of that name, or null when the name is no builtin one
     */
    public TransitionType getTransitionType(String name) {
        if (name == null) {
            return null;
        }
        switch (name.trim().toLowerCase()) {
            case "overlap":
                return TransitionType.TRANSITION_OVERLAP;
            case "up":
                return TransitionType.TRANSITION_TO_UP;
            case "down":
                return TransitionType.TRANSITION_TO_DOWN;
            case "left":
                return TransitionType.TRANSITION_TO_LEFT;
            case "right":
                return TransitionType.TRANSITION_TO_RIGHT;
            case "blinkwhite":
                return TransitionType.TRANSITION_BLINK_WHITE;
            case "blinkblack":
                return TransitionType.TRANSITION_BLINK_BLACK;
            default:
                return null;
        }
    }

    public boolean isBuiltIn(String name) {
        return getTransitionType(name) != null;
    }
}

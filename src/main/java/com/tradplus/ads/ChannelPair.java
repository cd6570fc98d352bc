/*
 * Pairs a ViewHierarchyTraverser with a ViewabilityTrackerWrapper built around it; the instance
 * initializer creates both, so each ChannelPair owns its own pair.
 */
package com.tradplus.ads;

public class ChannelPair {

    private final ViewHierarchyTraverser input;
    private final ViewabilityTrackerWrapper output;

    {
        input = new ViewHierarchyTraverser();
        output = new ViewabilityTrackerWrapper(input);
    }

    public ViewabilityTracker getOutput() {
        return output;
    }

    public ViewabilityTracker getInput() {
        return input;
    }
}

/*
 * Holds one ViewTreeTraverser and an AdSessionViewTracker built around that same instance,
 * returning the tracker as left and the traverser as right.
 */
package com.tradplus.ads;

public class ChannelPair2 {
    private final ViewTreeTraverser traverser;
    private final AdSessionViewTracker tracker;

    public ChannelPair2() {
        this.traverser = new ViewTreeTraverser();
        this.tracker = new AdSessionViewTracker(this.traverser);
    }

    public ViewVisitor getLeft() {
        return this.tracker;
    }

    public ViewVisitor getRight() {
        return this.traverser;
    }
}

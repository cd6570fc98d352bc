/*
 * Abstract base that makes subclasses implement a paired start and stop action.
 */
package com.tradplus.ads;

public abstract class ActionHandler {
    public abstract void onStart();

    public abstract void onStop();
}

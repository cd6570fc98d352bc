/*
 * Callbacks for set and changing speed values, each carrying an over-limit flag, plus a query for
 * the speed mode.
 */
package com.tradplus.ads;

public interface SpeedChangeListener {
    void onSpeedSet(float speedValue, boolean overLimit);

    void onSpeedChangedWithSync(float speedValue, boolean done, boolean overLimit);

    void onSpeedChanged(float speedValue, boolean overLimit);

    int getSpeedMode();
}

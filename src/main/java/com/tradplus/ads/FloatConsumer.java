/*
 * Callback that takes one float value per call and returns nothing.
 */
package com.tradplus.ads;

public interface FloatConsumer {
	void accept(float value);
}

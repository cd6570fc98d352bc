/*
 * Accepts or rejects an item, given a Hints object that declares no methods.
 */
package com.tradplus.ads;

public interface Filter2<R> {

	interface Hints {
	}

	boolean accept(R itemToScore, Hints hints);
}

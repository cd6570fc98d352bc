/*
 * Receives an id and two flags on each scroll call.
 */
package com.pelvovik.listener;

public interface TripleBoolCallback {
	public void onScroll(int id, boolean flag, boolean second);
}

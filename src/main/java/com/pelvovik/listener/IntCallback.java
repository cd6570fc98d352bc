/*
 * Receives a single int result from some finished operation.
 */
package com.pelvovik.listener;

public interface IntCallback {
	void onResult(int result);
}

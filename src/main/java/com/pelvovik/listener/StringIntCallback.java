/*
 * Receives a string and an int through two separate calls.
 */
package com.pelvovik.listener;

public interface StringIntCallback {
	void onString(String path);
	void onInt(int duration);
}

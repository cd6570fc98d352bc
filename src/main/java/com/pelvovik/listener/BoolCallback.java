/*
 * Receives one boolean; SoftKeyboardListener passes whether its view was lifted.
 */
package com.pelvovik.listener;

public interface BoolCallback {
	public void onChanged(boolean flag);
}

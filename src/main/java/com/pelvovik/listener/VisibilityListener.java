/*
 * Hears show, hide and action events; KeyboardLayoutListener sends all three.
 */
package com.pelvovik.listener;

public interface VisibilityListener {

	public void onShow();

	public void onHide();

	public void onAction();
}

/*
 * Within this package, the name Runnable means this, not java.lang.Runnable.
 */
package com.pelvovik.listener;

public interface Runnable {
	public void run();

}

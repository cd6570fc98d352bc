/*
 * Signals that something is prepared, passing no data with it.
 */
package com.pelvovik.listener;

public interface PreparedListener {
	public void prepared();
}

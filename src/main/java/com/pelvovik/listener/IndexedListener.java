/*
 * Adds a settable position to BaseListener for subclasses to read.
 */
package com.pelvovik.listener;

public abstract class IndexedListener extends BaseListener {
	protected int position;
	
	public void setPosition(int pos){
		position = pos;
	}
}

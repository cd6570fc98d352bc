/*
 * Receives one item of type T together with its index.
 */
package com.pelvovik.listener;

public interface GenericCallback<T> {
	public void onIndexed(int index, T item);
}

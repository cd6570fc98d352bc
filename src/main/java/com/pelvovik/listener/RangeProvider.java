/*
 * Supplies a start and an end as two ints.
 */
package com.pelvovik.listener;

public interface RangeProvider {
	public int getStart();
	public int getEnd();
}

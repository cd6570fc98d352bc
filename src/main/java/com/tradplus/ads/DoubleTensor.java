/*
 * Tensor over a flat double array that n only grows; j exposes the array and o returns its length.
 */
package com.tradplus.ads;

/**
 * Tensor of double values.
 */
public class DoubleTensor extends deepboof.d<DoubleTensor> {

	public DoubleTensor(int ...shape ) {
		s(shape);
	}

	public double data[] = new double[0];


	@Override
	public Object j() {
		return data;
	}

	@Override
	protected void n( int total ) {
		if( data.length < total ) {
			// Old values are dropped and the new array starts zeroed.
			data = new double[total];
		}
	}

	@Override
	protected int o() {
		return data.length;
	}

	public DoubleTensor() {
	}
}

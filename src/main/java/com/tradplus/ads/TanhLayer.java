package com.tradplus.ads;

/**
 * Hyperbolic tangent applied to each element
 *
 *
 * f(x) = tanh(x)
 */
public class TanhLayer extends ElementWiseOperation<DoubleTensor> implements deepboof.c {
	@Override
	public void e( DoubleTensor input, DoubleTensor output) {
		// output must hold input.length() elements from its own startIndex. Offsets allow views
		// into shared arrays.
		int length = input.length();

		for (int i = 0; i < length; i++) {
			output.data[i+output.startIndex] = Math.tanh(input.data[i+input.startIndex]);
		}
	}
}

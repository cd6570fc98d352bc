/*
 * Rectified linear layer: e copies each input element to the same position in the output and
 * writes zero wherever the value is at or below zero.
 */
package com.tradplus.ads;

/**
 * Rectified linear unit.
 *
 */
public class ReluLayer extends ElementWiseLayer<Tensor> implements deepboof.c
{
    @Override
    public void e( Tensor input, Tensor output ) {

        applyRelu(input, output);

    }

    public static void applyRelu( Tensor input, Tensor output ) {

        final int nx = input.length();
        final int x0_offset = input.offset;
        final int x1_offset = output.offset;

        // Input -2, 0, 3 gives 0, 0, 3. NaN fails the a <= 0 test and is copied through unchanged.
        for( int i = 0; i < nx; i++ ) {
            float a = input.data[ x0_offset + i ];
            if( a <= 0 ) {
                output.data[x1_offset + i] = 0;
            } else {
                output.data[x1_offset + i] = a;
            }
        }
    }

}

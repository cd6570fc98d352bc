/*
 * Normalizes each element of a batch tensor using interleaved per-element parameter groups. Each
 * group holds two values (mean, variance) or, when channelLast is set, four (mean, variance,
 * gamma, bias). prepareInput makes the output shape equal to the input shape and sizes the
 * parameter tensor. computeInvStd must run before forward, because it turns the variance of each
 * group into the inverse standard deviation that forward multiplies by.
 */
package com.tradplus.ads;

import java.util.List;

public class BatchNormLayer extends TensorLayer<Tensor> implements deepboof.c {
    /**
     * per-element parameters; the variance entries are replaced by inverse standard deviations
     */
    protected Tensor variance = new Tensor(0);
    /**
     * The small constant added to each variance before the square root, so a zero variance does
     * not divide by zero; setEpsilon can replace it.
     */
    protected float epsilon = deepboof.b.b * 0.1f;
    protected boolean channelLast;

    public BatchNormLayer(boolean channelLast) {
        this.channelLast = channelLast;
    }

    @Override
    public void prepareInput() {
        this.shapeOutput = shapeInput.clone();

        // The shape returned here is registered as the layer's parameter shape and also sizes the
        // variance tensor.
        int skips[] = deepboof.misc.b.c(shapeInput, channelLast ? 4 : 2);
        shapeParameters.add(skips);

        variance.reshape(skips);
    }

    @Override
    public void computeInvStd(List<Tensor> means) {
        // Copy the parameters and turn each variance into an inverse standard deviation
        variance.setTo(means.get(0));

        final int length = variance.length();

        final int stride = channelLast ? 4 : 2;
        // Starting at 1 and stepping by the group size touches only the second entry of each
        // group. Example with groups of two: for data [1, 4], entry 4 becomes about 1/sqrt(4) =
        // 0.5.
        for (int i = 1; i < length; i += stride) {
            // compute the inverse standard deviation
            variance.data[i] = 1.0f / (float) Math.sqrt(variance.data[i] + epsilon);
        }
    }

    @Override
    public void forward(Tensor input, Tensor output) {
        if (input.getDimension() <= 1)
            throw new IllegalArgumentException("Input tensor must be at least 2D.  First dimension of batch.");

        // number of elements in each sample of the batch
        final int sampleLength = deepboof.misc.b.f(input.shape, 1);

        int indexBias = input.startIndex;
        int indexOut = output.startIndex;

        if (channelLast) {
            for (int sample = 0; sample < miniBatch; sample++) {
                // The parameter index restarts for every sample, so all samples in the mini-batch
                // share one parameter set, while input and output indices keep advancing.
                int indexInvStd = variance.startIndex;
                final int end = indexBias + sampleLength;
                for (; indexBias < end; indexBias++) {
                    float mean = variance.data[indexInvStd++];
                    float sigma = variance.data[indexInvStd++];
                    float gamma = variance.data[indexInvStd++];
                    float bias = variance.data[indexInvStd++];

                    // The inverse standard deviation is folded into the gamma scale before the
                    // bias is added.
                    output.data[indexOut++] = (input.data[indexBias] - mean) * (gamma * sigma) + bias;
                }
            }
        } else {
            for (int sample = 0; sample < miniBatch; sample++) {
                int indexInvStd = variance.startIndex;
                final int end = indexBias + sampleLength;
                for (; indexBias < end; indexBias++) {
                    final float mean = variance.data[indexInvStd++];
                    final float std = variance.data[indexInvStd++];

                    // Example: input 3, mean 1 and inverse standard deviation 0.5 give (3 - 1) *
                    // 0.5 = 1.0.
                    output.data[indexOut++] = (input.data[indexBias] - mean) * std;
                }
            }
        }
    }

    public boolean isChannelLast() {
        return channelLast;
    }

    /**
     * This takes effect only at the next computeInvStd call, since forward reads the stored
     * inverse values.
     */
    public void setEpsilon(double epsilon) {
        this.epsilon = (float) epsilon;
    }
}

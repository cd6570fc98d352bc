package com.tradplus.ads;

/**
 * <p>Normalization layer for spatial data in a (C,W,H) shape.</p>
 *
 * <p>(channel, point) the point is row-major iteration over W and H.</p>
 */
public class ShapeLayer extends BaseNormalizationLayer implements deepboof.c {
    /**
     * Constructor.
     *
     * @param singleBand True if four parameters are stored per channel instead of two.
     */
    public ShapeLayer( boolean singleBand ) {
        super(singleBand);
    }

    @Override
    public void validateShape() {
        // Only a three-dimensional (C,W,H) shape is accepted. Anything else throws before
        // normShape or the parameter matrix is set.
        if( shape.length != 3 )
            throw new IllegalArgumentException("Expected 3 DOF in a spatial shape (C,W,H)");
        normShape = shape.clone();

        // The parameter matrix has one row per channel, with 4 columns when singleBand is set and
        // 2 otherwise. For example, shape {3,32,32} with singleBand gives {3,4}.
        int[] featShape = new int[]{shape[0], singleBand ? 4 : 2};
        matrixShapes.add(featShape);
        featureData.s(featShape);
    }

    @Override
    public void permute(DoubleTensor src, DoubleTensor dst ) {
        int channels = src.q(1);
        // Values per channel are q(2) times q(3); 32 and 32 give 1024.
        int points = src.q(2)*src.q(3);

        // indexSrc and indexDst are never reset, so they step through every channel of every batch
        // in one contiguous run.
        int indexSrc = src.b_4;
        int indexDst = dst.b_4;

        if( usesFullParameters() ) {
            // four parameters per channel: min, inverse range, scale and bias
            for( int batch = 0; batch < batchSize; batch++ ) {
                // indexM restarts on each batch, so every batch reuses the same per-channel
                // parameters.
                int indexM = featureData.b_4;
                for( int i = 0; i < channels; i++ ) {
                    double min = featureData.data[indexM++];
                    double invR = featureData.data[indexM++];
                    double scale = featureData.data[indexM++];
                    double bias = featureData.data[indexM++];

                    int end = indexSrc + points;
                    while( indexSrc < end ) {
                        // Example: min 2, invR 0.5, scale 2, bias 1 and input 4 give
                        // (4-2)*(2*0.5)+1 = 3.
                        dst.data[indexDst++] = (src.data[indexSrc++]-min)*(scale*invR) + bias;
                    }
                }
            }
        } else {
            // two parameters per channel: offset and inverse range
            for( int batch = 0; batch < batchSize; batch++ ) {
                int indexM = featureData.b_4;
                for( int i = 0; i < channels; i++ ) {
                    double bias = featureData.data[indexM++];
                    double invR = featureData.data[indexM++];

                    int end = indexSrc + points;
                    while( indexSrc < end ) {
                        // Example: bias 10, invR 0.25 and input 14 give (14-10)*0.25 = 1.
                        dst.data[indexDst++] = (src.data[indexSrc++]-bias)*invR;
                    }
                }
            }
        }
    }
}

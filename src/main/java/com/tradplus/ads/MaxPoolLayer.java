/*
 * Max pooling over a 3D tensor. configure keeps the leading dimension and takes the spatial sizes
 * from the base class. Each pooling hook writes the largest value in one kernel window to a single
 * output element.
 */
package com.tradplus.ads;

import deepboof.forward.ConfigSpatial;

import java.util.List;

/**
 * Max pooling.
 *
 */
public class MaxPoolLayer extends SpatialWindowLayer<Tensor,deepboof.forward.b>
		implements deepboof.c
{
	public MaxPoolLayer(ConfigSpatial config, deepboof.forward.b param) {
		super(config,param);
	}

	@Override
	public void configure( ) {
		super.configure();

		if( shapeInput.length != 3 ) {
			throw new IllegalArgumentException("Expected 3D spatial tensor");
		}

		// Cloned so that changing the output shape leaves the input shape untouched; an input of
		// {3, 32, 32} with 16 output rows and columns gives {3, 16, 16}.
		shapeOutput = (int[])shapeInput.clone();
		shapeOutput[1] = outputRows;
		shapeOutput[2] = outputCols;
	}

	@Override
	public void g( List<Tensor> inputs ) {}

	@Override
	public void e( Tensor input , Tensor output ) {
		forwardImage(input,output);
	}

	@Override
	protected void poolSpatialOutput(deepboof.forward.b pooler,
									   int batch,
									   int channel,
									   int inRow, int inCol,
									   int outRow, int outCol)
	{
		// window bounds, shifted by the padding at each edge
		final int rowEnd = kernelHeight + inRow;
		final int row0 = inRow + pooler.d(inRow);
		final int row1 = rowEnd + pooler.d(rowEnd);

		final int colEnd = kernelWidth + inCol;
		final int col0 = inCol + pooler.c(inCol);
		final int col1 = colEnd + pooler.c(colEnd);

		// Starting at the most negative finite float lets any finite input replace it; an empty
		// window leaves this value as the result.
		float max = -Float.MAX_VALUE;

		for( int i = row0; i < row1; i++ ) {
			for( int j = col0; j < col1; j++ ) {
				float v = pooler.j(batch, channel, i, j);
				if (v > max) max = v;
			}
		}
		Tensor out = (Tensor) outputTensor;
		out.data[out.idx(batch,channel,outRow,outCol)] =  max;
	}


	@Override
	protected void poolOutput(Tensor input,
							   int batch,
							   int channel,
							   int inRow, int inCol,
							   int outRow, int outCol)
	{
		int index = input.idx(batch,channel,inRow,inCol);

		float max = -Float.MAX_VALUE;

		// Walks the window one row at a time: the inner loop reads kernelWidth adjacent elements,
		// then index jumps by rowStride to the start of the next row.
		for( int i = 0; i < kernelHeight; i++ ) {

			int pixel = index;
			int count = 0;

			while( count < kernelWidth ) {
				float v = input.data[pixel++];
				if( v > max ) max = v;
				count++;
			}
			index += rowStride;
		}
		Tensor out = (Tensor) outputTensor;
		out.data[out.idx(batch,channel,outRow,outCol)] =  max;
	}
}

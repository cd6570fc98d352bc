/*
 * Runs ML Kit selfie segmentation on bitmaps and returns the person mask either as the raw
 * confidence buffer or as a white bitmap whose alpha follows the mask. initialize must run before
 * segment, and release closes the client. When segment is called without a client, it reports
 * failure through the callback.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;

public class SelfieSegmenter extends BaseSegmenter {

	private Segmenter segmenter;

	@Override
	public void initialize() {
		// Stream mode is meant for consecutive frames. The raw-size mask stays at the model's own
		// size rather than the input's, so width and height must be read from the mask.
		SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder().setDetectorMode(SelfieSegmenterOptions.STREAM_MODE).enableRawSizeMask().build();
		segmenter = Segmentation.getClient(options);
	}

	@Override
	public void release() {
		if (null != segmenter) {
			segmenter.close();
			segmenter = null;
		}
	}

	@Override
	public void segment(Bitmap bitmap, ImageResultCallback callback, int resultMode) {
		if (null != segmenter) {
			InputImage image = InputImage.fromBitmap(bitmap, 0);
			Task<SegmentationMask> result = segmenter.process(image);
			result.addOnSuccessListener(new OnSuccessListener<SegmentationMask>() {
				@Override
				public void onSuccess(SegmentationMask segmentationMask) {
					deliverResult(resultMode, callback, segmentationMask);
				}
			});

			result.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					// The exception is dropped and an empty message is sent.
					callback.onFail("");
				}
			});
		} else {
			callback.onFail("no_init");
		}
	}


	private void deliverResult(int mode, ImageResultCallback done, SegmentationMask mask) {
		// mode 1: raw mask buffer, otherwise an alpha bitmap
		if (mode == 1) {
			done.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
		} else {
			done.onSuccess(toBitmap(mask));
		}
	}

	private Bitmap toBitmap(SegmentationMask mask) {
		ByteBuffer buffer = mask.getBuffer();
		int w = mask.getWidth();
		int h = mask.getHeight();
		int size = w * h;
		int[] colors = new int[size];
		for (int i = 0; i < size; i++) {
			// Each relative getFloat advances the buffer by one confidence per pixel, filling rows
			// in order, so this loop consumes the buffer.
			float confidence = buffer.getFloat();
			// Confidence 0..1 becomes the alpha over white; for example, 0.5 gives 127.
			colors[i] = Color.argb((int) (255 * confidence), 255, 255, 255);
		}
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}
}

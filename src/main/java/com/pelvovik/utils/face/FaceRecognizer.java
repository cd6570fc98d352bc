/*
 * Turns face bitmaps into fixed-length embedding vectors with a TensorFlow Lite model loaded from
 * the app's assets, and matches them by name. Both register and recognize scale the bitmap to the
 * model's square input, run recognizeFace, then recycle any scaled copy. recognizeFace normalizes
 * the pixels into a float buffer, runs the interpreter into a freshly allocated embeddings field,
 * and compares the result with every stored embedding. register then stores that just-written
 * embeddings array under the name, so it depends on recognizeFace having run immediately before.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

public class FaceRecognizer {
    private final int inputSize = 112;
    // model
    private final String modelFileName = "mobile_face_net.tflite";
    /**
     * Stays null when the model fails to load, because the constructor only prints the
     * IOException.
     */
    private Interpreter interpreter;
    /**
     * A mean and a std of 128 map each 0–255 channel to about [-1, 1): 255 gives (255-128)/128 ≈
     * 0.99 and 0 gives -1.
     */
    private float imageMean = 128.0f;
    private float imageStd = 128.0f;
    /**
     * Length of the vector the model writes per face; the output array is sized from it, so it
     * must match the model's output.
     */
    private int embeddingSize = 192;//输出数据大小
    /**
     * Euclidean distance cutoff for a match; it is compared with a strict less-than, so a distance
     * of exactly 1.0 is rejected.
     */
    private float threshold = 1.0f;
    /**
     * Keyed by name, so registering the same name again replaces its earlier embedding.
     */
    private HashMap<String, TaggedScore> registeredFaces = new HashMap<>();
    /**
     * Reallocated on every recognizeFace call, so an array already stored by register is not
     * overwritten by later runs.
     */
    private float[][] embeddings;
    private int[] pixels;

    public FaceRecognizer(Context context) {
        try {
            interpreter = new Interpreter(loadModelFile(context, modelFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the Euclidean distance from emb to each registered embedding and keeps the
     * smallest. Index 0 of the result is that best pair. Index 1 is the pair that led just before
     * the final winner replaced it. Callers reach this only with a non-empty map, so the best pair
     * is always set.
     */
    private List<Pair<String, Float>> findNearest(float[] emb) {
        List<Pair<String, Float>> neighbour_list = new ArrayList<Pair<String, Float>>();
        Pair<String, Float> ret = null;
        Pair<String, Float> prev_ret = null;
        for (Map.Entry<String, TaggedScore> entry : registeredFaces.entrySet()) {
            final String name = entry.getKey();
            // The stored value is the float[1][embeddingSize] array captured in register, so row 0
            // is the vector.
            final float[] knownEmb = ((float[][]) entry.getValue().getEmbedding())[0];

            float distance = 0;
            for (int i = 0; i < emb.length; i++) {
                float diff = emb[i] - knownEmb[i];
                distance += diff * diff;
            }
            // For example, per-component differences of 0.6 and 0.8 give sqrt(0.36 + 0.64) = 1.0,
            // which does not pass the threshold.
            distance = (float) Math.sqrt(distance);
            if (ret == null || distance < ret.second) {
                prev_ret = ret;
                ret = new Pair<>(name, distance);
            }
        }
        // When the first entry stays the best, there is no earlier leader, so the same pair fills
        // both slots.
        if (prev_ret == null) prev_ret = ret;
        neighbour_list.add(ret);
        neighbour_list.add(prev_ret);

        return neighbour_list;
    }

    /**
     * Returns the input itself when it already has the wanted size, and callers compare identities
     * to decide whether to recycle. Otherwise the x and y factors are computed separately, so the
     * aspect ratio is not kept: for a 224x112 bitmap scaled to 112x112, the factors are 0.5 and
     * 1.0.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        if (bitmap.getWidth() == wantedWidth && bitmap.getHeight() == wantedHeight) {
            return bitmap;
        }
        // Compute the scaling factors to fit the new height and width, respectively.
        int xBound = bitmap.getWidth();
        int yBound = bitmap.getHeight();
        float xScaleFactor = (float) wantedWidth / xBound;
        float yScaleFactor = (float) wantedHeight / yBound;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(xScaleFactor, yScaleFactor);
        return Bitmap.createBitmap(bitmap, 0, 0, xBound, yBound, scaleMatrix, false);
    }

    /**
     * Memory-maps just the model's byte range inside the packaged asset, read-only. A mapping
     * stays valid after its channel is closed, so closing the stream and descriptor in the finally
     * blocks does not invalidate the returned buffer. openFd throws IOException for a compressed
     * asset.
     */
    private MappedByteBuffer loadModelFile(Context context, String MODEL_FILE) throws IOException {
        AssetFileDescriptor fileDescriptor = context.getAssets().openFd(MODEL_FILE);
        try {
            FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            try {
                FileChannel fileChannel = inputStream.getChannel();
                long startOffset = fileDescriptor.getStartOffset();
                long declaredLength = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    declaredLength = fileDescriptor.getDeclaredLength();
                }
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            } finally {
                inputStream.close();
            }
        } finally {
            fileDescriptor.close();
        }
    }

    /**
     * Fills a direct buffer of 1*112*112*3*4 = 150528 bytes, one 4-byte float per RGB channel. Red
     * comes from bits 16–23 of each ARGB pixel, green from bits 8–15 and blue from bits 0–7; alpha
     * is dropped. Returns the nearest registered name, or the string "false".
     */
    private String recognizeFace(Bitmap cropped) {
        ByteBuffer imgData = ByteBuffer.allocateDirect(1 * inputSize * inputSize * 3 * 4);
        // The interpreter reads the floats straight from the buffer, so they must be in the
        // platform's native byte order.
        imgData.order(ByteOrder.nativeOrder());
        pixels = new int[inputSize * inputSize];
        cropped.getPixels(pixels, 0, cropped.getWidth(), 0, 0, cropped.getWidth(), cropped.getHeight());
        // feed pixels in
        imgData.rewind();
        for (int i = 0; i < inputSize; ++i) {
            for (int j = 0; j < inputSize; ++j) {
                int pixelValue = pixels[i * inputSize + j];
                imgData.putFloat((((pixelValue >> 16) & 0xFF) - imageMean) / imageStd);
                imgData.putFloat((((pixelValue >> 8) & 0xFF) - imageMean) / imageStd);
                imgData.putFloat(((pixelValue & 0xFF) - imageMean) / imageStd);
            }
        }
        Object[] inputArray = {imgData};
        Map<Integer, Object> outputMap = new HashMap<>();
        embeddings = new float[1][embeddingSize];
        outputMap.put(0, embeddings);

        interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        // Stays "false" when no face is registered or when the nearest one is not strictly within
        // threshold.
        String result = "false";
        if (registeredFaces.size() > 0) {
            List<Pair<String, Float>> neighbour_list = findNearest(embeddings[0]);
            if (neighbour_list.get(0) != null) {
                String label = neighbour_list.get(0).first;
                float distance = neighbour_list.get(0).second;
                if (distance < threshold) {
                    result = label;
                }
            }
        }
        return result;
    }

    /**
     * Returns the name it was given. The tag stores the embeddings array that recognizeFace just
     * produced.
     */
    public String register(String name, Bitmap bitmap) {
        final Bitmap bitmapScale = scaleBitmap(bitmap, inputSize, inputSize);
        recognizeFace(bitmapScale);
        TaggedScore tag = new TaggedScore("0", name, -1f);
        tag.setEmbedding(embeddings);
        registeredFaces.put(name, tag);
        // Only the copy made by scaleBitmap is recycled; the caller's bitmap is left untouched.
        if (bitmapScale != bitmap)
            bitmapScale.recycle();
        return name;
    }

    public String recognize(Bitmap bitmap) {
        final Bitmap bitmapScale = scaleBitmap(bitmap, inputSize, inputSize);
        String recognition = recognizeFace(bitmapScale);
        if (bitmapScale != bitmap)
            bitmapScale.recycle();
        return recognition;
    }

    public void clearFaces() {
        registeredFaces.clear();
    }

}

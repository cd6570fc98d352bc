package com.tradplus.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the given InputStream to a file.
 */
public class StreamEncoder implements com.bumptech.glide.load.Encoder<InputStream> {

    // the array pool to reuse
    private final ArrayPool byteArrayPool;

    public StreamEncoder(ArrayPool byteArrayPool) {
        this.byteArrayPool = byteArrayPool;
    }

    /**
     * Copies the whole stream into the file. Returns true only when every read, write and the
     * first close succeed. An IOException is logged at debug level and never rethrown.
     */
    @Override
    public boolean encode(@NonNull InputStream data, @NonNull File file,
                          @NonNull com.bumptech.glide.load.Options options) {
        // allocate the buffer to store bytes read from input stream
        byte[] buffer = byteArrayPool.get(65536, byte[].class);

        boolean isEncodeSuccess = false; // the encode result

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);

            int numRead;
            while ((numRead = data.read(buffer)) != -1) {
                os.write(buffer, 0, numRead);
            }

            // Closing inside the try makes a failed flush on close count as a failed encode. The
            // second close in finally then has nothing left to do.
            os.close();

            isEncodeSuccess = true; // encode success

        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {

            // close the output stream
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }

            // release the allocated buffer
            byteArrayPool.put(buffer);
        }
        return isEncodeSuccess;
    }
}

/*
 * Glide model loader that turns a File into a ByteBuffer of its contents. The Factory builds a
 * loader. For each request, buildLoadData keys the result by the file and returns a fetcher whose
 * loadData reads the file through ByteBufferUtil. It then reports either the buffer or the
 * IOException to Glide's callback. The data is marked as a local source, and the fetcher holds
 * nothing to clean up or cancel.
 */
package com.tradplus.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferFileLoader implements ModelLoader<File, ByteBuffer> {
  private static final String TAG = "ByteBufferFileLoader";

  @Override
  public ModelLoader.LoadData<ByteBuffer> buildLoadData(
       @NonNull File model, int width, int height, @NonNull Options options) {
    // The ObjectKey built from the File is the cache key, so requests for equal File objects share
    // cached data. Width, height and options are ignored.
    return new ModelLoader.LoadData<ByteBuffer>(new ObjectKey(model), new ByteBufferFetcher(model));
  }

  @Override
  public boolean handles(@NonNull File model) {
    // Accepts every File. A missing or unreadable file shows up later as an IOException in
    // loadData.
    return true;
  }

  private static final class ByteBufferFetcher implements DataFetcher<ByteBuffer> {
    private final File file;

    ByteBufferFetcher(File file) {
      this.file = file;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super ByteBuffer> callback) {
      ByteBuffer result;
      try {
        result = ByteBufferUtil.fromFile(file);
      } catch (IOException e) {
        // Logging depends on the tag's DEBUG level, but the failure is reported to the callback
        // either way.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Failed to obtain ByteBuffer for file", e);
        }
        callback.onLoadFailed(e);
        return;
      }

      callback.onDataReady(result);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    @NonNull
     public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @Override
    @NonNull
     public DataSource getDataSource() {
      return DataSource.LOCAL;
    }
  }



  public static class Factory implements ModelLoaderFactory<File, ByteBuffer> {
    @Override
    @NonNull
     public ModelLoader<File, ByteBuffer> build(
         @NonNull MultiModelLoaderFactory multiFactory) {
      return new ByteBufferFileLoader();
    }

    @Override
    public void teardown() {
      // Holds nothing to release.
    }
  }
}

/*
 * Glide model loader for local Uris. handles accepts only the file, content and android.resource
 * schemes. buildLoadData pairs a Uri-based key with a fetcher made by the wrapped
 * DataFetcherFactory. Each nested factory plays both roles: as a ModelLoaderFactory it builds a
 * loader that wraps itself, and as the DataFetcherFactory it uses its ContentResolver to create a
 * local-Uri fetcher yielding streams, ParcelFileDescriptors or AssetFileDescriptors.
 */
package com.tradplus.ads;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A base {@link ModelLoader} for translating {@link android.net.Uri}s using a
 * {@link DataFetcher}.
 *
 */
public class UriLoaderFactory<Data> implements ModelLoader<Uri, Data> {
  /**
   * Schemes are matched as exact strings. A Uri without a scheme returns null from getScheme,
   * which the set does not contain, so that Uri is rejected.
   */
  private static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList("file", "content", "android.resource")));

  private final DataFetcherFactory<Data> factory;

  public UriLoaderFactory(DataFetcherFactory<Data> factory) {
    this.factory = factory;
  }

  @Override
  public ModelLoader.LoadData<Data> buildLoadData(
      @NonNull Uri uri, int width, int height, @NonNull Options options) {
    // Width, height and options are not used here. The key depends only on the Uri, and each call
    // builds a new fetcher.
    return new ModelLoader.LoadData<>(new ObjectKey(uri), factory.buildFetcher(uri));
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /**
   * Factory for producing {@link InputStream}s from {@link android.net.Uri}s.
   */
  public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
      DataFetcherFactory<InputStream> {
    /**
     * Passed to every stream fetcher this factory creates.
     */
    private final ContentResolver contentResolver;

    public StreamFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<InputStream> buildFetcher(Uri uri) {
      return new StreamLocalUriFetcher(contentResolver, uri);
    }

    /**
     * Ignores multiFactory and returns a new loader on each call; every such loader uses this same
     * factory for its fetchers.
     */
    @NonNull
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoaderFactory<>(this);
    }

    @Override
    public void teardown() {
      // Holds nothing to release.
    }
  }


  /**
   * Factory for producing {@link ParcelFileDescriptor}s from {@link android.net.Uri}s.
   */
  public static class ParcelFileDescriptorFactory
          implements ModelLoaderFactory<Uri, ParcelFileDescriptor>, DataFetcherFactory<ParcelFileDescriptor> {
    /**
     * Passed to every file descriptor fetcher this factory creates.
     */
    private final ContentResolver contentResolver;

    public ParcelFileDescriptorFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
      return new FileDescriptorLocalUriFetcher(contentResolver, uri);
    }

    @NonNull
    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoaderFactory<>(this);
    }

    @Override
    public void teardown() {
      // Holds nothing to release.
    }
  }

  /**
   * Factory for producing {@link AssetFileDescriptor} from {@link android.net.Uri}s.
   */
  public static final class AssetFileDescriptorFactory
      implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
          DataFetcherFactory<AssetFileDescriptor> {
    /**
     * Passed to every asset file descriptor fetcher built below.
     */
    private final ContentResolver contentResolver;

    public AssetFileDescriptorFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoaderFactory<>(this);
    }

    @Override
    public void teardown() {
      // Holds nothing to release.
    }

    @Override
    public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
      return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
    }
  }

  /**
   * Factory interface for producing {@link DataFetcher}s for a given data
   * type.
   *
   * @param <Data> The type of data the fetcher will return.
   */
  public interface DataFetcherFactory<Data> {
    /**
     * buildLoadData calls this on every load request; each of the three nested factories returns a
     * new fetcher.
     */
    DataFetcher<Data> buildFetcher(Uri uri);
  }
}

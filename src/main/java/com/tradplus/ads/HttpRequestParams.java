/*
 * Holds the settings for one HTTP fetch: address, headers, whether the result should be stored, a
 * scale factor, sync or async mode, a target file and a MIME type.
 */
package com.tradplus.ads;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.Map;

public class HttpRequestParams {
    String url;
    Map<String, String> headers;
    boolean cacheable;//是否需要存储
    /**
     * The default of 1 applies only to the field declaration. The constructor always overwrites it
     * with the value passed in.
     */
    float scale = 1;
    boolean async;
    File file;
    String mimeType;
    /**
     * Not set by the constructor, so it stays null unless package code assigns it.
     */
    BufferedInputStream stream;

    public HttpRequestParams(String url, Map<String, String> headers, boolean cacheable, float scale, boolean async, File file, String mimeType) {
        this.url = url;
        this.headers = headers;
        this.cacheable = cacheable;
        this.scale = scale;
        this.async = async;
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public float getScale() {
        return scale;
    }

    public String getUrl() {
        return url;
    }

    public BufferedInputStream getStream() {
        return stream;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isCacheable() {
        return cacheable;
    }
}

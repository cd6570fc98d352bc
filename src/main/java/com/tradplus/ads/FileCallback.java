/*
 * Callback that reports whether an operation succeeded, together with the resulting file.
 */
package com.tradplus.ads;

import java.io.File;

public interface FileCallback {
    void onComplete(boolean success, File file);
}

/*
 * Shared constants for the platform file separator and the charsets; the default charset is UTF-8.
 */
package com.tradplus.ads;

import java.io.File;
import java.nio.charset.Charset;

public final class FileConstants {

    public static final String FILE_SEPARATOR = File.separator;
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final Charset DEFAULT_CHARSET = UTF8_CHARSET;
}

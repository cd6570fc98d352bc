/*
 * Appends either a text line or a throwable's stack trace to a per-day log file named from the
 * current date as yyyy-MM-dd.log. Both public log overloads and logThrowable end in one
 * synchronized write, so appends from different threads do not interleave. Nothing is written
 * while logDir is null or empty.
 */
package com.tradplus.ads;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static String logDir;

    public static void log(String content) {
        log(false, content);
    }

    public static void logThrowable(Throwable throwable) {
        write(false, null, throwable);
    }

    public static void log(boolean justWrite, String content) {
        write(justWrite, content, null);
    }

    /**
     * The file is created if missing and opened in append mode on every call, so earlier entries
     * are kept. With justWrite set, text is written bare; otherwise it gets a [timestamp] prefix.
     * For a throwable, justWrite only drops the timestamp header line. An IOException is printed,
     * and the writer is still flushed and closed.
     */
    private static synchronized void write(boolean justWrite, String content, Throwable throwable) {
        PrintWriter pw = null;
        // The name uses the default time zone's calendar day, so entries roll into a new file
        // after midnight.
        String fileName = String.format("%s.log", dateFormat.format(new Date()));

        try {
            if (TextUtils.isEmpty(logDir)) {
                return;
            }
            File file = new File(logDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            pw = new PrintWriter(new FileOutputStream(file, true));
            if (throwable != null) {
                if (!justWrite) {
                    pw.append(String.format("[%s]:\r\n", timeFormat.format(new Date())));
                }
                throwable.printStackTrace(pw);
            } else {
                if (justWrite) {
                    pw.append(content + "\r\n");
                } else {
                    pw.append(String.format("[%s]%s\r\n", timeFormat.format(new Date()), content));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
    }
}

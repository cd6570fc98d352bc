/*
 * Answers metadata queries for one video path under the SDK's own integer keys. Bit rate and
 * duration come from MediaMetadataRetriever, and frame rate from the video track format read by
 * MediaExtractor. Every call opens the file again and releases it before returning. Any failure
 * gives null rather than an exception.
 */
package com.dalrivio.api.manager;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

/**
 * Reads a video's metadata under the SDK's own keys.
 */
public class VideoMetadataRetriever {
    /** Bit rate in bits per second. */
    public static final int METADATA_KEY_BIT_RATE = 1;
    /** Frames per second. */
    public static final int METADATA_KEY_FRAME_RATE = 4;
    /** Duration in microseconds. */
    public static final int METADATA_KEY_DURATION = 6;

    /**
     * Set by setDataSource. Nothing else is kept between calls, so changing the path takes effect
     * on the next query.
     */
    private String path;

    public void setDataSource(String path) {
        this.path = path;
    }

    /**
     * @return the value as text, or null when the file or the value is missing
     */
    public String extractMetadata(int key) {
        if (path == null) {
            return null;
        }
        // Frame rate is read from the track format instead of the metadata retriever.
        if (key == METADATA_KEY_FRAME_RATE) {
            return readFrameRate();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            switch (key) {
                case METADATA_KEY_BIT_RATE:
                    return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                case METADATA_KEY_DURATION:
                    String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Converts milliseconds to microseconds, so "2500" becomes "2500000". A value
                    // that is not a number throws NumberFormatException, which the catch below
                    // turns into null.
                    return ms == null ? null : String.valueOf(Long.parseLong(ms) * 1000);
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            // Covers a file that can't be opened as well as a bad duration value.
            return null;
        } finally {
            try {
                // Errors while releasing are ignored so that they don't replace the value being
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private String readFrameRate() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // The first video track that states a frame rate wins. Audio tracks and tracks
                // without the key are skipped, and when no track matches the result is null.
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return String.valueOf(format.getInteger(MediaFormat.KEY_FRAME_RATE));
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }
}

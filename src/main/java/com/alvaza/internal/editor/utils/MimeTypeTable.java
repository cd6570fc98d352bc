/*
 * Maps lower-case file extensions of common video, audio and image formats to their mime type
 * strings, from a static table filled once when the class loads. getMimeType lowercases its
 * argument before the lookup and returns null for a null argument or for an extension the table
 * lacks.
 */
package com.alvaza.internal.editor.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Mime types of the media extensions the platform's MimeTypeMap may not know.
 */
final class MimeTypeTable {
    /**
     * Written only by the static block below and read by getMimeType.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("mp4", "video/mp4");
        // Several extensions can give one type, as m4v with mp4 here and jpg with jpeg below.
        TYPES.put("m4v", "video/mp4");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("webm", "video/webm");
        TYPES.put("ts", "video/mp2t");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("flv", "video/x-flv");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("aac", "audio/aac");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("flac", "audio/flac");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("amr", "audio/amr");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("heic", "image/heic");
    }

    private MimeTypeTable() {
    }

    static String getMimeType(String extension) {
        // "MP4" lowercases to "mp4" and gives video/mp4; ".mp4" with its dot is no key and gives
        // null.
        return extension == null ? null : TYPES.get(extension.toLowerCase());
    }
}

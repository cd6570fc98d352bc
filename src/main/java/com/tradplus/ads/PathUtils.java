package com.tradplus.ads;

/**
 * Path helpers the editor's file pickers use on picked paths (content paths included, so nothing
 * is looked up on disk).
 */
public class PathUtils {

    /**
     * @return the extension of the path's last segment, without the dot ("a.srt" gives "srt"), or
     * null when it has none
     */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }
}

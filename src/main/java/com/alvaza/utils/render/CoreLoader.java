package com.alvaza.utils.render;

import android.content.Context;

import java.io.File;

/**
 * Loads the engine's native libraries (VEBase first, AlvaZa on top of it) before the editor is
 * initialised. Libraries unpacked from a plugin kit load from its folder; the rest load from the
 * library path.
 */
public class CoreLoader {
    /**
     * Whether the native libraries are loaded (or the host loaded them itself).
     */
    public static boolean ready;

    public static synchronized void init(Context context, File extractDir) {
        if (ready) {
            return;
        }
        load(extractDir, "VEBase");
        load(extractDir, "AlvaZa");
        ready = true;
    }

    private static void load(File dir, String name) {
        File lib = dir != null ? new File(dir, System.mapLibraryName(name)) : null;
        if (lib != null && lib.isFile()) {
            System.load(lib.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }
}

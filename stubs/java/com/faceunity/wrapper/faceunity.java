// Stand-in for the FaceUnity native wrapper (not served): no key is accepted, so the library never
// sets up, loads no model or item, and hands each frame's texture back untouched.
package com.faceunity.wrapper;

public class faceunity {
    private static boolean setUp;
    private static int rotationMode;
    private static int maxFaces = 1;
    private static int maxHumans = 1;

    public static void loadLibrary() {
        // Nothing native to load.
    }

    public static void fuSetLogLevel(int level) {
    }

    /** Checks the key: none is valid here, so the library stays not set up. */
    public static int fuSetup(byte[] data, byte[] authKey) {
        setUp = false;
        return 0;
    }

    public static int fuIsLibraryInit() {
        return setUp ? 1 : 0;
    }

    public static void fuSetDefaultRotationMode(int mode) {
        rotationMode = mode;
    }

    public static int fuSetMaxFaces(int faces) {
        int old = maxFaces;
        maxFaces = faces;
        return old;
    }

    public static void fuHumanProcessorSetMaxHumans(int humans) {
        maxHumans = humans;
    }

    public static int fuLoadAIModelFromPackage(byte[] data, int type) {
        return 0;
    }

    public static int fuIsAIModelLoaded(int type) {
        return 0;
    }

    public static int fuReleaseAIModel(int type) {
        return 0;
    }

    /** Returns the new item's handle, 0 when none is made (always, here). */
    public static int fuCreateItemFromPackage(byte[] data) {
        return 0;
    }

    public static void fuDestroyItem(int item) {
    }

    public static void fuDestroyAllItems() {
    }

    public static int fuItemSetParam(int item, String name, double value) {
        return 0;
    }

    /** Draws the items onto the frame; with none loaded the input texture is the output. */
    public static int fuDualInputToTexture(byte[] img, int texId, int flags, int w, int h, int frameId, int[] items) {
        return texId;
    }

    public static void fuOnCameraChange() {
    }

    public static void fuDone() {
        setUp = false;
    }

    public static void fuOnDeviceLost() {
        setUp = false;
    }
}

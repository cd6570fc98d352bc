package com.alvaza.base.ireader;

/**
 * The image reader the native renderer hands its frames through; native_init binds the class in
 * the native library once it is loaded.
 */
public class ExImageReader {

    public static native void native_init();
}

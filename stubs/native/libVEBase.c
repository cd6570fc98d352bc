/*
 * Stand-in for libVEBase, the engine's base library that libAlvaZa and libScreenRecorder link
 * against (loaded first by com.welnelin.utils.NativeUtil and before libAlvaZa by the engine).
 * No Java class declares native methods of its own in it, so the stand-in holds none; it exists
 * so that System.loadLibrary("VEBase") finds it.
 */

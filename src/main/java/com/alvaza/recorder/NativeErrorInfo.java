/*
 * Turns an integer result from native recorder code into an error record with a native number, an
 * app result code, a message and a native line. Results below -65535 are unpacked and looked up in
 * a fixed table.
 */
package com.alvaza.recorder;

import com.alvaza.utils.Log;

import java.util.Locale;

class NativeErrorInfo {
    public final int nativeErrorNo;
    public final int appResult;
    public final String errorInfo;
    public final int nativeErrorLine;

    /**
     * Known native error numbers, each with its app result code and message, found by a linear
     * scan.
     */
    private static final NativeErrorInfo[] errorTable = {
            new NativeErrorInfo(4, -11, "Open video encoder failed"),
            new NativeErrorInfo(5, -12, "Open audio encoder failed"),
            new NativeErrorInfo(6, -13, "Open video decoder failed"),
            new NativeErrorInfo(7, -14, "Open audio decoder failed"),
            new NativeErrorInfo(8, -15, "Video encode failed！"),
            new NativeErrorInfo(9, -16, "Audio encode failed"),
            new NativeErrorInfo(10, -17, "Video decode failed！"),
            new NativeErrorInfo(11, -18, "Audio decode failed"),
            new NativeErrorInfo(14, -19, "Invalid parameter"),
            new NativeErrorInfo(10056, -201, "ImageReader invalid surface format"),
            new NativeErrorInfo(401, -401, "auth failed"),
    };

    public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo) {
        this(nativeErrorNo, appResult, errorInfo, 0);
    }

    public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo, int nativeErrorLine) {
        this.nativeErrorNo = nativeErrorNo;
        this.appResult = appResult;
        this.errorInfo = errorInfo;
        this.nativeErrorLine = nativeErrorLine;
    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + appResult + ", nNativeErrorNo=" + nativeErrorNo + ", strErrorInfo=" + errorInfo + ", nNativeErrorLine=" + nativeErrorLine
                + "]";
    }

    /**
     * Any result of -65535 or above is used as both codes, with 0 mapped to -1 and no message.
     */
    public static NativeErrorInfo fromCode(int result) {
        if (result < -65535) // native层错误
        {
            int packed = -result;
            int errorLine = packed >> 16;
            int nativeErrorNo = packed & 0x0000ffff;

            for (int i = 0; i < errorTable.length; i++) {
                if (errorTable[i].nativeErrorNo == nativeErrorNo) {
                    Log.e("Recorder", String.format(Locale.getDefault(), "errorLine:%d,errorNo:%d,appResult:%d", errorLine, errorTable[i].nativeErrorNo, errorTable[i].appResult));
                    // The shared entry is returned, so its line stays 0 and the unpacked line only
                    // reaches the log.
                    return errorTable[i];
                }
            }

            // An unknown number gets its negation as both codes, an empty message and the unpacked
            // line.
            return new NativeErrorInfo(-nativeErrorNo, -nativeErrorNo, "", errorLine);
        } else
            return new NativeErrorInfo(result == 0 ? -1 : result, result == 0 ? -1 : result, null);
    }
}

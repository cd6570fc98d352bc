/*
 * Plain holder for an error from native code: the native error number, the app-level result, a
 * message and the native source line, all printed by toString.
 */
package com.alvaza.internal;

class NativeErrorInfo {
    public int appResult;
    public int nativeErrorNo;
    public String errorInfo;
    public int nativeErrorLine;


    /**
     * Leaves the line at 0; in both constructors the native error number comes before the app
     * result.
     */
    public NativeErrorInfo(int nativeErrorNo, int appResult, String errInfo) {
        this(nativeErrorNo, appResult, errInfo, 0);
    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult="
                + appResult + ", nNativeErrorNo=" + nativeErrorNo + ", strErrorInfo="
                + errorInfo + ", nNativeErrorLine=" + nativeErrorLine + "]";
    }

    public NativeErrorInfo(int errorNo, int result, String errorInfo, int errorLine) {

        nativeErrorNo = errorNo;
        appResult = result;
        this.errorInfo = errorInfo;
        nativeErrorLine = errorLine;

    }
}

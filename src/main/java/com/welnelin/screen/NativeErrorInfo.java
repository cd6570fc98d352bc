/*
 * Holds the error details reported by native code (native error number, app result code, message
 * and line) and prints them all through toString.
 */
package com.welnelin.screen;

/**
 * @brief 底层错误详情
 *
 */
class NativeErrorInfo {

	/**
	 * @brief 错误码，由底层返回
	 *
	 * */
	public int nativeErrorNo;

	/**
	 * @brief App错误码
	 *
	 * */
	public int appResult;

	/**
	 * @brief 底层错误详情
	 *
	 * */
    public String errorInfo;

	/**
	 * @brief 错误行号(底层的行数)
	 * 
	 * */
	public int errorLine;

	/**
	 * Sets errorLine to 0 when no native line number is given.
	 */
	public NativeErrorInfo(int nErrorNo, int nResult, String strErrorInfo) {
		this(nErrorNo, nResult, strErrorInfo, 0);
	}

	@Override
	public String toString() {
		return "NativeErrorInfo [nAppResult=" + appResult + ", nNativeErrorNo=" + nativeErrorNo + ", strErrorInfo="
				+ errorInfo + ", nNativeErrorLine=" + errorLine + "]";
	}

	/** 构造函数 */
	public NativeErrorInfo(int nErrorNo, int nResult, String strErrorInfo, int errorLine) {
		this.nativeErrorNo = nErrorNo;
		this.appResult = nResult;
		this.errorInfo = strErrorInfo;
		this.errorLine = errorLine;
	}
}

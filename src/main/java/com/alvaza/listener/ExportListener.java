package com.alvaza.listener;

/**
 * Progress values are in milliseconds. In onExportEnd, 0 means a normal end and any nonzero value
 * is an error.
 */
public interface ExportListener {

    void onExportStart();

    /**
     * @param timeMS  导出时的进度.毫秒
     * @param totalMs 总毫秒
     */
    boolean onExporting(int timeMS, int totalMs);

    /**
     * 导出结束
     *
     * @param resultCode 导出状态:0--正常结束;非0--异常错误.
     * @param exception  导出异常代码. 0--正常结束; 其他--错误.
     * @param msg        错误消息.
     */
    void onExportEnd(int resultCode, final int exception, String msg);
}

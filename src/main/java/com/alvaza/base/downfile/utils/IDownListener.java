package com.alvaza.base.downfile.utils;

public interface IDownListener extends IDownFileListener {
    /**
     * 返回结果
     * @param id
     * @param result DownLoadUtils.RESULT_NET_UNCONNECTED:网络问题
     */
    void onFailed(long id, int result);
}

/*
 * Collects key-value parameters for a log entry in a HashMap, starting with the creation time in
 * whole seconds under __time__.
 */
package com.tradplus.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志参数类
 *
 */
public class LogParams {
    Map<String,Object> params;

    /**
     * 初始化日志参数，并写入当前时间 __time__（秒）
     */
    public LogParams(){
        params = new HashMap<>();
        params.put("__time__", (int) (System.currentTimeMillis() / 1000));
    }

    public Map<String, Object> getParams() {
        // Returns the live map, so changes made by callers show in later reads.
        return this.params;
    }

    /**
     * 设置日志参数，key 为空时忽略，value 为 null 时写入空字符串
     */
    public void put(String key, String value) {
        // A repeated key overwrites its earlier value, including __time__.
        if (key != null && !key.isEmpty()) {
            if (value == null) {
                this.params.put(key, "");
            } else {
                this.params.put(key, value);
            }
        }
    }
}

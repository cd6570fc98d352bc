/*
 * Returns one static header map, shared by every instance, for any path asked for, and logs its
 * size on each call.
 */
package com.tradplus.ads;

import java.util.HashMap;
import java.util.Map;

public class HeaderProxy implements HeaderSource {

    public static final Map<String, String> headers = new HashMap<>();

    public HeaderProxy() {
    }

    @Override
    public Map<String, String> getHeaders(String path) {
        String msg = "****** proxy addHeaders ****** ";
        Map<String, String> datas = headers;
        msg += datas.size();
        Logger.log(msg);
        return datas;
    }

}

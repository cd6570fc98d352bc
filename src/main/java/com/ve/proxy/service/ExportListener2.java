/*
 * Single-method callback that receives a context and an integer code.
 */
package com.ve.proxy.service;

import android.content.Context;

public interface ExportListener2 {
    void onExport(Context context, int code);
}

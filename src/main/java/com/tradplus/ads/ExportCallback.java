package com.tradplus.ads;

import android.content.Context;

/**
 * Told when the editor SDK reports: its start (export id 0) or an export by its id.
 */
public interface ExportCallback {

    void onExport(Context context, int exportId);
}

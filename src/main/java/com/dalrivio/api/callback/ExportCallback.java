package com.dalrivio.api.callback;

import android.content.Context;

/**
 * Told when the editor of this SDK has finished an export (or failed to start one).
 */
public interface ExportCallback {

    /**
     * @param code the export id, or a negative error code
     */
    void onExport(Context context, int code);
}

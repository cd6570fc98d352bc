package com.tradplus.ads;

import android.content.Context;

/**
 * Told whether the editor SDK started (SdkEntry.initialize).
 */
public interface SdkInitListener {

    void onInitSuccess(Context context);

    void onInitFailure(Context context);
}

/*
 * Ad contract: preload with a context, check readiness, then show with a listener.
 */
package com.synerel.ad;

import android.app.Activity;
import android.content.Context;

public interface IAd {
    void preLoad(Context activity);

    boolean isReady();

    void show(Activity activity, AdListener adListener);
}

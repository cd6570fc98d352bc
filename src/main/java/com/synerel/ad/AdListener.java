/*
 * Callback contract an ad uses to report that it has been closed.
 */
package com.synerel.ad;

public interface AdListener {
    void onAdClosed();
}

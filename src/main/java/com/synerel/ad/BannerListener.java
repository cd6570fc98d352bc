/*
 * Ad callback that also reports, through prepared, when a banner is ready.
 */
package com.synerel.ad;

public interface BannerListener extends AdListener {
    void prepared();
}

/*
 * Callback that receives the loaded list of image items on success.
 */
package com.tradplus.ads;

import java.util.List;

public interface MediaListCallback extends com.dalrivio.publik.base.BaseCallback {
    void onSuccess(List<com.dalrivio.publik.model.ImageItem2> mediaDatas);
}

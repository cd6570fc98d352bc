/*
 * Callback that receives an AnimInfo each time it changes.
 */
package com.tradplus.ads;

import com.pelvovik.model.AnimInfo;

public interface AnimInfoListener {
    void onAnimInfoChanged(AnimInfo animInfo);
}

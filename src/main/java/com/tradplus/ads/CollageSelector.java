/*
 * A source of a scene and its collage info that is told when the choice is confirmed.
 */
package com.tradplus.ads;

import com.alvaza.models.Scene;
import com.pelvovik.model.CollageInfo;

public interface CollageSelector {
     Scene getScene();
     CollageInfo getCollageInfo();
     void onSure();

}

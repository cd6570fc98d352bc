/*
 * Lets cover screens report confirmation, a selected picture path and changed cover info.
 */
package com.pelvovik.fragment.cover;

import com.pelvovik.model.MediaCoverInfo;

public interface CoverCallback {

    void onCoverConfirmed();

    void onPictureSelected(String picture);

    void onCoverInfoChanged(MediaCoverInfo info);
}

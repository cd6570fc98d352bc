package com.pelvovik.fragment;

import android.text.TextUtils;

import com.pelvovik.R;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;

/**
 * The pad album's "all" page: videos and pictures together (all, or one folder's), the picture
 * page's grid over the mixed list.
 */
public class VideoPhotoSelectFragment extends PhotoSelectFragment {

    @Override
    protected ImageManager.ImageListParam queryParam(String bucketId) {
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
        if (!TextUtils.isEmpty(bucketId)) {
            param.mBucketId = bucketId;
        }
        return param;
    }

    /**
     * Videos shorter than the video page takes (10 ms) are left out, as there.
     */
    @Override
    protected boolean accept(IImage image) {
        if (image instanceof IVideo && ((IVideo) image).getDuration() < 10) {
            return false;
        }
        return super.accept(image);
    }

    @Override
    protected int emptyText() {
        return R.string.select_media_title_all;
    }

    public void loadAllMedia() {
        loadBucket(null);
    }
}

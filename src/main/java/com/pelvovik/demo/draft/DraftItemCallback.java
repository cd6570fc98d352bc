package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

/**
 * Result of editing one draft: updated info, or cancellation.
 */
public interface DraftItemCallback {
    void onDraftUpdated(ShortVideoInfoImp info);

    void onCancelled();
}

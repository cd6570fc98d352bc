/*
 * Declares three callbacks: a draft item click, an emptied draft list and a draft state change.
 */
package com.pelvovik.demo.draft;

import com.dalrivio.api.IShortVideoInfo;

public interface DraftActionListener {
    void onDraftItemClick(IShortVideoInfo info);

    void onDraftListEmpty();

    void onDraftStateChanged(IShortVideoInfo info, boolean multi);
}

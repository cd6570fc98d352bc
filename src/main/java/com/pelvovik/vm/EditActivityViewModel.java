package com.pelvovik.vm;

import androidx.lifecycle.ViewModel;

import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.DraftConfigUtils;

public class EditActivityViewModel extends ViewModel {
    /**
     * Starts at 1 until setEditMode is called.
     */
    private int editMode = 1;

    /**
     * Removes the draft record by id, then the info's own data. A null info does nothing.
     */
    public void deleteDraft(ShortVideoInfoImp info) {
        if (null != info) {
            DraftManager.getInstance().delete(info.getId());
            info.deleteData();
        }
    }

    /**
     * Writes the draft's config next to its media (what the drafts list reads back). A null info
     * does nothing.
     */
    public void saveDraft(ShortVideoInfoImp info) {
        if (null != info) {
            DraftConfigUtils.saveDraft(info);
        }
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }
}

/*
 * Holds the data for a template-editing screen: a template path with its list of replaceable
 * media, plus LiveData for the selected media, a result flag and a message (the last two start as
 * null). setReplaceData supplies the path and list that hasReplaceMedia checks, and
 * lockingTypeToMediaKind turns a template's locking type into a media-kind code.
 */
package com.pelvovik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;

import java.util.ArrayList;

public class AlbumTemplateViewModel extends ViewModel {
    private String templatePath;
    private ArrayList<ReplaceMedia> replaceMediaList;
    private MutableLiveData<ReplaceMedia> selectedMedia = new MutableLiveData<>();

    private MutableLiveData<Boolean> resultFlag = new MutableLiveData<>(null);

    private MutableLiveData<String> messageData = new MutableLiveData<>(null);

    /**
     * True only when the path is non-empty and the list is non-null with at least one entry.
     */
    public boolean hasReplaceMedia() {
        return !TextUtils.isEmpty(templatePath) && replaceMediaList != null && replaceMediaList.size() > 0;
    }

    public MutableLiveData<Boolean> getResultFlagLiveData() {
        return resultFlag;
    }

    public MutableLiveData<String> getMessageLiveData() {
        return messageData;
    }

    public MutableLiveData<ReplaceMedia> getSelectedMediaLiveData() {
        return selectedMedia;
    }

    /**
     * LockingImage and LockingNone give 2, LockingVideo and LockingNone_video give 1, and any
     * other value, null included, gives -1.
     */
    public int lockingTypeToMediaKind(LockingType type) {
        if (type == LockingType.LockingImage || type == LockingType.LockingNone) {
            return 2;
        } else if (type == LockingType.LockingVideo || type == LockingType.LockingNone_video) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Keeps the caller's list reference as it is, with no copy.
     */
    public void setReplaceData(String path, ArrayList<ReplaceMedia> medias) {
        templatePath = path;
        replaceMediaList = medias;
    }
}

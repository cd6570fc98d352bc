/*
 * Removes and inserts media objects through a PipMediaBuildHelper. Both operations do nothing when
 * the object is null or the editor host has no virtual view.
 */
package com.tradplus.ads;

import com.alvaza.annotation.Option;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

public class TimelineMediaHelper {


    private PipMediaBuildHelper mediaHelper;
    private EditorHost editorHost;

    public TimelineMediaHelper(PipMediaBuildHelper mediaHelper, EditorHost editorHost) {

        this.mediaHelper = mediaHelper;
        this.editorHost = editorHost;
    }

    public void removeMedia(MediaObject obj) {

        if (null == obj)
            return;
        if (null == editorHost.getVirtualView()) {
            return;
        }
        mediaHelper.remove(obj, true);
        // E is called on the media's internal object only after the helper has removed it.
        obj.getInternalObj().E();
    }



    public synchronized void insertMedia(MediaObject obj, @Option int mode, boolean add) {
        if (null == obj) {
            return;
        }
        if (null == editorHost.getVirtualView()) {
            return;
        }
        VisualM visualM = mediaHelper.findVisual(obj);
        // Mode values other than 0 and 1 fall back to 0 before insertion.
        if (mode != 0 && mode != 1) {
            mode = 0;
        }
        // An existing visual for the media is passed as the insert anchor. Otherwise the host's
        // getInsertAt(9) result is used.
        if (null != visualM) {
            mediaHelper.insert(obj, visualM, false, mode, add);
        } else {
            mediaHelper.insert(obj, editorHost.getInsertAt(9), false, mode, add);
        }


    }

}

/*
 * Helpers that drop a media object's caption, remove a media object through the build helper, or
 * update it with a chosen option. Removal and the option update act on the build only when an
 * object is given and the editor host has a virtual view.
 */
package com.tradplus.ads;

import com.alvaza.annotation.Option;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

public class MediaObjectUtils {

    public static void removeCaption(MediaObject mediaObj) {
        // Each link of the mask and caption chain is null-checked, so a missing one makes this a
        // no-op.
        if (mediaObj != null && mediaObj.getMaskObject() != null && mediaObj.getMaskObject().getCaption() != null) {
            mediaObj.getMaskObject().getCaption().removeListLiteObject();
        }
    }

    public static void removeObject(EditorHost editorHost, PipMediaBuildHelper buildHelper, MediaObject mediaObj) {
        // editorHost is dereferenced only after mediaObj is known to be non-null.
        if (mediaObj != null && editorHost.getVirtualView() != null) {
            buildHelper.removeMedia(mediaObj, false);
            mediaObj.getInternalObj().E();
        }
        // Caption removal runs even when the build step above was skipped.
        MediaObjectUtils.removeCaption(mediaObj);
    }

    public static void applyObjectOption(EditorHost editorHost, PipMediaBuildHelper buildHelper, MediaObject mediaObject, @Option int option, boolean deleteFile) {
        if (mediaObject == null || editorHost.getVirtualView() == null) {
            return;
        }
        VisualM visualM = buildHelper.getVisual(mediaObject);
        // Only options 0, 1 and 2 are passed on; anything else falls back to 0
        if (option != 0
                && option != 1
                && option != 2) {
            option = 0;
        }
        // When the build helper has no visual for the object, editorHost.getInsertAt(2) is passed
        // instead.
        buildHelper.updateMedia(mediaObject,
                visualM == null ? editorHost.getInsertAt(2) : visualM,
                false, option, deleteFile);
    }
}

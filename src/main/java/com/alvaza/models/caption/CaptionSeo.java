package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlays a {@link CaptionExtObject} is shown with in the editor: its mask's, its pictures'
 * and its labels', under the caption's id.
 */
public class CaptionSeo {

    private final String id;
    private List<SEO> maskCaption;
    private List<SEO> captionList = new ArrayList<>();
    private ArrayList<LabelObject> labelObjectList = new ArrayList<>();

    /** @param id the id of the caption the overlays show */
    public CaptionSeo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** @return the mask's overlays, or null while the caption has no mask */
    public List<SEO> getMaskCaption() {
        return maskCaption;
    }

    public void setMaskCaption(List<SEO> maskCaption) {
        this.maskCaption = maskCaption;
    }

    public List<SEO> getCaptionList() {
        return captionList;
    }

    public void setCaptionList(List<SEO> captionList) {
        this.captionList = captionList == null ? new ArrayList<SEO>() : captionList;
    }

    public ArrayList<LabelObject> getLabelObjectList() {
        return labelObjectList;
    }

    public void setLabelObjectList(ArrayList<LabelObject> labelObjectList) {
        this.labelObjectList = labelObjectList == null ? new ArrayList<LabelObject>() : labelObjectList;
    }

    /**
     * @return the overlay inserted last (the last label's, else the last picture's, else the
     * mask's), which the next layer goes over; null when there is none
     */
    public VisualM getAfterInsertAt() {
        if (!labelObjectList.isEmpty()) {
            return labelObjectList.get(labelObjectList.size() - 1);
        }
        if (!captionList.isEmpty()) {
            return captionList.get(captionList.size() - 1);
        }
        if (maskCaption != null && !maskCaption.isEmpty()) {
            return maskCaption.get(maskCaption.size() - 1);
        }
        return null;
    }

    /** Releases the overlays (after they were taken off the editor) and forgets them. */
    public void recycle() {
        release(maskCaption);
        release(captionList);
        release(labelObjectList);
        maskCaption = null;
        captionList.clear();
        labelObjectList.clear();
    }

    private static void release(List<? extends SEO> seos) {
        if (seos != null) {
            for (SEO seo : seos) {
                seo.release();
            }
        }
    }
}

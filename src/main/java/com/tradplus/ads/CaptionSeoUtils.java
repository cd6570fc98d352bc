/*
 * Applies one operation, through a CaptionUpdater, to each entry of a CaptionSeo's three lists:
 * mask captions, captions and label objects. Any list that is null is skipped.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionSeo;

public class CaptionSeoUtils {

	/**
	 * Forwards the key visual and both flags unchanged to updateStyle for every entry, in the
	 * order mask captions, captions, label objects.
	 */
	public static void applyToCaptions(CaptionUpdater updater, CaptionSeo seo, VisualM keyVisualM, boolean isBatch,
									   boolean isToAll) {
		if (seo.getMaskCaption() != null) {
			for (VisualM visualM : seo.getMaskCaption()) {
				updater.updateStyle(visualM, keyVisualM, isBatch, isToAll);
			}
		}

		if (seo.getCaptionList() != null) {
			for (VisualM visualM : seo.getCaptionList()) {
				updater.updateStyle(visualM, keyVisualM, isBatch, isToAll);
			}
		}

		if (seo.getLabelObjectList() != null) {
			for (SEO seo1 : seo.getLabelObjectList()) {
				updater.updateStyle(seo1, keyVisualM, isBatch, isToAll);
			}
		}
	}

	public static void setCaptionsVisible(CaptionUpdater updater, CaptionSeo seo, boolean show) {
		if (seo.getMaskCaption() != null) {
			for (VisualM visualM : seo.getMaskCaption()) {
				updater.setVisible(visualM, false);
			}
		}

		if (seo.getCaptionList() != null) {
			for (VisualM visualM : seo.getCaptionList()) {
				updater.setVisible(visualM, false);
			}
		}

		// Label objects are set to the given show flag.
		if (seo.getLabelObjectList() != null) {
			for (SEO seo1 : seo.getLabelObjectList()) {
				updater.setVisible(seo1, show);
			}
		}
	}
}

/*
 * Puts several recorder visuals under one MGroup visual built from their underlying visuals, in
 * the order given, and points each member back at the new group. The group layer starts hidden.
 * refresh asks the MGroup to refresh its members on the preview thread.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.ArrayList;
import java.util.List;

public class RecorderGroup extends RecorderVisual {

	/**
	 * 创建group
	 */
	public static RecorderGroup create(RecorderPreviewUtil previewUtil, RecorderVisual... visuals) {
		List<VisualM> visualMs = new ArrayList<>();
		for (RecorderVisual visual : visuals) {
			visualMs.add(visual.getVisual());
		}
		RecorderGroup group = new RecorderGroup(new MGroup(visualMs), previewUtil);
		for (RecorderVisual visual : visuals) {
			// Links are set only after the group exists, so getGroup on a member returns null
			// until create finishes.
			visual.setGroup(group);
		}
		return group;
	}


	protected RecorderGroup(VisualM visual, RecorderPreviewUtil previewUtil) {
		super(visual, previewUtil);
		// The group's own layer is hidden on creation; like the other setters, this goes through
		// runOnPreview.
		this.setVisible(false);
	}

	/**
	 * 刷新组内视图
	 */
	public RecorderGroup refresh() {
		this.runOnPreview(new Runnable() {
			@Override
			public void run() {
				if (visual instanceof MGroup) {
					((MGroup) visual).refresh();
				}
			}
		});
		return this;
	}
}

package com.pelvovik.listener;

import com.alvaza.models.Scene;

import java.util.List;

public interface TimelineProvider {
	/**
	 * Output aspect ratio, total duration, pause control and scene list.
	 */
	float getAspectRatio();
	
	int getDuration();
	
	void onVideoPause();
	
	List<Scene> getSceneList();
}

/*
 * Lets an item editor delete by id, push an updated T, and reach preview, video and position.
 */
package com.pelvovik.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

/**
 * 编辑器 编辑某一项的回调接口
 */
public interface EditorCallback<T> {

	public void onDelete(int id);

	public void onUpdate(T info, boolean flag);
	
	VirtualVideoView getVideoView();
	
	VirtualVideo getVideo();
	
	int getCurrentPosition();
}

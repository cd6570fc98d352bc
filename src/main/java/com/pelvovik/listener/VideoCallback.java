/*
 * Receives a VirtualVideo when one is handed over.
 */
package com.pelvovik.listener;

import com.alvaza.VirtualVideo;

public interface VideoCallback {
	void onVideo(VirtualVideo video);
}

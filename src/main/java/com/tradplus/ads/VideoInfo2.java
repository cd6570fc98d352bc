/*
 * Read-only video details: duration, cover and creation time.
 */
package com.tradplus.ads;

public interface VideoInfo2 {
	float getDuration();
	String getCover();
	long getCreateTime();
}

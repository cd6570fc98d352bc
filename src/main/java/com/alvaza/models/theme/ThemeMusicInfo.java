/*
 * Theme music entry made of a path, a begin time and a duration. buildAudioObject turns it into an
 * AudioObject clipped to the whole file, placed on the timeline at beginTime and given factor 50.
 * It returns null when the queried length is not positive.
 */
package com.alvaza.models.theme;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoEncodeParams;

class ThemeMusicInfo {
	private String path;// 路径
	private int beginTime;
	private int duration;

	public void setPath(String path) {
		this.path = path;
	}

	public void setBeginTime(int begintime) {
		beginTime = begintime;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime
				+ ", duration=" + duration + "]";
	}

	public M buildAudioObject(ThemeInfo themeInfo) {
		VideoEncodeParams params = new VideoEncodeParams();
		int duration = EnhanceVideoEditor.queryMediaInfo(path, params, null);
		if (duration > 0) {
			AudioObject audioObj;
			audioObj = new AudioObject(path, duration);
			audioObj.setClipRange(0, duration);
			// destEndTime stays 0 unless duration is positive. Example: begin 1000 and duration
			// 3000 give a timeline of 1000 to 4000, while a duration of 0 gives 1000 to 0.
			int destEndTime = 0;
			// -1 means the whole length of the audio file
			if (this.duration == -1) {
				audioObj.setTimeline(beginTime, duration + beginTime);
			} else {
				if (this.duration > 0) {
					destEndTime = beginTime + this.duration;
				}
				audioObj.setTimeline(beginTime, destEndTime);
			}
			audioObj.setFactor(50);
			return audioObj;
		}
		return null;
	}
}

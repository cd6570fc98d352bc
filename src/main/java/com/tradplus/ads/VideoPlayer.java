/*
 * Contract for a segment-based video player. initPlayer takes a context, a message, segments and a
 * listener, and the other methods cover playback control (prepare, start, pause, seek, speed,
 * volume, looping, release) and queries of size, buffering and position.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Message;

import java.util.List;

public interface VideoPlayer {

	void setVolume(float volume, boolean isSetOrigin);
	boolean isPrepared();
	long getDuration();
	int getVideoWidth();
	int getVideoHeight();
	int getVideoSarNum();
	int getVideoSarDen();
	void setSpeed(float speed, boolean preservePitch);
	int getBufferPercentage();
	long getBufferedPosition();
	void start();
	void pause();
	boolean isPlaying();
	void seekTo(long position);
	void release();
	void setLooping(boolean looping);
	void initPlayer(Context context, Message message, List<Segment> segments, PlayerListener playerParams);
	void sendMessage(Message message);
	long getCurrentPosition();
	tv.danmaku.ijk.media.player.c getPlayer();
	void prepare();
}

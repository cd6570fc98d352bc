/*
 * Builds audio filter curves and applies filter choices to the editor's audio and video objects.
 * applyFilter takes the filter type from the media object first, then from the mix callback, and
 * otherwise uses the normal filter; it builds a curve only for MUSIC_FILTER_CUSTOM.
 * createMusicObject turns a Music description into a configured AudioObject, converting its times
 * with s2ms, and returns null when the timeline range is reversed or empty but not 0..0.
 */
package com.alvaza.utils.render;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.AudioMixCallback;
import com.alvaza.utils.MiscUtils;

public class MusicFilterUtils {
	/**
	 * Passes the callback's wet/dry level and its primary and secondary options to the
	 * three-argument overload.
	 */
	public static AudioObject.Curve createCurve(AudioMixCallback m) {
		return createCurve(m.getWetDry(), m.getPrimaryOptions(),
				m.getSecondaryOptions());
	}

	/**
	 * 创建自定义音乐滤镜曲线
	 */
	public static AudioObject.Curve createCurve(float ns,
												 MusicFilterType.MusicReverbOption[] echoEffect,
												 MusicFilterType.MusicReverbOption[] reverberationEffect) {
		AudioObject.Curve curve = new AudioObject.Curve();
		// The scale is linear in ns: ns 0 gives 0.8655366 and ns 1 gives about 1.1553527.
		curve.setScale(0.8655366f + ns * 0.28981614f);
		// Stays null when echoEffect is null, in which case setKeyPoints receives null; an empty
		// array gives an empty point array.
		AudioObject.Curve.CurvePoint[] echoPoints = null;
		if (echoEffect != null && echoEffect.length >= 0) {
			echoPoints = new AudioObject.Curve.CurvePoint[echoEffect.length];
			for (int i = 0; i < echoPoints.length; i++) {
				// Each option is converted one to one, keeping its order.
				echoPoints[i] = echoEffect[i].toReverOption();
			}
		}
		curve.setKeyPoints(echoPoints);
		AudioObject.Curve.CurvePoint[] reverPoints = null;
		if (reverberationEffect != null && reverberationEffect.length >= 0) {
			reverPoints = new AudioObject.Curve.CurvePoint[reverberationEffect.length];
			for (int i = 0; i < reverPoints.length; i++) {
				reverPoints[i] = reverberationEffect[i].toReverOption();
			}
		}
		curve.setLeadingPoints(reverPoints);
		return curve;
	}


	/**
	 * Priority is the media object's filter type, then the callback's, then the normal filter with
	 * a null curve. Only the ordinal is passed, so reordering the MusicFilterType constants
	 * changes the values sent.
	 */
	public static void applyFilter(AudioObject audioObject, MediaObject o,
								   AudioMixCallback audioMixCallback) {
		MusicFilterType musicFilterType = o.getMusicFilterType();
		if (musicFilterType != null) {
			// For custom filters, the media object's pitch is passed as the ns level.
			audioObject
					.setCurve(musicFilterType.ordinal(), musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM ? createCurve(
							o.getPitch(), o.getEchoParam(),
							o.getReverbParam()) : null);
		} else {
			if (audioMixCallback != null && audioMixCallback.getFilterType() != null) {
				audioObject.setCurve(audioMixCallback.getFilterType().ordinal(),
						audioMixCallback.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM ? createCurve(audioMixCallback) : null);

			} else {
				audioObject.setCurve(MusicFilterType.MUSIC_FILTER_NORMAL
						.ordinal(), null);
			}
		}
	}

	/**
	 * The selection is the same as in the AudioObject overload, except that the fallback calls
	 * setDefaultCurve instead of setCurve with a null curve.
	 */
	public static void applyFilter(VideoObject musicObject, MediaObject o,
								   AudioMixCallback audioMixCallback) {
		MusicFilterType musicFilterType = o.getMusicFilterType();
		if (musicFilterType != null) {
			musicObject
					.setCurve(musicFilterType.ordinal(), musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM ? createCurve(
							o.getPitch(), o.getEchoParam(),
							o.getReverbParam()) : null);
		} else {
			if (audioMixCallback != null && audioMixCallback.getFilterType() != null) {
				musicObject.setCurve(audioMixCallback.getFilterType().ordinal(),
						audioMixCallback.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM ? createCurve(audioMixCallback) : null);

			} else {
				musicObject.setDefaultCurve(MusicFilterType.MUSIC_FILTER_NORMAL
						.ordinal());
			}
		}
	}

	public static AudioObject createMusicObject(Music music) throws InvalidArgumentException {
		// Only an AudioObject result is accepted; any other result, including null, raises
		// InvalidArgumentException.
		M mediaItem = EnhanceVideoEditor.createMediaItem(null, music.getMusicPath(), true);
		if (!(mediaItem instanceof AudioObject)) {
			throw new InvalidArgumentException("Add invalid music..");
		}
		AudioObject audioObject = (AudioObject) mediaItem;
		audioObject.setClipRange(MiscUtils.s2ms(music.getTrimStart()),
				MiscUtils.s2ms(music.getTrimEnd()));
		audioObject.setTimeline(MiscUtils.s2ms(music.getTimelineStart()),
				MiscUtils.s2ms(music.getTimelineEnd()));
		// Rejects start >= end unless both are 0. For example, start 5000 and end 3000 reset the
		// timeline to 0,0 and return null, so callers must handle a null result as well as the
		// exception.
		if (audioObject.getTimelineStart() >= audioObject.getTimelineEnd()
				&& !(audioObject.getTimelineEnd() == audioObject.getTimelineStart() && audioObject.getTimelineStart() == 0)) {
			audioObject.setTimeline(0, 0);
			return null;
		}
		audioObject.setFactor(music.getMixFactor());
		audioObject.setSpeed(music.getSpeed(),
				music.getSpeedHoldPitch());
		audioObject.setSpeedCurve(music.getSpeedCurvePoints());
		audioObject.setOffset(MiscUtils.s2ms(music.getFadeInTime()),
				MiscUtils.s2ms(music.getFadeOutTime()));

		audioObject.setSecondaryMode(music.getChannelSelected());
		audioObject.setTertiaryMode(music.getChannelPlacement());
		// The level is narrowed to a byte, so values outside -128..127 wrap around.
		audioObject.setCurveType((byte) music.getMusicNsLevel());
		audioObject.setFlag(true);

		// Unlike applyFilter, a null filter here leaves the curve unset instead of applying the
		// normal filter.
		if (music.getMusicFilter() != null) {
			audioObject
					.setCurve(music.getMusicFilter().ordinal(), music
							.getMusicFilter() == MusicFilterType.MUSIC_FILTER_CUSTOM ? createCurve(
							music.getPitch(), music.getEchoParam(),
							music.getReverbParam()) : null);
		}
		return audioObject;
	}
}

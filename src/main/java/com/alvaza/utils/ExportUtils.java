/*
 * Static helpers that run one-off exports through EnhanceVideoEditor: reversed video, fast
 * reverse, speed-curve slow motion, fast joining of clips with music, audio extraction,
 * compression with an optional watermark, and an export for webp. Each entry point loads or builds
 * media objects, adds them to a new editor, starts an export and turns the editor's
 * ExportListener2 callbacks into calls on the caller's ExportListener or CompressVideoListener.
 * The ExportListener paths release the editor and their media in onFinish and report success as
 * onExportEnd(code, 0, null) and failure as (-101, code, null). The compress paths delete the
 * output file on a negative code. The only shared state is compressEditor, which cancelCompress
 * uses.
 */
package com.alvaza.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.render.GroupLinker;
import com.alvaza.utils.render.MusicFilterUtils;
import com.alvaza.utils.render.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 倒放,转码,视频音乐合成,快速导出
 */
public final class ExportUtils {

	/**
	 * Editor of the compression started most recently by compressImpl. A finishing export clears
	 * it only if it still holds that same editor, so a newer compression started in the meantime
	 * stays cancellable.
	 */
	private static EnhanceVideoEditor compressEditor;

	/**
	 * Reverse-audio modes, passed unchanged to the editor's export calls; the overloads without a
	 * mode use REVERSE_AUDIO_REVERSE.
	 */
	public static final int REVERSE_AUDIO_NONE = 0;
	public static final int REVERSE_AUDIO_NORMAL = 1;
	public static final int REVERSE_AUDIO_REVERSE = 2;

	/**
	 * 倒放导出
	 *
	 * @param context
	 *            context
	 * @param videoPath
	 *            视频
	 * @param savePath
	 *            保存路径.
	 * @param listener
	 *            监听.
	 */
	public static void reverseExport(Context context, String videoPath,
			String savePath, VideoConfig videoConfig, ExportListener listener) {
		reverseExport(context, videoPath, savePath, videoConfig,
				REVERSE_AUDIO_REVERSE, listener);
	}

	/**
	 * Only a VideoObject is exported, and no clip range is set here, unlike the MediaObject
	 * overload; anything else ends with onExportEnd(-4, 0, message with the path).
	 */
	public static void reverseExport(Context context, String videoPath,
			String savePath, VideoConfig videoConfig, int reverseAudioMode,
			ExportListener listener) {
		M videoObject = EnhanceVideoEditor.loadMediaItem(videoPath);
		if (videoObject instanceof VideoObject)
			reverseExportImpl(context, (VideoObject) videoObject, savePath,
					videoConfig, reverseAudioMode, listener);
		else if (listener != null)
			listener.onExportEnd(-4, 0, "Media invalid,path:" + videoPath);
	}

	/**
	 * 倒放导出
	 *
	 * @param context
	 *            context
	 * @param videoPath
	 *            视频
	 * @param savePath
	 *            保存路径.
	 * @param listener
	 *            监听.
	 */
	public static void reverseExport(Context context, MediaObject videoPath,
			String savePath, VideoConfig videoConfig, ExportListener listener) {
		reverseExport(context, videoPath, savePath, videoConfig,
				REVERSE_AUDIO_REVERSE, listener);
	}

	/**
	 * Same as the path overload, except that the clip range is first set from the MediaObject's
	 * trim start and end.
	 */
	public static void reverseExport(Context context, MediaObject videoPath,
			String savePath, VideoConfig videoConfig, int reverseAudioMode,
			ExportListener listener) {
		M videoObject = EnhanceVideoEditor.loadMediaItem(videoPath
				.getMediaPath());
		if (videoObject instanceof VideoObject) {
			VideoObject video = (VideoObject) videoObject;
			applyTrim(video, videoPath);
			reverseExportImpl(context, video, savePath, videoConfig,
					reverseAudioMode, listener);
		} else if (listener != null)
			listener.onExportEnd(-4, 0,
					"Media invalid,path:" + videoPath.getMediaPath());

	}

	/**
	 * Runs the reverse export on a new editor holding only this video. Encode settings come from
	 * videoConfig, or from a new VideoEncodeParams with optimization off when it is null; two-pass
	 * is off either way. The last argument is the config's aspect ratio, or 0 without a config.
	 */
	private static void reverseExportImpl(final Context context,
			final VideoObject videoObject, final String savePath,
			final VideoConfig videoConfig, int reverseAudioMode,
			final ExportListener listener) {

		final EnhanceVideoEditor videoEditor = new EnhanceVideoEditor();
		videoEditor.addDataSource(videoObject);
		VideoEncodeParams encodeParam;

		if (videoConfig != null) {
			encodeParam = videoConfig.getVideoConfiguration();
		} else {
			encodeParam = new VideoEncodeParams();
			encodeParam.setOptimized(false);
		}
		encodeParam.setTwoPass(false);

		videoEditor.exportWithFlags(savePath, encodeParam, null, reverseAudioMode,
				new EnhanceVideoEditor.ExportListener2() {
					// Set once the caller declines to continue, so cancelExport is called only
					// once and later progress callbacks are dropped.
					private boolean cancelled = false;

					@Override
					public void onStart(EnhanceVideoEditor editor) {
						if (listener != null)
							listener.onExportStart();
					}

					@Override
					public void onProgress(EnhanceVideoEditor editor,
							int current, int total) {
						if (cancelled)
							return;
						if (listener != null) {
							if (!listener.onExporting(current, total)) {
								cancelled = true;
								videoEditor.cancelExport();
							}

						}

					}

					@Override
					public void onFinish(EnhanceVideoEditor editor,
							int resultCode) {
						// The editor is released before the listener is told, and the source
						// object only afterwards.
						videoEditor.release();
						if (listener != null) {
							// Success codes pass through as the first argument; a code c that
							// isSuccessCode rejects arrives as onExportEnd(-101, c, null).
							if (GroupLinker.isSuccessCode(resultCode)) {
								listener.onExportEnd(resultCode, 0, null);
							} else {
								listener.onExportEnd(-101, resultCode, null);
							}

						}
						videoObject.release();
					}
				},
				videoConfig != null ? videoConfig.getAspectRatio() : 0.0f);

	}

	/**
	 * 快速导出.
	 *
	 * @param context
	 *            context
	 * @param videoPath
	 *            视频
	 * @param audioMode
	 *            音频模式
	 * @param savePath
	 *            保存路径.
	 * @param listener
	 *            监听.
	 */
	public static void fastReverseExport(Context context,
			MediaObject videoPath, String savePath, int audioMode,
			ExportListener listener) {
		// Only a video is accepted; any other loaded item is released at once and the listener
		// gets -4 with the path.
		M item = EnhanceVideoEditor.loadMediaItem(videoPath.getMediaPath());
		if (item instanceof VideoObject) {
			VideoObject videoObject = (VideoObject) item;

			applyTrim(videoObject, videoPath);
			exportMediaImpl(context, videoObject, savePath, audioMode, listener);
		} else {
			if (item != null)
				item.release();
			if (listener != null)
				listener.onExportEnd(-4, 0,
						"Media invalid,path:" + videoPath.getMediaPath());
		}

	}

	/**
	 * Unlike the MediaObject overload, any loaded item goes on to exportMediaImpl, not only video,
	 * and no trim is applied. Only a failed load ends with -4, and then with a null message.
	 */
	public static void fastReverseExport(Context context, String videoPath,
			String savePath, int audioMode, ExportListener listener) {
		M obj = EnhanceVideoEditor.loadMediaItem(videoPath);
		if (obj != null) {
			if (obj instanceof VideoObject) {
				// On API level 29 (Q) and later, a video source is switched to the software
				// decoder before the export.
				boolean force = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
				if (force)
					((VideoObject) obj).setForceSWDecoder(force);
			}
			exportMediaImpl(context,obj, savePath,audioMode, listener);
		} else if (listener != null)
			listener.onExportEnd(-4, 0, null);

	}


	/**
	 * 超慢速导出: the clip's trimmed span at its speed (its speed curve when it has one); the
	 * engine's renderer makes the frames in between. Ends like reverseExport: -4 when the path is
	 * no video, -101 with the engine's code on failure.
	 */
	public static void fastFrameInterpolation(Context context, MediaObject media,
			String savePath, final ExportListener listener) {
		M item = EnhanceVideoEditor.loadMediaItem(media.getMediaPath());
		if (!(item instanceof VideoObject)) {
			if (item != null)
				item.release();
			if (listener != null)
				listener.onExportEnd(-4, 0, "Media invalid,path:" + media.getMediaPath());
			return;
		}
		final VideoObject videoObject = (VideoObject) item;
		applyTrim(videoObject, media);
		// A non-empty speed curve takes precedence, and the constant speed is then not set; a null
		// or empty curve falls back to getSpeed.
		List<SpeedCurvePoint> curve = media.getSpeedCurvePoints();
		if (curve != null && curve.size() > 0) {
			videoObject.setSpeedCurve(curve);
		} else {
			videoObject.setSpeed(media.getSpeed());
		}
		final EnhanceVideoEditor videoEditor = new EnhanceVideoEditor();
		videoEditor.addDataSource(videoObject);
		// Uses default VideoEncodeParams and an aspect argument of 0. Cancel and result handling
		// match reverseExportImpl.
		videoEditor.exportNormal(savePath, new VideoEncodeParams(), null,
				new EnhanceVideoEditor.ExportListener2() {
					private boolean cancelled = false;

					@Override
					public void onStart(EnhanceVideoEditor editor) {
						if (listener != null)
							listener.onExportStart();
					}

					@Override
					public void onProgress(EnhanceVideoEditor editor, int current, int total) {
						if (!cancelled && listener != null && !listener.onExporting(current, total)) {
							cancelled = true;
							videoEditor.cancelExport();
						}
					}

					@Override
					public void onFinish(EnhanceVideoEditor editor, int resultCode) {
						videoEditor.release();
						if (listener != null) {
							if (GroupLinker.isSuccessCode(resultCode)) {
								listener.onExportEnd(resultCode, 0, null);
							} else {
								listener.onExportEnd(-101, resultCode, null);
							}
						}
						videoObject.release();
					}
				}, 0);
	}

	/**
	 * Shared by both fastReverseExport overloads. It wraps exportFastReverse on a new editor with
	 * the given audio mode and passes no encode parameters or aspect. In onFinish it releases the
	 * editor, then reports, then releases the source.
	 */
	private static void exportMediaImpl(final Context context,
								  final M videoObject, final String savePath,
								  int reverseAudioMode,
								  final ExportListener listener) {

		final EnhanceVideoEditor videoEditor = new EnhanceVideoEditor();
		videoEditor.addDataSource(videoObject);
		videoEditor.exportFastReverse(savePath,  reverseAudioMode,
				new EnhanceVideoEditor.ExportListener2() {
					private boolean cancelled = false;

					@Override
					public void onStart(EnhanceVideoEditor editor) {
						if (listener != null)
							listener.onExportStart();
					}

					@Override
					public void onProgress(EnhanceVideoEditor editor,
											int current, int total) {
						if (cancelled)
							return;
						if (listener != null) {
							if (!listener.onExporting(current, total)) {
								cancelled = true;
								videoEditor.cancelExport();
							}

						}

					}

					@Override
					public void onFinish(EnhanceVideoEditor editor,
											int resultCode) {
						videoEditor.release();
						if (listener != null) {
							if (GroupLinker.isSuccessCode(resultCode)) {
								listener.onExportEnd(resultCode, 0, null);
							} else {
								listener.onExportEnd(-101, resultCode, null);
							}

						}
						videoObject.release();
					}
				}
        );

	}

	/**
	 * Varargs form: wraps the clips in a list and exports without music.
	 */
	public static void fastExport(Context context, String savePath,
			ExportListener exportListener, MediaObject... paths) {
		fastExport(context, Arrays.asList(paths), null, savePath, exportListener);
	}

	public static void fastExport(final Context context,
			final List<MediaObject> medias, String savePath, ExportListener exportListener) {
		fastExport(context, medias, null, savePath, exportListener);
	}

	/**
	 * Joins the video clips, plus any music, with exportFastJoin. A null or empty clip list ends
	 * with onExportEnd(-9, 0, ...) without throwing. An empty savePath throws NullPointerException
	 * before any editor is created.
	 */
	public static void fastExport(final Context context,
			final List<MediaObject> pathClips, List<Music> pathMusics,
			String savePath, final ExportListener listener) {
		if (pathClips == null || pathClips.size() == 0) {
			if (listener != null)
				listener.onExportEnd(-9, 0, "Export no media");
			return;
		}

		if (TextUtils.isEmpty(savePath)) {
			throw new NullPointerException(
					"The file name invalid while call fastExport..");

		}
		// Every object added to the editor is also kept here, so that onFinish can release all of
		// them.
		final ArrayList<M> videoObjects = new ArrayList<M>();
		final EnhanceVideoEditor videoEditor = new EnhanceVideoEditor();
		for (MediaObject obj : pathClips) {
			// Clips of other media types are skipped without notice. The VideoObject is built from
			// the MediaObject's path, size and audio flag, with the intrinsic duration in seconds
			// truncated to an int after multiplying by 1000: 2.5 becomes 2500.
			if (obj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
				VideoObject videoObject = new VideoObject(obj.getMediaPath(),
						(int) (obj.getIntrinsicDuration() * 1000), obj
								.getWidth(),
						obj.getHeight(), obj.isHasAudio());
				videoEditor.addDataSource(videoObject);
				videoObjects.add(videoObject);
			}
		}
		if (pathMusics != null) {
			for (Music path : pathMusics) {
				// A music entry that createMusicObject rejects with InvalidArgumentException, or
				// turns into null, is skipped, and the join goes on with the rest.
				try {
					AudioObject audioObject = MusicFilterUtils
							.createMusicObject(path);
					if (audioObject != null) {
						audioObject.setTimeline(0, 0);
						videoEditor.addDataSource(audioObject);
						videoObjects.add(audioObject);
					}
				} catch (InvalidArgumentException e) {
					continue;
				}
			}

		}

		videoEditor.exportFastJoin(savePath, new EnhanceVideoEditor.ExportListener2() {
			private boolean cancelled;

			@Override
			public void onStart(EnhanceVideoEditor editor) {
				if (listener != null)
					listener.onExportStart();
			}

			@Override
			public void onProgress(EnhanceVideoEditor editor, int current,
					int total) {
				if (cancelled)
					return;
				if (listener != null) {
					if (!listener.onExporting(current, total)) {
						cancelled = true;
						videoEditor.cancelExport();
					}

				}
			}

			@Override
			public void onFinish(EnhanceVideoEditor editor, int resultCode) {
				videoEditor.release();
				if (listener != null) {
					if (GroupLinker.isSuccessCode(resultCode)) {
						listener.onExportEnd(resultCode, 0, null);
					} else {
						listener.onExportEnd(-101, resultCode, null);
					}

				}
				// Videos and audio objects alike are released only after the listener has been
				// told.
				for (M object : videoObjects) {
					object.release();
				}
			}
		});
	}

    /**
     * Converts the trim times from seconds to whole milliseconds by truncation (1.2345 becomes
     * 1234) and sets them as the clip range; the values are not checked here.
     */
    private static void applyTrim(VideoObject videoObject, MediaObject mediaObject) {
        int oriInPoint = (int) (mediaObject.getTrimStart() * 1000);
        int oriOutPoint = (int) (mediaObject.getTrimEnd() * 1000);
        videoObject.setClipRange(oriInPoint, oriOutPoint);
    }

	/**
	 * 获取视频中的音频数据.<br>
	 *
	 * @param context
	 *            上下文.
	 * @param inputVideo
	 *            视频素材.<br>
	 * @param audioPath
	 *            音频保存路径 例如:/mnt/sdcard/output.aac);<br>
	 * @param videoConfig
	 *            音频编码参数;<br>
	 * @param listener
	 *            进度监听;<br>
	 */
	public static void getBackgroundMusicWithVideo(Context context,
			String inputVideo, String audioPath, VideoConfig videoConfig,
			final CompressVideoListener listener) {
		// Passes 0 for both times, which fails the duration > 0 test below, so no clip range is
		// set.
		getBackgroundMusicWithVideo(context, inputVideo, 0, 0, audioPath,
				videoConfig, listener);

	}

	/**
	 * 获取视频中的音频数据.<br>
	 *
	 * @param context
	 *            上下文.
	 * @param inputVideo
	 *            视频素材.<br>
	 * @param startTime
	 *            剪辑开始时间,单位:秒,<br>
	 * @param endTime
	 *            剪辑时长,单位:秒.<br>
	 * @param audioPath
	 *            音频保存路径 例如:/mnt/sdcard/output.aac);<br>
	 * @param videoConfig
	 *            音频编码参数;<br>
	 * @param listener
	 *            进度监听;<br>
	 */
	public static void getBackgroundMusicWithVideo(Context context,
			String inputVideo, float startTime, float endTime,
			final String audioPath, VideoConfig videoConfig,
			final CompressVideoListener listener) {
		// Only media that createMediaItem returns as an AudioObject is exported; anything else
		// ends with onCompressError(-1). The listener is called without null checks, so it must
		// not be null.
		final EnhanceVideoEditor videoEditor = new EnhanceVideoEditor();
		M obj = EnhanceVideoEditor
				.createMediaItem(context, inputVideo, true);
		if (obj instanceof AudioObject) {
			AudioObject music = (AudioObject) obj;
			videoEditor.addDataSource(music);

			// endTime is used as a length from startTime, not as an end point. The end is start +
			// dur, clamped by Math.min to the media's duration. If start is 2000 and dur 5000 on a
			// track of 6000, the range becomes 2000..6000.
			final float duration = endTime;
			final int dur = MiscUtils.s2ms(duration);
			// The range is set only for a non-negative start, a positive length, and a length no
			// longer than the media; otherwise the whole track is used.
			if (startTime >= 0 && duration > 0 && dur <= obj.getDuration()) {
				int start = MiscUtils.s2ms(startTime);
				music.setClipRange(start,
						Math.min(start + dur, music.getDuration()));
			}
			// The audio parameters come from videoConfig's getAudioConfiguration, or are null
			// without a config.
			videoEditor.exportWithOutput(audioPath,
					null, null,
					videoConfig != null ? videoConfig.getAudioConfiguration()
							: null, false,
					new EnhanceVideoEditor.ExportListener2() {
						@Override
						public void onProgress(EnhanceVideoEditor editor,
								int current, int total) {
							listener.onProgress(current, total);
						}

						@Override
						public void onStart(EnhanceVideoEditor editor) {
							listener.onCompressStart();
						}

						@Override
						public void onFinish(EnhanceVideoEditor editor,
								int resultCode) {
							if (videoEditor != null)
								videoEditor.release();
							// Any non-negative code counts as success. On failure the output file
							// is deleted and every code except -8 is reported.
							if (resultCode >= 0) {
								listener.onCompressComplete(audioPath);
							} else {
								new File(audioPath).delete();
								if (resultCode != -8)
									listener.onCompressError(resultCode);
							}
						}
					});
		} else {
			listener.onCompressError(-1);
		}

	}

	/**
	 * 视频压缩，可设置视频水印.
	 *
	 * @param context
	 *            context
	 * @param srcPath
	 *            需要被压缩的视频素材.
	 * @param savePath
	 *            压缩保存的路径.
	 * @param compressConfig
	 *            视频压缩参数.
	 * @param compressListener
	 *            视频压缩监听.
	 */
	public static void compressVideo(final Context context, final String srcPath,
									 final String savePath, final CompressConfig compressConfig,
									 final CompressVideoListener compressListener) {
		// Wraps compressImpl with one fallback. If the first attempt fails with -264 while
		// hardware coding is on and the software decoder is not forced, enableHWCode is set to
		// false on the caller's config and the compression runs once more. Neither attempt reports
		// -8.
		compressImpl(context, srcPath, savePath, compressConfig,
				new CompressVideoListener() {
					// Last progress of the first attempt. It stays -1 until that attempt's
					// onCompressStart. The retry uses it to skip a second start event and to
					// continue progress from where the first attempt stopped.
					int lastProgress = -1;

					@Override
					public void onCompressError(int error) {
						if (error != -8) {
							LogUtil.i("ExportUtils","onCompressError: "+error+" >"+compressConfig);
							if (error == -264 && compressConfig.enableHWCode && !AlvaZa.isForceSWDecoder()) {
								compressConfig.enableHWCode = false;
								compressImpl(context, srcPath, savePath, compressConfig,
										new CompressVideoListener() {
											@Override
											public void onCompressStart() {
												if (compressListener != null && lastProgress < 0)
													compressListener.onCompressStart();
											}

											@Override
											public void onProgress(int current, int total) {
												if (compressListener != null) {
													// Maps the retry's progress into the range left
													// after the first attempt. With lastProgress 40,
													// total 100 and current 50, it reports 40 + 60 * 50
													// / 100 = 70, so progress does not jump back.
													// Integer arithmetic multiplies before it divides.
													compressListener.onProgress(lastProgress + (total - lastProgress) * current / total, total);
												}
											}

											@Override
											public void onCompressComplete(String filename) {
												if (compressListener != null)
													compressListener.onCompressComplete(filename);
											}

											@Override
											public void onCompressError(int error) {
												LogUtil.e("ExportUtils", "onCompressError:" + error);
												if (error != -8) {
													// There is no third attempt: any failure of the
													// retry other than -8 goes straight to the caller.
													compressListener.onCompressError(error);
												}
											}

										});
							} else {
								compressListener.onCompressError(error);
							}
						}
					}

					@Override
					public void onCompressStart() {
						lastProgress = 0;
						if (compressListener != null)
							compressListener.onCompressStart();
					}

					@Override
					public void onProgress(int current, int total) {
						lastProgress = current;
						if (compressListener != null)
							compressListener.onProgress(current, total);
					}

					@Override
					public void onCompressComplete(String filename) {
						if (compressListener != null)
							compressListener.onCompressComplete(filename);
					}
				});
	}

	/**
	 * Builds one compression export. It loads the source, optionally adds a watermark overlay
	 * scaled to the output, fills VideoEncodeParams from the config and calls exportNormal. A
	 * source that fails to load ends with OPEN_VIDEO_FAILED. compressListener is called without
	 * null checks; compressVideo's wrapper is what lets a caller's listener be null.
	 */
	private static void compressImpl(final Context context, final String srcPath,
									 final String savePath, final CompressConfig compressConfig,
									 final CompressVideoListener compressListener) {

		final EnhanceVideoEditor currentEditor = new EnhanceVideoEditor();
		// Stored before anything else, so that cancelCompress can reach this export.
		compressEditor = currentEditor;
		M obj = EnhanceVideoEditor.loadMediaItem(srcPath);
		if (obj != null) {
			if (obj instanceof ImageObject) {
				((ImageObject) obj).setFitMode(1);
				((ImageObject) obj).setKeepRatio(false);
			}
			compressEditor.addDataSource(obj);
			// Requested aspect: 1280x720 gives about 1.7778, and it is 0 if either side is 0.
			// computeSizeDefault then fills baseSize, which stands in for any side left at 0 and
			// is the frame the watermark is laid out on.
			float aspect = compressConfig.videoHeight == 0
					|| compressConfig.videoWidth == 0 ? 0
					: compressConfig.videoWidth
					/ (float) compressConfig.videoHeight;
			ArrayList<M> list = new ArrayList<M>();
			list.add(obj);
			EnhanceVideoEditor.Size baseSize = new EnhanceVideoEditor.Size(0, 0);
			EnhanceVideoEditor.computeSizeDefault(list, aspect, baseSize);

			if (compressConfig.enableWatermark) {
				String path=null;
				if (compressConfig.watermarkPath!=null){
					path=compressConfig.watermarkPath;
				} else {
					// Without a custom path, the bundled watermark.png asset is copied out by
					// resolveAsset; a null result skips the watermark.
					path = resolveAsset(context, "watermark.png");
				}
				if (null != path) {
					ImageObject wObject = (ImageObject) EnhanceVideoEditor
							.loadMediaItem(path);
					if (wObject != null) {
						final int oriWidth = wObject.getWidth();
						final int oriHeight = wObject.getHeight();

						int originW = baseSize.width;
						int originH = baseSize.height;

						Rect compressWatermarkRect = new Rect();
						int width = 0, height = 0, left = 0, top = 0;

						final int WATER_MARK_ORIGIN_W = 1242;
						final int WATER_MARK_ORIGIN_H = 2208;

						// The image's size is scaled by the smaller of the base size's ratios to
						// 1242 and 2208, which keeps its proportions. For a 720x1280 base both
						// ratios are about 0.58, so a 200x100 image becomes 115x57.
						float s = originW / (float) WATER_MARK_ORIGIN_W;
						float ss = originH / (float) WATER_MARK_ORIGIN_H;
						s = s < ss ? s : ss;
						width = (int) (oriWidth * s);
						height = (int) (oriHeight * s);

						// With a fractional rect, right and bottom scale the size further, and
						// left and top place it within the free space. In a 720-wide frame with
						// width 115 and left 0.5, x = (720 - 115) * 0.5 = 302. Without one,
						// watermarkPosition picks a corner; an unknown value leaves it at 0,0.
						if (compressConfig.compressWatermarkRectF != null) {
							width *= compressConfig.compressWatermarkRectF.right;
							height *= compressConfig.compressWatermarkRectF.bottom;
							left = (int) ((originW - width) * compressConfig.compressWatermarkRectF.left);
							top = (int) ((originH - height) * compressConfig.compressWatermarkRectF.top);

						} else {

							if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_LEFT_BOTTOM) {
								left = 0;
								top = originH - height;
							} else if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_RIGHT_TOP) {
								left = originW - width;
								top = 0;
							} else if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_RIGHT_BOTTOM) {
								left = originW - width;
								top = originH - height;
							} else if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_LEFT_TOP) {
								left = 0;
								top = 0;
							}

						}
						compressWatermarkRect
								.set(left, top, left + width, top + height);

						SEO overlay = new SEO(path, width,
								height);
						overlay.setDisplayRect(compressWatermarkRect);
						overlay.setAnimationType(VisualM.AnimationType.STATIC);
						overlay.setTimeline(-obj.getDuration(), 0);
						overlay.setSortWeight(0);
						compressEditor.addDataSource(overlay);
						// The loaded image served only for its dimensions; the overlay is a
						// separate SEO built from the path.
						wObject.release();
					}

				}
			}
			VideoEncodeParams param = new VideoEncodeParams();
			// bitRate is scaled by 1e6, so 4.0 becomes 4000000; -1 leaves the bitrate unset.
			if (compressConfig.bitRate != -1)
				param.setBitrate((int) (compressConfig.bitRate * 1E6));
			param.setFrameRate(compressConfig.frameRate);

			// Two-pass follows enableHWCode. With hardware coding on, optimization is on unless
			// the software decoder is forced.
			param.setTwoPass(compressConfig.enableHWCode);
			if (compressConfig.enableHWCode)
				param.setOptimized(!AlvaZa.isForceSWDecoder());

			int w = compressConfig.videoWidth == 0 ? baseSize.width
					: compressConfig.videoWidth;
			int h = compressConfig.videoHeight == 0 ? baseSize.height
					: compressConfig.videoHeight;
			VirtualVideo.Size size = new VirtualVideo.Size(w, h);
			// size is read back after fixOutputSize, so any change it makes is what gets encoded;
			// when it returns true, two-pass is turned off.
			if (GroupLinker.fixOutputSize(size,false)){
				param.setTwoPass(false);
			}

			param.setSize(size.width, size.height);

			LogUtil.i("ExportUtils","compressVideoImp: "+param);
			compressEditor.exportNormal(savePath, param, null,
					new EnhanceVideoEditor.ExportListener2() {
						int lastProgress = -1;

						@Override
						public void onProgress(EnhanceVideoEditor editor,
								int current, int total) {
							if (lastProgress < current) {
								lastProgress = current;
								compressListener.onProgress(current, total);
							}
						}

						@Override
						public void onStart(EnhanceVideoEditor editor) {
							compressListener.onCompressStart();
						}

						@Override
						public void onFinish(EnhanceVideoEditor editor,
								int resultCode) {
							currentEditor.release();
							// Cleared only if no newer compression has replaced it, so
							// cancelCompress keeps pointing at the latest export.
							if (compressEditor == currentEditor) {
								compressEditor = null;
							}
							// Non-negative codes are success; on failure the output file is
							// deleted and -8 is not reported.
							if (resultCode >= 0) {
								compressListener.onCompressComplete(savePath);
							} else {
								android.util.Log.e("ExportUtils", "onExportPost: " + resultCode);
								new File(savePath).delete();
								if (resultCode != -8)
									compressListener.onCompressError(resultCode);
							}
						}

					}, aspect);
		} else {
			compressListener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
		}

	}

	/**
	 * Reaches only the latest compression started through compressImpl, and does nothing when none
	 * is recorded.
	 */
	public static void cancelCompress() {
		if (compressEditor != null)
			compressEditor.cancelExport();
	}

	/**
	 * 压缩监听.
	 */
	public interface CompressVideoListener {
		/**
		 * Reported by compressImpl when the source cannot be loaded.
		 */
		public static final int OPEN_VIDEO_FAILED = -1;

		/**
		 * 开始压缩.
		 */
		public void onCompressStart();

		/**
		 * 进度监听.<br>
		 *
		 * @param current 当前进度
		 * @param total   总进度
		 */
		public void onProgress(int current, int total);

		/**
		 * 压缩完成接口.
		 *
		 * @param savePath 压缩文件的保存路径.
		 */
		public void onCompressComplete(String savePath);

		/**
		 * 压缩失败监听
		 *
		 * @param errorCode 失败错误码.
		 */
		public void onCompressError(int errorCode);

	}

	/**
	 * 视频压缩参数.<br>
	 */
	public static class CompressConfig {

		/** 设置水印位置 **/
		public static final int WATERMARK_LEFT_BOTTOM = 0;

		public static final int WATERMARK_LEFT_TOP = 1;

		public static final int WATERMARK_RIGHT_BOTTOM = 2;

		public static final int WATERMARK_RIGHT_TOP = 3;

		/**
		 * Leaves frameRate at 25 and watermarkPath null; both are public fields and can be set
		 * afterwards.
		 */
		public CompressConfig(double bitRate,
				boolean isEnableWaterMark, boolean enableHWCode, int position,
				int videoWidth, int videoHeight, RectF rectF) {
			super();
			this.bitRate = bitRate;
			this.enableWatermark = isEnableWaterMark;
			this.enableHWCode = enableHWCode;
			this.watermarkPosition = position;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
			this.compressWatermarkRectF = rectF;
		}

		public CompressConfig(double bitRate, int frameRate,
				boolean isEnableWaterMark, boolean enableHWCode, int position,
				int videoWidth, int videoHeight, RectF rectF) {

			this(bitRate,isEnableWaterMark,enableHWCode,position,videoWidth,videoHeight,rectF);
			this.frameRate = frameRate;
		}

		@Override
		public String toString() {
			return "CompressConfig{" +
					"bitRate=" + bitRate +
					", frameRate=" + frameRate +
					", enableWatermark=" + enableWatermark +
					", enableHWCode=" + enableHWCode +
					", watermarkPosition=" + watermarkPosition +
					", videoWidth=" + videoWidth +
					", videoHeight=" + videoHeight +
					", compressWatermarkRectF=" + compressWatermarkRectF +
					", watermarkPath='" + watermarkPath + '\'' +
					'}';
		}

		/**
		 * 视频码率，默认4.0M
		 */
		public double bitRate = 4.0;
		/**
		 * 视频帧率,默认25
		 */
		public int frameRate = 25;
		/**
		 * When true, compressImpl adds an overlay from watermarkPath, or from the bundled
		 * watermark.png when that is null.
		 */
		public boolean enableWatermark=false;

		/** Hardware codec, default yes */
		public boolean enableHWCode = true;
		/** 水印位置{@link #WATERMARK_RIGHT_TOP}.**/
		public int watermarkPosition = WATERMARK_LEFT_BOTTOM;
		/**
		 * 设置视频压缩的尺寸(width,height),为0时使用原始视频对应的尺寸
		 * */
		public int videoWidth = 0;
		/**
		 * Either side left at 0 also makes compressImpl's requested aspect 0.
		 */
		public int videoHeight = 0;
		/**
		 * 设置压缩水印位置,百分比
		 */
		public RectF compressWatermarkRectF = null;
		/**
		 * 水印地址:默认为空.
		 */
		public String watermarkPath;

	}

	/**
	 * Copies an asset to the path from StoragePaths.assetPath and returns that path, copying again
	 * when the local file's length differs from the asset's. Returns null on IOException or when
	 * the file is still missing after the copy.
	 */
	private static String resolveAsset(Context context,String name) {
		// 将 assets 中的文件释放到本地,长度不一致时重新拷贝
		Resources res = context.getResources();
		String path=StoragePaths.assetPath("",name);
		try {
			File dstFile=new File(path);
			if (dstFile.exists()){
				if (CoreUtils.getAssetResourceLen(res.getAssets(), name) != dstFile.length())
					CoreUtils.assetRes2File(res.getAssets(), name, dstFile.getAbsolutePath());
			} else {
				CoreUtils.assetRes2File(res.getAssets(), name, dstFile.getAbsolutePath());
			}
			return dstFile.exists()?path:null;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用于制作webp所作的导出
	 */
	public static void compressVideoWebp(final Context context, String srcPath, String savePath, VideoConfig config,
										 float start, float end, final CompressVideoListener listener){
		// Exports the span from start to end seconds (1.5 to 3.0 becomes 1500..3000) with two-pass
		// and optimization off. A failed load reports -263. This editor is not stored in
		// compressEditor, so cancelCompress does not reach it.
		final EnhanceVideoEditor videoEditor = new EnhanceVideoEditor();
		M obj = EnhanceVideoEditor.loadMediaItem(srcPath);
		if (obj==null){
			listener.onCompressError(-263);
			return;
		}
		obj.setClipRange((int)(1000 * start), (int)(1000 * end));
		videoEditor.addDataSource(obj);
		float aspect = config.getVideoHeight() == 0
				|| config.getVideoWidth() == 0 ? 0
				: config.getVideoWidth()
				/ (float) config.getVideoHeight();
		ArrayList<M> list = new ArrayList<M>();
		list.add(obj);
		EnhanceVideoEditor.Size baseSize = new EnhanceVideoEditor.Size(0, 0);
		EnhanceVideoEditor.computeSizeDefault(list, aspect, baseSize);
		VideoEncodeParams params = new VideoEncodeParams();
		// Replaced below by setSize(w, h), which fills a 0 side from baseSize.
		params.setSize(config.getVideoWidth(),config.getVideoHeight());

		// Passed without scaling, unlike CompressConfig.bitRate.
		if (config.getVideoEncodingBitRate() != -1)
			params.setBitrate(config.getVideoEncodingBitRate());
		params.setTwoPass(false);
		params.setOptimized(false);
		int w = config.getVideoWidth() == 0 ? baseSize.width
				: config.getVideoWidth();
		int h = config.getVideoHeight() == 0 ? baseSize.height
				: config.getVideoHeight();
		params.setSize(w, h);
		videoEditor.exportNormal(savePath,  params, null,
				new EnhanceVideoEditor.ExportListener2() {
					int lastProgress;
					// Stall guard: if a progress callback repeats the last value more than 8000 ms
					// after the last advance, the export is cancelled and that callback is not
					// forwarded. It is checked only when progress arrives.
					private final int timeoutMs = 8000;
					private long lastProgressTime = 0;

					{
						lastProgress = 0;
					}


					@Override
					public void onProgress(EnhanceVideoEditor editor,
											int current, int total) {
						// 进度超过 timeoutMs 未变化时取消导出
						if (current == lastProgress
								&& System.currentTimeMillis() - lastProgressTime > timeoutMs) {
							videoEditor.cancelExport();
							return;
						}
						if (current > lastProgress) {
							lastProgress = current;
							lastProgressTime = System.currentTimeMillis();
						}
						listener.onProgress(current, total);
					}

					@Override
					public void onStart(EnhanceVideoEditor editor) {
						lastProgress = 0;
						lastProgressTime = System.currentTimeMillis();
						listener.onCompressStart();
					}

					@Override
					public void onFinish(EnhanceVideoEditor editor,
											int resultCode) {
						// Non-negative codes complete. Otherwise everything at savePath is removed
						// with FileUtils.deleteAll, and the code is reported in both branches,
						// including -8.
						videoEditor.release();
						if (resultCode >=0) {
							listener.onCompressComplete(savePath);

						} else {
							FileUtils.deleteAll(savePath);
							if (resultCode != -8)
								listener.onCompressError(resultCode);
							else
								listener.onCompressError(resultCode);
						}
					}
				},
				aspect);
	}
}

/*
 * Holds helpers for frame lookup and for building transitions. findFrame picks the FrameInfo to
 * show at time pos from a frame list and one, two or three time segments, with spec selecting
 * whether the second segment loops. createFilterParams copies a typed parameter map into
 * FilterParams, and createTransition maps a Transition's type to a concrete TransitionM built from
 * the previous and next groups.
 */
package com.alvaza.utils.render;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TBlinkBlack;
import com.alvaza.internal.editor.transition.TBlinkWhite;
import com.alvaza.internal.editor.transition.TDown;
import com.alvaza.internal.editor.transition.TGray;
import com.alvaza.internal.editor.transition.TLeft;
import com.alvaza.internal.editor.transition.TOverlap;
import com.alvaza.internal.editor.transition.TRight;
import com.alvaza.internal.editor.transition.TUp;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitionUtils {
	private static String TAG = TransitionUtils.class.getName();

	/**
	 * 根据时间及时间段信息查找对应的帧
	 *
	 * @param pos         期望的时间
	 * @param frames      帧信息列表
	 * @param t           各时间段信息列表
	 * @param spec        为true时循环取第二段中的帧
	 * @param ThumbnailId 需要插入的关键帧时间(注意不是实际ThumbnailId)
	 */
	public static FrameInfo findFrame(int pos, List<FrameInfo> frames, ArrayList<TimeArray> t, boolean spec, int ThumbnailId) {
		FrameInfo target = null;
		if (frames != null) {
			final int len = frames.size();
			if (len > 0) {
				int gap;
				try {
					// Frame spacing comes from the first two frames; with a single frame get(1)
					// throws and a spacing of 100 is used. Indices below are computed as time /
					// gap, which treats frames as evenly spaced.
					gap = frames.get(1).time - frames.get(0).time;
				} catch (Exception e) {
					gap = 100;
				}
				int minGap;
				if (t.size() == 3) {
					int pos1 = t.get(0).getDuration() / gap;
					int pos2 = t.get(0).getDuration();
					// Inside the first segment the nearest frame is searched among its first
					// duration/gap frames, and ties go to the later frame because of <=. Example:
					// gap 100, first duration 1000 and pos 340 search frames 0..9 and pick time
					// 300.
					if (pos <= pos2) {
						minGap = Math.abs(frames.get(0).time - pos);
						for (int i = 0; i < pos1; i++) {
							FrameInfo frame = frames.get(i);
							int diff = Math.abs(frame.time - pos);
							if (diff <= minGap) {
								minGap = diff;
								target = frame;
							}
						}
					} else if (spec) {
						TimeArray timeArray = t.get(1);
						// Loops over the second segment. Example: pos2 1000, begin 2000, duration
						// 500, gap 100 and pos 1730 give (730 % 500) / 100 = 2, start 20, so frame
						// 22.
						int p = (pos - pos2) % timeArray.getDuration() / gap;
						int start = timeArray.getBegin() / gap;
						target = frames.get(start + p);
					} else {
						TimeArray timeArray = t.get(2);
						// Without looping, ThumbnailId marks where the third segment ends: before
						// that segment's span the second segment loops, inside it frames count
						// back from the segment's end index, and past it the last frame is used.
						if (pos < ThumbnailId - timeArray.getDuration()) {
							timeArray = t.get(1);
							int p = (pos - pos2) % timeArray.getDuration() / gap;
							int start = timeArray.getBegin() / gap;
							target = frames.get(start + p);
						} else if (pos <= ThumbnailId) {
							// Example: ThumbnailId 5000, pos 4800, gap 100 and end 3000 give p2 2
							// and index 30 - 1 - 2 = 27, clamped to [0, len - 1].
							int p2 = (ThumbnailId - pos) / gap;
							target = frames.get(Math.min(len - 1, Math
									.max(0, timeArray.getEnd() / gap - 1 - p2)));
						} else {
							target = frames.get(len - 1);
						}
					}
				} else if (t.size() == 2) {
					// With two segments, the first is searched as in the three-segment case and
					// the second loops; here indices are clamped to the frame list.
					int tail = t.get(0).getDuration();
					int tailCount = tail / gap;
					if (pos <= tail) {
						minGap = Math.abs(frames.get(0).time - pos);
						for (int i = 0; i < tailCount; i++) {
							FrameInfo frame = frames.get(i);
							int diff = Math.abs(frame.time - pos);
							if (diff <= minGap) {
								minGap = diff;
								target = frame;
							}
						}
					} else if (spec) {
						TimeArray timeArray = t.get(1);
						int p = (pos - tail) % timeArray.getDuration() / gap;
						int start = timeArray.getBegin() / gap;
						target = frames.get(Math.max(0, Math.min(start + p, frames.size() - 1)));
					} else {
						TimeArray timeArray = t.get(1);
						// Without looping, only times before ThumbnailId get a frame; from
						// ThumbnailId onward the result stays null.
						if (pos < ThumbnailId) {
							int p = (pos - tail) % timeArray.getDuration() / gap;
							int start = timeArray.getBegin() / gap;
							target = frames.get(Math.max(0, Math.min(start + p, frames.size() - 1)));
						}
					}
				} else {
					// For any other segment count, the nearest frame over the whole list is
					// chosen, and the later frame wins ties.
					minGap = Math.abs(frames.get(0).time - pos);
					for (int i = 0; i < len; i++) {
						FrameInfo frame = frames.get(i);
						int diff = Math.abs(frame.time - pos);
						if (diff <= minGap) {
							minGap = diff;
							target = frame;
						}
					}
				}
			}
		}
		// Null when frames is null or empty, or when no branch picked a frame.
		return target;
	}

	/**
	 * Returns null, not an empty object, for a null or empty map. Integer, String, Float, Rect,
	 * Point, RectF and PointF values are copied by type; any other value, such as null or a
	 * Double, is logged and skipped.
	 */
	public static VisualM.FilterParams createFilterParams(
			HashMap<String, Object> transitionParam) {
		VisualM.FilterParams filterParams = null;
		if (transitionParam != null && transitionParam.size() > 0) {
			filterParams = new VisualM.FilterParams();
			for (Map.Entry<String, Object> entry : transitionParam
					.entrySet()) {
				Object o = entry.getValue();
				if (o instanceof Integer) {
					filterParams.putInt(entry.getKey(),
							(Integer) o);
				} else if (o instanceof String) {
					filterParams.putString(entry.getKey(),
							(String) o);
				} else if (o instanceof Float) {
					filterParams.putFloat(entry.getKey(),
							(Float) o);
				} else if (o instanceof Rect) {
					filterParams.putRect(entry.getKey(), (Rect) o);
				} else if (o instanceof Point) {
					filterParams.putPoint(entry.getKey(), (Point) o);
				} else if (o instanceof RectF) {
					filterParams.putRectF(entry.getKey(), (RectF) o);
				} else if (o instanceof PointF) {
					filterParams.putPointF(entry.getKey(),
							(PointF) o);
				} else {
					Log.e(TAG,
							"fixTransitionParam: unknown type:"
									+ o);
				}
			}
		}
		return filterParams;
	}

	/**
	 * Each built transition gets adjustDuration as its adjustable flag. Null is returned for types
	 * with no case, and for TRANSITION_GRAY without a gray alpha path.
	 */
	public static TransitionM createTransition(Transition transition, MGroup prevGroup, MGroup nextGroup, int duration, boolean adjustDuration) {
		TransitionM result = null;

		if (transition.getType() == TransitionType.TRANSITION_OVERLAP) {
			result = new TOverlap(prevGroup, nextGroup, duration);
			((TOverlap) result).setAdjustable(adjustDuration);
		} else if (transition.getType() == TransitionType.TRANSITION_BLINK_BLACK) {
			result = new TBlinkBlack(prevGroup, nextGroup, duration);
			((TBlinkBlack) result).setAdjustable(adjustDuration);
		} else if (transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
			result = new TBlinkWhite(prevGroup,
					nextGroup, duration);
			((TBlinkWhite) result).setAdjustable(adjustDuration);
		} else if (transition.getType() == TransitionType.TRANSITION_TO_DOWN) {
			result = new TDown(prevGroup, nextGroup,
					duration);
			((TDown) result).setAdjustable(adjustDuration);
		} else if (transition.getType() == TransitionType.TRANSITION_TO_UP) {
			result = new TUp(prevGroup, nextGroup,
					duration);
			((TUp) result).setAdjustable(adjustDuration);
		} else if (transition.getType() == TransitionType.TRANSITION_TO_LEFT) {
			result = new TLeft(prevGroup, nextGroup,
					duration);
			((TLeft) result).setAdjustable(adjustDuration);
		} else if (transition.getType() == TransitionType.TRANSITION_TO_RIGHT) {
			result = new TRight(prevGroup, nextGroup,
					duration);
			((TRight) result).setAdjustable(adjustDuration);
		} else if ((transition.getType() == TransitionType.TRANSITION_GRAY) && (null != transition.getGrayAlphaPath())) {
			result = new TGray(prevGroup, nextGroup, transition.getGrayAlphaPath(), duration);
			((TGray) result).setAdjustable(adjustDuration);
		}
		return result;
	}

}

/*
 * Holds one scene of an edit: an ordered media list, an optional transition, a permutation mode, a
 * background aspect ratio, background data kept in an ExtScene, a free-form tag and a runtime list
 * of AE fragment timings. The permutation mode decides how media combine. In COMBINATION_MODE the
 * scene lasts as long as its longest media and uses its own aspect ratio; otherwise media
 * durations add up. The Parcel constructor reads a versioned layout in the same order
 * writeToParcel writes it, and copy() rebuilds a detached scene field by field.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AspectRatioProvider;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.models.internal.FragmentData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scene implements Parcelable, AspectRatioProvider,
		VisualFilterInterface {

	public static final int UNKNOWN_COLOR = Integer.MIN_VALUE;
	/**
	 * Written first by writeToParcel; a reader that does not find this exact string treats the
	 * data as the older headerless layout.
	 */
	private static final String VER_TAG = "190105SceneObj";
	/**
	 * Version 3 adds identifier and version 2 adds the ExtScene; the Parcel constructor skips any
	 * field newer than the version it reads.
	 */
	private static final int VER = 3;
	/**
	 * Markers written before the tag saying how mTag was stored: -200 as Parcelable, -201 as
	 * Serializable, -202 not stored.
	 */
	private static final int TAG_PARCEL = -200;
	private static final int TAG_SERIALIZABLE = TAG_PARCEL - 1;
	private static final int TAG_OTHER = TAG_PARCEL - 2;

	/**
	 * Names the scene for the materials bound to it (a theme's scene id); set by its users.
	 */
	public String identifier;

	private List<MediaObject> mMediaList = new ArrayList<>();

	private Transition mTransition;

	private PermutationMode mPermutationMode = PermutationMode.LINEAR_MODE;

	/**
	 * Used as the scene ratio only in COMBINATION_MODE; setDisAspectRatio keeps it within 0.1 to
	 * 2.0, while the Parcel constructor and copy() take it as stored.
	 */
	private float mDisAspectRatio = 1;

	private ExtScene mExtScene = new ExtScene();

	private Object mTag;

	/**
	 * Created by addAEFragment on first use; being transient and absent from writeToParcel and
	 * copy(), it is null after either.
	 */
	private transient List<AETimeLineInfo> mFragmentInfoList;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change on one side
	 * must be mirrored on the other.
	 */
	protected Scene(Parcel in) {
		int startPos = in.dataPosition();
		if (VER_TAG.equals(in.readString())) {
			int version = in.readInt();
			if (version >= 3)
				identifier = in.readString();
			if (version >= 2)
				mExtScene = in.readParcelable(ExtScene.class.getClassLoader());
			mDisAspectRatio = in.readFloat();
			int tagType = in.readInt();
			if (tagType == TAG_PARCEL) {
				mTag = in.readParcelable(getClass().getClassLoader());
			} else if (tagType == TAG_SERIALIZABLE) {
				mTag = in.readSerializable();
			} else {
				mTag = null;
			}
		} else {
			// No header: rewind so the older layout, which starts directly with the media list, is
			// read from the start, leaving identifier, ExtScene, ratio and tag at their defaults.
			in.setDataPosition(startPos);
		}
		// A null list from the parcel is replaced with an empty one so later add and loop calls
		// have a list to work on.
		mMediaList = in.createTypedArrayList(MediaObject.CREATOR);
		if (mMediaList == null)
			mMediaList = new ArrayList<>();
		mTransition = in.readParcelable(Transition.class.getClassLoader());
		// The mode travels as its ordinal, with -1 for null, so reordering the PermutationMode
		// constants would change the meaning of stored data.
		int perID = in.readInt();
		mPermutationMode = perID == -1 ? null : PermutationMode.values()[perID];
	}

	public Scene() {
	}

	/**
	 * @param mediaFilePath 媒体文件路径
	 * @throws InvalidArgumentException 创建异常
	 */
	public Scene(String mediaFilePath) throws InvalidArgumentException {
		addMedia(mediaFilePath);
	}

	/**
	 * @param path 新增的媒体文件路径
	 * @return MediaObject 媒体对象
	 */
	public MediaObject addMedia(String path) throws InvalidArgumentException {
		MediaObject mo = new MediaObject(path);
		mMediaList.add(mo);
		// In COMBINATION_MODE the background of every media is hidden, the new one and those added
		// earlier.
		if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
			for (MediaObject m : mMediaList) {
				m.setBackgroundVisiable(false);
			}
		}
		return mo;
	}

	/***
	 * 添加 AE 片段
	 * 
	 * @param timelineFrom
	 *            时间线起始时间点（单位秒）
	 * @param timelineDuration
	 *            时间线绘制时长（单位秒）
	 */
	public void addAEFragment(AEFragmentInfo info, float timelineFrom,
			float timelineDuration) {
		if (mFragmentInfoList == null) {
			mFragmentInfoList = new ArrayList<>();
		}
		// info must be a FragmentData or the cast throws ClassCastException; the third argument is
		// fixed at 0 here.
		mFragmentInfoList.add(new AETimeLineInfo((FragmentData) info, timelineFrom, 0,
				timelineDuration,false));

	}

	public void addAEFragment(AEFragmentInfo info) {
		// Adds the fragment with timeline start and duration both 0.
		addAEFragment(info, 0, 0);
	}

	/**
	 * 添加媒体文件（视频,图片...）
	 * 
	 * @param mo
	 *            媒体对象MediaObject
	 */

	public Scene addMedia(MediaObject mo) {
		if (mo == null) {
			throw new IllegalArgumentException("Media object invalid.");
		}

		mMediaList.add(mo);
		/** 重置内部数据 */
		mo.getInternalObj().reset();
		mo.setBlendParameters(null);
		return this;
	}

	/**
	 * 获取所有视频动画
	 *
	 * @return AETimeLineInfo list
	 */
	public List<AETimeLineInfo> getAllAEFragmentList() {
		// Returns the live list, or null if addAEFragment was never called.
		return mFragmentInfoList;
	}

	/** 拼贴模式,背景的画幅比例 */
	public void setDisAspectRatio(float ratio) {
		// Clamps to 0.1..2.0 (3.0 becomes 2.0, 0.05 becomes 0.1) and switches to COMBINATION_MODE
		// without hiding media backgrounds as setPermutationMode does.
		ratio = Math.max(0.1f, Math.min(2.0f, ratio));
		mDisAspectRatio = ratio;
		mPermutationMode = PermutationMode.COMBINATION_MODE;
	}

	@Override
	public void changeFilterList(List<VisualFilterConfig> filterList)
			throws InvalidArgumentException {
		// The background, when one is set, gets the same filter list as every media.
		if (getBackground() != null)
			getBackground().changeFilterList(filterList);
		for (MediaObject obj : mMediaList) {
			obj.changeFilterList(filterList);
		}
	}

	@Override
	public void changeFilter(int filterTypeIndex, float... params)
			throws InvalidArgumentException {
		if (getBackground() != null)
			getBackground().changeFilter(filterTypeIndex, params);
		for (MediaObject obj : mMediaList) {
			obj.changeFilter(filterTypeIndex, params);
		}
	}

	@Override
	public void changeFilter(VisualFilterConfig filterConfig)
			throws InvalidArgumentException {
		// Only the media list receives this config; the background is left unchanged.
		for (MediaObject obj : mMediaList) {
			obj.changeFilter(filterConfig);
		}
	}

	@Override
	public List<VisualFilterConfig> getFilterList() {
		// Reports the first media's filters as the scene's; null when the list is empty.
		if (mMediaList != null && mMediaList.size() > 0)
			return mMediaList.get(0).getFilterList();
		return null;
	}

	public List<MediaObject> getAllMedia() {
		return mMediaList;
	}

	public Transition setTransition(TransitionType type, String grayAlphaPath) {
		// An existing transition is changed in place, so anyone holding the previously returned
		// Transition sees the new type and path.
		if (mTransition == null) {
			mTransition = new Transition(type, grayAlphaPath);
		} else {
			mTransition.setType(type);
			mTransition.setGrayAlphaPath(grayAlphaPath);
		}
		return mTransition;
	}

	public void setTransition(Transition transition) {
		mTransition = transition;
	}

	public Transition getTransition() {
		return mTransition;
	}

	/**
	 * 场景时长：拼贴模式取最长的媒体，否则累加各媒体时长
	 */
	public float getDuration() {
		if (mMediaList == null || mMediaList.size() == 0) {
			return 0;
		} else {
			float duration = 0;
			// The longest media wins, using its timeline end, or its duration when that end is 0.
			// Ends 0 and 3 with durations 5 and 4 give max(5, 3) = 5.
			if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
				for (MediaObject mediaObject : mMediaList) {
					float timeline = mediaObject.getTimelineTo();
					if (timeline == 0) {
						timeline = mediaObject.getDuration();
					}
					duration = Math.max(duration, timeline);
				}
			} else {
				// Durations add up, with negative ones counted as 0: 2, -1 and 4 give 6.
				for (MediaObject mediaObject : mMediaList) {
					duration += Math.max(0, mediaObject.getDuration());
				}
			}
			return duration;
		}

	}

	/**
	 * 时间线总时长
	 */
	public float getTimeLineDuation() {
		float duation = 0;

		if (mMediaList == null || mMediaList.size() == 0)
			return duation;

		// Unlike getDuration, takes the larger of timeline end and duration even when the end is
		// set: end 3 with duration 5 gives 5 here but 3 there.
		if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
			for (MediaObject m : mMediaList) {
				duation = Math.max(duation,
						Math.max(m.getTimelineTo(), m.getDuration()));

			}
		} else {
			for (MediaObject m : mMediaList) {
				duation += Math.max(0, m.getDuration());
			}
		}

		return duation;
	}

	public void setPermutationMode(PermutationMode m) {
		// null is ignored and keeps the current mode; valueOf(name()) yields the same constant.
		if (m != null) {
			mPermutationMode = PermutationMode.valueOf(m.name());
			// Hides the backgrounds of media already present; later media added by path are hidden
			// by addMedia(String), those added as objects are not.
			if (m == PermutationMode.COMBINATION_MODE) {
				for (MediaObject mss : mMediaList) {
					mss.setBackgroundVisiable(false);
				}
			}
		}
	}

	public PermutationMode getPermutationMode() {
		return mPermutationMode;
	}

	/**
	 * @return Object
	 */
	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Header first, tag string then version, then the version 3 and version 2 fields, matching
		// the reads in the Parcel constructor.
		dest.writeString(VER_TAG);
		dest.writeInt(VER);
		dest.writeString(identifier);
		dest.writeParcelable(mExtScene, flags);
		dest.writeFloat(mDisAspectRatio);

		// Parcelable is checked before Serializable, so a tag that is both travels as Parcelable;
		// any other tag is written as a marker only and reads back as null.
		if (mTag instanceof Parcelable) {
			dest.writeInt(TAG_PARCEL);
			dest.writeParcelable((Parcelable) mTag, flags);
		} else if (mTag instanceof Serializable) {
			dest.writeInt(TAG_SERIALIZABLE);
			dest.writeSerializable((Serializable) mTag);
		} else {
			dest.writeInt(TAG_OTHER);
		}
		dest.writeTypedList(mMediaList);
		dest.writeParcelable(mTransition, flags);
		dest.writeInt(mPermutationMode == null ? -1 : mPermutationMode
				.ordinal());

	}

	public static final Creator<Scene> CREATOR = new Creator<Scene>() {

		@Override
		public Scene createFromParcel(Parcel in) {
			return new Scene(in);
		}

		@Override
		public Scene[] newArray(int size) {
			return new Scene[size];
		}
	};

	public float getDisAspectRatio() {
		return mDisAspectRatio;
	}

	@Override
	public float getDisAspectRatio(float def) {
		// Combination uses the scene's own ratio; otherwise a single media supplies its ratio, and
		// several are measured together by EnhanceVideoEditor from a copy of the list.
		if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
			return mDisAspectRatio;
		}

		if (mMediaList != null) {
			if (mMediaList.size() == 1) {
				return mMediaList.get(0).getDisAspectRatio(def);
			} else if (mMediaList.size() > 1) {
				return EnhanceVideoEditor.computeSizeFromItems(
						new ArrayList<>(mMediaList), null, def, 640,
						false, false);
			}
		}
		// An empty or null media list falls back to def.
		return def;
	}

	public boolean isMultiMediaObjects() {
		return mMediaList != null && mMediaList.size() > 1;
	}

	/**
	 * 背景
	 *
	 * @param color
	 *            背景颜色
	 */
	public void setBackground(int color) {
		mExtScene.setBackground(color);
	}

	/**
	 * 背景色
	 *
	 * @return background-color
	 */
	public int getBackgroundColor() {
		return mExtScene.getBgColor();
	}

	/**
	 * 获取背景
	 *
	 * @return MediaObject 背景图片
	 */
	public MediaObject getBackground() {
		return mExtScene.getBackground();
	}

	/**
	 * 设置 背景图
	 *
	 * @param bg
	 *            背景图片
	 */
	public void setBackground(MediaObject bg) {
		mExtScene.setBackground(bg);
	}

	/**
	 * 获取扩展场景信息
	 *
	 * @return ExtScene 扩展场景信息
	 */
	public ExtScene getExtScene() {
		return mExtScene;
	}

	public Scene copy() {
		Scene scene = new Scene();
		// Media go through addMedia(MediaObject), so each copy has its internal state reset and
		// blend settings cleared. The mode is set afterwards, which in combination hides the
		// copies' backgrounds; a null mode is ignored, so the copy stays in LINEAR_MODE.
		int count = mMediaList.size();
		for (int i = 0; i < count; i++) {
			scene.addMedia(mMediaList.get(i).copy());
		}
		scene.setPermutationMode(mPermutationMode);
		scene.mDisAspectRatio = mDisAspectRatio;
		if (mTransition != null) {
			scene.setTransition(mTransition.copy());
		}
		// The tag is shared by reference, not copied, and the AE fragment list is not carried
		// over.
		scene.mTag = mTag;
		scene.mExtScene = mExtScene.copy();
		scene.identifier = identifier;
		return scene;
	}

	@Override
	public String toString() {
		return "Scene{" + "mMediaList=" + mMediaList + ", mTransition="
				+ mTransition + ", mPermutationMode=" + mPermutationMode
				+ ", mDisAspectRatio=" + mDisAspectRatio + ", mExtScene="
				+ mExtScene + ", mFragmentInfoList=" + mFragmentInfoList + '}';
	}
}

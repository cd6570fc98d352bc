/*
 * Holds a scene's background, which is either a solid colour or a background MediaObject; setting
 * one clears the other. It also keeps runtime links to the scene's group, transition and rect.
 * createBGColorImageObject turns whichever background is set into an ImageObject placed on the
 * timeline and remembers it in mBindImageObject. Only the colour, background media, filter id and
 * filter value go through the parcel and copy.
 */
package com.alvaza.models.internal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.utils.render.MediaObjectBuilder;
import com.alvaza.utils.render.MusicFilterUtils;
import com.alvaza.utils.render.RectCalculator;
import com.alvaza.utils.render.VisualTransformUtils;

import java.util.List;

public class ExtScene implements Parcelable {
	private static final String TAG = "ExtScene";
	public ExtScene() {
	}

	/**
	 * Integer.MIN_VALUE marks that no background colour is set. createBGColorImageObject then uses
	 * mBgMediaObject, or returns null when that is also absent.
	 */
	private int nBgColor = Integer.MIN_VALUE;
	private MediaObject mBgMediaObject = null;

	private int mBgFilterId = 0;
	private float mBgFilterValue = 0;

	private transient ImageObject mBindImageObject = null; // 场景背景数据
	private transient MGroup mMGroup = null;
	private transient boolean isGroupByGroup = false;
	private transient TransitionM mTransition;
	private Rect mSceneRect;

	/**
	 * Order must match writeToParcel: colour, media, filter id, filter value. The transient links
	 * and mSceneRect start as null or false after unparceling.
	 */
	protected ExtScene(Parcel in) {
		nBgColor = in.readInt();
		mBgMediaObject = in.readParcelable(MediaObject.class
				.getClassLoader());
		mBgFilterId = in.readInt();
		mBgFilterValue = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nBgColor);
		dest.writeParcelable(mBgMediaObject, flags);
		dest.writeInt(mBgFilterId);
		dest.writeFloat(mBgFilterValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
		@Override
		public ExtScene createFromParcel(Parcel in) {
			return new ExtScene(in);
		}

		@Override
		public ExtScene[] newArray(int size) {
			return new ExtScene[size];
		}
	};

	/**
	 * Copies the background media through MediaObject.copy. The bound image object, group,
	 * transition and scene rect are not carried over.
	 */
	public ExtScene copy() {
		ExtScene mSceneObject = new ExtScene();
		mSceneObject.nBgColor = nBgColor;
		mSceneObject.mBgFilterId = mBgFilterId;
		mSceneObject.mBgFilterValue = mBgFilterValue;
		if (mBgMediaObject != null) {
			mSceneObject.mBgMediaObject = mBgMediaObject.copy();
		}
		return mSceneObject;
	}

	/**
	 * 获取场景背景色
	 * 
	 * @return 颜色值
	 */
	public int getBgColor() {
		return nBgColor;
	}

	/**
	 * 设置场景背景色
	 * 
	 * @param nColor
	 *            颜色值
	 */
	public void setBackground(int nColor) {
		this.nBgColor = nColor;
		// Clears the media, so createBGColorImageObject takes the solid-colour path.
		mBgMediaObject = null;
	}

	/**
	 * 获取场景背景对象
	 * 
	 * @return MediaObject
	 */
	public MediaObject getBackground() {
		return mBgMediaObject;
	}

	/**
	 * 设置场景背景对象
	 * 
	 * @param mo
	 *            背景对象
	 */
	public void setBackground(MediaObject mo) {
		nBgColor = Integer.MIN_VALUE;
		this.mBgMediaObject = mo;
	}

	public ImageObject getBindImageObject() {
		return mBindImageObject;
	}

	/**
	 * Builds the background visual for the span from nVisualBegin to nVisualBegin +
	 * nVisualDuration, clearing any earlier binding first, so a null return leaves none. A media
	 * background is built through MediaObjectBuilder and given a computed show rect, plus the
	 * media's flip, speed, angle and keep-ratio. A video with audio that is not muted is added to
	 * freeForceMixMusic. A colour background becomes a solid-colour object filling the scene rect.
	 * Either way the result gets sort weight 0 and is stored in mBindImageObject.
	 */
	public ImageObject createBGColorImageObject(boolean isBackgroundPictureMode,
                                                int nVisualBegin, int nVisualDuration, Rect sceneRect,
                                                PermutationMode permutationMode,
                                                List<VideoObject> freeForceMixMusic,
                                                AudioMixCallback callback) {
		ImageObject imageObject;
		mBindImageObject = null;
		if (Integer.MIN_VALUE == nBgColor) {
			if (mBgMediaObject == null) {
				return null;
			}
			// The scene rect serves as both the source and the target rect for the background
			// media.
			Rect sour = new Rect(sceneRect);
			imageObject = MediaObjectBuilder.build(isBackgroundPictureMode,
					mBgMediaObject, sour, sceneRect, 2,
					true);
			boolean isCombination = permutationMode == PermutationMode.COMBINATION_MODE;
			imageObject
					.setShowRect(RectCalculator.calculate(isBackgroundPictureMode,
							mBgMediaObject, imageObject,
							isCombination, sour,
							sceneRect));
			VisualTransformUtils.applyFlip(imageObject, mBgMediaObject);
			imageObject.setAnimationType(VisualM.AnimationType.STATIC);
			imageObject.setKeepRatio(mBgMediaObject.isBackgroundVisiable());
			imageObject.setSpeed(mBgMediaObject.getSpeed());
			imageObject.setPivotCenter(mBgMediaObject.getShowAngle());
			if (imageObject instanceof VideoObject
					&& mBgMediaObject.isHasAudio()) {
				VideoObject video = (VideoObject) imageObject;
				video.setFactor(mBgMediaObject.getMixFactor());
				video.setForceSWDecoderFlag(mBgMediaObject.isForceSWDecoder());
				video.setAudioMutedFlag(mBgMediaObject.isAudioMute());
				if (!mBgMediaObject.isAudioMute()) {
					mBgMediaObject.setIndependentMixFactor(true);
					video.intToBytes(mBgMediaObject.isIndependentMixFactor() ? 2 : 0);
					MusicFilterUtils.applyFilter(video, mBgMediaObject, callback);
					freeForceMixMusic.add(video);
				}
			}
			// The width is cast to float before dividing, so a 1920x1080 scene gives about 1.78
			// rather than the integer 1.
			mBgMediaObject.bindImageObjectInternal(imageObject,
					(float) sceneRect.width() / sceneRect.height());
		} else {
			imageObject = new ImageObject(nVisualDuration).setSolidColor(nBgColor);
			imageObject.setShowRect(sceneRect, sceneRect);
		}
		imageObject.setSortWeight(0);
		imageObject.setTimeline(nVisualBegin, nVisualBegin + nVisualDuration);
		mBindImageObject = imageObject;
		return imageObject;
	}

	public MGroup getMGroup() {
		return mMGroup;
	}

	/**
	 * When grouped by group, the scene's visual is the group's first child, which requires
	 * setMGroup to have stored a group; otherwise mMGroup itself is returned, possibly null.
	 */
	public VisualM getVisualM() {
		return isGroupByGroup ? mMGroup.childAt(0) : mMGroup;
	}

	public void setMGroup(boolean isGroupByGroup, MGroup mGroup) {
		this.isGroupByGroup = isGroupByGroup;
		this.mMGroup = mGroup;
	}

	public boolean isGroupByGroup() {
		return isGroupByGroup;
	}

	public TransitionM getTransition() {
		return mTransition;
	}

	public void setTransition(TransitionM mTransition) {
		this.mTransition = mTransition;
	}

	/**
	 * @return the sceneRect
	 */
	public Rect getSceneRect() {
		return mSceneRect;
	}

	/**
	 * @param sceneRect
	 *            the sceneRect to set
	 */
	public void setSceneRect(Rect sceneRect) {
		this.mSceneRect = sceneRect;
	}
}

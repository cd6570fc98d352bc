package com.pelvovik.model;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.utils.UiSizeConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The cover of an edit: the picture shown first (a caption over the whole frame), whether it is a
 * frame of the video (and at which second) or a photo (and which), and the texts and stickers put
 * over it in the cover editor.
 */
public class MediaCoverInfo implements Parcelable {
    private CaptionLiteObject cover;
    private boolean coverVideo;
    /** Seconds. */
    private float coverTime;
    private String photoPath;
    private boolean change;
    private ArrayList<WordInfoExt> wordInfoExtList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private CoverTemplateInfo coverTemplateInfo;
    /** The texts and stickers the cover template put in (null: none). */
    private ArrayList<WordInfoExt> coverTemplateWordExtList;
    private ArrayList<StickerInfo> coverTemplateStickerList;

    public MediaCoverInfo() {
    }

    protected MediaCoverInfo(Parcel in) {
        cover = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        coverVideo = in.readByte() != 0;
        coverTime = in.readFloat();
        photoPath = in.readString();
        change = in.readByte() != 0;
        wordInfoExtList = in.createTypedArrayList(WordInfoExt.CREATOR);
        stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        coverTemplateInfo = in.readParcelable(CoverTemplateInfo.class.getClassLoader());
        coverTemplateWordExtList = in.createTypedArrayList(WordInfoExt.CREATOR);
        coverTemplateStickerList = in.createTypedArrayList(StickerInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cover, flags);
        dest.writeByte((byte) (coverVideo ? 1 : 0));
        dest.writeFloat(coverTime);
        dest.writeString(photoPath);
        dest.writeByte((byte) (change ? 1 : 0));
        dest.writeTypedList(wordInfoExtList);
        dest.writeTypedList(stickerList);
        dest.writeParcelable(coverTemplateInfo, flags);
        dest.writeTypedList(coverTemplateWordExtList);
        dest.writeTypedList(coverTemplateStickerList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaCoverInfo> CREATOR = new Creator<MediaCoverInfo>() {
        @Override
        public MediaCoverInfo createFromParcel(Parcel in) {
            return new MediaCoverInfo(in);
        }

        @Override
        public MediaCoverInfo[] newArray(int size) {
            return new MediaCoverInfo[size];
        }
    };

    public MediaCoverInfo copy() {
        MediaCoverInfo info = new MediaCoverInfo();
        info.setData(this);
        return info;
    }

    /**
     * Takes the other cover's picture, kind, time, photo, texts and stickers (copies of them).
     */
    public void setData(MediaCoverInfo info) {
        if (info == null || info == this) {
            return;
        }
        cover = info.cover == null ? null : new CaptionLiteObject(info.cover);
        coverVideo = info.coverVideo;
        coverTime = info.coverTime;
        photoPath = info.photoPath;
        change = info.change;
        wordInfoExtList = new ArrayList<>();
        if (info.wordInfoExtList != null) {
            for (WordInfoExt word : info.wordInfoExtList) {
                wordInfoExtList.add(word.copy());
            }
        }
        stickerList = new ArrayList<>();
        if (info.stickerList != null) {
            for (StickerInfo sticker : info.stickerList) {
                stickerList.add(sticker.copy());
            }
        }
        coverTemplateInfo = info.coverTemplateInfo;
        coverTemplateWordExtList = info.coverTemplateWordExtList == null ? null : new ArrayList<>(info.coverTemplateWordExtList);
        coverTemplateStickerList = info.coverTemplateStickerList == null ? null : new ArrayList<>(info.coverTemplateStickerList);
    }

    /**
     * Back to no cover.
     */
    public void reset() {
        cover = null;
        coverVideo = false;
        coverTime = 0;
        photoPath = null;
        change = false;
        wordInfoExtList = new ArrayList<>();
        stickerList = new ArrayList<>();
        setCoverTemplateInfo(null, null, null);
    }

    /**
     * @return the cover picture over the whole frame, null for none
     */
    public CaptionLiteObject getCover() {
        return cover;
    }

    public void setCover(CaptionLiteObject cover) {
        this.cover = cover;
    }

    public boolean isCoverVideo() {
        return coverVideo;
    }

    /**
     * @param isVideo whether the cover is a frame of the video
     * @param time    the frame's time in seconds
     */
    public void setCoverVideo(boolean isVideo, float time) {
        coverVideo = isVideo;
        coverTime = time;
    }

    /**
     * @return the second of the video the cover was taken at
     */
    public float getCoverTime() {
        return coverTime;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * @return whether a cover was set in the cover editor (the export then starts with it)
     */
    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public ArrayList<WordInfoExt> getWordInfoExtList() {
        return wordInfoExtList;
    }

    public void setWordInfoExtList(ArrayList<WordInfoExt> list) {
        wordInfoExtList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public void setStickerInfos(ArrayList<StickerInfo> list) {
        stickerList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The cover picture as a clip for the export's first scene, fitted into a frame of the given
     * width to height ratio (centred, its own ratio kept).
     */
    public MediaObject getMediaCover(float aspectRatio) {
        try {
            MediaObject media = new MediaObject(cover.getPath());
            float mediaRatio = cover.getHeight() == 0 ? aspectRatio : cover.getWidth() * 1f / cover.getHeight();
            if (aspectRatio > 0 && mediaRatio > 0 && Math.abs(mediaRatio - aspectRatio) > 0.001f) {
                RectF show;
                if (mediaRatio > aspectRatio) {
                    float h = aspectRatio / mediaRatio;
                    show = new RectF(0, (1 - h) / 2, 1, (1 + h) / 2);
                } else {
                    float w = mediaRatio / aspectRatio;
                    show = new RectF((1 - w) / 2, 0, (1 + w) / 2, 1);
                }
                media.setShowRectF(show);
            }
            return media;
        } catch (InvalidArgumentException e) {
            throw new IllegalStateException("cover picture unreadable: " + cover.getPath(), e);
        }
    }

    /**
     * Before an export: a cover whose picture file is gone is made again from the photo it was
     * chosen from.
     */
    public void onFixResources(Context context, float ratio, int[] bgColor, BaseVirtual.Size size) {
        if (cover == null || TextUtils.isEmpty(photoPath) || coverVideo) {
            return;
        }
        if (!TextUtils.isEmpty(cover.getPath()) && new File(cover.getPath()).exists()) {
            return;
        }
        if (!new File(photoPath).exists()) {
            cover = null;
            return;
        }
        CaptionLiteObject object = new CaptionLiteObject(context, photoPath);
        object.setShowRectF(new RectF(0, 0, 1, 1));
        object.setTimelineRange(0, UiSizeConfig.minRatio);
        cover = object;
    }

    // ---- cover template

    public CoverTemplateInfo getCoverTemplateInfo() {
        return coverTemplateInfo;
    }

    /**
     * @param words    the texts the template put on the cover
     * @param stickers its stickers
     */
    public void setCoverTemplateInfo(CoverTemplateInfo info, ArrayList<WordInfoExt> words, ArrayList<StickerInfo> stickers) {
        coverTemplateInfo = info;
        coverTemplateWordExtList = words;
        coverTemplateStickerList = stickers;
    }

    public ArrayList<WordInfoExt> getCoverTemplateWordExtList() {
        return coverTemplateWordExtList;
    }

    public ArrayList<StickerInfo> getCoverTemplateStickerList() {
        return coverTemplateStickerList;
    }

    /**
     * The template's texts are the cover's own from now on.
     */
    public void clearCoverTemplateWordExtList() {
        coverTemplateWordExtList = null;
    }
}

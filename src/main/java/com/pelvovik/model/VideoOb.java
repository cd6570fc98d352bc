/*
 * Carries the editor's per-clip state beside an engine clip and moves it across a Parcel. The
 * three range pairs come either straight from the caller or from a clip's trim, and resetTrim
 * overwrites n, r and T together with one start and end. The rest is plain stored state with
 * defaults of full alpha, visible and a mix factor of 100. writeToParcel and the Parcel
 * constructor mirror each other, so their shared field order fixes the byte layout.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.utils.IMediaParamImp;

/**
 * The editor's tag on a clip (MediaObject.getTag()): the ranges it was trimmed to, and what the
 * editor set on it that the engine does not keep (animations, toning, face shape, crop mode,
 * speed curve, reverse copy ...).
 * <p>
 * Ranges, in seconds: r is the range in the source file, n the range after speed (r / speed),
 * T the range the clip had when it was added.
 */
public class VideoOb implements Parcelable {
    public float nStart;
    public float nEnd;
    public float rStart;
    public float rEnd;
    public float TStart;
    public float TEnd;
    /** 1 when the clip is a text picture made in the editor. */
    public int isExtPic;
    private ExtPicInfo extpic;
    private int cropMode;
    private float alpha = 1f;
    private boolean visible = true;
    /**
     * Defaults to 100 only for tags built by a constructor; an unparcelled tag takes whatever
     * value was written.
     */
    private int mixFactor = 100;
    private AnimInfo animInfo;
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;
    private MediaAnimParam animParam;
    private CurveInfo curveInfo;
    private IMediaParamImp mediaParamImp;
    private BeautyFaceInfo beautyFaceInfo;
    private float bigEyes;
    private float faceLift;
    private VideoObjectPack videoObjectPack;
    private SrcMedia srcMedia;
    /** 0 none, 1 person cut out, 2 background cut out. */
    private int segment;
    private String segmentReversePath;
    private boolean audioSeparate;
    private boolean gyroscope;
    private boolean importMorph;
    private int themeId;

    /**
     * Takes the three range pairs as given; nothing here checks that start is below end or that n
     * matches r divided by speed.
     */
    public VideoOb(float nStart, float nEnd, float rStart, float rEnd, float tStart, float tEnd,
                   int isExtPic, Parcelable extpic, int cropMode) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.TStart = tStart;
        this.TEnd = tEnd;
        this.isExtPic = isExtPic;
        // A null extpic, or one of any class other than ExtPicInfo, is stored as null, so the
        // parameter's declared type is wider than what is kept.
        this.extpic = extpic instanceof ExtPicInfo ? (ExtPicInfo) extpic : null;
        this.cropMode = cropMode;
    }

    /**
     * A tag whose ranges are the clip's trim.
     */
    public VideoOb(MediaObject media) {
        // All three pairs get the same trim, e.g. a clip trimmed to 2.0–7.5 s gives n, r and T all
        // 2.0–7.5, with isExtPic 0, no extpic and crop mode 1.
        this(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(),
                media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
    }

    /**
     * A tag for the file at the path, its ranges the whole file (none when it cannot be read).
     */
    public static VideoOb createVideoOb(String path) {
        try {
            // MediaObject's constructor throws InvalidArgumentException for a path it cannot use;
            // the fallback still returns a tag, never null, with every range 0–0 and crop mode 1,
            // so a failure shows only as zero-length ranges.
            return new VideoOb(new MediaObject(path));
        } catch (InvalidArgumentException e) {
            return new VideoOb(0, 0, 0, 0, 0, 0, 0, null, 1);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. Booleans travel as one byte
     * each, nonzero meaning true.
     */
    protected VideoOb(Parcel in) {
        nStart = in.readFloat();
        nEnd = in.readFloat();
        rStart = in.readFloat();
        rEnd = in.readFloat();
        TStart = in.readFloat();
        TEnd = in.readFloat();
        isExtPic = in.readInt();
        extpic = in.readParcelable(ExtPicInfo.class.getClassLoader());
        cropMode = in.readInt();
        alpha = in.readFloat();
        visible = in.readByte() != 0;
        mixFactor = in.readInt();
        // The nested Parcelables after extpic are resolved through this class's own loader rather
        // than each type's loader.
        ClassLoader loader = VideoOb.class.getClassLoader();
        animInfo = in.readParcelable(loader);
        inAnimInfo = in.readParcelable(loader);
        outAnimInfo = in.readParcelable(loader);
        groupAnimInfo = in.readParcelable(loader);
        animParam = in.readParcelable(loader);
        curveInfo = in.readParcelable(loader);
        mediaParamImp = in.readParcelable(loader);
        beautyFaceInfo = in.readParcelable(loader);
        bigEyes = in.readFloat();
        faceLift = in.readFloat();
        videoObjectPack = in.readParcelable(loader);
        srcMedia = in.readParcelable(loader);
        segment = in.readInt();
        // A null path written by writeString comes back as null.
        segmentReversePath = in.readString();
        audioSeparate = in.readByte() != 0;
        gyroscope = in.readByte() != 0;
        importMorph = in.readByte() != 0;
        themeId = in.readInt();
    }

    /**
     * A Parcelable field left null is written as null and comes back null, so unset animations,
     * curve, pack or source survive a round trip as absent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(nStart);
        dest.writeFloat(nEnd);
        dest.writeFloat(rStart);
        dest.writeFloat(rEnd);
        dest.writeFloat(TStart);
        dest.writeFloat(TEnd);
        dest.writeInt(isExtPic);
        dest.writeParcelable(extpic, flags);
        dest.writeInt(cropMode);
        dest.writeFloat(alpha);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(mixFactor);
        dest.writeParcelable(animInfo, flags);
        dest.writeParcelable(inAnimInfo, flags);
        dest.writeParcelable(outAnimInfo, flags);
        dest.writeParcelable(groupAnimInfo, flags);
        dest.writeParcelable(animParam, flags);
        dest.writeParcelable(curveInfo, flags);
        dest.writeParcelable(mediaParamImp, flags);
        dest.writeParcelable(beautyFaceInfo, flags);
        dest.writeFloat(bigEyes);
        dest.writeFloat(faceLift);
        dest.writeParcelable(videoObjectPack, flags);
        dest.writeParcelable(srcMedia, flags);
        dest.writeInt(segment);
        dest.writeString(segmentReversePath);
        dest.writeByte((byte) (audioSeparate ? 1 : 0));
        dest.writeByte((byte) (gyroscope ? 1 : 0));
        dest.writeByte((byte) (importMorph ? 1 : 0));
        dest.writeInt(themeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed by the Parcelable contract; createFromParcel hands the Parcel to the protected
     * constructor.
     */
    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };

    /**
     * Takes all ranges from the clip's trim.
     */
    public void resetTrim(MediaObject media) {
        resetTrim(media.getTrimStart(), media.getTrimEnd());
    }

    /**
     * Takes all ranges from the source's trim.
     */
    public void resetTrim(SrcMedia src) {
        resetTrim(src.getTrimStart(), src.getTrimEnd());
    }

    /**
     * Collapses n, r and T onto one range, dropping any speed scaling held in n; e.g. at 2x speed
     * n may be 1–2 while r is 2–4, and resetTrim(2, 4) sets n to 2–4 as well.
     */
    private void resetTrim(float start, float end) {
        nStart = rStart = TStart = start;
        nEnd = rEnd = TEnd = end;
    }

    public ExtPicInfo getExtpic() {
        return extpic;
    }

    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public AnimInfo getAnimInfo() {
        return animInfo;
    }

    public void setAnimInfo(AnimInfo animInfo) {
        this.animInfo = animInfo;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public void setInAnimInfo(AnimInfo inAnimInfo) {
        this.inAnimInfo = inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo outAnimInfo) {
        this.outAnimInfo = outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo groupAnimInfo) {
        this.groupAnimInfo = groupAnimInfo;
    }

    public MediaAnimParam getAnimParam() {
        return animParam;
    }

    public void setAnimParam(MediaAnimParam animParam) {
        this.animParam = animParam;
    }

    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        this.curveInfo = curveInfo;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
    }

    public BeautyFaceInfo getBeautyFaceInfo() {
        return beautyFaceInfo;
    }

    public void setBeautyFaceInfo(BeautyFaceInfo beautyFaceInfo) {
        this.beautyFaceInfo = beautyFaceInfo;
    }

    public float getBigEyes() {
        return bigEyes;
    }

    public float getFaceLift() {
        return faceLift;
    }

    /**
     * Both face values are set together; isFaceAdjust then reports true if either is nonzero.
     */
    public void setFaceAdjust(float bigEyes, float faceLift) {
        this.bigEyes = bigEyes;
        this.faceLift = faceLift;
    }

    /**
     * @return whether big eyes, face lift or a face shape setting changes the face
     */
    public boolean isFaceAdjust() {
        // Exact float comparison: any nonzero value, however small, counts as an adjustment, and a
        // null beautyFaceInfo adds nothing instead of throwing.
        return bigEyes != 0 || faceLift != 0 || (beautyFaceInfo != null && beautyFaceInfo.isAdjust());
    }

    public VideoObjectPack getVideoObjectPack() {
        return videoObjectPack;
    }

    public void setVideoObjectPack(VideoObjectPack videoObjectPack) {
        this.videoObjectPack = videoObjectPack;
    }

    public SrcMedia getSrcMedia() {
        return srcMedia;
    }

    public void setSrcMedia(SrcMedia srcMedia) {
        this.srcMedia = srcMedia;
    }

    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public String getSegmentReversePath() {
        return segmentReversePath;
    }

    public void setSegmentReversePath(String segmentReversePath) {
        this.segmentReversePath = segmentReversePath;
    }

    public boolean isAudioSeparate() {
        return audioSeparate;
    }

    public void setAudioSeparate(boolean audioSeparate) {
        this.audioSeparate = audioSeparate;
    }

    public boolean isGyroscope() {
        return gyroscope;
    }

    public void setGyroscope(boolean gyroscope) {
        this.gyroscope = gyroscope;
    }

    public boolean isImportMorph() {
        return importMorph;
    }

    public void setImportMorph(boolean importMorph) {
        this.importMorph = importMorph;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * A themeId of 0 means no theme; any other value, negative included, counts as one.
     */
    public boolean isTheme() {
        return themeId != 0;
    }
}

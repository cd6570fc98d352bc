/*
 * Holds the settings of one mask that cuts a piece of media, plus its key frames, and turns them
 * into filter parameters for the renderer. Setters return the object for chaining, and some of
 * them clamp or normalize their input. build() reads the current fields into a
 * VisualM.FilterParams, while KeyFrame.build pairs two key frames into start and end values. A
 * mask can also take its shape from a caption picture; getMediaPath then prefers that picture.
 * Both classes write a marker string and a version number before their fields, so parcels written
 * in an older layout, with fewer or no leading fields, can still be read.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 遮罩对象
 * <p>
 * 遮罩相关的属性定制
 */
public class MaskObject implements Parcelable {
    /**
     * Set through setMaskId or the int constructor; build() sends it as the filter id.
     */
    private int maskId;
    /**
     * The setters change this point in place with set and never swap the object, so getCenter
     * hands out the live point; only readFromParcel replaces it.
     */
    private PointF center = new PointF(0.0F, 0.0F);
    /**
     * Defaults to 1×1. getSize and setSize(SizeF) make new SizeF objects, so a caller can't change
     * the mask through a size it passed in or got back.
     */
    private VirtualVideo.SizeF size = new VirtualVideo.SizeF(1.0F, 1.0F);
    private float distortion = 0.F; // 畸变.
    /**
     * Kept below 1 by setCornerRadius.
     */
    private float cornerRadius;
    /**
     * Degrees, folded by setAngle.
     */
    private float angle;
    private float feather;
    private float edgeSize;
    private int edgeColor;
    private boolean invert; // 是否要反向.
    /**
     * Either null or exactly four points, in the order topLeft, topRight, bottomRight, bottomLeft,
     * which is how build() sends them.
     */
    private PointF[] pointList; //四个顶点列表PointList，
    private String mediaPath; // 本地遮罩文件路径.
    /**
     * Held by reference: setFrameList and getFrameList pass the same list object through.
     */
    private List<KeyFrame> frameList;
    private String name;
    private CaptionExtObject caption; // 文字遮罩: the text whose shape cuts the media.
    private boolean repeat; // a moving mask file (video, animated picture) starts again when it ends
    /**
     * Set only through setPortrait.
     */
    private boolean portrait; // the mask file is a picked picture whose person is the shape

    public MaskObject() {

    }

    /**
     * Used by CREATOR; every field comes from readFromParcel.
     */
    private MaskObject(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Copies id, invert flag, angle, center, corner radius, distortion, size, feather, file path,
     * edge, corner points, caption and repeat flag from mask. A null mask leaves every field at
     * its default.
     */
    public MaskObject(MaskObject mask) {
        if (null == mask) {
            return;
        }
        maskId = mask.getMaskId();
        invert = mask.isInvert();
        angle = mask.getAngle();
        center.set(mask.getCenter().x, mask.getCenter().y);
        cornerRadius = mask.getCornerRadius();
        distortion = mask.getDisf();
        // getSize already returns a new SizeF, so the two masks don't share it.
        size = mask.getSize();
        feather = mask.getFeather();
        // Goes through getMediaPath, so for a text mask this stores the caption picture's path
        // when one exists, not the source's own mediaPath field.
        mediaPath = mask.getMediaPath();
        edgeSize = mask.getEdgeSize();
        edgeColor = mask.getEdgeColor();
        // A source without four points gives an empty list, which setPointFList ignores, so
        // pointList stays null.
        setPointFList(mask.getPointFList());
        // The caption goes through its own copy() instead of being shared by reference.
        caption = mask.caption == null ? null : mask.caption.copy();
        repeat = mask.repeat;
    }

    /**
     * @param id 指定遮罩ID
     * @see #setMaskId
     */
    public MaskObject(int id) {
        setMaskId(id);
    }

    /**
     * @param mediaPath 指定本地文件路径
     * @see #setMediaPath
     */
    public MaskObject(String mediaPath) {
        setMediaPath(mediaPath);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置变形值
     *
     * @param distortion
     */
    public void setDisf(float distortion) {
        this.distortion = distortion;
    }

    /**
     * 返回变形值
     *
     * @return
     */
    public float getDisf() {
        return distortion;
    }

    /**
     * 设置本地路径
     *
     * @param path
     */
    public void setMediaPath(String path) {
        this.mediaPath = path;
    }

    /**
     * 获取本地路径
     *
     * @return
     */
    public String getMediaPath() {
        // The caption picture wins over mediaPath only when the first picture in the list has a
        // path; otherwise the plain mediaPath is returned.
        if (caption != null) {
            // A text mask's shape is its caption's picture, drawn again as the text changes.
            ArrayList<CaptionLiteObject> pictures = caption.getCaptionLiteList(true);
            if (pictures != null && !pictures.isEmpty() && pictures.get(0).getPath() != null) {
                return pictures.get(0).getPath();
            }
        }
        return mediaPath;
    }

    /**
     * Makes this a text mask: the caption's text (drawn over the whole picture) is the shape
     * that cuts the media.
     *
     * @param caption the text, or null to end the text mask
     */
    public void buildTextMask(CaptionExtObject caption) {
        // Passing null ends the text mask, and getMediaPath goes back to returning mediaPath.
        this.caption = caption;
        if (caption != null) {
            // Marks the caption's item as a mask.
            caption.getCaptionItem().setMask(true);
        }
    }

    /**
     * Moves a text mask's text to a new box (0..1 of the preview) and draws it there again (the
     * media it cuts was moved or sized).
     */
    public void refreshTextShow(RectF rectF) {
        if (caption != null) {
            // Does nothing for a mask without a caption.
            caption.refreshShowRectF(rectF, true);
        }
    }

    /**
     * Whether a moving mask file (a video or animated picture) starts again when it ends.
     */
    public boolean isRepeat() {
        return repeat;
    }

    public MaskObject setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    public MaskObject setPortrait(boolean portrait) {
        this.portrait = portrait;
        return this;
    }

    /** @return the text of a text mask, or null */
    public CaptionExtObject getCaption() {
        return caption;
    }

    /**
     * 获取遮罩id
     *
     * @return
     */
    public int getMaskId() {
        return maskId;
    }

    /**
     * 设置遮罩id
     *
     * @param maskId
     */
    public MaskObject setMaskId(int maskId) {
        this.maskId = maskId;
        return this;
    }

    public PointF getCenter() {
        return center;
    }

    public MaskObject setCenter(float x, float y) {
        // Sets the existing point in place, so anyone holding the result of getCenter sees the
        // change.
        this.center.set(x, y);
        return this;
    }

    public MaskObject setCenter(PointF center) {
        // Copies the values of center into the existing point; the argument must not be null.
        this.center.set(center);
        return this;
    }

    public VirtualVideo.SizeF getSize() {
        // Returns a copy; changing it does not change the mask, so use a setter instead.
        return new VirtualVideo.SizeF(size);
    }

    public MaskObject setSize(VirtualVideo.SizeF size) {
        this.size = new VirtualVideo.SizeF(size);
        return this;
    }

    public MaskObject setSize(float width, float height) {
        // Unlike setSize(SizeF), this changes the existing SizeF in place.
        this.size.set(width, height);
        return this;
    }

    public float getAngle() {
        return angle;
    }

    public MaskObject setAngle(float angle) {
        // Adds a full turn before the remainder so that angles from -360 upward land in 0..360:
        // -90 gives 270 and 450 gives 90. Java's % keeps the sign of the dividend, so anything
        // below -360 stays negative; for example, -450 gives -90.
        this.angle = (angle + 360.0F) % 360.0F;
        return this;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public MaskObject setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Values of 1 or more become 0.99; for example, 1.5 gives 0.99. Smaller and negative
        // values pass through unchanged.
        if (this.cornerRadius >= 1.0f) {
            this.cornerRadius = 0.99f;
        }

        return this;
    }

    public float getFeather() {
        return feather;
    }

    public MaskObject setFeather(float feather) {
        this.feather = feather;
        return this;
    }

    public boolean isInvert() {
        return invert;
    }

    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    public List<KeyFrame> getFrameList() {
        return frameList;
    }

    public MaskObject setFrameList(List<KeyFrame> frameList) {
        this.frameList = frameList;
        return this;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    /**
     * 设置边框大小
     *
     * @param edgeSize
     * @return
     */
    public MaskObject setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    /**
     * 设置边框颜色
     *
     * @param edgeColor
     * @return
     */
    public MaskObject setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        return this;
    }

    public List<PointF> getPointFList() {
        // Returns fresh PointF copies, so callers can edit the list without touching the mask.
        // With no points set, the list is empty.
        List<PointF> pointFList = new ArrayList<>();
        if (pointList != null) {
            for (PointF p : pointList) {
                pointFList.add(new PointF(p.x, p.y));
            }
        }
        return pointFList;
    }

    /**
     * 四个点的设置
     *
     * @param pointFList
     * @return
     */
    public MaskObject setPointFList(List<PointF> pointFList) {
        // Any list that does not hold exactly four points, including null and empty, is ignored,
        // and the previous points stay.
        if (pointFList != null && pointFList.size() == 4) { //只支持四个点
            pointList = new PointF[pointFList.size()];
            for (int i = 0; i < pointFList.size(); i++) {
                PointF p = pointFList.get(i);
                // Each point is copied, so later edits to the caller's points don't reach the
                // mask.
                pointList[i] = new PointF(p.x, p.y);
            }
        }
        return this;
    }

    /**
     * Unlike setPointFList, this stores the given point objects themselves rather than copies.
     * Arrays that are null or not of length four are ignored.
     */
    private MaskObject setPointArray(Parcelable[] pointArray) {
        if (pointArray != null && pointArray.length == 4) {
            pointList = new PointF[pointArray.length];
            for (int i = 0; i < pointArray.length; i++) {
                // The cast throws ClassCastException if an element is not a PointF.
                pointList[i] = (PointF) pointArray[i];
            }
        }
        return this;
    }

    /**
     * Builds a new mask from distortion, name, size, center, angle, corner radius, feather, invert
     * flag, edge and corner points. Id, file path, caption, repeat flag and key frames keep their
     * defaults in the result.
     */
    public MaskObject copy() {
        MaskObject maskObject = new MaskObject();
        maskObject.setDisf(distortion);
        maskObject.setName(name);
        maskObject.setSize(size.getWidth(), size.getHeight()).setCenter(center.x, center.y)
                .setAngle(angle).setCornerRadius(cornerRadius).setFeather(feather).setInvert(invert).
                setEdgeColor(edgeColor).setEdgeSize(edgeSize).setPointArray(pointList);
        return maskObject;
    }

    public VisualM.FilterParams build() {
        VisualM.FilterParams params = new VisualM.FilterParams();
        params.id = getMaskId();
        params.putPointF("center", center);
        // The size is sent as a point, with width as x and height as y.
        params.putPointF("size", new PointF(size.getWidth(), size.getHeight()));
        // Sends the larger side; for example, a 0.4 × 0.7 size sends 0.7.
        params.putFloat("distance", Math.max(size.getWidth(), size.getHeight()));
        params.putFloat("cornerRadius", cornerRadius);
        params.putFloat("degrees", angle);
        params.putFloat("featherStep", feather);
        // Sent as a float flag: 1 when inverted, 0 otherwise.
        params.putFloat("invert", invert ? 1.0F : 0.0F);
        params.putFloat("edgeSize", edgeSize);
        // Corner keys are added only once four points have been set.
        if (pointList != null && pointList.length >= 4) {
            params.putPointF("topLeft", pointList[0]);
            params.putPointF("topRight", pointList[1]);
            params.putPointF("bottomRight", pointList[2]);
            params.putPointF("bottomLeft", pointList[3]);
        }
        params.setFlags(1, 14);
        return params;
    }

    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            return new MaskObject(in);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    protected void readFromParcel(Parcel in) {
        // Kept so that a parcel without the marker can be rewound and read as the oldest layout.
        int index = in.dataPosition();
        String title = in.readString();
        // The marker means a version header follows. Versions are checked from newest down because
        // writeToParcel puts the newest fields first. A version 5 parcel, for example, skips
        // repeat and caption and starts at edgeSize.
        if ("200911maskobj".equals(title)) {
            int version = in.readInt();
            if (version >= 7) {
                repeat = in.readByte() != 0;
            }
            if (version >= 6) {
                caption = in.readParcelable(CaptionExtObject.class.getClassLoader());
            }
            if (version >= 5) {
                edgeSize = in.readFloat();
                edgeColor = in.readInt();
                setPointArray(in.readParcelableArray(PointF.class.getClassLoader()));
            }
            if (version >= 4) {
                frameList = in.createTypedArrayList(KeyFrame.CREATOR);
            }
            if (version >= 3) {
                name = in.readString();
            }
            if (version >= 2) {
                size = in.readParcelable(VirtualVideo.SizeF.class.getClassLoader());
            }
            if (version >= 1) {
                distortion = in.readFloat();
            }
        } else {
            // No marker was found, so this undoes the string read and the legacy fields are read
            // from the start.
            in.setDataPosition(index);
        }
        // These fields come after the header in every layout, with or without the marker.
        mediaPath = in.readString();
        maskId = in.readInt();
        // Replaces the center object, so points obtained earlier from getCenter no longer follow
        // the mask.
        center = in.readParcelable(PointF.class.getClassLoader());
        angle = in.readFloat();
        cornerRadius = in.readFloat();
        feather = in.readFloat();
        invert = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel field by field: the newest field comes right after
        // the version, and the oldest layout comes last.
        dest.writeString("200911maskobj");
        // A new field has to be written right after the version, with this number raised and a
        // matching check added at the top of readFromParcel; otherwise older parcels are misread.
        int version = 7;
        dest.writeInt(version);
        dest.writeByte((byte) (repeat ? 1 : 0));
        dest.writeParcelable(caption, flags);
        dest.writeFloat(edgeSize);
        dest.writeInt(edgeColor);
        dest.writeParcelableArray(pointList, flags);
        dest.writeTypedList(frameList);
        dest.writeString(name);
        dest.writeParcelable(size, 0);
        dest.writeFloat(distortion);
        dest.writeString(mediaPath);
        dest.writeInt(maskId);
        dest.writeParcelable(center, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 遮罩关键帧
     */
    public static class KeyFrame implements Parcelable {
        private String name;
        /**
         * Stored as given, with no range check.
         */
        private float atTime;
        private PointF center = new PointF(0.0F, 0.0F);
        private VirtualVideo.SizeF size = new VirtualVideo.SizeF(1.0F, 1.0F);
        private float distortion = 0.F; // 畸变.
        private float cornerRadius;
        private float angle;
        private float feather;
        private float edgeSize;
        private int edgeColor;
        private boolean invert; // 是否要反向.
        /**
         * Null or four points, filled only by setPointFList or setPointArray.
         */
        private PointF[] pointArray; //四个顶点列表PointList，

        public KeyFrame() {

        }

        public KeyFrame(float atTime) {
            setAtTime(atTime);
        }

        /**
         * Uses the same scheme as MaskObject: a marker and version, then the fields that exist
         * only from version 2 on. Without the marker, it rewinds to the unmarked layout.
         */
        protected KeyFrame(Parcel in) {
            int index = in.dataPosition();
            String title = in.readString();
            if ("210121keyFrame".equals(title)) {
                int version = in.readInt();
                if (version >= 2) {
                    edgeSize = in.readFloat();
                    edgeColor = in.readInt();
                    setPointArray(in.readParcelableArray(PointF.class.getClassLoader()));
                }
            } else {
                in.setDataPosition(index);
            }
            // These fields follow in every layout, in the order writeToParcel uses.
            atTime = in.readFloat();
            center = in.readParcelable(PointF.class.getClassLoader());
            size = in.readParcelable(VirtualVideo.SizeF.class.getClassLoader());
            angle = in.readFloat();
            cornerRadius = in.readFloat();
            feather = in.readFloat();
            invert = in.readByte() != 0;
            distortion = in.readFloat();
            name = in.readString();
        }

        /**
         * Copies name, time, angle, center, corner radius, feather, invert flag, size, edge and
         * corner points through the setters, so the NaN guards apply. Distortion is not among
         * them.
         */
        public void setKeyFrame(KeyFrame keyFrame) {
            if (null == keyFrame) {
                return;
            }

            setName(keyFrame.getName());
            setAtTime(keyFrame.getAtTime());
            setAngle(keyFrame.getAngle());
            setCenter(keyFrame.getCenter());
            setCornerRadius(keyFrame.getCornerRadius());
            setFeather(keyFrame.getFeather());
            setInvert(keyFrame.isInvert());
            setSize(keyFrame.getSize());

            setEdgeColor(keyFrame.getEdgeColor());
            setEdgeSize(keyFrame.getEdgeSize());

            // A source without four points leaves this key frame's points as they were.
            setPointFList(keyFrame.getPointFList());
        }

        /**
         * Goes through setKeyFrame, so the copy gets exactly the fields that method sets.
         */
        public KeyFrame copy() {
            KeyFrame keyFrame = new KeyFrame();
            keyFrame.setKeyFrame(this);
            return keyFrame;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * 设置变形值
         *
         * @param distortion
         */
        public KeyFrame setDisf(float distortion) {
            this.distortion = distortion;
            return this;
        }

        /**
         * 返回变形值
         *
         * @return
         */
        public float getDisf() {
            return distortion;
        }

        /**
         * 关键帧所在的时间点
         *
         * @return
         */
        public float getAtTime() {
            return atTime;
        }

        public KeyFrame setAtTime(float atTime) {
            this.atTime = atTime;
            return this;
        }

        public PointF getCenter() {
            return center;
        }

        public KeyFrame setCenter(float x, float y) {
            this.center.set(x, y);
            // A NaN in either coordinate resets the center to 0,0.
            if (Float.isNaN(center.x) || Float.isNaN(center.y)) {
                this.center.set(0.0F, 0.0F);
            }
            return this;
        }

        public KeyFrame setCenter(PointF center) {
            this.center.set(center);
            if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
                this.center.set(0.0F, 0.0F);
            }
            return this;
        }

        public VirtualVideo.SizeF getSize() {
            return new VirtualVideo.SizeF(size);
        }

        public KeyFrame setSize(VirtualVideo.SizeF size) {
            this.size = new VirtualVideo.SizeF(size);
            // A NaN in either side resets the whole size to 1×1; for example, (NaN, 0.5) becomes
            // (1, 1).
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1.0F, 1.0F);
            }
            return this;
        }

        public KeyFrame setSize(float width, float height) {
            this.size.set(width, height);
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1.0F, 1.0F);
            }
            return this;
        }

        public float getAngle() {
            return angle;
        }

        public KeyFrame setAngle(float angle) {
            // Same folding as MaskObject.setAngle; for example, -30 becomes 330.
            this.angle = (angle + 360.0F) % 360.0F;
            return this;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public KeyFrame setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            // NaN is turned into 0 before the clamp, because NaN >= 1 is false and NaN would
            // otherwise pass through.
            if (Float.isNaN(this.cornerRadius)) {
                this.cornerRadius = 0.0F;
            }
            if (this.cornerRadius >= 1.0f) {
                this.cornerRadius = 0.99f;
            }
            return this;
        }

        public float getFeather() {
            return feather;
        }

        public KeyFrame setFeather(float feather) {
            this.feather = feather;
            // A NaN feather becomes 0.
            if (Float.isNaN(this.feather)) {
                this.feather = 0.0F;
            }
            return this;
        }

        public boolean isInvert() {
            return invert;
        }

        public KeyFrame setInvert(boolean invert) {
            this.invert = invert;
            return this;
        }

        public float getEdgeSize() {
            return edgeSize;
        }

        /**
         * 设置边框大小
         *
         * @param edgeSize
         * @return
         */
        public KeyFrame setEdgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public int getEdgeColor() {
            return edgeColor;
        }

        /**
         * 设置边框颜色
         *
         * @param edgeColor
         * @return
         */
        public KeyFrame setEdgeColor(int edgeColor) {
            this.edgeColor = edgeColor;
            return this;
        }

        public List<PointF> getPointFList() {
            List<PointF> pointFList = new ArrayList<>();
            if (pointArray != null) {
                for (PointF p : pointArray) {
                    pointFList.add(new PointF(p.x, p.y));
                }
            }
            return pointFList;
        }

        /**
         * 四个点的设置
         *
         * @param pointFList
         * @return
         */
        public KeyFrame setPointFList(List<PointF> pointFList) {
            if (pointFList != null && pointFList.size() == 4) { //只支持四个点
                pointArray = new PointF[pointFList.size()];
                for (int i = 0; i < pointFList.size(); i++) {
                    PointF p = pointFList.get(i);
                    pointArray[i] = new PointF(p.x, p.y);
                }
            }
            return this;
        }

        /**
         * Stores the parcel's point objects directly; only the parcel constructor calls it.
         */
        private KeyFrame setPointArray(Parcelable[] pointFList) {
            if (pointFList != null && pointFList.length == 4) { //只支持四个点
                pointArray = new PointF[pointFList.length];
                for (int i = 0; i < pointFList.length; i++) {
                    pointArray[i] = (PointF) pointFList[i];
                }
            }
            return this;
        }

        /**
         * Pairs this key frame's values, as start values, with filterTo's, as end values, under
         * each key. filterTo must not be null. Unlike MaskObject.build, this sets no filter id.
         */
        public VisualM.FilterParams build(KeyFrame filterTo) {
            VisualM.FilterParams params = new VisualM.FilterParams();
            params.putPointF("center", this.center, filterTo.center);
            params.putPointF("size", new PointF(this.size.getWidth(), this.size.getHeight()), new PointF(filterTo.size.getWidth(), filterTo.size.getHeight()));
            params.putFloat("distance", Math.max(this.size.getWidth(), this.size.getHeight()), Math.max(filterTo.size.getWidth(), filterTo.size.getHeight()));
            params.putFloat("cornerRadius", this.cornerRadius, filterTo.cornerRadius);
            params.putFloat("degrees", this.angle, filterTo.angle);
            params.putFloat("featherStep", this.feather, filterTo.feather);
            params.putFloat("invert", this.invert ? 1.0F : 0.0F, filterTo.invert ? 1.0F : 0.0F);
            params.putFloat("edgeSize", this.edgeSize, filterTo.edgeSize);
            // Corner keys are sent only when both key frames have four points.
            if (this.pointArray != null && this.pointArray.length >= 4 && filterTo.pointArray != null && filterTo.pointArray.length >= 4) {
                params.putPointF("topLeft", this.pointArray[0], filterTo.pointArray[0]);
                params.putPointF("topRight", this.pointArray[1], filterTo.pointArray[1]);
                params.putPointF("bottomRight", this.pointArray[2], filterTo.pointArray[2]);
                params.putPointF("bottomLeft", this.pointArray[3], filterTo.pointArray[3]);
            }
            params.setFlags(1, 14);
            return params;
        }

        public static final Parcelable.Creator<KeyFrame> CREATOR = new Parcelable.Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order must match the parcel constructor: edge and points right after the
            // version, then the older fields.
            dest.writeString("210121keyFrame");
            int version = 2;
            dest.writeInt(version);
            dest.writeFloat(edgeSize);
            dest.writeInt(edgeColor);
            dest.writeParcelableArray(pointArray, flags);
            dest.writeFloat(atTime);
            dest.writeParcelable(center, flags);
            dest.writeParcelable(size, flags);
            dest.writeFloat(angle);
            dest.writeFloat(cornerRadius);
            dest.writeFloat(feather);
            dest.writeByte((byte) (invert ? 1 : 0));
            dest.writeFloat(distortion);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}

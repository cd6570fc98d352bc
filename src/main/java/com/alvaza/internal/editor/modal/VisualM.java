/*
 * Holds the editable state of one visual clip and pushes each setting into numbered native data
 * slots, bit flags and array slots inherited from M, usually followed by keyframeSet.add(1L) to
 * record that something changed. Filters are serialized by applyFilters and applyPasses into one
 * byte buffer in slot 65537 while passIds tracks the pass ids in order; refreshPasses then puts
 * the first id into the low half of slot 4, so addFilter calls are followed by commit or
 * refreshPasses. The pivot is kept as fractions and written again through the current
 * PositionParam whenever the show rect, the animation or the size changes. Once a missing media
 * path is replaced by the default media, missingMedia makes setMode, setCropRect and the Rect
 * setShowRect ignore or blank their input. Nested types hold keyframes, filter parameters with
 * typed start and end values, and two enums whose int lookups fall back to a default.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.ParcelBuffer;
import com.alvaza.models.BlendParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements AspectRatioProvider, SizeChangeListener {

    /**
     * Display mode, mirrored into array value 1 by setMode; mode 0 lets getDisAspectRatio use the
     * source rect. Starts at 1 and travels with the Parcel.
     */
    private int mode = 1;
    /**
     * Cleared by setTimeline before each new range is set.
     */
    protected boolean timelineSet;
    /**
     * 是否自动分割
     */
    private boolean autoSplit = true;
    /**
     * Pivot kind and index from the last applyPivot call, reused by refreshPivot so a rect,
     * animation or size change keeps the same anchor.
     */
    private int kind;
    private int index;
    /**
     * 缺失媒体文件
     */
    protected boolean missingMedia;
    /**
     * 运动控制
     */
    private PositionParam positionParam;
    /**
     * Pivot as fractions of the rect, 0.5, 0.5 being the centre; the point mapped through
     * positionParam goes only to the native slot, never back here.
     */
    private PointF pivot;
    /**
     * Last object given to setBlendParameters, kept only for the identity check there.
     */
    private BlendParameters blendParams;
    /**
     * 滤镜列表
     */
    private List<Integer> passIds = new ArrayList<>();
    /**
     * 所属组
     */
    private MGroup group;

    /**
     * Builds a blank visual: no group, locked, mode 1 in array value 1, centred pivot, not dirty,
     * and array values 2 to 5 zeroed.
     */
    public VisualM() {
        setGroup(null);
        setDefaultPath((String) null);
        setFlag(true, false);
        setMode(getMode());
        applyPivot(0, 0, new PointF(0.5f, 0.5f), false);
        setDirty(false);
        setArrayValue(2, 0L);
        setArrayValue(3, 0L);
        setArrayValue(4, 0L);
        setArrayValue(5, 0L);
        // Keep-ratio must be set before setScaleParam, which returns false and writes nothing
        // while flag 256 is clear.
        setKeepRatio(true);
        setScaleParam(65547, 0.45f);
    }

    /**
     * Field initializers run after super(obj), so mode is 1 here and setMode writes 1 to array
     * value 1, not a mode taken from obj.
     */
    public VisualM(M obj) {
        super(obj);
        setMode(getMode());
    }

    /**
     * 设置被编辑状态
     *
     * @param dirty true为被编辑
     */
    public void setDirty(boolean dirty) {
        // Dirty is flag 1; while it is set, addFilter hands on id 0 instead of the given id.
        if (dirty) {
            addFlags(1L);
        } else {
            clearFlags(1L);
        }
    }

    /**
     * 是否被编辑过
     *
     * @return true为被编辑
     */
    public boolean isDirty() {
        return hasFlags(1L);
    }

    /**
     * 设置是否禁止编辑
     *
     * @param locked true禁止编辑
     * @return 媒体实例
     */
    public VisualM setLocked(boolean locked) {
        // Goes through setFlag, which touches flag 64 only when the lock state differs.
        return setFlag(locked, true);
    }

    /**
     * 是否禁止编辑
     *
     * @return true禁止编辑
     */
    public boolean isLocked() {
        return hasFlags(64L);
    }

    /**
     * 设置媒体禁止编辑状态
     *
     * @param locked 如 true禁止编辑
     * @return 当前媒体
     */
    public VisualM setFlag(boolean locked, boolean update) {
        // The compare skips the flag write when the lock state already matches.
        if (isLocked() != locked) {
            if (locked) {
                addFlags(64L);
            } else {
                clearFlags(64L);
            }
        }
        return this;
    }

    public VisualM setOptionFlag(boolean enabled) {
        if (enabled) {
            addFlags(16384L);
        } else {
            clearFlags(16384L);
        }
        return this;
    }

    /**
     * Accepts only scale modes 65547 and 65548 and only while keep-ratio (flag 256) is set; any
     * other case returns false with nothing written.
     */
    public boolean setScaleParam(int scaleMode, float dst) {
        if (!hasFlags(256L)) {
            return false;
        }
        if ((scaleMode == 65547) || (scaleMode == 65548)) {
            if (Float.isNaN(dst)) {
                // NaN falls back to the constructor's 0.45.
                dst = 0.45f;
            }
            // dst is scaled by 100 and truncated, so 0.45 gives 45 and 0.457 also gives 45; the
            // percent goes in the high 32 bits and the mode in the low, so 65547 with 0.45 packs
            // to (45 << 32) | 65547.
            long mode = (long) (dst * 100);
            setArrayValue(4, scaleMode | mode << 32);
            // Rewrites native slot 4 keeping its high half and taking the low half from
            // getLowBits, the pass id that refreshPasses keeps there.
            native_setData(4, (native_getLong(4) & 0xFFFFFFFF00000000L) | getLowBits());
            return true;
        }
        return false;
    }

    public void setKeepRatio(boolean result) {
        if (result) {
            addFlags(256L);
        } else {
            clearFlags(256L);
        }
    }

    @Override
    public float getDisAspectRatio(float defaultValue) {
        Rect bounds = getSourceRect();
        if (getMode() == 0 && !bounds.isEmpty()) {
            return (bounds.width() * 1f) / bounds.height();
        }
        return getAspectRatio();
    }

    /**
     * 获得缩放显示区域
     *
     * @return 显示区域
     */
    protected Rect getDisplayRect() {
        // The crop rect from slot 16 serves as the display rect that getAspectRatio relies on.
        return getCropRect();
    }

    public void setCentered(boolean result) {
        setRenderFlag(result, true);
    }

    /**
     * 设置正常显示渲染状态
     *
     * @param rendering true为已经渲染优化 false 为未渲染优化
     * @param update    是否需要及时更新
     */
    protected void setRenderFlag(boolean rendering, boolean update) {
        // Flag 512 changes only when the value differs, and only then with update is the change
        // recorded in keyframeSet; an equal value records nothing.
        if (isRenderFlag() != rendering) {
            if (rendering) {
                addFlags(512L);
            } else {
                clearFlags(512L);

            }
            if (update) keyframeSet.add(1L);
        }
    }

    public boolean isRenderFlag() {
        return hasFlags(512L);
    }

    /**
     * Crop, source and target rects are each packed into one long, in native slots 16, 14 and 15,
     * and unpacked by decodeRect.
     */
    public Rect getCropRect() {
        return decodeRect(native_getLong(16));
    }

    public Rect getSourceRect() {
        return decodeRect(native_getLong(14));
    }

    @Override
    public int getWidth() {
        // Any rotation that is not a multiple of 180, such as 90 or -90, swaps base width and
        // height; 0 and 180 keep them, so 1920x1080 at rotation 90 reports width 1080.
        if ((getRotation() % 180) == 0)
            return getBaseWidth();
        else
            return getBaseHeight();
    }

    @Override
    public int getHeight() {
        if ((getRotation() % 180) == 0)
            return getBaseHeight();
        else
            return getBaseWidth();
    }

    public Rect getTargetRect() {
        return decodeRect(native_getLong(15));
    }

    public void setDisplayRect(Rect rect) {
        // Goes to setCropRect with no target, so the target becomes a copy of rect only while an
        // animation other than STATIC is set and rect is non-empty.
        setCropRect(rect, null);
    }

    public void setShowRect(Rect rect) {
        setShowRect(rect, null);
    }

    @Override
    public void setShowRect(Rect src, Rect dst) {
        // With missing media the call is dropped unless the editor option applyOutputRectangle is
        // enabled.
        if (missingMedia && !EditorUtils.isEnabled("applyOutputRectangle")) {
            return;
        }
        super.setShowRect(src, dst);
        keyframeSet.add(1L);

        // Re-runs applyPivot with the stored kind, index and pivot so the pivot slot is written
        // again after the rect change.
        refreshPivot();
    }

    public void setShowRect(RectF rect) {
        setShowRect(rect, null);
    }

    @Override
    public void setShowRect(RectF src, RectF dst) {
        // Unlike the Rect overload, this one neither checks missingMedia nor refreshes the pivot.
        super.setShowRect(src, dst);
        keyframeSet.add(1L);
    }

    public void setCropRect(Rect source, Rect target) {
        // Missing media forces both rects to null, so slots 16 and 17 are written as 0.
        if (missingMedia) {
            source = null;
            target = null;
        }
        native_setData(16, source != null ? rectToLong(source) : 0L);
        // With a moving animation (any type after STATIC), a non-empty source and no usable
        // target, the target becomes a copy of the source, so start and end rects match.
        if (getAnimation().ordinal() > AnimationType.STATIC.ordinal() && source != null && !source.isEmpty() && (target == null || target.isEmpty())) {
            target = new Rect(source);
        }
        native_setData(17, target != null ? rectToLong(target) : 0L);
        keyframeSet.add(1L);
    }

    /**
     * Unrotated size from M; getWidth and getHeight swap these by rotation.
     */
    public int getBaseHeight() {
        return super.getHeight();
    }

    public int getBaseWidth() {
        return super.getWidth();
    }

    /**
     * 设置媒体宽高
     *
     * @param width  宽
     * @param height 高
     */
    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public int getKind() {
        return kind;
    }

    public void update(int first, int second, int third) {
        super.setLayerBits(first, second, third, true);
    }

    /**
     * 设置媒体
     */
    public void setMedia(String path, int kind, int order, Rect cropRect) {
        // The path goes to path slot 1; array value 2 packs kind into bits 8 to 15, order into
        // bits 0 to 7 and sets bit 32, and array value 3 holds the packed crop rect.
        addPath(1, 0L, path);
        // Example: kind 3, order 2 gives 0x100000302; higher bits are masked off, so order 258 is
        // stored as 2. The kind argument is not stored in the kind field.
        setArrayValue(2, kind << 8 & 0x0000FF00L | order & 0x000000FF | 0x0000000100000000L);
        setArrayValue(3, rectToLong(cropRect));
    }

    public void setMediaPath(String mediaPath) {
        addPath(1, 0L, mediaPath);
    }

    @Override
    public void release() {
        // The group is read into a local and left first, then the native links in array slot 2 are
        // dropped, all before the superclass release.
        MGroup group = this.group;
        if (group != null)
            group.removeChild(this);
        clearLinks();
        super.release();
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads in the order writeToParcel writes: mode, then pivot; setMode ignores the value if
        // missingMedia is already set.
        setMode(in.readInt());
        pivot = (PointF) in.readValue(PointF.class.getClassLoader());
    }

    @Override
    protected void setDefaultPath(String value) {
        // Substitutes the default media only when the path is non-null, does not start with main
        // in any letter case, is absent on disk, and the default media exists; every other path
        // passes through unchanged.
        if (value != null && !value.toLowerCase().startsWith("main") && !EnhanceVideoEditor.fileExists(value) && EnhanceVideoEditor.fileExists(EnhanceVideoEditor.getDefaultMediaPath())) {
            VideoEncodeParams params = new VideoEncodeParams();
            EnhanceVideoEditor.queryMediaInfo(EnhanceVideoEditor.getDefaultMediaPath(), params, null);
            // Size comes from the default media's info so ratio maths matches the file actually
            // used.
            setWidth(params.getWidth());
            setHeight(params.getHeight());
            // setMode runs before missingMedia is set, since afterwards every setMode call is
            // ignored; media type 5 keeps its mode.
            if (getMediaType() != 5)
                setMode(1);

            EditorLog.logWarning("AlvaZa(MediaObject)", "Media path " + value + " not exists.");

            // Clears slots 16 and 17 while missingMedia is still unset.
            setDisplayRect((Rect) null);
            missingMedia = true;
            value = EnhanceVideoEditor.getDefaultMediaPath();
        }
        super.setDefaultPath(value);
    }

    public String getMediaPath() {
        return getPathAt(1);
    }

    /**
     * 获取入场动画
     */
    int getInTransition() {
        // Transition ids live in native slots 11 (in) and 12 (out); the setters call
        // transition.getId(), so a null transition throws NullPointerException.
        return native_getInteger(11);
    }

    /**
     * 设置入场动画
     */
    void setInTransition(TransitionM transition) {
        native_setData(11, transition.getId());
    }

    /**
     * 获得出场动画
     */
    int getOutTransition() {
        return native_getInteger(12);
    }

    /**
     * 设置出场动画
     */
    void setOutTransition(TransitionM transition) {
        native_setData(12, transition.getId());
    }

    /**
     * 获得缩放/平移动画
     *
     * @return 动画类型
     */
    public AnimationType getAnimation() {
        // Only the low 16 bits of slot 13 hold the type, the interpolator sits in the high half;
        // an out-of-range ordinal reads as STATIC.
        return AnimationType.valueOf(native_getInteger(13) & 0x0000FFFF);
    }

    /**
     * 设置缩放/平移动画
     *
     * @param type 动画类型
     */
    public void setAnimationType(AnimationType type) {
        // Defaults the interpolator to LINER and sets positionParam to null.
        setAnimationType(type, Interpolator2.LINER);
    }

    /**
     * 缩放/平移动画
     *
     * @param type     动画类型
     * @param function 加速度方法
     */
    public void setAnimationType(AnimationType type, Interpolator2 function) {
        applyAnimation(type, function, null);
    }

    /**
     * 缩放,平移,旋转动画
     *
     * @param type 动画类型
     * @param data 自定义动画数据
     */
    public void setAnimation(AnimationType type, PositionParam data) {
        // Passes a null interpolator so the one inside data is used, falling back to LINER.
        applyAnimation(type, null, data);
    }

    private void applyAnimation(AnimationType type, Interpolator2 function, PositionParam data) {
        // Interpolator order of choice: the explicit function, then data's interpolator, then
        // LINER.
        if (function == null && data != null)
            function = data.getInterpolator();
        function = (function == null ? Interpolator2.LINER : function);
        // Interpolator ordinal in the high 32 bits, type ordinal in the low, e.g. ZOOM_IN with
        // DECELERATE gives (3 << 32) | 2.
        native_setData(13, ((long) function.ordinal() << 32) | type.ordinal());
        if (data != null) {
            // Slot 65539 is written only when data is given, while positionParam always takes the
            // new value, null included, and the pivot is recomputed from it.
            native_setData(65539, data.toBytes());
        }
        positionParam = data;
        keyframeSet.add(1L);
        refreshPivot();
    }

    /**
     * 刷新定位点
     */
    private void refreshPivot() {
        // Reuses the last kind, index and fractional pivot with update false, so this call records
        // no keyframe change itself.
        applyPivot(kind, index, pivot, false);
    }

    public void setRotation(int rotation) {
        // Integer division truncates toward zero to a multiple of 90: 135 gives 90, -100 gives
        // -90, 45 gives 0.
        rotation = rotation / 90 * 90;
        long src = native_getLong(20);
        // Only the low 32 bits of slot 20 hold the rotation; the high half is kept.
        native_setData(20, (src & 0xFFFFFFFF00000000L) | (rotation & 0xFFFFFFFFL));
        keyframeSet.add(1L);
    }

    public void setFps(int fps) {
        native_setData(21, fps);
        keyframeSet.add(1L);
    }

    public VisualM setBlendParameters(BlendParameters params) {
        // Compares by reference, so passing the same object again writes nothing even if its
        // contents changed; null clears slot 65540.
        if (params != blendParams) {
            blendParams = params;
            if (params == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, params.marshall());
            }
            keyframeSet.add(1L);
        }

        return this;
    }

    public int getFps() {
        return native_getInteger(21);
    }

    public int getRotation() {
        return native_getInteger(20);
    }

    public void setFrozen(boolean frozen) {
        if (frozen) {
            addFlags(128L);
        } else {
            clearFlags(128L);
        }
    }

    /**
     * A hidden visual keeps its place in the timeline and is left out of the drawn frame (flag
     * 1048576).
     */
    public void setHidden(boolean hidden) {
        if (hidden) {
            addFlags(1048576L);
        } else {
            clearFlags(1048576L);
        }
    }

    public void setMirror(boolean mirror) {
        applyMirror(mirror, true);
    }

    public void applyMirror(boolean mirror, boolean update) {
        // Mirror with update sets flags 65536 and 131072 and returns early; mirror without update
        // sets 65536 and clears 131072; no mirror clears both.
        if (mirror) {
            addFlags(65536L);
            if (update) {
                addFlags(131072L);
                return;
            }
        } else {
            clearFlags(65536L);
        }
        clearFlags(131072L);
    }

    public void setFilters(List<FilterParams> list) {
        // A null or empty list resets the pass buffer to a single pass with id 0 and no
        // parameters, then commits.
        if (list == null || list.size() == 0) {
            removeFilter(0);
            return;
        }
        // The first filter rebuilds the buffer (clear true) and the rest are appended after it in
        // list order, each under its own id field.
        for (int index = 0; index < list.size(); index++) {
            addFilter(list.get(index).id, list.get(index), index == 0);
        }
        refreshPasses(true);
    }

    public VisualM addFilter(int id, FilterParams fp) {
        return addFilter(id, fp, false);
    }

    public VisualM addFilter(int id, FilterParams fp, boolean clear) {
        // applyFilters returns the first pass id, which is put at index 0 of passIds only when the
        // buffer was rebuilt.
        int index = applyFilters(isDirty() ? 0 : id, fp, clear);
        if (clear) {
            passIds.add(0, index);
        }
        return this;
    }

    public void addFilterAndCommit(int id, FilterParams fp) {
        // Always rebuilds the buffer with this single filter, then writes the first pass id to
        // slot 4.
        addFilter(id, fp, true);
        commit();
    }

    public float getAspectRatio() {
        Rect displayRect = getDisplayRect();
        if (displayRect.isEmpty()) {
            // An empty crop rect falls back to the rotated size, so 1920x1080 at rotation 90 gives
            // 1080 / 1920 = 0.5625.
            return (1f * getWidth()) / getHeight();
        }
        return (1f * displayRect.width()) / displayRect.height();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Ignored while missingMedia is set; otherwise kept in the field and in array value 1.
        if (!missingMedia) {
            this.mode = mode;
            setArrayValue(1, this.mode);
        }
    }

    public void removeFilter(int id) {
        // Rebuilds the pass list from id alone with no parameters; for id 0 that leaves one empty
        // pass.
        addFilterAndCommit(id, null);
    }

    /**
     * Appends one filter pass to buffer and returns the id meant for index 0 of passIds. A first
     * pass below 512, or with autoSplit off, writes no id and leaves passIds empty for the caller
     * to fill. A first pass of 512 or more with autoSplit on is split: pass 0 carrying only the
     * adjustment keys is written, then id itself. sharpen marks the extra sharpen pass so it adds
     * no further one.
     */
    protected int applyPasses(int id,
                              FilterParams fp,
                              ParcelBuffer buffer,
                              boolean first,
                              boolean sharpen) {
        int previous;
        // 首个滤镜的 id 不写入缓冲区，由 refreshPasses 写入字段 4
        writeId:
        {
            if (first) {
                // A new first pass drops every id collected for the previous buffer.
                passIds.clear();
                if (!autoSplit || id < 512) {
                    previous = id;
                    break writeId;
                }
                FilterParams noPasses = null;
                if (fp != null) {
                    // The copy keeps only the adjustment keys for pass 0, while fp still carries
                    // the rest for the id pass below.
                    noPasses = fp.copy();
                    noPasses.keepAdjustments();// 保留亮度，饱和度，色温，锐化和边缘化
                }
                // The recursion clears passIds again and writes pass 0; a positive sharpen adds
                // 65555. For id 600 with sharpen 0.3, passIds ends as 65555, 600 and the caller
                // inserts 0 in front.
                applyPasses(0, noPasses, buffer, true, false);
                previous = 0;
            } else {
                previous = id;
            }
            // Negative ids are written as 0, but previous keeps the original value.
            if (id < 0)
                id = 0;
            buffer.writeInt(id);
            passIds.add(id);
        }

        if (fp == null) {
            // Missing params become an empty set, since the no-argument constructor stores no
            // default, so every pass still writes a full header.
            fp = new FilterParams();
        }
        if (id > 512) {
            // Ids above 512 lose the adjustment keys from fp itself, the caller's object; exactly
            // 512 keeps them.
            fp.removeAdjustments();
        }

        fp.writeTo(buffer);
        // Passes below 512, other than the sharpen pass itself, get an extra pass 65555 when their
        // sharpen start is positive; getFloat gives negative infinity for a missing key, so no key
        // means no extra pass.
        if (id < 512 && !sharpen) {
            float sharpenValue = fp.getFloat("sharpen");
            if (sharpenValue > 0) {
                applyPasses(65555, new VisualM.FilterParams(sharpenValue), buffer, false, true);
            }
        }
        return previous;
    }

    public VisualM commit() {
        return refreshPasses(true);
    }

    public VisualM refreshPasses(boolean write) {
        // When array slot 5 holds quad corners, pass 65556 is kept last: it is added if no filter
        // bytes exist yet or if the last id differs, rebuilding the buffer when passIds is empty.
        if (native_getArrayDataSize(5) > 0
                && ((native_getByteArray(65537) == null) || (passIds.size() > 0 && passIds.get(passIds.size() - 1) != 65556))) {
            addFilter(65556, null, passIds.size() == 0);
        }
        // The low half of slot 4 takes the first pass id, or 0 with no passes; the high half is
        // kept.
        native_setData(4, (native_getLong(4) & 0xFFFFFFFF00000000L)
                | (passIds.size() > 0 ? passIds.get(0) : 0L));
        // write false, as in onSizeChanged, updates the slots without recording a keyframe change.
        if (write) {
            keyframeSet.add(1L);
        }
        return this;
    }

    private int applyFilters(int id, FilterParams fp, boolean clear) {
        // clear starts the slot 65537 buffer empty; otherwise the existing bytes are copied in
        // first so the new pass is appended after them.
        ParcelBuffer data = ParcelBuffer.obtain();
        try {
            if (clear) {
                native_setData(65537, null);
            } else {
                byte[] originalData = native_getByteArray(65537);
                if (originalData != null && originalData.length > 0) {
                    data.writeBytes(originalData, 0, originalData.length);
                }
            }
            return applyPasses(id, fp, data, clear, false);
        } finally {
            // The buffer is written back even if applyPasses throws, and recycled only after
            // toByteArray has read it.
            native_setData(65537, data.toByteArray());
            data.recycle();
        }
    }

    public VisualM setAutoSplit(boolean autoSplit) {
        // Read by applyPasses only when a first pass is written, so it takes effect on the next
        // rebuild.
        this.autoSplit = autoSplit;
        return this;
    }

    @Override
    public void onSizeChanged(int oldWidth, int oldHeight, EnhanceVideoEditor oldEnhanceVideoEditor) {
        // Passes and pivot are written again without recording a keyframe change.
        refreshPasses(false);
        refreshPivot();
    }

    public void setPivot(int kind, PointF pivot) {
        // The kind is used as the index as well.
        setPivot(kind, kind, pivot);
    }

    public void setPivot(int kind, int index, PointF pivot) {
        applyPivot(kind, index, pivot, true);
    }

    private void applyPivot(int kind, int index, PointF pivot, boolean update) {
        // A copy is kept so later changes to the caller's PointF do not move the pivot; null means
        // the centre.
        if (pivot == null) {
            this.pivot = new PointF(0.5f, 0.5f);
        } else {
            this.pivot = new PointF(pivot.x, pivot.y);
        }

        PointF real;
        // With positionParam, the fraction is mapped through the source and target rects into a
        // separate point, so this.pivot stays fractional for the next refresh.
        if (positionParam != null) {
            real = new PointF(this.pivot.x, this.pivot.y);
            positionParam.computePosition(real, getSourceRect(), getTargetRect());
        } else {
            real = this.pivot;
        }
        this.kind = kind;
        this.index = index;

        // Slot 65541 layout: kind int, index int, then x and y floats.
        ParcelBuffer data = ParcelBuffer.obtain();
        data.writeInt(kind);
        data.writeInt(index);
        data.writeFloat(real.x);
        data.writeFloat(real.y);
        native_setData(65541, data.toByteArray());
        data.recycle();

        if (update) {
            keyframeSet.add(1L);
        }
    }

    public void setPivotAtCenter(int kind, int index) {
        setPivot(kind, index, new PointF(0.5f, 0.5f));
    }


    public void setPivotCenter(int kind) {
        setPivot(kind, new PointF(0.5f, 0.5f));
    }


    @Override
    public boolean setTimeline(int start, int end) {
        timelineSet = false;
        return super.setTimeline(start, end);
    }

    /**
     * The writeTo order matches KeyFrame(Parcel) field for field: time, order, flags, pivot, end
     * rect, start rect, animation, interpolation.
     */
    // Settings written by the layout helpers (VisualTransformUtils, MediaLayoutUtils,
    // ImageObjectBuilder); their slots lie above the path slots (100..65535) and the 0x1xxxx/0x2xxxx
    // ones.
    private static final int SLOT_FLIP = 0x30001;
    private static final int SLOT_FIT_MODE = 0x30002;
    private static final int SLOT_ROTATION_END = 0x30003;
    private static final int SLOT_ALPHAS = 0x30004;
    /**
     * setMask also writes the region to SLOT_MASK + 0x100, that is 0x30105.
     */
    private static final int SLOT_MASK = 0x30005;
    private static final int SLOT_BACKGROUND_FILTER = 0x30006;

    /**
     * Flip code: 0 none, 1 horizontal, 2 vertical, 3 both (see VisualTransformUtils.applyFlip).
     */
    public void setFlip(int flip) {
        native_setData(SLOT_FLIP, flip);
        keyframeSet.add(1L);
    }

    public int getFlip() {
        return native_getInteger(SLOT_FLIP);
    }

    /**
     * A visual drawn through its media's extra-draw listener (flag 2097152).
     */
    public void setExtraDraw(boolean extraDraw) {
        if (extraDraw) {
            addFlags(2097152L);
        } else {
            clearFlags(2097152L);
        }
    }

    /**
     * A visual masked by the one before it, as the target of a transition (flag 4194304).
     */
    public void setMasked(boolean masked) {
        if (masked) {
            addFlags(4194304L);
        } else {
            clearFlags(4194304L);
        }
    }

    /**
     * How the picture fills its show rect: 0 fit inside, 1 fill the rect from the clip, 2 fill
     * and crop (the media's AspectRatioFitMode, mapped by MediaLayoutUtils).
     */
    public void setFitMode(int mode) {
        native_setData(SLOT_FIT_MODE, mode);
        keyframeSet.add(1L);
    }

    /**
     * Rotation in degrees at the start and at the end of the visual's timeline.
     */
    public void setRotations(int start, int end) {
        // The start angle goes through setRotation, so it is truncated to a multiple of 90 and
        // recorded in keyframeSet; the end angle is stored as given.
        setRotation(start);
        native_setData(SLOT_ROTATION_END, end);
    }

    /**
     * As setRotations, turning about pivot (fractions of the show rect) instead of the centre.
     */
    public void setRotationAround(int start, int end, PointF pivot) {
        setRotations(start, end);
        // setPivot(kind, pivot) makes both kind and index 0.
        setPivot(0, pivot);
    }

    /**
     * Transparency percents (0 opaque .. 100 clear) at the start, in the middle and at the end of
     * the timeline, packed 16 bits each.
     */
    public void setAlphas(int start, int middle, int end) {
        // Example: 0, 50, 100 packs to (0 << 32) | (50 << 16) | 100 = 0x320064; each value keeps
        // only its low 16 bits.
        native_setData(SLOT_ALPHAS, ((long) (start & 0xFFFF) << 32) | ((middle & 0xFFFF) << 16) | (end & 0xFFFF));
        keyframeSet.add(1L);
    }

    /**
     * Masks the visual with the picture at path: mode in bits 8 and up, alpha (0..255) in the low
     * byte; region is the part of the visual masked, null for all of it.
     */
    public void setMask(String path, int mode, int alpha, Rect region) {
        addPath(2, 0L, path);
        // Mode 1 with alpha 128 gives 0x180; alpha is cut to 8 bits, so 300 becomes 44. The mask
        // picture goes to path slot 2.
        native_setData(SLOT_MASK, ((long) mode << 8) | (alpha & 0xFF));
        // A null region writes 0 to the region slot.
        native_setData(SLOT_MASK + 0x100, region != null ? rectToLong(region) : 0L);
        keyframeSet.add(1L);
    }

    /**
     * Filter drawn on the background around the picture (blur or dark, MediaObject's background
     * filter type) with its parameter.
     */
    public void setBackgroundFilter(int type, float param) {
        // The float bits of param fill the high 32 bits and type the low, e.g. type 1 with 0.5
        // gives (0x3F000000 << 32) | 1.
        native_setData(SLOT_BACKGROUND_FILTER, ((long) Float.floatToIntBits(param) << 32) | (type & 0xFFFFFFFFL));
    }

    /**
     * The visual's rect is recomputed for each frame from its keyframes or quads (flag 8, as
     * MGroup sets it).
     */
    public VisualM setRecalculated(boolean recalculated) {
        if (recalculated) {
            addFlags(8L);
        } else {
            clearFlags(8L);
        }
        return this;
    }

    public static class KeyFrame implements Parcelable{
        private long time;
        private PointF pivot = new PointF(0.5f, 0.5f);
        private RectF startRect;
        /**
         * Set only by the Parcel constructor; KeyFrames built by the public constructors keep it
         * null.
         */
        private RectF endRect;
        private int flags;
        private int order;
        private AnimationType animationType = AnimationType.MOVE;
        private Interpolator2 interpolation = Interpolator2.LINER;

        public KeyFrame(long time, RectF startRect, int flags) {
            this(time, startRect, flags, null);
        }

        /**
         * startRect and pivot are stored by reference, so later changes to those objects show in
         * the keyframe.
         */
        public KeyFrame(long time, RectF startRect, int flags, PointF pivot) {
            this.time = time;
            this.startRect = startRect;
            this.flags = flags;
            // A null pivot here keeps the center default.
            if (pivot != null) this.pivot = pivot;
        }

        public long getTime() {
            return time;
        }

        public KeyFrame setOrder(int order) {
            this.order = order;
            return this;
        }

        protected void writeTo(ParcelBuffer data) {
            data.writeLong(time);
            data.writeInt(order);
            data.writeInt(flags);
            data.writePointF(pivot);
            data.writeRectF(endRect);
            data.writeRectF(startRect);
            data.writeInt(animationType.ordinal());
            data.writeInt(interpolation.ordinal());
        }

        /**
         * Unknown enum ordinals fall back to STATIC and LINER, not to the field defaults.
         */
        protected KeyFrame(Parcel in) {
            time = in.readLong();
            order = in.readInt();
            flags = in.readInt();
            pivot = in.readParcelable(PointF.class.getClassLoader());
            endRect = in.readParcelable(RectF.class.getClassLoader());
            startRect = in.readParcelable(RectF.class.getClassLoader());
            animationType = AnimationType.valueOf(in.readInt());
            interpolation = Interpolator2.valueOf(in.readInt());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // this.flags is the frame's own flags; the flags parameter is the Parcel write flags
            // passed on to the nested writeParcelable calls.
            dest.writeLong(time);
            dest.writeInt(order);
            dest.writeInt(this.flags);
            dest.writeParcelable(pivot, flags);
            dest.writeParcelable(endRect, flags);
            dest.writeParcelable(startRect, flags);
            dest.writeInt(this.animationType.ordinal());
            dest.writeInt(this.interpolation.ordinal());
        }

        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
    }

    /**
     * The interpolation methods supported
     */
    public enum Interpolator2 {
        LINER, ACCELERATE_DECELERATE, ACCELERATE, DECELERATE, CYCLE;

        /**
         * Out-of-range ints give LINER instead of throwing, unlike the built-in valueOf(String).
         */
        public static Interpolator2 valueOf(int value) {
            if (value >= 0 && value < Interpolator2.values().length) {
                return values()[value];
            }
            return LINER;
        }
    }

    /**
     * The supported animation types
     */
    public enum AnimationType {
        STATIC, MOVE, ZOOM_IN, ZOOM_OUT, FADE_IN, FADE_OUT, EXPAND, SCROLL, SHAKE, STRETCH;

        /**
         * Out-of-range ints give STATIC instead of throwing.
         */
        public static AnimationType valueOf(int value) {
            if (value >= 0 && value < AnimationType.values().length) {
                return values()[value];
            }
            return STATIC;
        }
    }

    /**
     * Parameters of one filter pass: typed start and end values by key, resource strings, flags,
     * an extra int and a scale, serialized by writeTo into the pass buffer.
     */
    public static final class FilterParams {
        public int id;
        private HashMap<String, TypedValue<?>> values = new HashMap<>();
        private HashMap<String, String> strings = new HashMap<>();
        private int flags;
        private int extra;
        private int scaleX;
        private int scaleY;

        public FilterParams() {
            // -1 is below 0, so no default key is stored.
            this(-1f);
        }

        public FilterParams(int size) {
            this(size, size);
        }

        public FilterParams(int width, int height) {
            putInt("default", width, height);
        }

        public FilterParams(RectF rect) {
            putRectF("default", rect);
        }

        public FilterParams(float value) {
            this(value, value, Interpolator2.LINER);
        }

        public FilterParams(float defValue, float endValue, Interpolator2 function) {
            // A negative default stores nothing; 0 and up go to the default key.
            if (defValue >= 0) {
                setDefaultFloat(defValue, endValue, function);
            }
        }

        public FilterParams(FilterParams params) {
            this();
            // The maps are new but hold the same TypedValue objects, so keepAdjustments on the
            // copy replaces only the copy's maps.
            this.values.putAll(params.values);
            this.strings.putAll(params.strings);
            scaleX = params.scaleX;
            scaleY = params.scaleY;
            flags = params.flags;
            extra = params.extra;
        }

        public FilterParams setDefaultFloat(float value) {
            return setDefaultFloat(value, value, Interpolator2.LINER);
        }

        public FilterParams setDefaultFloat(float defValue, float endValue, Interpolator2 function) {
            return putFloat("default", defValue, endValue, function);
        }

        /**
         * Layout: flags, extra, scaleX, scaleY, entry count, then each key with start, end and
         * interpolation ordinal, then the resource path. HashMap order is unspecified, so a reader
         * matches entries by key, not by position.
         */
        public void writeTo(ParcelBuffer buffer) {
            buffer.writeInt(flags);
            buffer.writeInt(extra);
            buffer.writeInt(scaleX);
            buffer.writeInt(scaleY);
            buffer.writeInt(values.size());
            //noinspection unchecked
            for (String key : values.keySet()) {
                TypedValue typedValue = values.get(key);
                if (typedValue != null) {
                    buffer.writeString(key);
                    typedValue.writeTo(buffer);
                } else {
                    buffer.writeString((String) null);
                    new FloatValue(0, 0, Interpolator2.LINER).writeTo(buffer);
                }
            }

            // Only one string is written: the first resource key found by getResourcePath, or
            // null.
            buffer.writeString(getResourcePath());
        }

        public FilterParams setExtra(int extra) {
            this.extra = extra;
            return this;
        }

        public FilterParams setFlags(int flags, int flags2) {
            // flags keeps its low 16 bits and flags2 fills the high 16; both are OR-ed in, so no
            // bit is ever cleared: setFlags(0x12345, 3) adds 0x32345.
            flags &= 0x0000FFFF;
            flags2 = flags2 << 16;
            this.flags |= flags | flags2;
            return this;
        }

        public FilterParams addFlags(int flags) {
            // Keeps only the low 16 bits before OR-ing them in.
            flags &= 0x0000FFFFL;
            this.flags |= flags;
            return this;
        }

        public FilterParams putFloat(String key, float value) {
            return putFloat(key, value, value, Interpolator2.LINER);
        }

        public FilterParams putFloat(String key, float segX, float segY) {
            return putFloat(key, segX, segY, Interpolator2.LINER);
        }

        public FilterParams putFloat(String key, float defValue, float endValue, Interpolator2 function) {
            // A NaN default stores nothing; a NaN end copies the default.
            if (!Float.isNaN(defValue)) {
                if (Float.isNaN(endValue)) {
                    endValue = defValue;
                }
                values.put(key, new FloatValue(defValue, endValue, function));
            }
            return this;
        }

        public FilterParams putInt(String key, int value) {
            return putInt(key, value, value, Interpolator2.LINER);
        }

        public FilterParams putInt(String key, int width, int right) {
            return putInt(key, width, right, Interpolator2.LINER);
        }

        public FilterParams putInt(String key, int defValue, int endValue, Interpolator2 function) {
            values.put(key, new IntValue(defValue, endValue, function));
            return this;
        }

        public FilterParams putPoint(String key, Point src) {
            // With no dst the end value is null.
            return putPoint(key, src, null, Interpolator2.LINER);
        }

        public FilterParams putPoint(String key, Point src, Point dst, Interpolator2 function) {
            values.put(key, new PointValue(src, dst, function));
            return this;
        }

        public FilterParams putPointF(String key, PointF src) {
            return putPointF(key, src, null, Interpolator2.LINER);
        }

        public FilterParams putPointF(String key, PointF src, PointF dst) {
            return putPointF(key, src, dst, Interpolator2.LINER);
        }

        public FilterParams putPointF(String key, PointF src, PointF dst, Interpolator2 function) {
            values.put(key, new PointFValue(src, dst, function));
            return this;
        }

        public FilterParams putRect(String key, Rect src) {
            return putRect(key, src, null, Interpolator2.LINER);
        }

        public FilterParams putRect(String key, Rect src, Rect dst, Interpolator2 function) {
            values.put(key, new RectValue(src, dst, function));
            return this;
        }

        public FilterParams putRectF(String key, RectF src) {
            return putRectF(key, src, null, Interpolator2.LINER);
        }

        public FilterParams putRectF(String key, RectF src, RectF dst, Interpolator2 function) {
            values.put(key, new RectFValue(src, dst, function));
            return this;
        }

        /**
         * Returns the start of a float entry, or negative infinity when the key is missing or
         * holds another type, which keeps checks like greater than 0 false.
         */
        private float getFloat(String key) {
            if (values.containsKey(key) && (values.get(key) instanceof FloatValue)) {
                return ((FloatValue) values.get(key)).getStart();
            }
            return Float.NEGATIVE_INFINITY;
        }

        public FilterParams setScale(int x, int y) {
            scaleX = x;
            scaleY = y;
            return this;
        }

        public FilterParams putString(String key, String pathName) {
            strings.put(key, pathName);
            return this;
        }

        private String getResourcePath() {
            // Keys are tried in a fixed order and the first present wins; a key mapped to null
            // returns null without trying the rest.
            String key = "acvfitlerpath";
            if (strings.containsKey(key)) {
                return strings.get(key);
            }
            key = "lookupfilterpath";
            if (strings.containsKey(key)) {
                return strings.get(key);
            }
            key = "path_resource";
            if (strings.containsKey(key)) {
                return strings.get(key);
            }
            key = "stringshader";
            if (strings.containsKey(key)) {
                return strings.get(key);
            }
            return null;
        }

        FilterParams copy() {
            return new FilterParams(this);
        }

        /**
         * Keeps only the seven adjustment keys, resets the scale to 0, 0 and drops all strings, so
         * the split pass carries no resource path.
         */
        void keepAdjustments() {
            HashMap<String, TypedValue<?>> map = new HashMap<>();
            for (String name : values.keySet()) {
                if (name.equals("brightness") || name.equals("contrast") || name.equals("exposure") || name.equals("saturation") || name.equals("whiteblance") || name.equals("sharpen") || name.equals("feather")) {
                    map.put(name, values.get(name));
                }
            }
            setScale(0, 0);
            values = map;
            strings.clear();
        }

        /**
         * The inverse of keepAdjustments, on values only; scale and strings stay.
         */
        void removeAdjustments() {
            HashMap<String, TypedValue<?>> map = new HashMap<>();
            for (String name : values.keySet()) {
                if (!name.equals("brightness") && !name.equals("contrast") && !name.equals("exposure") && !name.equals("saturation") && !name.equals("whiteblance") && !name.equals("sharpen") && !name.equals("feather")) {
                    map.put(name, values.get(name));
                }
            }
            values = map;
        }
    }

    /**
     * Start and end of one parameter with the interpolation between them; never changed after
     * construction.
     */
    private static class TypedValue<T> {
        private T start;
        private T end;
        private Interpolator2 interpolation;

        TypedValue(T start, T end, Interpolator2 function) {
            this.interpolation = function;
            this.start = start;
            this.end = end;
        }

        public T getStart() {
            return start;
        }

        public void writeTo(ParcelBuffer pb) {
            pb.writeObject(start);
            pb.writeObject(end);
            // A null interpolation is written as 0, the LINER ordinal.
            pb.writeInt(interpolation != null ? interpolation.ordinal() : 0);
        }
    }

    private static class PointValue extends TypedValue<Point> {
        PointValue(Point src, Point dst, Interpolator2 function) {
            super(src, dst, function);
        }
    }

    private static class PointFValue extends TypedValue<PointF> {
        PointFValue(PointF src, PointF dst, Interpolator2 function) {
            super(src, dst, function);
        }
    }

    private static class RectValue extends TypedValue<Rect> {
        RectValue(Rect src, Rect dst, Interpolator2 function) {
            super(src, dst, function);
        }
    }

    private static class RectFValue extends TypedValue<RectF> {
        RectFValue(RectF src, RectF dst, Interpolator2 function) {
            super(src, dst, function);
        }
    }

    private static class IntValue extends TypedValue<Integer> {
        IntValue(int src, int dst, Interpolator2 function) {
            super(src, dst, function);
        }
    }

    private static class FloatValue extends TypedValue<Float> {
        FloatValue(float src, float dst, Interpolator2 function) {
            super(src, dst, function);
        }
    }

    /**
     * Low 32 bits of slot 4, where refreshPasses keeps the first pass id.
     */
    protected int getLowBits() {
        return (int) (native_getLong(4) & 0x00000000FFFFFFFFL);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mode, then pivot, after the superclass data: the order readFromParcel reads.
        super.writeToParcel(dest, flags);
        dest.writeInt(mode);
        dest.writeValue(pivot);
    }

    public M applyDarkMode(boolean darkMode) {
        if (darkMode) {
            addFlags(524288L);
        } else {
            clearFlags(524288L);
        }
        keyframeSet.add(1L);
        return this;
    }

    /**
     * Ends the binding to another clip (flag 16); with adjustEnd the timeline end follows the
     * clip's own duration again.
     */
    public M unbindVisual(boolean adjustEnd) {
        clearFlags(16L);
        if (adjustEnd) {
            // The end becomes start plus the clip's own duration.
            setTimeline(getTimelineStart(), getTimelineStart() + getDuration());
        }
        keyframeSet.add(1L);
        return this;
    }

    /**
     * Marks the clip changed, so the native side reads its whole state again.
     */
    public void updateState() {
        keyframeSet.add(1L);
    }

    /**
     * Drops the native links in array slot 2: the group at entry 0, and the masks and mixes
     * subclasses keep at the later entries.
     */
    public void clearLinks() {
        native_removeArrayData(2);
    }

    @Override
    public int getGroupId() {
        // 0 when the visual belongs to no group.
        return group != null ? group.getId() : 0;
    }

    public MGroup getGroup() {
        return group;
    }

    protected VisualM setGroup(MGroup group) {
        this.group = group;
        // Entry 0 of array slot 2 holds the group's native handle, or 0 for none; clearLinks drops
        // it along with the later entries.
        native_setArrayData(2, 0, group == null ? 0L : group.m_lNativeHandle);
        return this;
    }

    protected void setRawData(int id, byte[] array) {
        // Flag 2048 marks raw data; slot 0 holds id as four little-endian bytes, so id 1 becomes
        // 01 00 00 00.
        addFlags(2048L);
        ByteBuffer data = ByteBuffer.allocate(4);
        ((Buffer) data.order(ByteOrder.LITTLE_ENDIAN)).rewind();
        data.putInt(id);
        native_setData(0, data.array());
        // A null or empty array leaves slot 1 as it was.
        if (array != null && array.length > 0)
            native_setData(1, array);
    }

    public boolean removeQuad() {
        // Both slots are removed even when the first fails; true only if both removals report 0 or
        // more.
        boolean result1 = native_removeArrayData(5) >= 0;
        boolean result2 = native_removeArrayData(6) >= 0;
        return result1 && result2;
    }

    public void setQuad(PointQuad quad) {
        // The old corners and pass entry are removed first, then the quad is written with no pass
        // entry (pass -1).
        removeQuad();
        setQuad(quad, -1, 0);
    }

    public void setQuad(PointQuad quad, int pass, int featherParam) {
        long tl;
        // Corners go to array slot 5 at index -1 in the order top-right, bottom-right,
        // bottom-left, top-left; a null quad writes four zeros. A non-empty slot 5 makes
        // refreshPasses add pass 65556.
        if (quad != null) {
            native_setArrayData(5, -1, quad.encodeTopRight());
            native_setArrayData(5, -1, quad.encodeBottomRight());
            native_setArrayData(5, -1, quad.encodeBottomLeft());
            tl = quad.encodeTopLeft();
        } else {
            tl = 0L;
            native_setArrayData(5, -1, 0l);
            native_setArrayData(5, -1, 0l);
            native_setArrayData(5, -1, 0l);
        }
        native_setArrayData(5, -1, tl);
        // Slot 6 gets featherParam in the high 32 bits and pass in the low only for pass 0 or
        // more: pass 2 with feather 10 gives (10 << 32) | 2.
        if (pass >= 0) {
            native_setArrayData(6, -1,
                    ((long) featherParam << 32) | pass);
        }
        keyframeSet.add(1L);
    }

}

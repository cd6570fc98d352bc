/*
 * Base for shader transitions. It serialises an effect index and filter params into a byte buffer
 * stored under native key 65537, and keeps the current effect id in the low 32 bits of the native
 * long under key 4. Constructors set duration, clips and owners, then replace the params, set the
 * background flag and choose the LINER interpolator. updateNativeFlags copies the head of
 * effectIds into the native long after setShaderParams and again in prepareEffect. readFromParcel
 * recovers that id from the native long, not from the parcel.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.util.ArrayList;
import java.util.List;

public abstract class TCustomShaderBase extends TransitionM {
    /**
     * The newest covered effect id is kept at index 0. Entries are only inserted at the front and
     * never removed.
     */
    private List<Integer> effectIds = new ArrayList<>();

    protected TCustomShaderBase() {
    }

    protected TCustomShaderBase(MGroup m1, MGroup m2, int index, int duration) {
        this(m1, m2, index, null, duration);
    }

    protected TCustomShaderBase(MGroup m1, MGroup m2, int index, VisualM.FilterParams params, int duration) {
        super(m1, m2);
        setDuration(duration);
        setClips(m1, m2);
        linkOwners(m1, m2);
        // This runs with covered=true, so earlier native params are cleared before the new ones
        // are written.
        setShaderParams(index, params);

        setBackgroundEnabled(true);

        interpolator = VisualM.Interpolator2.LINER;
    }

    // 追加参数时(covered = false)先写入index
    private int applyParams(int index, VisualM.FilterParams f, ParcelBuffer buffer, boolean covered) {
        // In covered mode the buffer gets only the params, not the index. The index is clamped to
        // 0 when written but returned unchanged: -1 writes 0 and returns -1.
        if (!covered) {
            buffer.writeInt(index < 0 ? 0 : index);
        }
        if (f == null) {
            // A null params object still writes a default FilterParams, so the buffer always holds
            // a params block.
            f = new VisualM.FilterParams();
        }
        f.writeTo(buffer);
        return index;
    }

    private int writeParams(int index, VisualM.FilterParams params, boolean covered) {
        ParcelBuffer buffer = ParcelBuffer.obtain();
        try {
            if (!covered) {
                // When appending, the existing bytes are copied in first so the new entry goes
                // after them. Covering clears the native data instead.
                byte[] bs = native_getByteArray(65537);
                if (bs != null && bs.length > 0) {
                    buffer.writeBytes(bs, 0, bs.length);
                }
            } else {
                native_setData(65537, null);
            }

            return applyParams(index, params, buffer, covered);
        } finally {
            // This is in finally, so the native data is rewritten and the buffer recycled even if
            // writing the params throws.
            native_setData(65537, buffer.toByteArray());
            buffer.recycle();
        }
    }

    protected void updateNativeFlags() {
        long value = native_getLong(4);
        value &= ~0xffffffffL;// the low 32 bits hold the current effect id
        // Example: native 0x0000000500000007 with effectIds [3] becomes 0x0000000500000000 | 3 =
        // 0x0000000500000003. An empty list puts 0 in the low bits.
        value |= effectIds.size() > 0 ? effectIds.get(0) : 0;

        native_setData(4, value);
    }

    @Override
    public synchronized void onSizeChanged(int width, int height, EnhanceVideoEditor enhanceVideoEditor) {
        super.onSizeChanged(width, height, enhanceVideoEditor);
        // The show rect follows the new size, from (0, 0) to (getWidth(), getHeight()).
        setShowRect(new Rect(0, 0, getWidth(), getHeight()), null);
    }

    /**
     * 此方法将覆盖所有之前设置的参数
     */
    protected void setShaderParams(int index, VisualM.FilterParams params) {
        addParams(index, params, true);
        updateNativeFlags();
    }

    /**
     * 添加自定义参数
     *
     * @param index   使用哪个特效
     * @param params  参数比如 direction {@link VisualM.FilterParams}
     * @param covered true 将覆盖所有之前设置的参数
     */
    protected void addParams(int index, VisualM.FilterParams params, boolean covered) {
        int effectId = writeParams(index, params, covered);
        // Only covered writes record an id. Appended params leave effectIds, and so the native
        // flags, unchanged.
        if (covered) {
            effectIds.add(0, effectId);
        }
    }

    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        // Restore the current effect id from the low 32 bits of the native flags.
        effectIds.add(0, (int) native_getLong(4));
    }

    @Override
    public M setKeyframesEnabled(boolean mask) {
        return super.setKeyframesEnabled(mask);
    }

    protected void setBackgroundEnabled(boolean enabled) {
        if (enabled) {
            // Flag 512 is set or cleared through addFlags/clearFlags. The constructors always set
            // it.
            addFlags(512L);
        } else {
            clearFlags(512L);
        }
    }

    @Override
    protected boolean prepareEffect(EnhanceVideoEditor enhanceVideoEditor) {
        // Both clips get MOVE animation with this transition's interpolator and a zero offset. The
        // from-clip's rect falls back from source to crop to full size; the to-clip uses its crop
        // rect or full size.
        getFromClip().setAnimationType(VisualM.AnimationType.MOVE, interpolator);
        Rect rect = resolveFromClip(true).getSourceRect();
        if (rect.isEmpty()) {
            rect = resolveFromClip(true).getCropRect();
        }

        if (rect.isEmpty()) {
            rect.set(0, 0, getWidth(), getHeight());
        }
        getFromClip().setOffset(0, 0);
        getFromClip().setDisplayRect(rect);

        getToClip().setAnimationType(VisualM.AnimationType.MOVE, interpolator);
        Rect rect1 = resolveToClip(true).getCropRect();
        if (rect1.isEmpty()) {
            rect1.set(0, 0, getWidth(), getHeight());
        }
        getToClip().setDisplayRect(rect1);
        getToClip().setOffset(0, 0);
        // Writes the current effect id again, so the native long matches effectIds at the end of
        // preparation.
        updateNativeFlags();
        return true;
    }
}

/*
 * Groups an ordered list of visual clips into one composite clip. A list keeps the order and a
 * sparse map keyed by id gives fast lookup, so the two must change together. A third list keeps
 * children that were removed or detached. Every insert goes through insertChild, which refuses
 * nulls, duplicate ids, clips already in a group, and the group itself. relayout then places the
 * children on the timeline, sets the group duration to the furthest end, and writes the native
 * handles of current children to array slot 7 and of detached children to slot 8. Changes are
 * signalled by adding codes to keyframeSet: 4 with the child id on insert, 5 on removal. Parceling
 * writes the children in a Bundle under "child" and then the aspect ratio, and reading rebuilds
 * them in that order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MGroup extends VisualM {
    /**
     * Unparceling goes through the private constructor, which just calls readFromParcel.
     */
    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {
        @Override
        public MGroup createFromParcel(Parcel source) {
            return new MGroup(source);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };
    /**
     * The order here is the order relayout chains children on the timeline and the order they are
     * parceled.
     */
    private ArrayList<VisualM> children = new ArrayList<>();
    /**
     * Keyed by getId(). insertChild uses it to reject a second clip with the same id; removeChild
     * and findChild look children up here.
     */
    private SparseArray<VisualM> childById = new SparseArray<>();
    /**
     * Children dropped by removeChild or detachAll; relayout writes their handles to slot 8. Only
     * setDarkMode empties it.
     */
    private ArrayList<VisualM> detachedChildren = new ArrayList<>();
    /**
     * Set true by either setShowRect overload and copied by the copy constructor. Once true,
     * onSizeChanged stops resetting the display rect.
     */
    private boolean sizeFixed;
    /**
     * Zero means unset; getDisAspectRatio uses it only when positive.
     */
    private float aspectRatio = 0;
    /**
     * Stays null until setKeyFrames or the copy constructor fills it.
     */
    private List<KeyFrame> keyFrames;

    private MGroup(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Deep copy: each child is copied with copy() and appended. The key frame list is a new list
     * holding the same KeyFrame objects.
     */
    private MGroup(MGroup other) {
        super(other);
        this.aspectRatio = other.aspectRatio;
        this.sizeFixed = other.sizeFixed;
        this.keyFrames = other.keyFrames == null ? null : new ArrayList<>(other.keyFrames);
        for (int i = 0; i < other.children.size(); i++) {
            VisualM m = other.children.get(i);
            // Inserting with no relayout and no notification, then calling relayout once after the
            // loop, lays the copy out a single time.
            insertChild((VisualM) m.copy(), this.children.size(), false, false);
        }
        relayout();
    }

    /**
     * A null list gives an empty group, which is still marked recalculated and frozen.
     */
    public MGroup(List<VisualM> clips) {
        addChildren(clips);
    }

    public MGroup(VisualM... clips) {
        ArrayList<VisualM> list = new ArrayList<>(clips.length);
        Collections.addAll(list, clips);
        addChildren(list);

        // Only this constructor resets rotation; the List constructor leaves it as the parent set
        // it.
        setRotation(0);
    }

    /**
     * Unlinks every child from the group, moves the children to detachedChildren, sets the
     * duration to 0 and clears slot 7.
     */
    private synchronized void detachAll(boolean removeFromNative) {
        for (VisualM visualM : this.children) {
            visualM.setGroup((MGroup) null);
        }

        for (int i = 0; i < childById.size(); i++) {
            VisualM child = childById.valueAt(i);
            detachedChildren.add(child);
            child.setGroup((MGroup) null);
        }

        // Only clearChildren passes true, so only it signals removal; release and readFromParcel
        // detach without signalling.
        if (removeFromNative) {
            keyframeSet.add(5L);
        }
        children.clear();
        childById.clear();

        updateDuration(0);

        native_removeArrayData(7);
    }

    /**
     * Rebuilds timeline placement and the native child slots from the current lists.
     */
    private void relayout() {
        // Slot 7 is cleared first so that it holds exactly the current children, written with
        // index -1 in list order.
        native_removeArrayData(7);

        // Children without their own timeline are placed one after another
        int lastEnd = 0;
        for (VisualM m : children) {
            // Chained children follow one another. With durations 100 and 50 they get [0,100] and
            // [100,150], and lastEnd becomes 150. Because timelineSet is then true, later
            // relayouts keep chaining them, so reordering an earlier child moves them too.
            if (m.timelineSet || (m.getTimelineStart() <= 0 && m.getTimelineEnd() <= 0)) {
                m.setTimeline(lastEnd, lastEnd + m.getDuration());
                m.timelineSet = true;
                lastEnd += m.getDuration();
            } else {
                // A child with its own timeline keeps it and only pushes lastEnd to its end. With
                // start 200, end 0, duration 30 and lastEnd 150, lastEnd becomes 230.
                lastEnd = Math.max(lastEnd, m.getTimelineEnd());
                if (m.getTimelineEnd() <= 0) {
                    lastEnd = Math.max(lastEnd, m.getTimelineStart() + m.getDuration());
                }
            }
            native_setArrayData(7, -1, m.m_lNativeHandle);
        }

        updateDuration(lastEnd);

        // Slot 8 is rebuilt the same way from detachedChildren.
        native_removeArrayData(8);
        for (M m : detachedChildren) {
            native_setArrayData(8, -1, m.m_lNativeHandle);
        }
    }

    /**
     * Returns false and changes nothing when the child is refused. bForce runs relayout; notify
     * adds code 4 with the child id.
     */
    private synchronized boolean insertChild(VisualM newChild, int index, boolean bForce, boolean notify) {
        if (newChild == null || childById.get(newChild.getId()) != null || newChild.getGroup() != null
                || newChild == this) {
            return false;
        }

        // The index is clamped into range: with two children, -3 becomes 0 and 99 becomes 2.
        index = Math.min(Math.max(0, index), this.children.size());
        this.children.add(index, newChild);
        this.childById.put(newChild.getId(), newChild);

        // The nested-child mark is passed down only at insert time; a later setNested does not
        // update children already present.
        if ((newChild instanceof MGroup) && isNested()) {
            ((MGroup) newChild).setNestedChild(true);
        }

        newChild.setGroup(this);
        // Entries left in the child's keyframeSet from before the insert are dropped.
        newChild.keyframeSet.clear();

        if (bForce) {
            relayout();
        }
        if (notify) {
            this.keyframeSet.add(
                    4L,
                    newChild.getId()
            );
        }

        return true;
    }

    /**
     * Relayout runs only on the last element (i == size - 1), so a batch is laid out once. Any
     * nested child group marks this group nested.
     */
    private void addChildren(List<VisualM> clips) {
        if (clips != null) {
            for (int i = 0; i < clips.size(); i++) {
                VisualM clip = clips.get(i);
                insertChild(clip, children.size(), i == clips.size() - 1, false);
                if (clip instanceof MGroup) {
                    if (((MGroup) clip).isNested()) {
                        setNested(true);
                    }
                }
            }
        }
        setRecalculated(true);
        setFrozen(true);
    }

    public int childCount() {
        return children.size();
    }

    /**
     * Returns a deep copy built by the private copy constructor.
     */
    @Override
    public M copy() {
        return new MGroup(this);
    }

    public void setNested(boolean ret) {
        if (ret) {
            addFlags(1024L);
        } else {
            clearFlags(1024L);
        }
    }

    public boolean isNested() {
        return hasFlags(1024L);
    }

    @Override
    protected int getMediaType() {
        return 4;
    }

    /**
     * Replaces the stored key frames; null leaves the list empty. The count, then each frame, is
     * written to a pooled ParcelBuffer. The bytes go to native slot 65542, then code 1 is added.
     */
    public MGroup setKeyFrames(List<KeyFrame> keyFrames) {
        if (this.keyFrames == null) {
            this.keyFrames = new ArrayList<>();
        } else {
            this.keyFrames.clear();
        }
        if (keyFrames != null) {
            this.keyFrames.addAll(keyFrames);
        }
        ParcelBuffer buffer = ParcelBuffer.obtain();
        buffer.writeInt(this.keyFrames.size());
        for (int i = 0; i < this.keyFrames.size(); i++) {
            KeyFrame keyframe = this.keyFrames.get(i);
            keyframe.writeTo(buffer);
        }
        native_setData(65542, buffer.toByteArray());
        // The buffer goes back to the pool only after toByteArray has taken its contents.
        buffer.recycle();
        keyframeSet.add(1L);
        return this;
    }

    /**
     * Checks this group's map first. With nested true, it then searches child groups depth first
     * in child order and returns the first match.
     */
    public VisualM findChild(int id, boolean nested) {
        VisualM m = this.childById.get(id);
        if (m != null || !nested) {
            return m;
        }
        for (VisualM visualM : children) {
            if (visualM instanceof MGroup) {
                m = ((MGroup) visualM).findChild(id, nested);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }


    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Children are resized first. The group takes the new size only if a base dimension is 0, and
     * takes the full-area display rect only while sizeFixed is false.
     */
    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor editor) {
        for (VisualM visualM : children) {
            visualM.onSizeChanged(width, height, editor);
        }
        if (getBaseWidth() == 0 || getBaseHeight() == 0) {
            setWidth(width);
            setHeight(height);
        }
        if (!sizeFixed) {
            setDisplayRect(new Rect(0, 0, width, height));
        }
        super.onSizeChanged(width, height, editor);
    }

    @Override
    public void setShowRect(Rect rectDisplay, Rect rectPreview) {
        // Setting the rect explicitly pins it against later onSizeChanged calls.
        super.setShowRect(rectDisplay, rectPreview);
        sizeFixed = true;
    }

    @Override
    public void setShowRect(RectF rectDisplay, RectF rectPreview) {
        super.setShowRect(rectDisplay, rectPreview);
        sizeFixed = true;
    }

    /**
     * Must read in writeToParcel's order: parent fields, the Bundle, then the float.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The Bundle gets this class's loader so the child parcelables can be rebuilt.
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.readFromParcel(in);
        ArrayList<VisualM> list = bundle.getParcelableArrayList("child");
        // Current children are dropped without signalling. Each restored child is added with
        // notification, and only the last one triggers relayout.
        detachAll(false);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                VisualM m = list.get(i);
                addChild(m, i == list.size() - 1);
            }
        }
        bundle.clear();
        this.aspectRatio = in.readFloat();
    }

    public boolean addChild(VisualM child) {

        return addChild(child, true);
    }

    public boolean addChild(VisualM child, VisualM ref) {
        return addChild(child, ref, true);
    }

    /**
     * If ref is a direct child, the new child goes just before it; otherwise it is appended. With
     * [A,B,C] and ref B, the index is 1, giving [A,new,B,C].
     */
    public boolean addChild(VisualM child, VisualM ref, boolean shouldRelayout) {
        int index = children.size();
        if (ref != null) {
            VisualM find = childById.get(ref.getId());
            if (find != null) {
                int pos = children.indexOf(find);
                if (pos >= 0) {
                    index = pos;
                }
            }
        }
        return insertChild(child, index, shouldRelayout, true);
    }

    public boolean addChild(VisualM child, boolean shouldRelayout) {
        return addChild(child, null, shouldRelayout);
    }

    public void refresh() {
        keyframeSet.add(2L);
    }

    public MGroup setLocked(boolean lock) {
        if (lock) {
            addFlags(4096L);
        } else {
            clearFlags(4096L);
        }
        return this;
    }

    /**
     * Children are laid out first, which also updates the group duration, before the parent
     * records the group's own range.
     */
    @Override
    public boolean setTimeline(int timelineStart, int timelineEnd) {
        relayout();

        return super.setTimeline(timelineStart, timelineEnd);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Also clears slot 8 and detachedChildren, so earlier removals are no longer reported to
     * native code.
     */
    public synchronized MGroup setDarkMode(boolean darkmode) {
        for (VisualM visualM : children) {
            visualM.applyDarkMode(false);
        }
        super.applyDarkMode(darkmode);
        native_removeArrayData(8);
        this.detachedChildren.clear();
        return this;
    }

    /**
     * Routed through setDarkMode so the call runs under the group lock.
     */
    @Override
    public M applyDarkMode(boolean darkmode) {
        return setDarkMode(darkmode);
    }

    /**
     * Fallback order: the parent's ratio if it is non-zero and not NaN (Float.compare treats NaN
     * as equal to NaN), then a sole child's ratio, then a positive aspectRatio, then a ratio
     * computed from all children.
     */
    @Override
    public float getDisAspectRatio(float defaultRatio) {
        float ratio = super.getDisAspectRatio(defaultRatio);
        if (ratio != 0 && Float.compare(ratio, Float.NaN) != 0) {
            return ratio;
        }
        if (children.size() == 1) {
            return children.get(0).getDisAspectRatio(defaultRatio);
        }
        if (aspectRatio > 0) {
            return aspectRatio;
        }
        return EnhanceVideoEditor.computeSizeFromItems(new ArrayList(this.children), null,
                defaultRatio, 640, false, false);
    }

    /**
     * Updates this node first, then each child, recursively for nested groups.
     */
    @Override
    public void updateState() {
        super.updateState();
        for (VisualM m : this.children) {
            m.updateState();
        }
    }

    public void clearChildren() {
        detachAll(true);
    }

    public void setNestedChild(boolean nested) {
        if (nested) {
            addFlags(8192L);
        } else {
            clearFlags(8192L);
        }
    }


    public MGroup setRecalculated(boolean changed) {
        if (changed) {
            addFlags(8L);
        } else {
            clearFlags(8L);
        }

        return this;
    }

    /**
     * Unlike findChild, this ignores the map. It tests each child's id and descends into that
     * child, if it is a group, before moving to the next child.
     */
    public VisualM findChildById(int id) {
        for (VisualM visualM : children) {
            if (visualM.getId() == id) {
                return visualM;
            } else if (visualM instanceof MGroup) {
                VisualM found = ((MGroup) visualM).findChildById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public VisualM childAt(int index) {
        if (index >= 0 && index < childCount()) {
            return children.get(index);
        }
        throw new IndexOutOfBoundsException("Invalid child index " + index + ", size is " + childCount());
    }

    /**
     * Children are unlinked before the parent releases this group, without a removal signal.
     */
    @Override
    public void release() {
        detachAll(false);
        super.release();
    }

    @Override
    public void setCropRect(Rect displayRect, Rect previewRect) {
        super.setCropRect(displayRect, previewRect);
    }

    /**
     * Lookup is by id, so a different object with the same id removes the stored child. The
     * removed child is moved to detachedChildren, unlinked and its keyframeSet cleared. relayout
     * then writes it to slot 8, and code 5 is added with the id. Returns false for null or an
     * unknown id.
     */
    public synchronized boolean removeChild(VisualM child) {
        if (child != null) {
            VisualM find = childById.get(child.getId());
            if (find != null) {
                childById.remove(child.getId());
                this.children.remove(find);
                this.detachedChildren.add(find);
                find.keyframeSet.clear();
                find.setGroup((MGroup) null);

                relayout();
                keyframeSet.add(
                        5L,
                        child.getId()
                );
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {

        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)", super.toString(), getMediaPath(), childCount());
    }


    /**
     * Written in the order readFromParcel expects: parent fields, the Bundle with "child", then
     * the aspect ratio.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("child", this.children);
        bundle.writeToParcel(dest, flags);
        bundle.clear();
        dest.writeFloat(this.aspectRatio);
    }

    /**
     * The group keeps its size when its keyframes move it (flag 67108864).
     */
    public MGroup setSizeFixed(boolean fixed) {
        setGroupFlag(67108864L, fixed);
        return this;
    }

    /**
     * Played on its own by TimelineProject.play (flag 134217728).
     */
    public MGroup setPreviewing(boolean previewing) {
        setGroupFlag(134217728L, previewing);
        return this;
    }

    /**
     * Nothing else on the timeline is drawn while the group plays (flag 268435456).
     */
    public MGroup setExclusive(boolean exclusive) {
        setGroupFlag(268435456L, exclusive);
        return this;
    }

    /**
     * The group shows an AE layer with several time lines (flag 536870912).
     */
    public MGroup setMultiLine(boolean multiLine) {
        setGroupFlag(536870912L, multiLine);
        return this;
    }

    /**
     * Id of the AE layer the group shows (slot 0x30020).
     */
    public MGroup setRefId(String refId) {
        native_setData(0x30020, refId != null ? refId.getBytes() : null);
        return this;
    }

    /**
     * Shared by the four flag setters above; true adds the flag, false clears it.
     */
    private void setGroupFlag(long flag, boolean on) {
        if (on) {
            addFlags(flag);
        } else {
            clearFlags(flag);
        }
    }
}

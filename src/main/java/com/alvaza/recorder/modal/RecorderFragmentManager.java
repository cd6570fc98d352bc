/*
 * Keeps a list of AE fragments on one frozen, centred image visual and draws each visible fragment
 * into its own canvas layer at a time derived from the frame time. A fragment is added once per
 * info object, compared by identity, and its timeline is built when it is added. It is started
 * lazily: the first draw after add, update or reset stamps its startOffset with the frame time,
 * unless the hub is recording. While playing is set, draw ignores the passed time and reuses the
 * stored currentTime, which setEnabled can move to the hub's duration.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.recorder.RecorderHub;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.utils.render.AeTimelineBuilder;
import com.alvaza.utils.render.CanvasUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws AE fragments into one shared visual. Every method that touches the fragment list is
 * synchronized.
 */
public class RecorderFragmentManager extends RecorderVisual implements PlaybackListener {
    private final String tag = "RecorderCore(CDF)";
    /**
     * Refilled from the canvas at the start of each drawFragments, then used as the bounds of
     * every fragment's layer in drawFragment.
     */
    private Rect clipRect = new Rect();

    private List<RecorderFragment> fragments;
    private Paint layerPaint;
    /**
     * When true, draw keeps currentTime as it is instead of taking the frame time it is given.
     */
    private boolean playing;
    /**
     * Divided by 1000 in draw before being compared with fragment start and end times.
     */
    private long currentTime;

    RecorderFragmentManager(ImageObject visualM, RecorderPreviewUtil previewUtil) {
        super(visualM, previewUtil);
        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);
        layerPaint.setColor(Color.WHITE);
        fragments = new ArrayList<>();
        visual.setCentered(true);
        visual.setFrozen(true);
    }

    /**
     * 添加片段
     */
    public synchronized RecorderAEFragmentCtrl addFragment(Context context, AEFragmentInfo fragment,
                                                           RecorderAEFragmentCtrl.Parameters params) {
        // The lookup runs before the null check; findFragment returns null for a null info, so a
        // null fragment makes this return null.
        RecorderAEFragmentCtrl ctrl = findFragment(fragment);
        // Adding the same info object again returns the existing control without building a new
        // timeline.
        if (fragment == null || ctrl != null) {
            return ctrl;
        }
        if (null == params) {
            params = new RecorderAEFragmentCtrl.Parameters();
        }
        AeTimelineBuilder fragmentBuilder = new AeTimelineBuilder();
        // An info that is not a FragmentData throws ClassCastException here.
        RecorderFragment fe = new RecorderFragment((FragmentData) fragment);
        fe.setParameters(params);
        // Left unstarted so that the first draw stamps its startOffset.
        fe.started = false;
        fragmentBuilder.buildSequence(context, fe, false, null);

        fe.setTime(0.0F);
        fragments.add(fe);
        return fe;
    }

    /**
     * Starts an added fragment over from its own zero, after its info changed; false when the
     * info was not added.
     */
    public synchronized boolean update(AEFragmentInfo fragmentInfo) {
        // A false started flag makes the next draw stamp a new startOffset, so the fragment plays
        // from its own zero again.
        RecorderAEFragmentCtrl ctrl = findFragment(fragmentInfo);
        if (ctrl == null) {
            return false;
        }
        ((RecorderFragment) ctrl).started = false;
        return true;
    }

    private synchronized RecorderAEFragmentCtrl findFragment(AEFragmentInfo fragmentInfo) {
        if (fragmentInfo == null)
            return null;
        for (int i = 0; i < fragments.size(); i++) {
            RecorderFragment fe = fragments.get(i);
            // Matches by reference, not equals, so an equal but distinct info object is not found.
            if (fe.fragmentInfo == fragmentInfo)
                return fe;
        }
        return null;
    }

    /**
     * @param fragment 如果此产品存在，则移除。否则view的产品不存在，则不会移除
     */
    public synchronized boolean removeFragment(AEFragmentInfo fragment) {
        // Removal recycles the fragment but does not refresh the preview, unlike
        // clearFragments().
        RecorderFragment fe;
        for (int i = 0; i < fragments.size(); i++) {
            fe = fragments.get(i);
            if (fe.fragmentInfo == fragment) {
                // The loop returns after the first match; addFragment keeps one entry per info
                // object.
                fragments.remove(fe);
                fe.recycle();
                return true;
            }
        }
        return false;
    }

    public synchronized boolean clearFragments() {
        for (RecorderFragment fe : fragments) {
            fe.recycle();
        }
        fragments.clear();
        // Always returns true, even when the list was already empty.
        previewUtil.updateCompositeLayer();
        return true;
    }

    public synchronized void draw(Canvas canvas, long time) {
        if (!playing) {
            // When not playing, the frame time becomes the stored time. When playing, the last
            // stored value is drawn again unchanged.
            currentTime = time;
        }
        // Milliseconds become seconds for the fragments; for example, 2500 becomes 2.5.
        drawFragments(canvas, currentTime / 1000.f);
    }

    //绘制其它
    private void drawFragments(Canvas canvas, double time) {
        canvas.getClipBounds(clipRect);
        for (RecorderFragment fe : this.fragments) {
            // Hidden fragments are not started either, so their offset is stamped only on the
            // first draw where they are visible.
            if (!fe.isVisibility())
                continue;
            if (!fe.started) {
                fe.started = true;
                // While recording, startOffset keeps whatever it held, such as the 0 set by
                // setEnabled, so the fragment follows the frame clock directly.
                if (!RecorderHub.getInstance().isRecording()) {
                    fe.startOffset = time;
                }
            }
            // Each fragment's offset and start time are subtracted from the frame time in a local
            // value, so every fragment sees the same frame time.
            double fragmentTime = time - fe.startOffset;

            // Example: time 5.0 and startOffset 3.0 give 2.0. With start 1.0 and end 4.0 the
            // fragment is drawn at 1.0. At 4.5 a non-repeating fragment is skipped, while a
            // repeating one is drawn at 3.5.
            if (fragmentTime < fe.getStartTime()
                    || (fragmentTime >= fe.getEndTime() && !fe.isRepeating()))
                continue;

            fragmentTime -= fe.getStartTime();
            drawFragment(canvas, fe, fragmentTime);
        }
    }

    private void drawFragment(Canvas canvas, RecorderFragment different, double time) {
        // Each fragment gets its own layer over the clip bounds, painted with the white
        // anti-aliased paint. The returned count lets restoreToCount pop back after fitCanvas and
        // draw.
        int layerCounter = canvas.saveLayer(clipRect.left, clipRect.top, clipRect.right,
                clipRect.bottom, layerPaint);
        CanvasUtils.fitCanvas(canvas, different);
        different.draw(canvas, (float) time);

        canvas.restoreToCount(layerCounter);
    }

    public synchronized boolean hasFragments() {
        return fragments.size() > 0;
    }


    public synchronized void reset() {
        // Returns time to 0, turns playing off and marks every fragment unstarted, so all of them
        // restart at the next draw.
        currentTime = 0;
        playing = false;
        for (RecorderFragment fe : fragments) {
            fe.started = false;
        }
    }

    /**
     * Fragments take their time from draw(), which the preview calls with each frame's time.
     */
    @Override
    public void setTimestamp(long currentTime) {
    }

    /**
     * The frame times handed to draw() already carry the recording speed.
     */
    @Override
    public void setSpeed(double speed) {
    }

    @Override
    public synchronized void setEnabled(boolean playing, boolean needResetTime) {
        this.playing = playing;
        if (needResetTime) {
            currentTime = RecorderHub.getInstance().getDuration();
            for (RecorderFragment fe : fragments) {
                fe.startOffset = 0f;
            }
        }
    }
}

package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.ui.TrackView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.KeyFrameTracker;
import com.tradplus.ads.ObjectTracker;
import com.tradplus.ads.TrackProcessHelper;
import com.tradplus.ads.TrackResult;

import java.util.List;

/**
 * The tracking panel of an item that keeps key frames (a sticker or a word): a box over the
 * preview (TrackView) is moved and sized over the thing to follow; start runs grab-bag's
 * TrackProcessHelper over the item's time on a copy of the project (BoofCV's tracker follows the
 * box from frame to frame) and each tracked frame becomes a key frame of the item; clear drops
 * them. The box is kept in the preview's pixels, the item's area in fractions of the preview.
 */
public class TrackFragment extends BaseFragment {
    /** Seconds between two tracked frames, halved as TrackProcessHelper takes it. */
    private static final float STEP = 0.05f;

    private EditorHost editor;
    private KeyFrameTracker tracker;
    private TrackView trackView;

    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    public void setTracker(KeyFrameTracker tracker) {
        this.tracker = tracker;
        if (trackView != null) {
            refreshTrack();
        }
    }

    public TrackView getTrackView() {
        return trackView;
    }

    /**
     * @return the box in the preview's pixels, null before the panel shows
     */
    public RectF getTrackRect() {
        return trackView == null ? null : trackView.getCoreRect();
    }

    /**
     * Puts the box on the item's tracked area, or in the middle when it has none.
     */
    public void refreshTrack() {
        if (trackView == null || tracker == null) {
            return;
        }
        int width = trackView.getWidth();
        int height = trackView.getHeight();
        RectF area = tracker.getTrackRectF();
        if (area != null && !area.isEmpty() && width > 0 && height > 0) {
            trackView.updateCoreRect(new Rect((int) (area.left * width), (int) (area.top * height),
                    (int) (area.right * width), (int) (area.bottom * height)));
        } else {
            trackView.reset();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or the cast throws.
        editor = (EditorHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_track, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.vemultitrack_track);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnTrack).setOnClickListener(v -> startTracking());
        $(R.id.btnClear).setOnClickListener(v -> clearTracking());
        attachTrackView();
        isActive = true;
        return rootView;
    }

    private void attachTrackView() {
        FrameLayout container = editor.getContainer();
        trackView = new TrackView(getContext());
        trackView.setCallback(new TrackView.Callback() {
            @Override
            public void switch2DragView() {
                // a long press hands the touches back to the item's drag box
                trackView.unableTrackTouch(true);
            }

            @Override
            public RectF getEditDragViewRectF() {
                return null;
            }

            @Override
            public void onTouched() {
                editor.onVideoPause();
            }
        });
        container.addView(trackView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        trackView.post(() -> {
            trackView.setCorePoint(trackView.getWidth(), trackView.getHeight());
            refreshTrack();
        });
    }

    private void startTracking() {
        if (tracker == null || trackView == null) {
            return;
        }
        int width = trackView.getWidth();
        int height = trackView.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        editor.onVideoPause();
        RectF box = new RectF(trackView.getCoreRect());
        RectF area = new RectF(box.left / width, box.top / height, box.right / width, box.bottom / height);
        tracker.clearAllKeyFrame();
        tracker.setTrackRectF(area);

        // frames are taken at the preview's size from a copy of the project (the helper resets the
        // video it shoots from)
        ObjectTracker objectTracker = new ObjectTracker();
        objectTracker.init(width, height, width, height);
        objectTracker.selectRegion(box);
        VirtualVideo frames = new VirtualVideo();
        frames.setPreviewAspectRatio(width * 1f / height);
        for (Scene scene : editor.getSceneList()) {
            frames.addScene(scene.copy());
        }
        new TrackProcessHelper(requireActivity(), tracker, this::onTracked, objectTracker)
                .startTrack(frames, TimeUtils.toSeconds(tracker.getTimeLineFrom()), width, height, area, STEP);
    }

    /**
     * Comes on the tracking thread: the frames become the item's key frames on the main thread.
     */
    private void onTracked(List<TrackResult> results) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (tracker == null) {
                return;
            }
            for (TrackResult result : results) {
                float scaleX = result.firstRect.width() > 0 ? result.rect.width() / result.firstRect.width() : 1f;
                float scaleY = result.firstRect.height() > 0 ? result.rect.height() / result.firstRect.height() : 1f;
                tracker.addFrameRect(result.time, result.firstRect, result.rect, scaleX, scaleY);
            }
            tracker.setEnableTracking(!results.isEmpty());
            tracker.trackerRefresh(editor.getEditorVideo());
            editor.refreshPreview(true, null);
        });
    }

    private void clearTracking() {
        if (tracker == null) {
            return;
        }
        tracker.clearAllKeyFrame();
        tracker.setEnableTracking(false);
        tracker.trackerRefresh(editor.getEditorVideo());
        editor.refreshPreview(true, null);
        refreshTrack();
    }

    @Override
    public int onBackPressed() {
        if (trackView != null) {
            ViewGroup parent = (ViewGroup) trackView.getParent();
            if (parent != null) {
                parent.removeView(trackView);
            }
            trackView = null;
        }
        isActive = false;
        editor.exitEdit(false);
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && trackView == null) {
            isActive = true;
            attachTrackView();
        }
    }
}

/*
 * Shows a panel that applies person segmentation, or its reverse, to one media object and mirrors
 * the current segment state on two buttons. The host activity, cast to EditorHost in onAttach,
 * supplies the param handler, the current scene and position callbacks. The handler's step chooses
 * the target media: step 5 uses the media from collageInfo, and any other step uses the first
 * media of the current scene. Button labels and selection are recomputed from the media's VideoOb
 * tag on position changes, when the panel is shown again, after a person click and after a
 * successful reverse toggle.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.tradplus.ads.SegmentReverseHelper;
import com.alvaza.models.MediaObject;

public class MattingFragment extends BaseFragment implements PositionListener {

    /**
     * Set in onAttach by casting the host context, so every method that uses it must run after
     * attach.
     */
    private EditorHost editor;
    private SimpleActionListener callback;
    private TextView personButton, reverseButton;

    /**
     * Source of the target media when the step is 5; while it is null, the start methods return
     * early and refreshSegmentState leaves the buttons as they are.
     */
    private CollageInfo collageInfo;

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
    }

    private void onSureClick(View view) {
        editor.exitEdit(false);
    }

    /**
     * The reverse highlight is cleared first, then refreshSegmentState redraws both buttons from
     * the stored segment value, so the final selection follows the VideoOb rather than the click
     * itself.
     */
    private void onPersonButtonClick(View view) {
        reverseButton.setSelected(false);
        startPersonSegment();
        refreshSegmentState();
    }

    /**
     * Reverse is marked selected at once; labels only change later, when the toggle's completion
     * callback reports success.
     */
    private void onReverseButtonClick(View view) {
        personButton.setSelected(false);
        reverseButton.setSelected(true);
        startReverseSegment();
    }

    /**
     * Completion for the step-5 reverse path: on success it redraws from the media's VideoOb tag
     * and notifies the handler with 5 and true; on failure the buttons keep the state the click
     * gave them.
     */
    private void onReverseKeyingResult(MediaObject mediaObject, boolean success) {
        if (success) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            updateSegmentButtons(videoOb);
            editor.getParamHandler().notifyChange(5, true);
        }
    }

    /**
     * Completion for the other reverse path; same redraw on success, but nothing is sent to the
     * param handler.
     */
    private void onReverseFallbackResult(MediaObject mediaObject, boolean success) {
        if (success) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            updateSegmentButtons(videoOb);
        }
    }

    /**
     * Needs rootView already inflated, so it is called only from onCreateView.
     */
    private void initView() {
        ((TextView) findView(R.id.tvTitle)).setText(getResources().getString(R.string.edit_menu_intelligent_matting_title));
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);

        personButton = (TextView) findView(R.id.btn_segment_person);
        reverseButton = (TextView) findView(R.id.btn_segment_reverse);

        personButton.setOnClickListener(this::onPersonButtonClick);
        reverseButton.setOnClickListener(this::onReverseButtonClick);
    }

    @Override
    public void resetView() {
    }

    public static MattingFragment newInstance() {
        return new MattingFragment();
    }

    /**
     * Step 1 reads the first media of the current scene, step 5 reads the collage media, and any
     * other step changes nothing; for example, step 5 with no collageInfo leaves the buttons
     * untouched.
     */
    private void refreshSegmentState() {
        VideoOb videoOb;
        int oldIndex = editor.getParamHandler().getStep();
        if (oldIndex == 1) {
            MediaObject curMediaObj = editor.getCurrentScene().getAllMedia().get(0);
            videoOb = (VideoOb)curMediaObj.getTag();
            updateSegmentButtons(videoOb);
        } else if (oldIndex == 5) {
            if (collageInfo != null) {
                videoOb = (VideoOb)collageInfo.getMediaObject().getTag();
                updateSegmentButtons(videoOb);
            }
        }
    }

    /**
     * Leaves edit mode the same way as the sure button and returns -1.
     */
    @Override
    public int onBackPressed() {
        editor.exitEdit(false);
        return -1;
    }

    /**
     * Segment 1 selects person and gives it the "_un" label; segment 2 selects reverse with the
     * "_un" reverse label; any other value, or a null VideoOb, selects neither and shows both
     * plain labels. Example: segment 2 gives person unselected with edit_menu_segment_person and
     * reverse selected with edit_menu_segment_reverse_un.
     */
    private void updateSegmentButtons(VideoOb videoOb) {
        boolean personTextBtn = false;
        boolean reverseTextBtn = false;

        String personButtontext, reverseButtonText;

        if (videoOb != null) {
            if (videoOb.getSegment() == 1) {
                personButtontext = getString(R.string.edit_menu_segment_person_un);
                reverseButtonText = getString(R.string.edit_menu_segment_reverse);

                personTextBtn = true;
            } else if (videoOb.getSegment() == 2) {
                personButtontext = getString(R.string.edit_menu_segment_person);
                reverseButtonText = getString(R.string.edit_menu_segment_reverse_un);

                reverseTextBtn = true;
            } else {
                personButtontext = getString(R.string.edit_menu_segment_person);
                reverseButtonText = getString(R.string.edit_menu_segment_reverse);
            }
        } else {
            personButtontext = getString(R.string.edit_menu_segment_person);
            reverseButtonText = getString(R.string.edit_menu_segment_reverse);
        }

        personButton.setSelected(personTextBtn);
        reverseButton.setSelected(reverseTextBtn);

        personButton.setText(personButtontext);
        reverseButton.setText(reverseButtonText);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_matting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_matting, container, false);
        }
        initView();
        // Paired with the unregister in onDestroy; it relies on editor having been set in
        // onAttach.
        editor.registerPositionListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {
        // The position value is ignored; each change simply re-reads the segment state.
        refreshSegmentState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshSegmentState();
        }
    }

    /**
     * At step 5 the step is saved under the person label with 5, the collage media is keyed and
     * the handler is notified right after the call; otherwise the step is saved with 1 and the
     * scene's first media is keyed without any notification.
     */
    public void startPersonSegment() {
        int oldIndex = editor.getParamHandler().getStep();
        if (oldIndex == 5) {
            MediaObject mediaObject = collageInfo == null ? null : collageInfo.getMediaObject();
            if (mediaObject == null) {
                return;
            }

            editor.getParamHandler().saveStep(context.getString(R.string.edit_menu_segment_person), 5);

            AnalyzerManager.getInstance().keyingSegment(context, mediaObject);
            editor.getParamHandler().notifyChange(5, true);
        } else {
            editor.getParamHandler().saveStep(getString(R.string.edit_menu_segment_person), 1);

            // get(0) requires the current scene to hold at least one media.
            MediaObject mediaObject = editor.getCurrentScene().getAllMedia().get(0);
            AnalyzerManager.getInstance().keyingSegment(context, mediaObject);
        }
    }

    /**
     * Picks the target the same way as startPersonSegment but hands the work to
     * toggleSegmentReverse, passing the callback field and a completion lambda that captures the
     * chosen media.
     */
    public void startReverseSegment() {
        int oldIndex = editor.getParamHandler().getStep();
        if (oldIndex == 5) {
            MediaObject mediaObject = collageInfo == null ? null : collageInfo.getMediaObject();
            if (mediaObject == null) {
                return;
            }
            editor.getParamHandler().saveStep(context.getString(R.string.edit_menu_segment_reverse), 5);

            SegmentReverseHelper.toggleSegmentReverse(mediaObject, editor, callback , (success) -> onReverseKeyingResult(mediaObject, success));
        } else {
            editor.getParamHandler().saveStep(getString(R.string.edit_menu_segment_reverse), 1);

            MediaObject mediaObject = editor.getCurrentScene().getAllMedia().get(0);
            SegmentReverseHelper.toggleSegmentReverse(mediaObject, editor, callback, (success) -> onReverseFallbackResult(mediaObject, success));
        }
    }

    /**
     * Passed to toggleSegmentReverse by the reverse path. It stays null until set.
     */
    public void setSegmentCallback(SimpleActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditorHost makes this cast throw ClassCastException.
        editor = (EditorHost) context;
    }

}

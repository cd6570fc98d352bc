/*
 * Lets the user apply a speed curve to one target: the first media object of the current scene, a
 * collage item's media, or a sound clip. A view model loads the preset curves into a RecyclerView
 * adapter. Picking a curve stores it in curveInfo, and applySpeedChange pushes its points to the
 * target and refreshes the preview and duration labels. The SpeedCurveView gesture callbacks pause
 * playback, seek while dragging, write edited points back and schedule a fade of the speed label
 * through handler message 20. Confirming may run an interpolated export whose result path replaces
 * the edited media.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SpeedCurveAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.listener.PlayerListener;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.SpeedCurveView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.vm.SpeedCurveFragmentViewModel;
import com.tradplus.ads.MediaObjectHelper2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 			曲线变速
 */

public class SpeedCurveFragment extends BaseFragment implements PlayerListener {
    /**
     * Host activity, cast in onAttach; it supplies playback control, time ranges, the editor model
     * and exit handling, so every callback below assumes attachment has happened.
     */
    private EditorHost editor;
    /**
     * Same host context, told through this interface when an interpolated export has replaced the
     * media.
     */
    private ToggleListener editCallback;

    /**
     * Shown by resetView when the scene's media is an image, in which case no curve is bound.
     */
    private View maskView;
    private RecyclerView curveList;
    /**
     * Its visibility is the mode switch: visible means the single-curve editor is open. Playback,
     * back handling and position updates all branch on it.
     */
    private LinearLayout editPanel;
    private TextView nameText;
    private TextView speedText;
    private TextView durationText;
    private TextView changeText;
    private TextView pointButton;
    private SpeedCurveView curveView;
    /**
     * Working curve for the current target; null means no curve is chosen, which also makes the
     * next adapter click count as a new selection.
     */
    private CurveInfo curveInfo;

    private SpeedCurveAdapter curveAdapter;
    private Drawable addIcon;
    private Drawable deleteIcon;
    private boolean isPad = false;
    /**
     * The collage and scene paths both edit mediaObject; the sound path has no mediaObject and
     * uses soundInfo instead.
     */
    private CollageInfo collageInfo;
    private SoundInfo soundInfo;
    private Scene scene;
    private MediaObject mediaObject;
    /**
     * Carries only message 20, which fades the speed label out one second after a drag ends.
     */
    private Handler handler;
    private ImageView playButton;
    /**
     * Formats speeds and durations with one decimal, for example 2.0f as "2.0" and 12.34f as
     * "12.3".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");
    private SpeedCurveFragmentViewModel viewModel;
    private CheckBox interpolationCheck;

    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    /**
     * Stays -1 until an item is clicked; onResetClicked acts only for indexes above 0.
     */
    private int selectedIndex = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // 获取 ViewModel 实例
        viewModel = new ViewModelProvider(this).get(SpeedCurveFragmentViewModel.class);
        // Bound to the view lifecycle, so applyCurveList stops receiving lists once the view is
        // destroyed.
        viewModel.getCurveList().observe(getViewLifecycleOwner(), this::applyCurveList);

        // Pad devices get their own layout; both layouts must hold the same view ids looked up
        // below.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_speed_curve, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_speed_curve, container, false);

        interpolationCheck = $(R.id.cbInterpolation);

        $(R.id.btnSure).setOnClickListener(this::confirmEdit);
        TextView titleView = $(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_speed_curve);

        // initView must come before initAdapter, which attaches the adapter to curveList; the
        // curves are requested last because applyCurveList needs curveAdapter.
        initView();

        initAdapter();

        initHandler();

        viewModel.requestCurves(requireContext());

        return rootView;
    }

    /**
     * 应用曲线列表，并刷新对应的选中状态
     */
    private void applyCurveList(ArrayList<CurveInfo> curves) {
        curveAdapter.setCurves(curves, 0);
        // Without a collage or sound target the fragment edits the current scene, which resetView
        // picks up.
        if (collageInfo == null && soundInfo == null)
            resetView();
        else
            bindSelection();
    }


    private void initView() {
        maskView = $(R.id.mask);
        curveList = $(R.id.rv_curve);
        editPanel = $(R.id.rl_edit);
        nameText = $(R.id.tvName);
        speedText = $(R.id.tv_speed);
        changeText = $(R.id.tv_change);
        durationText = $(R.id.tv_duration);
        pointButton = $(R.id.btn_point);
        playButton = $(R.id.btn_play);
        curveView = $(R.id.scv_curve);
        curveView.setListener(new SpeedCurveView.CurveChangeListener() {
            // Set by the first onSpeed of a gesture so the pending fade is cancelled only once;
            // onUp clears it.
            boolean first = false;
            // Range of the current clip captured at touch-down; onProgress does nothing until it
            // is set.
            int[] times;

            @Override
            public void onDown() {
                times = editor.getTimeRange();
                editor.onVideoPause();
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onSpeed(float speed) {
                // A new drag cancels a pending fade so the label stays visible while the speed
                // changes.
                if (!first) {
                    if (handler != null)
                        handler.removeMessages(20);
                    speedText.setVisibility(View.VISIBLE);
                }
                first = true;
                String res = decimalFormat.format(speed);
                speedText.setText(getString(R.string.speed_show, res));
            }

            @Override
            public void onProgress(float progress) {
                if (times != null && mediaObject != null) {
                    // Converts the progress fraction of the speed-adjusted duration to
                    // milliseconds and offsets it by the range start, pulling the ends 50 ms
                    // inward. With a 4 s duration and start 10000: progress 0 gives 10050, 0.5
                    // gives 12000, 1 gives 13950.
                    int in = TimeUtils.secondsToMs(progress * mediaObject.getDuration());
                    if (in < 50) {
                        in = in + times[0] + 50;
                    } else if (in >= TimeUtils.secondsToMs(mediaObject.getDuration())) {
                        in = in + times[0] - 50;
                    } else {
                        in = in + times[0];
                    }
                    editor.onSeekTo(in, true);
                }
            }

            @Override
            public void onUp() {
                // Reapplies the curve and pauses; the fade is scheduled only when this gesture
                // changed the speed.
                applySpeedChange();
                editor.onVideoPause();
                if (handler != null && first) {
                    handler.removeMessages(20);
                    handler.sendEmptyMessageDelayed(20, 1000);
                }

                first = false;
            }

            @Override
            public void onChange(ArrayList<SpeedCurveInfo> curveInfos) {
                // Reset becomes available after a manual edit and is disabled again once it is
                // used.
                $(R.id.btnReset).setEnabled(true);
                // Media takes the point list directly, while sound stores the whole curve; both
                // refresh the adjusted duration label.
                curveInfo.setCurveInfos(curveInfos);
                if (mediaObject != null) {
                    mediaObject.setSpeed(curveInfo.getSpeedPoint());
                    showDurationText(mediaObject.getDuration());
                } else if (soundInfo != null) {
                    soundInfo.setCurveInfo(curveInfo);
                    showDurationText(soundInfo.getDuration());
                }
            }

            @Override
            public void onClickStatus(int type) {
                // Type 1 offers adding a point and type 2 deleting one; any other type leaves the
                // button disabled with the delete label.
                if (type == 1) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.add_point));
                    pointButton.setCompoundDrawables(addIcon, null, null, null);
                } else if (type == 2) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.delete_point));
                    pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                } else {
                    pointButton.setEnabled(false);
                    pointButton.setText(getText(R.string.delete_point));
                    pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                }
            }
        });


        $(R.id.btnReset).setOnClickListener(this::onResetClicked);
        $(R.id.btnDefine).setOnClickListener(this::onDefineClicked);
        playButton.setOnClickListener(this::togglePlay);
        pointButton.setOnClickListener(this::addOrDeletePoint);

        $(R.id.btnReset).setEnabled(false);

    }


    private void addOrDeletePoint(View view) {
        curveView.togglePoint();
    }


    private void togglePlay(View view) {
        // With the editor panel open, playing restarts over the target's own range from the curve
        // start; otherwise it just resumes normal playback.
        if (editPanel.getVisibility() == View.VISIBLE) {
            if (editor.getEditor().isPlaying()) {
                editor.onVideoPause();
                playButton.setImageResource(R.drawable.btn_edit_play);
            } else {
                startPlayback();
            }
        } else {
            if (editor.getEditor().isPlaying()) {
                pausePlayback();
            } else {
                editor.onVideoStart();
                playButton.setImageResource(R.drawable.btn_edit_pause);
            }
        }
    }

    private void pausePlayback() {
        editor.onVideoPause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void startPlayback() {
        // The curve's playback marker starts from the left edge before the range play begins.
        curveView.setProgress(0);
        int[] times = null;
        if (scene != null) {
            // The scene range is shrunk by 50 ms at each end, for example 2000 to 6000 becomes
            // 2050 to 5950, matching the preview refresh in applySpeedChange.
            times = editor.getTimeRange();
            times[0] += 50;
            times[1] -= 50;
        } else {
            if (collageInfo != null) {
                times = new int[]{collageInfo.getStart(), collageInfo.getEnd()};
            } else if (soundInfo != null) {
                times = new int[]{soundInfo.getStart(), soundInfo.getEnd()};
            } else {
                // With no scene, collage or sound target there is no range, so nothing plays.
                return;
            }
        }
        editor.playRange(-1, times[0], times[1]);
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }


    private void onCurveSelected(int index, CurveInfo curve) {
        selectedIndex = index;
        // A curve with a different id is applied at once from its copy; clicking the current curve
        // again opens the editor panel, except for item 0.
        if (curveInfo == null || curve.getId() != curveInfo.getId()) {
            curveInfo = curve.copy();
            applySpeedChange();
        } else {
            if (index != 0) {
                togglePanel(false);
            }
        }
    }

    /**
     * Applies curveInfo to the current target. For media it pauses, records one undo step per
     * session, sets the speed points, stores the curve in the media tag and refreshes the preview;
     * for sound it only stores the curve and updates the label.
     */
    private void applySpeedChange() {
        if (mediaObject != null) {
            pausePlayback();

            // Only the first change of a session saves a step, with a different type code for
            // scene and collage; resetState clears the flag, and confirmEdit also needs it before
            // exporting.
            if (!promptShown) {
                promptShown = true;
                if (scene != null) {
                    editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 1);
                } else if (collageInfo != null) {
                    editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 5);
                }
            }

            // Speed is first reset to constant 1.0, then replaced by the curve's points, or by
            // null when no curve is chosen.
            mediaObject.setSpeed(1.0f);
            if (curveInfo == null) {
                mediaObject.setSpeed(null);
            } else {
                List<SpeedCurvePoint> points = curveInfo.getSpeedPoint();
                mediaObject.setSpeed(points);
                float duration = mediaObject.getDuration();
                showDurationText(duration);
                // Interpolation is offered only when the curve lengthens the clip and has points,
                // for example a 3 s clip slowed to 6 s, but not one sped up to 1.5 s.
                interpolationCheck.setEnabled(duration > mediaObject.getDurationNoneSpeed() && points != null && points.size() > 0);
            }

            // The curve is kept on the media's VideoOb tag so bindSelection can find it again; a
            // missing tag is built from the trim bounds, with the image flag set for image media.
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                VideoOb ob = (VideoOb) tag;
                ob.setCurveInfo(curveInfo);
            } else {
                VideoOb ob = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 1);
                ob.setCurveInfo(curveInfo);
                mediaObject.setTag(ob);
            }

            // A scene is pushed back into the editor and previewed over its trimmed range, while a
            // collage recomputes its speed, is upserted and previewed over its start and end.
            if (scene != null) {
                editor.getEditorVideo().updateScene(scene);

                int[] times = editor.getTimeRange();
                times[0] += 50;
                times[1] -= 50;
                editor.refreshPreview(false, times);

            } else if (collageInfo != null) {
                collageInfo.updateSpeed();
                DataManager.upInsertCollage(editor.getEditorVideo(), collageInfo);
                int[] times = new int[]{collageInfo.getStart(), collageInfo.getEnd()};
                editor.refreshPreview(true, times);
            }
        } else if (soundInfo != null) {
            soundInfo.setCurveInfo(curveInfo);
            showDurationText(soundInfo.getDuration());
        }
    }

    /**
     * changeText shows the speed-adjusted duration; durationText, set in showDurations, shows the
     * unadjusted one.
     */
    private void showDurationText(float duration) {
        changeText.setText(getString(R.string.time_show, decimalFormat.format(duration)));
    }


    /**
     * setCompoundDrawables draws icons with their own bounds, so both icons get bounds from their
     * minimum size here; without them they would not appear.
     */
    private void initAdapter() {
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (addIcon != null) {
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }

        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }

        curveList.setItemAnimator(new DefaultItemAnimator());
        curveAdapter = new SpeedCurveAdapter(Glide.with(this), context);

        // Repeat clicks let a tap on the selected curve reach onCurveSelected, which opens the
        // editor for it.
        curveAdapter.setEnableRepeatClick(true);
        curveAdapter.setOnItemClickListener((GenericCallback<CurveInfo>) (index, id) -> onCurveSelected(index, id));

        curveList.setAdapter(curveAdapter);
    }

    private void initHandler() {
        // Created in onCreateView, so messages are handled on the main thread's looper.
        handler = new Handler(this::handleMessage);
    }

    private boolean handleMessage(Message msg) {
        // Returning false lets the Handler continue its default dispatch after the fade is
        // started.
        if (msg.what == 20) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
            speedText.startAnimation(anim);
            speedText.setVisibility(View.INVISIBLE);
        }

        return false;
    }

    private void onResetClicked(View v) {
        // Reloads the adapter's entry at selectedIndex into the working curve, redraws and
        // reapplies it. It needs a selected curve, and index 0 or -1 is ignored.
        if (selectedIndex > 0 && selectedIndex < curveAdapter.getItemCount()) {
            CurveInfo info = curveAdapter.getCurve(selectedIndex);
            curveInfo.setCurveInfo(info);
            curveView.setCurvePoints(curveInfo.getCurveInfos());
            applySpeedChange();

            $(R.id.btnReset).setEnabled(false);
        }
    }

    /**
     * Hides the editor and clears the working curve, so the next click on any item is handled as a
     * new selection.
     */
    private void onDefineClicked(View v) {
        togglePanel(true);
        curveInfo = null;
    }

    /**
     * true hides the editor panel; false pauses playback and opens it only when a curve is chosen,
     * reloading points from the target.
     */
    private void togglePanel(boolean show) {
        if (show) {
            editPanel.setVisibility(View.GONE);
        } else {
            pausePlayback();
            if (curveInfo != null) {
                editPanel.setVisibility(View.VISIBLE);
                nameText.setText(curveInfo.getName());
                curveView.setCurvePoints(curveInfo.getCurveInfos());

                restoreCurve();
            }
        }
    }

    /**
     * A null argument is ignored and the previous collage target stays in place.
     */
    public void setCollageInfo(CollageInfo info) {
        if (info != null) {
            this.collageInfo = info;
            mediaObject = info.getMediaObject();
        }
    }


    @Override
    public void resetView() {

        // Collage edits, and scene edits with the panel open, keep their media, so showing the
        // fragment again does not switch targets mid-edit.
        if (collageInfo != null || (mediaObject != null && editPanel.getVisibility() == View.VISIBLE))
            return;

        mediaObject = null;

        // The adapter is null before onCreateView, so no scene is bound then.
        if (curveAdapter == null)
            return;


        scene = editor.getCurrentScene();
        // The scene path always edits the media at index 0 of the current scene.
        mediaObject = scene.getAllMedia().get(0);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);

            bindSelection();
        }
    }


    private boolean promptShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both EditorHost and ToggleListener, or these casts throw
        // ClassCastException.
        editor = (EditorHost) context;
        editor.registerPositionListener(this);

        editCallback = (ToggleListener) context;
    }

    @Override
    public int onBackPressed() {
        // Back first closes an open editor panel; a second back clears all targets and leaves
        // editing.
        if (editPanel.getVisibility() == View.VISIBLE) {
            togglePanel(true);
        } else {
            resetState();
        }

        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending fade so no message reaches the views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        editor.unregisterPositionListener(this);
    }

    /**
     * Clearing the targets makes the next showing fall back to resetView, and clearing promptShown
     * lets the next session save a new step.
     */
    private void resetState() {
        curveInfo = null;
        promptShown = false;
        collageInfo = null;
        soundInfo = null;
        mediaObject = null;
        scene = null;
        editor.setEditing(false);
        editor.exitEdit(false);
    }

    @Override
    public void onPlayingChanged(boolean play) {

        if (play) {
            playButton.setImageResource(R.drawable.btn_edit_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_edit_play);
        }
    }

    @Override
    public void onCompletion() {
        pausePlayback();
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onGetPosition(int position) {
        // The marker moves only while the editor is open and playing. Media progress is its
        // current position over its unadjusted duration; sound divides milliseconds by 1000 first,
        // so 1500 ms of a 3 s sound gives 0.5.
        if (isActive && editPanel.getVisibility() == View.VISIBLE && editor.getEditor().isPlaying()) {
            if (mediaObject != null) {
                curveView.setProgress(mediaObject.getCurrentPosition() / mediaObject.getDurationNoneSpeed());
            } else if (soundInfo != null) {
                curveView.setProgress(1f * position / 1000 / soundInfo.getDurationNoneSpeed());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Same dispatch as applyCurveList: scene targets go through resetView, the others
            // rebind directly.
            if (collageInfo == null && soundInfo == null) {
                resetView();
            } else {
                bindSelection();
            }
        }
    }

    //绑定当前媒体或音频的曲线
    private void bindSelection() {
        // A curve stored in the media's VideoOb tag wins. Otherwise the adapter is scanned from
        // its last item down towards index 2 for a preset matching the current points, stopping at
        // 1 if none matches, and media without points selects item 0.
        curveInfo = null;
        if (mediaObject != null) {
            showDurations(mediaObject.getDurationNoneSpeed(), mediaObject.getDuration());
            interpolationCheck.setEnabled(mediaObject.getDuration() > mediaObject.getDurationNoneSpeed());
            Object tag = mediaObject.getTag();
            List<SpeedCurvePoint> curvePoints = mediaObject.getSpeedCurvePoints();
            if (tag instanceof VideoOb) {
                VideoOb ob = (VideoOb) tag;
                curveInfo = ob.getCurveInfo();
                if (curveInfo != null) {
                    // The stored curve is refreshed with the media's current points before it is
                    // drawn and selected by id.
                    curveInfo.setSpeedPoint(curvePoints);
                    curveView.setCurvePoints(curveInfo.getCurveInfos());
                    if (curveAdapter != null) {
                        curveAdapter.selectById(curveInfo.getId());
                        curveList.scrollToPosition(curveAdapter.getChecked());
                    }
                    return;
                }
            }

            if (curvePoints != null && curvePoints.size() > 0) {
                int index = curveAdapter.getItemCount() - 1;
                // With six items and a match at item 3, the scan checks 5 and 4, then breaks at 3,
                // which becomes the working curve.
                while (index > 1) {
                    CurveInfo curve = curveAdapter.getCurve(index);
                    if (curve.isCurveInfo(curvePoints)) {
                        break;
                    }

                    index--;
                }

                curveInfo = curveAdapter.getCurve(index);
                curveInfo.setSpeedPoint(curvePoints);
                curveView.setCurvePoints(curveInfo.getCurveInfos());

                curveAdapter.selectById(index);
            } else {
                curveAdapter.selectById(0);
            }

            curveList.scrollToPosition(curveAdapter.getChecked());

        } else if (soundInfo != null) {

            // The interpolation export works on media objects only, so the checkbox is hidden for
            // sound.
            interpolationCheck.setVisibility(View.GONE);

            curveInfo = soundInfo.getCurveInfo();
            showDurations(soundInfo.getDurationNoneSpeed(), soundInfo.getDuration());

            ArrayList<SpeedCurvePoint> points = curveInfo != null ? curveInfo.getSpeedPoint() : null;
            if (curveInfo == null && curveAdapter != null) {
                if (points != null && points.size() > 0) {
                    int index = curveAdapter.getItemCount() - 1;
                    while (index > 1) {
                        CurveInfo curve = curveAdapter.getCurve(index);
                        if (curve.isCurveInfo(points)) {
                            break;
                        }

                        index--;
                    }

                    curveAdapter.selectById(index);
                } else {
                    curveAdapter.selectById(0);
                }
            } else {
                // A stored sound curve is redrawn from its own points and its preset is selected
                // by id.
                curveInfo.setSpeedPoint(points);
                curveView.setCurvePoints(curveInfo.getCurveInfos());
                if (curveAdapter != null)
                    curveAdapter.selectById(curveInfo.getId());
            }

            curveList.scrollToPosition(curveAdapter.getChecked());
        }
    }

    private void showDurations(float durationNoneSpeed, float duration) {
        durationText.setText(getString(R.string.time_show, decimalFormat.format(durationNoneSpeed)));
        showDurationText(duration);
    }

    /**
     * Sound reuses its stored curve; media rebuilds the editable curve points from its current
     * speed points through the view model. Drawing is posted so it runs after the panel's
     * visibility change has been processed.
     */
    private void restoreCurve() {
        if (soundInfo != null) {
            curveInfo = soundInfo.getCurveInfo();
        }

        if (mediaObject != null) {
            List<SpeedCurvePoint> points = mediaObject.getSpeedCurvePoints();
            curveInfo.setCurveInfos(viewModel.toSpeedCurveInfos(points));
        }

        if (curveInfo != null) {
            editPanel.setVisibility(View.VISIBLE);
            nameText.setText(curveInfo.getName());
            curveView.post(this::initCurvePoints);
        }
    }

    private void initCurvePoints() {
        curveView.setCurvePoints(curveInfo.getCurveInfos());
    }

    /**
     * A null argument is ignored and the previous sound target stays in place.
     */
    public void setSoundInfo(SoundInfo info) {
        if (info != null) {
            soundInfo = info;
        }
    }

    private void confirmEdit(View v) {
        editor.onVideoPause();

        // Export runs only when interpolation is enabled and checked, and a speed change was
        // applied this session; otherwise confirming behaves like back.
        if (interpolationCheck.isEnabled() && interpolationCheck.isChecked() && promptShown) {
            MediaObject mediaObject = null;
            if (collageInfo != null) {
                mediaObject = collageInfo.getMediaObject();
            } else {
                mediaObject = scene.getAllMedia().get(0);
            }

            new MediaObjectHelper2().exportWithInterpolation(requireActivity(), mediaObject, this::handleResultPath);
        } else {
            onBackPressed();
        }
    }

    private void handleResultPath(String result) {
        // A null path, for example from a failed or cancelled export, unchecks interpolation and
        // leaves editing.
        if (result == null) {
            interpolationCheck.setChecked(false);
            onBackPressed();
        } else {
            replaceMedia(result);
        }
    }

    /**
     * Builds a new media object on the exported path. A collage removes the old PIP object and
     * upserts the new one; a scene swaps index 0 and is updated. Both refresh the full preview and
     * notify the host, while a failed copy leaves editing instead.
     */
    private void replaceMedia(String result) {
        if (collageInfo != null) {
            MediaObject old = collageInfo.getMediaObject();
            MediaObject object = MediaObjectHelper2.copyWithPath(requireContext(), old, result);
            if (object != null) {
                editor.getEditorVideo().deletePIPMediaObject(old, false);
                collageInfo.setMedia(object, collageInfo.getThumbPath());
                DataManager.upInsertCollage(editor.getEditorVideo(), collageInfo);

                editor.refreshPreview(true, null);
                editor.setEditing(true);
                editCallback.onMediaReplaced(true);
            } else {
                onBackPressed();
            }
        } else if (scene != null) {
            MediaObject old = scene.getAllMedia().get(0);
            MediaObject object = MediaObjectHelper2.copyWithPath(requireContext(), old, result);
            if (object != null) {
                scene.getAllMedia().remove(old);
                scene.getAllMedia().add(0, object);
                editor.getEditorVideo().updateScene(scene);

                editor.refreshPreview(false, null);
                editor.setEditing(true);
                editCallback.onSceneChanged();
                editCallback.onMediaReplaced(false);
            } else {
                onBackPressed();
            }
        }
    }
}

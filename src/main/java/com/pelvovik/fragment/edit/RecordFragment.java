/*
 * Records camera clips as picture-in-picture overlays on top of the editor's video and hands the
 * finished clips back to the editor as collages. onCreateView inflates the layout and calls
 * setupRecorder, which wires the gestures and controls and then checks camera and audio
 * permissions. Once both are granted, prepareRecorder puts a square, draggable camera preview on
 * the editor container and configures RecorderCore and its callbacks. A tap starts a three-second
 * countdown or stops recording, while holding the button records until release. Each finished clip
 * is kept in records with its start position and its preview rectangle scaled to the container
 * size, and onBackPressed turns the clips into collages and releases the recorder.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PlayerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.RecordData;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.StorageUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.OverlayDrawListener;
import com.alvaza.BaseVirtual;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.utils.CameraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordFragment extends BaseFragment implements PlayerListener {

    private RadioButton recordButton;
    private RadioButton resetButton;
    private EditorHost editor;

    private TextView tipView;
    private TextView countDownView;
    private GestureDetector gestureDetector;
    protected ActivityResultLauncher<String[]> permissionLauncher;
    private EditDragMediaView dragView;
    private RelativeLayout recordContainer;
    private OverlayDrawListener extraDrawer;
    private CheckBox cutoutCheckBox;
    private PermissionFailDialog permissionDialog;
    /**
     * Holds the next number the countdown shows: the runnable shows 3, 2, 1, 0 at one-second
     * steps, and startRecord runs on the tick that shows 0, leaving the value at -1.
     */
    private int countDown = 3;

    /**
     * True while a countdown is pending, so a second tap cancels it instead of starting another
     * one.
     */
    private boolean counting = false;
    /**
     * Clips finished in this session, in recording order; reset removes the last one and back
     * handling turns them all into collages.
     */
    private final ArrayList<RecordData> records = new ArrayList<>();
    /**
     * Set by startRecord and read by onRecordEnd; set back to null after each end or failure.
     */
    private String recordPath;
    /**
     * The preview's square in container pixels; drags update it and onRecordEnd divides it by the
     * container size.
     */
    private final RectF pipRect = new RectF();

    /**
     * Marks that the last gesture was a long press, so lifting the finger ends a hold-to-record
     * session but not a tap-started one.
     */
    private boolean longPressed = false;
    /**
     * Editor playback position taken when recording begins; it anchors the clip and is the seek
     * target after a failure or a reset.
     */
    private int startPosition;
    /**
     * The result code from the settings screen is ignored; onSettingsResult checks the actual
     * permission state again instead.
     */
    protected ActivityResultLauncher startActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onSettingsResult);

    /**
     * Below API 23, fails stays empty and the recorder is prepared; on newer versions, any
     * permission still missing leaves the screen through onBackPressed.
     */
    private void onSettingsResult(ActivityResult result) {
        List<PermissionInfo> infos = getPermissionInfos();
        List<String> fails = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (PermissionInfo info : infos) {
                String permission = info.getPermission();
                int ret = getActivity().checkSelfPermission(permission);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    fails.add(permission);
                }
            }
            // CAMERA is checked on its own because getPermissionInfos lists only RECORD_AUDIO.
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                fails.add(Manifest.permission.CAMERA);
            }
        }
        if (fails.isEmpty()) {
            prepareRecorder();
        } else {
            onBackPressed();
        }
    }

    private ArrayList<PermissionInfo> getPermissionInfos() {
        ArrayList<PermissionInfo> infos = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            infos.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.RECORD_AUDIO,
                    getString(R.string.vemultitrack_permission_audio),
                    getString(R.string.vemultitrack_permission_audio_memo)));
        }
        return infos;
    }

    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        return fragment;
    }

    /**
     * The return from the app details screen goes to onSettingsResult.
     */
    protected void openAppSettings() {
        startActivityLauncher.launch(CameraUtils.getAppDetailsIntent(context));
    }

    /**
     * The preview side is 40% of the shorter container side, and the square is centred: a
     * 1080x1920 container gives size min(432, 768) = 432, left (1080-432)/2 = 324 and top
     * (1920-432)/2 = 744.
     */
    private void addRecordView() {
        FrameLayout parent = editor.getContainer();

        int size = (int) Math.min(parent.getWidth() * 0.4f, parent.getHeight() * 0.4f);
        int left = (parent.getWidth() - size) / 2;
        int top = (parent.getHeight() - size) / 2;
        pipRect.set(left, top, left + size, top + size);

        recordContainer = new RelativeLayout(getContext());
        // FrameLayout swaps these for its own layout params on addView and keeps the size and
        // margins, so onDown can cast them back as FrameLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        recordContainer.setLayoutParams(layoutParams);
        parent.addView(recordContainer);

        dragView = new EditDragMediaView(getContext(), null);
        dragView.setLockAngle(true);
        dragView.setLimitArea(true);
        // The overlay starts with the same rectangle as the preview, so the handles line up with
        // the camera view.
        dragView.setData(new RectF(left, top, left + size, top + size), 0);
        dragView.setListener(new EditDragMediaView.OnDragListener() {

            // Captured on touch down; until then onRectChange moves nothing but still reports the
            // change as handled.
            FrameLayout.LayoutParams dragParams;

            @Override
            public float getWidth() {
                return editor.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return editor.getContainer().getHeight();
            }

            @Override
            public void onDown() {
                dragParams = (FrameLayout.LayoutParams) recordContainer.getLayoutParams();
            }

            @Override
            public boolean onRectChange(RectF rectF, float rotate) {
                if (null != dragParams) {
                    pipRect.set(rectF);
                    dragParams.width = (int) rectF.width();
                    // The height is taken from the width, so the preview stays square whatever
                    // shape the dragged rectangle has.
                    dragParams.height = (int) rectF.width();
                    dragParams.leftMargin = (int) rectF.left;
                    dragParams.topMargin = (int) rectF.top;
                    recordContainer.setLayoutParams(dragParams);
                }
                return true;
            }

            @Override
            public void onDelete() {

            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> rectF, float rotate) {
                return false;
            }

            @Override
            public void onClick(float x, float y) {

            }
        });
        editor.getContainer().addView(dragView);
    }

    /**
     * Save has no handler of its own: it runs onBackPressed, which commits the clips.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        recordButton = $(R.id.btnRecord);
        resetButton = $(R.id.btnReset);
        tipView = $(R.id.tvTip);
        countDownView = $(R.id.tvCountDown);

        resetButton.setOnClickListener(this::onResetClick);
        $(R.id.btnSave).setOnClickListener(this::onSaveClick);
        // A touch listener is used instead of a click listener so the gesture detector can tell a
        // tap from a long press.
        recordButton.setOnTouchListener(this::onRecordTouch);
        cutoutCheckBox = $(R.id.sw_cutout);
        cutoutCheckBox.setOnCheckedChangeListener(this::onCutoutChecked);
    }

    /**
     * Releases the recorder and drops any pending countdown tick, so the runnable cannot touch the
     * views after they are destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Builds the green-screen key attached to clips recorded while the cutout box is checked; the
     * mode, threshold and shadow values are passed to the filter as given.
     */
    private VisualFilterConfig.ChromaKey createChromaKey() {
        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
        chromaKey.setMode(3);
        chromaKey.setThreshold(1.0f);
        chromaKey.setShadow(0.1f);
        return chromaKey;
    }

    /**
     * Bound to the looper of the thread that creates the fragment; the callback returns false, so
     * posted runnables run normally.
     */
    private Handler handler = new Handler(Looper.myLooper(), msg -> false);

    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (counting) {
                countDownView.setText(String.valueOf(countDown));
                if (countDown-- < 1) {
                    startRecord();
                    counting = false;
                    countDownView.setVisibility(View.GONE);
                } else {
                    handler.postDelayed(countDownRunnable, 1000);
                }
            }
        }
    };

    /**
     * Order matters: the launcher and detector must exist before initView attaches the touch
     * listener and before checkPermissions may launch a request.
     */
    private void setupRecorder() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionsResult);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (RecorderCore.isRecording()) {
                    stopRecord();
                } else {
                    if (counting) {
                        counting = false;
                        handler.removeCallbacks(countDownRunnable);
                        countDown = 3;
                        countDownView.setVisibility(View.GONE);
                    } else {
                        handler.post(countDownRunnable);
                        countDown = 3;
                        counting = true;
                        countDownView.setVisibility(View.VISIBLE);
                    }
                }
                // Cleared so that lifting after a tap does not stop a recording the tap just
                // started or kept running.
                longPressed = false;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press toggles recording at once, with no countdown, and marks the press
                // so that ACTION_UP ends a recording it started.
                if (RecorderCore.isRecording()) {
                    stopRecord();
                } else {
                    startRecord();
                }
                longPressed = true;
            }
        });

        initView();
        checkPermissions();
    }

    /**
     * Returns quietly when detached; otherwise it requests only the permissions still missing,
     * whose answer arrives in onPermissionsResult, or prepares at once when nothing is missing or
     * the API is below 23.
     */
    private void checkPermissions() {
        Activity context = getActivity();
        if (null == context) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.RECORD_AUDIO);
            }
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.CAMERA);
            }
            if (!perms.isEmpty()) {
                String[] permissions = new String[perms.size()];
                for (int i = 0; i < perms.size(); i++) {
                    permissions[i] = perms.get(i);
                }
                permissionLauncher.launch(permissions);
                return;
            }
        }
        prepareRecorder();
    }

    /**
     * Each call adds a fresh preview and overlay and empties records; recordContainer must exist
     * before RecorderCore.prepare, which is given it as the view to render into.
     */
    private void prepareRecorder() {
        extraDrawer = new OverlayDrawListener(getContext());
        extraDrawer.setEnabled(cutoutCheckBox.isChecked());
        editor.registerPositionListener(this);
        addRecordView();
        recordButton.setEnabled(true);
        resetButton.setEnabled(false);
        records.clear();
        tipView.setText(getString(R.string.edit_pip_start));
        BaseVirtual.Size size = CameraConfig.getVideoSize(1);
        RecorderCore.setRecorderConfig(new RecorderConfig().setVideoSize(size.getWidth(), size.getHeight())
                        .setVideoFrameRate(24)
                        .setVideoBitrate(CameraConfig.getVideoBitrate() * 1000)
                        .setEnableFront(true)
                        .setEnableBeautify(true)
                        .setBeauitifyLevel(5)
                        .setKeyFrameTime(1)
        );
        // The video size, frame rate, bitrate, beauty level and key frame time all go through
        // RecorderConfig before prepare runs.
        RecorderCore.setMicFactor(CameraConfig.getMicFactor());
        RecorderCore.prepare(recordContainer, true, new IRecorderCallBack() {
            @Override
            public void onGetRecordStatus(int second, int i1, int i2) {
                // 获取录制时间回调
                tipView.setText(TimeUtils.formatTime(second, false, false));
            }

            @Override
            public void onPrepared(int code, String error) {
                // Only code 1 counts as success; any other code shows the recorder's error
                // message.
                if (1 != code) {
                    onToast(error);
                }
            }

            @Override
            public void onPermissionFailed(int errorNo, String error) {
                onToast(error);
            }

            @Override
            public void onCamera(int errorNo, String error) {
                // Only errorNo -2 is shown to the user; other camera reports are ignored.
                if (-2 == errorNo) {
                    onToast(error);
                }
            }

            @Override
            public void onRecordBegin(int errorNo, String error) {
                // Playback starts together with the recorder, and the start position is read when
                // recording actually begins, not at tap time, so the clip lines up with the video.
                editor.onVideoStart();
                startPosition = editor.getCurrentPosition();
            }


            @Override
            public void onRecordFailed(int errorNo, String error) {
                // A lack of space in the videos directory gets its own message, and any other
                // failure shows the error number; then the controls go back to idle and playback
                // returns to startPosition.
                if (!StorageUtils.hasEnoughSpace(StoragePaths.getVideosDir())) {
                    onToast(getString(R.string.sd_not_enough_record));
                } else {
                    onToast(getString(R.string.error_code, errorNo));
                }
                recordPath = null;
                resetButton.setEnabled(false);
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                editor.onSeekTo(startPosition, true);
                tipView.setText(getString(R.string.edit_pip_start));
            }

            @Override
            public void onRecordEnd(int errorNo, String error) {
                resetButton.setEnabled(true);
                dragView.setVisibility(View.VISIBLE);
                recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                FrameLayout parent = editor.getContainer();
                // The rectangle is stored as fractions of the container: 324, 744, 756, 1176 in
                // 1080x1920 becomes 0.3, 0.3875, 0.7, 0.6125.
                RecordData data = new RecordData(recordPath,startPosition,new RectF(pipRect.left / parent.getWidth(), pipRect.top / parent.getHeight(), pipRect.right / parent.getWidth(), pipRect.bottom / parent.getHeight()));
                // The checkbox is read when the clip ends, so toggling it during recording decides
                // whether this clip gets the key.
                if( cutoutCheckBox.isChecked()){
                    data.setChromaKey(createChromaKey());
                }
                records.add(data);
                recordPath = null;
            }
        });
        RecorderCore.setMute(false);
        RecorderCore.setCameraExtraDrawListener(extraDrawer, false);
    }

    /**
     * An empty result map (the request was interrupted) or any single denial shows the dialog
     * instead of preparing.
     */
    private void onPermissionsResult(Map<String, Boolean> stepresult) {
        if (!stepresult.isEmpty()) {
            for (Boolean statu : stepresult.values()) {
                if (!statu) {
                    showPermissionDialog();
                    return;
                }
            }
        } else {
            showPermissionDialog();
            return;
        }
        // Reached only when the map is not empty and every entry is true.
        prepareRecorder();
    }

    protected void showPermissionDialog() {
        // An open dialog is kept, so repeated denials do not stack dialogs.
        if (null != permissionDialog && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionFailDialog.Builder(context).setListener(new PermissionFailDialog.OnClickItemListener() {
            @Override
            public void onCancel() {
                permissionDialog.dismiss();
                onBackPressed();
            }

            @Override
            public void onSure() {
                permissionDialog.dismiss();
                openAppSettings();
            }
        }).create();
        permissionDialog.show();
    }

    /**
     * Undoes the last clip: deletes its file and seeks playback back to its start; reset stays
     * enabled only while clips remain.
     */
    private void onResetClick(View view) {
        if (records.size() > 0) {
            RecordData data = records.remove(records.size() - 1);
            StoragePaths.deleteFile(data.getPath());
            editor.onSeekTo(data.getStart(),true);
        }
        resetButton.setEnabled(records.size() > 0);
        tipView.setText(getString(R.string.edit_pip_start));
    }

    private void onSaveClick(View view) {
        onBackPressed();
    }

    private boolean onRecordTouch(View v, MotionEvent event) {
        // Lifting the finger or a cancelled touch ends a hold-to-record session; every event still
        // goes to the detector, whose answer decides whether the touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (longPressed && RecorderCore.isRecording()) {
                stopRecord();
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Unchecking removes the draw listener from the recorder completely instead of only disabling
     * it.
     */
    private void onCutoutChecked(CompoundButton buttonView, boolean isChecked) {
        extraDrawer.setEnabled(isChecked);
        if (isChecked) {
            RecorderCore.setCameraExtraDrawListener(extraDrawer, false);
        } else {
            RecorderCore.setCameraExtraDrawListener(null, false);
        }
    }

    /**
     * The icon, the new path and the hidden overlay change either way, but RecorderCore starts
     * only when the editor reports the current position valid; exceptions from startRecord are
     * printed and not rethrown.
     */
    private void startRecord() {
        recordButton.setButtonDrawable(R.drawable.ic_pip_recorder_pause);
        recordPath = StoragePaths.getPublicVideoPath();
        dragView.setVisibility(View.GONE);
        if (editor.isPositionValid(editor.getCurrentPosition())) {
            RecorderCore.setOrientation(0);
            try {
                RecorderCore.startRecord(recordPath, null, 1.0);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Playback pauses before the recorder stops; the clip is recorded later, in onRecordEnd.
     */
    private void stopRecord() {
        editor.onVideoPause();
        RecorderCore.stopRecord();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again repeats the permission check, which prepares the recorder
        // again once access is granted.
        if (!hidden) {
            checkPermissions();
        }
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // When playback stops, the recording stops too, so a clip never runs past the paused
        // video.
        if (!playing) {
            if (RecorderCore.isRecording()) {
                RecorderCore.stopRecord();
                editor.onVideoPause();
            }
        }
    }

    @Override
    public void onGetPosition(int position) {

    }

    @Override
    public void onCompletion() {
        // The end of the video ends any running recording in the same way.
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            editor.onVideoPause();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        editor = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // While recording, back only stops the recorder; a later back commits the clips and leaves
        // record mode, and -1 is returned on both paths.
        if(RecorderCore.isRecording()){
            stopRecord();
            return -1;
        }
        if (records.size() > 0) {
            ArrayList<CollageInfo> infos = new ArrayList<>();
            for (RecordData data : records) {
                CollageInfo info = data.getCollageInfo();
                // Clips without collage info are skipped; the last collage added gets selected in
                // the editor.
                if(null == info){
                    continue;
                }
                infos.add(info);
            }
            editor.getParamHandler().addCollages(infos);
            DataManager.updateCollage(editor.getEditorVideo(), infos);
            if (!infos.isEmpty()) {
                editor.selectById(infos.get(infos.size() -1).getId());
            }
        }
        recordButton.setEnabled(false);
        records.clear();
        // Removes the preview container and the drag overlay along with everything else in the
        // editor container.
        editor.getContainer().removeAllViews();
        editor.unregisterPositionListener(this);
        editor.setRecordMode(false);
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();
        return -1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The pad layout is chosen from the SDK UI config, and rootView is stored on the base
        // class field before setupRecorder binds the controls.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_record, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_record, container, false);
        }
        this.rootView = rootView;
        setupRecorder();
        return rootView;
    }
}

/*
 * Lets the user pick a preset speed curve for a scene's first media item or a collage's media,
 * then edit the curve's control points while previewing. Presets come from a bundled JSON asset,
 * after an "original" entry with id 0 and no points. Choosing a curve stores it in the media's
 * VideoOb tag through bindCurveToMedia, and then asks the editor to refresh its preview. The curve
 * view's callbacks update the selected CurveInfo as the user drags, seek the player, and show a
 * speed label that a Handler fades out with message 20. The host Context must be an EditorHost,
 * and setSceneProvider must be called before onCreateView, which reads it.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.CollageSelector;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.adapter.SpeedCurveAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.SpeedCurveInfo;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.ui.SpeedCurveView;
import com.dalrivio.publik.utils.CollagePipManager;
import com.pelvovik.utils.TimeUtils;
import com.synerel.ChangeLanguageHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCurveFragment extends BaseFragment implements EditorHost.EditorListener {

    /**
     * Rounds to one decimal for the time and speed labels, e.g. 3.46 becomes "3.5".
     */
    private final DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");
    private EditorHost editorHost;
    /**
     * Same object as editorHost, cast in onAttach to the other host interface.
     */
    private com.pelvovik.listener.EditorHost playerHost;
    private Scene scene;
    private CollageInfo collageInfo;
    private SoundInfo soundInfo;
    private MediaObject media;
    private CollageSelector sceneProvider;
    private EditModeListener modeListener;
    private Drawable addIcon;
    private Drawable deleteIcon;

    private RecyclerView curveList;
    private SpeedCurveAdapter speedAdapter;
    private LinearLayout groupLayout;
    private TextView speedText;
    private TextView durationText;
    private LinearLayout editLayout;
    private TextView nameText;
    private TextView changeText;
    private Handler handler;
    /**
     * Index 0 is the "original" entry added by loadCurves; the remaining entries follow the JSON
     * order.
     */
    private final ArrayList<CurveInfo> curveInfos = new ArrayList<>();
    /**
     * Adapter position of the last tapped curve, -1 before any tap; onResetClick ignores 0 and
     * out-of-range values.
     */
    private int selectedIndex = -1;
    private boolean edited = false;
    /**
     * Currently applied curve. When chosen from the list it is the list entry itself, so point
     * edits change that entry; when loaded from media it is the object held in the media's VideoOb
     * tag.
     */
    private CurveInfo curveInfo;
    private SpeedCurveView curveView;
    private TextView pointButton;
    private ImageView playButton;

    private void onPointButtonClick(View view) {
        curveView.togglePoint();
    }

    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    /**
     * 根据所选媒体加载信息
     */
    private void loadCurveForMedia() {
        // Cleared first so a media without a stored curve ends with the original entry (id 0)
        // checked.
        curveInfo = null;
        if (media != null) {
            // durationText shows the length without speed applied, and changeText the current
            // length.
            String du = oneDecimalFormat.format(media.getDurationNoneSpeed());
            durationText.setText(getString(R.string.vepub_time_show, du));
            Object tag = media.getTag();
            du = oneDecimalFormat.format(media.getDuration());
            changeText.setText(getString(R.string.vepub_time_show, du));
            if (tag instanceof VideoOb) {
                curveInfo = ((VideoOb) tag).getCurveInfo();
                if (curveInfo != null) {
                    // Refreshes the stored curve's points from the media's current speed points
                    // before drawing them.
                    curveInfo.setSpeedPoint(media.getSpeedCurvePoints());

                    curveView.setCurvePoints(curveInfo.getCurveInfos());
                    if (speedAdapter != null) {
                        speedAdapter.selectCurveById(curveInfo.getId());
                        curveList.scrollToPosition(speedAdapter.getChecked());
                    }
                    return;
                }
            }
            // No stored curve, so the original entry is highlighted.
            speedAdapter.selectCurveById(0);
            curveList.scrollToPosition(speedAdapter.getChecked());
        }
    }

    /**
     * 变化
     */
    private void applyCurveChange() {
        // Pauses, writes curveInfo (possibly null) into the media, and then refreshes the preview
        // over the range that belongs to this media.
        if (media != null) {
            pausePlayback();
            if (!edited) {
                edited = true;
            }
            bindCurveToMedia(media, curveInfo);
            int[] timeRange;
            if (curveInfo != null) {
                String du = oneDecimalFormat.format(media.getDuration());
                changeText.setText(getString(R.string.vepub_time_show, du));
            }
            if (scene != null) {
                //刷新
                editorHost.getEditorVideo().updateScene(scene);
                timeRange = playerHost.getTimeRange();
                // Keeps the preview 50 ms inside each end of the player range, e.g. [1000, 6000]
                // becomes [1050, 5950].
                timeRange[0] += 50;
                timeRange[1] -= 50;
                playerHost.refreshPreview(false, timeRange);
            } else {
                if (null != collageInfo) {
                    // Collage path: recomputes the collage's speed, pushes it to the pip, and
                    // previews its own start-end span.
                    collageInfo.updateSpeed();
                    CollagePipManager.updatePip(editorHost.getEditorVideo(), collageInfo);
                    timeRange = new int[]{
                            collageInfo.getStart(),
                            collageInfo.getEnd()

                    };
                    playerHost.refreshPreview(true, timeRange);
                }
            }
        }

    }

    /**
     * 应用到媒体中
     *
     * @param media 当前媒体
     */
    public static void bindCurveToMedia(MediaObject media, CurveInfo curveInfo) {
        // Resets to a constant 1.0 first, then sets the curve's points, or null when there is no
        // curve. The curve is then kept on the media's VideoOb tag, and a new VideoOb is built
        // from the trim range when the tag holds anything else.
        media.setSpeed(1.0f);
        if (curveInfo != null)
            media.setSpeed(curveInfo.getSpeedPoint());
        else
            media.setSpeed(null);

        Object o = media.getTag();
        if (o instanceof VideoOb) {
            ((VideoOb) o).setCurveInfo(curveInfo);
        } else {
            VideoOb ob = new VideoOb(media.getTrimStart(), media.getTrimEnd(),
                    media.getTrimStart(), media.getTrimEnd(),
                    media.getTrimStart(), media.getTrimEnd(),
                    media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 0);
            ob.setCurveInfo(curveInfo);
            media.setTag(ob);
        }
    }

    private void pausePlayback() {
        editorHost.pause();
        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    private void startPlayback() {
        // Starts the curve view's marker at 0 and plays from the start of the range: the scene
        // range trimmed by 50 ms at each end, else the collage span, else the sound span. Nothing
        // plays when none of these exists.
        curveView.setProgress(0);
        int[] offsets;
        if (scene != null) {
            offsets = playerHost.getTimeRange();
            offsets[0] += 50;
            offsets[1] -= 50;
        } else if (null != collageInfo) {
            offsets = new int[]{
                    collageInfo.getStart(),
                    collageInfo.getEnd()
            };
        } else {
            if (null == soundInfo)
                return;
            offsets = new int[]{
                    soundInfo.getStart(),
                    soundInfo.getEnd()

            };
        }
        playerHost.playRange(-1, offsets[0], offsets[1]);
        playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    private void initView() {
        curveList = $(R.id.rv_curve);
        editLayout = $(R.id.rl_edit);
        groupLayout = $(R.id.rvGroup);
        nameText = $(R.id.tvName);
        speedText = $(R.id.tv_speed);
        changeText = $(R.id.tv_change);
        durationText = $(R.id.tv_duration);
        pointButton = $(R.id.btn_point);
        playButton = $(R.id.btn_play);
        curveView = $(R.id.scv_curve);
        curveView.setListener(new SpeedCurveView.CurveChangeListener() {
            // Becomes true once onSpeed fires during a touch; onUp clears it after scheduling the
            // label hide.
            boolean mDragging = false;
            // Player time range captured at touch down; onProgress adds its start to each seek.
            int[] range;

            @Override
            public void onChange(ArrayList<SpeedCurveInfo> points) {
                // Any point change enables reset so the preset shape can be restored.
                $(R.id.btnReset).setEnabled(true);
                //设置选中编辑
                curveInfo.setCurveInfos(points);
                if (null != media) {
                    // Applies the new points to the media during the drag, so the changed-duration
                    // label follows the finger; for sound only the label is updated.
                    media.setSpeed(curveInfo.getSpeedPoint());
                    String du = oneDecimalFormat.format(media.getDuration());
                    changeText.setText(getString(R.string.vepub_time_show, du));
                } else if (null != soundInfo) {
                    String du = oneDecimalFormat.format(soundInfo.getDuration());
                    changeText.setText(getString(R.string.vepub_time_show, du));
                }

            }

            @Override
            public void onDown() {
                range = playerHost.getTimeRange();
                editorHost.pause();
                playButton.setImageResource(R.drawable.vepub_btn_edit_play);
            }

            @Override
            public void onUp() {
                // Commits the edited curve and refreshes the preview. A speed label shown during
                // this drag is hidden 1000 ms later through message 20.
                applyCurveChange();
                editorHost.pause();
                if (null != handler && mDragging) {
                    handler.removeMessages(20);
                    handler.sendEmptyMessageDelayed(20, 1000);
                }
                mDragging = false;
            }

            @Override
            public void onProgress(float progress) {
                if (range == null || media == null)
                    return;
                // Maps the 0..1 curve position onto the speed-adjusted duration and keeps the
                // result away from both ends: a value under 50 gains 50, e.g. 20 becomes 70, and a
                // value at or past the full length loses 50.
                int mSec = TimeUtils.secondsToMs(progress * media.getDuration());
                if (mSec < 50)
                    mSec += 50;
                else if (mSec >= TimeUtils.secondsToMs(media.getDuration()))
                    mSec -= 50;
                editorHost.seekTo(mSec + range[0]);
            }

            @Override
            public void onClickStatus(int status) {
                // Status 1 offers "add point" and 2 offers "delete point"; any other status
                // disables the button and leaves the delete label in place.
                if (status == 1) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.vepub_add_point));
                    pointButton.setCompoundDrawables(addIcon, null, null, null);
                } else if (status == 2) {
                    pointButton.setEnabled(true);
                    pointButton.setText(getText(R.string.vepub_delete_point));
                    pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                } else {
                    pointButton.setEnabled(false);
                    pointButton.setText(getText(R.string.vepub_delete_point));
                    pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                }
            }

            @Override
            public void onSpeed(float speed) {
                // On the first speed report of a drag, a pending hide is cancelled and the label
                // is shown.
                if (!mDragging) {
                    if (handler != null) {
                        handler.removeMessages(20);
                    }
                    speedText.setVisibility(View.VISIBLE);
                }
                mDragging = true;
                String speedtext = oneDecimalFormat.format(speed);
                speedText.setText(getString(R.string.vepub_speed_show, speedtext));
            }
        });
        $(R.id.btnReset).setOnClickListener(this::onResetClick);
        $(R.id.btnDefine).setOnClickListener(this::onDefineClick);
        playButton.setOnClickListener(this::onPlayClick);
        // The play button is shown only when the host allows seeking.
        playButton.setVisibility(playerHost.isSeekEnabled() ? View.VISIBLE : View.GONE);
        pointButton.setOnClickListener(this::onPointButtonClick);
        // Reset stays disabled until a point is changed.
        $(R.id.btnReset).setEnabled(false);

    }

    private void switchEditMode(boolean removePreview) {
        // true returns to the curve list and reports the end of edit mode; false pauses and opens
        // the editor for the current curve, but only if one is selected.
        if (removePreview) {
            modeListener.onEditModeChanged(false);
            groupLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        } else {
            pausePlayback();
            if (curveInfo != null) {
                modeListener.onEditModeChanged(true);
                groupLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                nameText.setText(curveInfo.getName());
                curveView.setCurvePoints(curveInfo.getCurveInfos());
            }
        }
    }

    private void setupAdapter() {
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.vepub_ic_symbol_add, null);
        if (addIcon != null) {
            // setCompoundDrawables draws with the bounds already set on a drawable, so each icon
            // is given its minimum size here.
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.vepub_ic_symbol_delete, null);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }
        curveList.setItemAnimator(new DefaultItemAnimator());
        speedAdapter = new SpeedCurveAdapter(com.bumptech.glide.Glide.with(this), context);
        // Repeat clicks let a tap on the already-checked curve reach onCurveSelected, which then
        // opens the editor.
        speedAdapter.setEnableRepeatClick(true);
        speedAdapter.setListener((ValueListener<CurveInfo>) this::onCurveSelected);
        curveList.setAdapter(speedAdapter);
    }

    /**
     * 加载变速曲线
     */
    private void loadCurves() {
        // Rebuilds the list from scratch: the original entry, then one CurveInfo per JSON object
        // with a name for the current language, an id, an asset icon URI and points made of t and
        // s pairs.
        curveInfos.clear();
        curveInfos.add(new CurveInfo(0, getString(R.string.vepub_speed_original), R.drawable.vepub_none, null));
        // Chinese names are used when no Context is available.
        boolean isZh = true;
        String content = null;
        if (getContext() != null) {
            content = CoreUtils.getAssetText(getContext().getAssets(), "speed/curve_speed.json");
            isZh = ChangeLanguageHelper.isZh(getContext());
        }
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray curves = new JSONArray(content);
                for (int i = 0; i < curves.length(); i++) {
                    JSONObject object = curves.getJSONObject(i);
                    ArrayList<SpeedCurveInfo> curvePoints = new ArrayList<>();
                    // optString returns "" for a missing key, and optDouble returns NaN for a
                    // missing t or s.
                    String curveName = object.optString(isZh ? "name_zh" : "name_en");
                    int id = object.optInt("id");
                    String icon = "file:///android_asset/speed/" + object.optString("icon");
                    JSONArray speedPoints = object.optJSONArray("speed_points");
                    if (null != speedPoints) {
                        for (int j = 0; j < speedPoints.length(); j++) {
                            JSONObject point = speedPoints.getJSONObject(j);
                            curvePoints.add(new SpeedCurveInfo((float) point.optDouble("t"), (float) point.optDouble("s")));
                        }
                    }
                    CurveInfo curveInfo = new CurveInfo(id, curveName, -1, curvePoints);
                    curveInfo.setCover(icon);
                    curveInfos.add(curveInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Index 0, the original entry, starts checked.
        speedAdapter.setCurves(curveInfos, 0);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Message 20 plays the fade-out animation and leaves the label invisible.
                // Returning false lets the Handler's own handleMessage run afterwards.
                if (msg.what == 20) {
                    speedText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
                    speedText.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }

    private void onCurveSelected(int position, CurveInfo speedInfo) {
        selectedIndex = position;
        CurveInfo info = curveInfos.get(position);
        // Tapping the current curve again (same id) opens the editor, except at position 0, the
        // original entry, which has no points. Any other curve becomes current and is applied at
        // once.
        if (curveInfo != null && info.getId() == curveInfo.getId()) {
            if (position != 0)
                switchEditMode(false);
            return;
        }
        curveInfo = info;
        applyCurveChange();
    }

    private void onResetClick(View view) {
        if (selectedIndex <= 0 || selectedIndex >= curveInfos.size())
            return;
        // Copies the adapter's entry at this position back into curveInfo, then redraws and
        // applies it.
        CurveInfo info = speedAdapter.getCurve(selectedIndex);
        curveInfo.setCurveInfo(info);
        curveView.setCurvePoints(curveInfo.getCurveInfos());
        applyCurveChange();
        $(R.id.btnReset).setEnabled(false);
    }

    private void onDefineClick(View view) {
        switchEditMode(true);
    }

    private void onPlayClick(View view) {
        // In the editor, play restarts the range from its beginning; in the list view, playback
        // resumes from the current position.
        if (editLayout.getVisibility() == View.VISIBLE) {
            if (editorHost.getEditor().isPlaying()) {
                editorHost.pause();
                playButton.setImageResource(R.drawable.vepub_btn_edit_play);
            } else
                startPlayback();
        } else {
            if (editorHost.getEditor().isPlaying()) {
                pausePlayback();
            } else {
                editorHost.start();
                playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
            }
        }
    }



    public void setModeListener(EditModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setSceneProvider(CollageSelector collageSelector) {
        sceneProvider = collageSelector;
    }

    public void loadMediaFromScene() {
        // Runs only in scene mode, and only when there is no media yet or the editor is closed.
        // When the scene and adapter exist, the scene's first media becomes current, and its curve
        // is loaded unless it is an image.
        if (collageInfo == null && (this.media == null || editLayout.getVisibility() != View.VISIBLE)) {
            media = null;
            if (null != scene && null != speedAdapter && (media = scene.getAllMedia().get(0)).getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
                loadCurveForMedia();
            }
        }
    }

    public CurveInfo getCurveInfo2() {
        return curveInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context must implement both EditorHost and the editor's host
        // (com.pelvovik.listener.EditorHost). The listener registered here is
        // removed in onDestroy.
        editorHost = (EditorHost) context;
        playerHost = (com.pelvovik.listener.EditorHost) editorHost;
        editorHost.addEditorListener(this);
    }

    @Override
    public int onBackPressed() {
        // Returns -1 after closing the editor instead of deferring to the base class.
        if (editLayout.getVisibility() == View.VISIBLE) {
            switchEditMode(true);
            return -1;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_curve, container, false);
        // Order matters: loadCurves needs the adapter from setupAdapter, and the handler must
        // exist before curve callbacks can schedule the label hide.
        initView();
        setupAdapter();
        initHandler();
        loadCurves();

        scene = sceneProvider.getScene();
        collageInfo = sceneProvider.getCollageInfo();
        // A scene takes precedence over a collage; with neither, no media is loaded.
        if (null != scene) {
            this.media = scene.getAllMedia().get(0);
            loadMediaFromScene();
        } else if (collageInfo != null) {
            this.media = collageInfo.getMediaObject();
            loadCurveForMedia();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending label-hide messages and removes the listener added in onAttach.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        editorHost.removeEditorListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, scene mode picks up the scene's first media anew, and
        // collage or sound mode reloads the current media's curve.
        if (!hidden) {
            if (collageInfo == null && soundInfo == null) {
                loadMediaFromScene();
            } else {
                loadCurveForMedia();
            }
        }
    }

    @Override
    public void onEditorChange(int left, int position) {
        // While playing with the editor open, the curve view's marker moves to the ratio of the
        // current position to the length without speed applied.
        if (active && editLayout.getVisibility() == View.VISIBLE) {
            if (editorHost.getEditor().isPlaying()) {
                if (null != media)
                    curveView.setProgress(media.getCurrentPosition() / media.getDurationNoneSpeed());
            }
        }
    }

    @Override
    public void onEditorReady() {

    }

    @Override
    public void onEditorDone() {

    }

    /**
     * Receives true when the curve editor opens and false when the list returns.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean isEdit);
    }
}

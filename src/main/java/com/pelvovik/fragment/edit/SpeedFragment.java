/*
 * Lets the user change the playback speed of one item: a collage's media when
 * editor.getParamHandler().getStep() is 5, a sound when it is 4, and otherwise the first media of
 * the current scene. A drag on the ruler records one undo step at its start, applies each value
 * live while it moves, and commits the value on release, and each apply redraws the duration
 * labels. The confirm button either exports the media with interpolation and swaps in the exported
 * file, or reapplies the theme saved on the first scene drag and leaves editing. Back restores
 * originalSpeed when a drag or the interpolation box set speedChanged. The host context must
 * supply EditorHost and ToggleListener, and setCollage or setSound picks the collage or sound
 * before or while the panel is shown.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.dalrivio.publik.ui.speed.RulerSeekbar;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.MediaObjectHelper2;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.MediaSourceResolver;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑-变速
 */
public class SpeedFragment extends BaseFragment {
    //编辑接口
    private EditorHost editor;
    /**
     * This and editor are the host context, cast in onAttach; editCallback is told about scene
     * changes and media swaps after a replacement.
     */
    private ToggleListener editCallback;

    //速度滑动条
    private RulerSeekbar speedSeekbar;
    //速度文本
    private TextView speedText;
    //保持音调CheckBox
    private CheckBox holdPitchCheck;
    //是否开启补帧CheckBox
    private CheckBox interpolationCheck;
    //时长文本
    private TextView durationText;
    //原速度时间文本
    private TextView speedDurationText;
    //重置按钮
    private TextView applyAllButton;
    //遮罩层
    private View maskView;

    //速度
    private float speed = 1.0F;
    //原始速度
    private float originalSpeed;
    //主题数据
    private ThemeData theme;
    /**
     * Curve info read from the scene media's VideoOb tag on create or resetView; applySpeed clears
     * the live one, and the scene branch of onBackPressed puts this copy back.
     */
    private CurveInfo curveInfo;
    /**
     * After setCollage or setSound at most one of collage and sound is non-null, but which of
     * collage, sound or scene is edited is chosen by getStep() (5, 4, otherwise), not by which
     * field is set.
     */
    private CollageInfo collage;
    private SoundInfo sound;
    /**
     * Fetched from editor.getCurrentScene() when null; its media at index 0 is the one every scene
     * path reads and edits.
     */
    private Scene scene;
    /**
     * Set on the first drag, or when the interpolation box is toggled; it gates the one-time saveStep
     * call, the rollback on back and the interpolation step on confirm.
     */
    private boolean speedChanged = false;
    /**
     * Written in onCreateView when the layout is chosen.
     */
    private boolean isPad = false;
    //速度文本格式化
    private DecimalFormat speedFormat = new DecimalFormat("##0.0");


    //更新图层数据时长文本和速度文本
    public void updateDurationText() {
        // editor is only set in onAttach, and this is the only method that checks it for null.
        if (editor == null) {
            return;
        }
        // Local that shadows the speed field; it stays 1 when the step's target is null, and then
        // duration keeps whatever the last call left in the field.
        float speed = 1;
        if (editor.getParamHandler().getStep() == 5) {
            //更新画中画视频时长文本
            if (null != collage) {
                MediaObject mediaObject = collage.getMediaObject();
                speed = mediaObject.getSpeed();
                duration = mediaObject.getDuration();
            }
        } else if (editor.getParamHandler().getStep() == 4) {
            if (sound != null) {
                duration = sound.getDuration();
                speed = sound.getSpeed();
            }
        } else {
            //更新主画面视频时长文本
            if (scene == null) {
                scene = editor.getCurrentScene();
            }
            if (null != scene) {
                MediaObject object = scene.getAllMedia().get(0);
                duration = object.getDuration();
                speed = object.getSpeed();
            }
        }
        // Worked example: duration 5 and speed 2 give totalDuration 10; the first label shows this
        // product and the second shows duration itself.
        totalDuration = duration * speed;
        durationText.setText(context.getString(R.string.vemultitrack_duration_text, totalDuration));
        speedDurationText.setText(context.getString(R.string.vemultitrack_speed_duration_text, duration));
    }

    //根据速度值更新速度文本
    private void updateSpeedText() {
        String speedString = speedFormat.format(speed);
        speedText.setText(getString(R.string.speed_show, speedString));
    }

    private float duration;
    private float totalDuration;

    /**
     * Runs when the view is created and each time the fragment is shown again; if MediaSourceResolver.resolve yields a
     * source media and MediaObjectHelper2.copyWithSrcMedia returns a replacement, it swaps the media and exits editing at once.
     */
    private void replaceMedia() {
        if (collage != null) {
            MediaObject mediaObject = collage.getMediaObject();
            // A copy is made only when resolve finds a source media, and a null copy leaves the
            // target as it was.
            if (MediaSourceResolver.resolve(mediaObject).getSrcMedia() != null) {
                MediaObject object = MediaObjectHelper2.copyWithSrcMedia(getContext(), mediaObject);
                if (object != null) {
                    collage.setMedia(object, collage.getThumbPath());
                    editor.getEditorVideo().updatePIPMediaObject(mediaObject);
                    DataManager.upInsertCollage(editor.getEditorVideo(), collage);
                    editor.refreshPreview(false, null);
                    // exitEdit(true) closes editing right after the swap is stored and previewed.
                    editor.exitEdit(true);
                }
            }
        } else if (scene != null) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (MediaSourceResolver.resolve(mediaObject).getSrcMedia() != null) {
                MediaObject object = MediaObjectHelper2.copyWithSrcMedia(getContext(), mediaObject);
                if (object != null) {
                    // The copy is put at index 0 so that every later get(0) in this fragment reads
                    // it.
                    scene.getAllMedia().remove(mediaObject);
                    scene.getAllMedia().add(0, object);
                    editor.getEditorVideo().updateScene(scene);
                    editor.refreshPreview(false, null);
                    editor.exitEdit(true);
                    editCallback.onSceneChanged();
                }
            }
        }
    }

    /**
     * Applies the speed to the target picked by getStep(); callers always pass the speed field.
     * With isSure false (live drag) it only changes the media and refreshes the whole preview;
     * with isSure true (release, reset, pitch box) it also stores the change, refreshes audio for
     * a sound, and previews a window 50 inside the target's bounds. Both paths then clear the
     * target's curve info and redraw the labels.
     */
    private void applySpeed(float speed, boolean isSure) {
        editor.onVideoPause();
        if (isSure) {
            //确认调用
            if (editor.getParamHandler().getStep() == 5) {
                //画中画编辑
                if (null != collage) {
                    MediaObject mediaObject = collage.getMediaObject();
                    // Must run before updateSpeed, because the ratio divides the new speed by the
                    // one still on the media: going from 1 to 2 gives a ratio of 2.
                    scaleAnimationTimes(mediaObject, this.speed / mediaObject.getSpeed());
                    collage.updateSpeed(this.speed, !holdPitchCheck.isChecked());
                    DataManager.upInsertCollage(editor.getEditorVideo(), collage);
                    //刷新预览画面
                    int[] time = {collage.getStart() + 50, collage.getEnd() - 50};
                    editor.refreshPreview(true, time);
                }
            } else if (editor.getParamHandler().getStep() == 4) {
                if (sound != null) {
                    sound.setSpeed(this.speed, !holdPitchCheck.isChecked());
                    //刷新预览画面
                    int[] time = {sound.getStart() + 50, sound.getEnd() - 50};
                    editor.refreshAudio(false);
                    editor.refreshPreview(true, time);
                }

            } else {
                //主画面编辑
                if (scene == null) {
                    scene = editor.getCurrentScene();
                }
                MediaObject mediaObject = scene.getAllMedia().get(0);
                scaleAnimationTimes(mediaObject, this.speed / mediaObject.getSpeed());
                // The pitch flag is the inverse of the box: a checked box passes false.
                mediaObject.setSpeed(this.speed, !holdPitchCheck.isChecked());
                editor.getEditorVideo().updateScene(scene);
                // The array from getTimeRange is changed in place: a range of 0 to 10000 becomes
                // 50 to 9950.
                int[] time = editor.getTimeRange();
                time[0] = time[0] + 50;
                time[1] = time[1] - 50;
                editor.refreshPreview(false, time);


            }
        } else {
            if (editor.getParamHandler().getStep() == 5) {
                //画中画编辑
                if (null != collage) {
                    MediaObject mediaObject = collage.getMediaObject();
                    scaleAnimationTimes(mediaObject, this.speed / mediaObject.getSpeed());
                    mediaObject.setSpeed(speed, !holdPitchCheck.isChecked());
                    //刷新预览画面
                    editor.refreshPreview(true, null);
                }
            } else if (editor.getParamHandler().getStep() == 4) {
                //音频编辑
                if (null != sound) {
                    // The live sound path uses the one-argument setSpeed; the pitch box only
                    // reaches the sound on the commit path.
                    sound.setSpeed(speed);
                    //刷新预览画面
                    editor.refreshPreview(true, null);
                }
            } else {
                //主画面编辑
                if (scene == null) {
                    scene = editor.getCurrentScene();
                }
                MediaObject mediaObject = scene.getAllMedia().get(0);
                scaleAnimationTimes(mediaObject, this.speed / mediaObject.getSpeed());
                mediaObject.setSpeed(speed, !holdPitchCheck.isChecked());
                Object curveInfoObj = mediaObject.getTag();
                if (curveInfoObj instanceof VideoOb) {
                    ((VideoOb) curveInfoObj).setCurveInfo(null);
                }
                int[] time = editor.getTimeRange();
                time[0] = time[0] + 50;
                time[1] = time[1] - 50;
                // With the range narrowed to 50..9950, a playhead past 9900 is moved back to 9900
                // before the refresh.
                if (editor.getCurrentPosition() > time[1] - 50) {
                    editor.onSeekTo(time[1] - 50, true);
                }
                editor.refreshPreview(false, null);
            }
        }

        // Runs for both paths, so every speed change drops the target's curve info; only the scene
        // branch of onBackPressed restores it.
        if (editor.getParamHandler().getStep() == 5) {
            //画中画编辑
            if (null != collage) {
                MediaObject mediaObject = collage.getMediaObject();
                Object curveInfoObj = mediaObject.getTag();
                if (curveInfoObj instanceof VideoOb) {
                    ((VideoOb) curveInfoObj).setCurveInfo(null);
                }
            }
        } else if (editor.getParamHandler().getStep() == 4) {
            //音频编辑
            if (null != sound) {
                sound.setCurveInfo(null);
            }
        } else {
            //主画面编辑
            if (scene == null) {
                scene = editor.getCurrentScene();
            }
            MediaObject mediaObject = scene.getAllMedia().get(0);
            Object curveInfoObj = mediaObject.getTag();
            if (curveInfoObj instanceof VideoOb) {
                ((VideoOb) curveInfoObj).setCurveInfo(null);
            }
        }
        // Rereads the speed just set on the target to refresh the duration labels.
        updateDurationText();
    }

    /**
     * Shows a loading dialog, stores the theme, cancels the current theme on the scene list and
     * sets the aspect ratio; ThemeManager then gets a callback whose onEnd tells the editor and
     * dismisses the dialog, so the dialog stays up until onEnd is called.
     */
    private void applyTheme(ThemeData theme) {
        EditDataHandler editDataHandler = editor.getParamHandler();
        DialogToastUtils.showLoading(requireContext(), getString(R.string.loading));
        // The value from getTheme() is taken before setTheme(theme) runs, so newTheme holds the earlier one.
        final ThemeData newTheme = editDataHandler.getTheme();
        editDataHandler.setTheme(theme);
        ThemeManager.getInstance().cancelTheme(editor.getParamHandler(), editor.getSceneList());
        // A null theme restores the aspect ratio held in getPreviousAspect() when it is above 0, then sets it to
        // 0.
        if (theme == null) {
            //还原到主题之前的比例
            if (editDataHandler.getPreviousAspect() > 0) {
                editor.setAspectRatio(editDataHandler.getPreviousAspect());
                editDataHandler.setPreviousAspect(0);
            }
        } else {
            //设置主题之前的比例
            TemplateInfo dynamicSticker = TemplateManager.getInstance().getTemplateInfo();
            if (dynamicSticker != null) {
                // The proportion is saved only when no theme was active before, so themes applied
                // one after another keep the ratio from before the first.
                if (newTheme == null) {
                    editDataHandler.setPreviousAspect(editDataHandler.getProportion());
                }
                // Multiplying by 1.0F makes the division float: 1080 over 1920 gives 0.5625.
                editor.setAspectRatio(dynamicSticker.getWidth() * 1.0F / dynamicSticker.getHeight());
            }
        }
        // The callback reads the param handler and scene list from the editor at the time
        // ThemeManager asks for them.
        ThemeManager.getInstance().setTheme(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return editor.getParamHandler();
            }

            @Override
            public List<Scene> getSceneList() {
                return editor.getSceneList();
            }

            @Override
            public void onEnd() {
                editor.onThemeApplied();
                DialogToastUtils.dismissLoading();
            }
        });
    }

    /**
     * Used when no media was swapped; exitEdit(true) is only called right after a swap.
     */
    private void resetEditorState() {
        editor.exitEdit(false);
    }

    //刷新动画时间
    private void scaleAnimationTimes(MediaObject mediaObject, float scale) {
        if (mediaObject == null) {
            return;
        }
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            List<AnimationObject> animationObjectList = animGroupList.get(0).getAnimationObjectList();
            List<AnimationObject> list = new ArrayList<>();
            for (int i = 0; i < animationObjectList.size(); i++) {
                AnimationObject animationObject = animationObjectList.get(i);
                animationObject.setAtTime(animationObject.getAtTime() / scale);
                list.add(animationObject);
            }
            mediaObject.setAnimationList(list);
        }
    }

    //补帧选择确认或则取消回调
    private void onPathChosen(String newPath) {
        if (newPath == null) {
            interpolationCheck.setChecked(false);
            resetEditorState();
        } else {
            replaceMediaFromPath(newPath);
        }
    }

    //确认按钮点击事件
    private void onSureClicked(View view) {
        editor.onVideoPause();
        //如果选择了补帧，则进行补帧操作
        if (interpolationCheck.isChecked() && speedChanged) {
            MediaObject mediaObject = null;
            if (collage != null)
                mediaObject = collage.getMediaObject();
            else {
                mediaObject = scene.getAllMedia().get(0);
            }
            new MediaObjectHelper2().exportWithInterpolation(requireActivity(), mediaObject, this::onPathChosen);
        } else {
            if (theme != null) {
                //重置主题
                applyTheme(theme);
            }
            resetEditorState();
        }
    }

    /**
     * Must run before any listener or value is set in onCreateView, since those use the fields
     * bound here.
     */
    private void findView() {
        $(R.id.btnSure).setOnClickListener(v -> onSureClicked(v));
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_speed);
        durationText = $(R.id.duration);
        speedDurationText = $(R.id.speed_duration);
        applyAllButton = $(R.id.btnApplyAll);
        speedSeekbar = $(R.id.rs_speed);
        speedText = $(R.id.tv_speed);
        maskView = $(R.id.mask);
        holdPitchCheck = $(R.id.holdPitch);
        interpolationCheck = $(R.id.cbInterpolation);
    }

    /**
     * Any toggle, on or off, sets speedChanged; isChecked is not read.
     */
    private void onInterpolationChecked(CompoundButton view, boolean isChecked) {
        speedChanged = true;
    }

    //保持音调勾选状态事件监听
    private void onHoldPitchChanged(CompoundButton view, boolean isChecked) {
        // Commits the current speed again so the changed pitch flag reaches the target.
        applySpeed(speed, true);
    }

    /**
     * Posted from onCreateView, so it runs on the UI thread after view creation returns; it syncs
     * the label, the ruler and the interpolation box, which a speed of 0.5 enables and 1.0
     * disables.
     */
    private void refreshSpeedUi() {
        updateSpeedText();
        speedSeekbar.setValue(speed);
        // 补帧只能在变慢时才可以设置
        interpolationCheck.setEnabled(speed < 1f);
    }

    /**
     * Sets speed 1 and commits it at once; no undo step is saved here and speedChanged is left as
     * it was, so back rolls back only if a drag already set it.
     */
    private void onResetClicked(View view) {
        speed = 1f;
        updateSpeedText();
        speedSeekbar.setValue(speed);
        applySpeed(speed, true);
    }

    public static SpeedFragment newInstance() {
        return new SpeedFragment();
    }

    /**
     * Swaps the target media for a copy that points at newPath. A null copy or a missing callback
     * leaves the project as it was and exits. A collage is removed before its media changes and
     * upserted after, and the scene's copy takes index 0; both end with exitEdit(true) and the
     * callbacks.
     */
    private void replaceMediaFromPath(String newPath) {
        if (collage != null) {
            // 移除pip，然后再添加
            MediaObject source = collage.getMediaObject();
            MediaObject media = MediaObjectHelper2.copyWithPath(requireContext(), source, newPath);
            if (media == null || editCallback == null) {
                resetEditorState();
            } else {
                DataManager.removeCollage(editor.getEditorVideo(), collage, false);
                collage.setMedia(media, collage.getThumbPath());
                DataManager.upInsertCollage(editor.getEditorVideo(), collage);
                editor.refreshPreview(true, null);
                editor.exitEdit(true);
                editCallback.onMediaReplaced(true);
            }
        } else if (scene != null) {
            MediaObject source = scene.getAllMedia().get(0);
            MediaObject media = MediaObjectHelper2.copyWithPath(requireContext(), source, newPath);
            if (media == null || editCallback == null) {
                resetEditorState();
            } else {
                scene.getAllMedia().remove(source);
                scene.getAllMedia().add(0, media);
                editor.getEditorVideo().updateScene(scene);
                editor.refreshPreview(false, null);
                editor.exitEdit(true);
                editCallback.onSceneChanged();
                editCallback.onMediaReplaced(false);
            }
        }
    }


    //设置当前选中的画中画
    public void setCollage(CollageInfo collageInfo) {
        if (collageInfo == null) {
            collage = null;
            return;
        }
        sound = null;
        collage = collageInfo;
        originalSpeed = collage.getMediaObject().getSpeed();
        if (speedSeekbar != null) {
            speed = originalSpeed;
            updateSpeedText();
            speedSeekbar.setValue(speed);
            updateSpeedText();
        }

        if (holdPitchCheck != null) {
            holdPitchCheck.setVisibility(View.VISIBLE);
            holdPitchCheck.setChecked(collage.getMediaObject().getSpeedHoldPitch());
        }
    }

    //设置当前选中的音频
    public void setSound(SoundInfo soundInfo) {
        if (soundInfo == null) {
            sound = null;
            return;
        }
        collage = null;
        sound = soundInfo;
        if (holdPitchCheck != null)
            holdPitchCheck.setVisibility(View.VISIBLE);
        originalSpeed = sound.getSpeed();
        if (speedSeekbar != null) {
            speed = originalSpeed;
            speedSeekbar.setValue(originalSpeed);
            updateSpeedText();
        }
    }

    /**
     * Clears the stored scene first, so when getStep() is not 1 it stays null and the other
     * methods fetch it from the editor again when they need it.
     */
    @Override
    public void resetView() {
        scene = null;
        // Acts only once the view exists and when getStep() is 1; the scene is reread from the editor
        // every time.
        if (speedSeekbar != null && editor.getParamHandler().getStep() == 1) {
            speedChanged = false;
            scene = editor.getCurrentScene();
            curveInfo = null;
            if (holdPitchCheck != null)
                holdPitchCheck.setVisibility(View.VISIBLE);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // For image media the mask is shown and speed, originalSpeed and the pitch box keep
            // their previous values.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                speed = mediaObject.getSpeed();
                Object curveInfoObj = mediaObject.getTag();
                if (curveInfoObj instanceof VideoOb) {
                    curveInfo = ((VideoOb) curveInfoObj).getCurveInfo();
                }
                holdPitchCheck.setChecked(mediaObject.getSpeedHoldPitch());
                //重新获取原始速度
                originalSpeed = speed;
                speedSeekbar.setValue(originalSpeed);
                updateSpeedText();
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The host context must implement both EditorHost and ToggleListener, or either cast throws
     * ClassCastException; the other methods need this to have run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditorHost) context;
        editCallback = (ToggleListener) context;
    }

    @Override
    public int onBackPressed() {
        // Rolls back only when the speed was touched: commitEditor() runs, then the target's original speed
        // is restored. Exit always follows and the result is always -1.
        if (speedChanged) {
            editor.getParamHandler().commitEditor();
            if (editor.getParamHandler().getStep() == 5) {
                //画中画编辑
                if (null != collage) {
                    // Uses the same inverted pitch flag as applySpeed.
                    collage.updateSpeed(originalSpeed, !holdPitchCheck.isChecked());
                    int[] time = {collage.getStart() + 50, collage.getEnd() - 50};
                    DataManager.upInsertCollage(editor.getEditorVideo(), collage);
                    //刷新预览画面
                    editor.refreshPreview(true, time);
                }
            } else if (editor.getParamHandler().getStep() == 4) {
                //音频编辑
                if (null != sound) {
                    sound.setSpeed(originalSpeed);
                    int[] time = {sound.getStart() + 50, sound.getEnd() - 50};
                    //刷新预览画面
                    editor.refreshAudio(false);
                    editor.refreshPreview(true, time);
                }
            } else {
                //主画面编辑
                if (null != scene) {
                    // Only this branch restores the curve info captured on create or resetView and
                    // reapplies the theme saved on the first drag.
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    Object curveInfoObj = mediaObject.getTag();
                    if (curveInfoObj instanceof VideoOb) {
                        ((VideoOb) curveInfoObj).setCurveInfo(curveInfo);
                    }
                    mediaObject.setSpeed(originalSpeed, !holdPitchCheck.isChecked());
                    editor.getEditorVideo().updateScene(scene);
                    int[] time = editor.getTimeRange();
                    time[0] = time[0] + 50;
                    time[1] = time[1] - 50;
                    editor.refreshPreview(false, time);
                    if (theme != null) {
                        //重置主题
                        applyTheme(theme);
                    }
                }
            }
        }
        editor.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The assignment inside the condition stores isPad and picks the pad layout when it is
        // true.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_speed, container, false);
        } else
            rootView = inflater.inflate(R.layout.fragment_edit_speed, container, false);
        findView();

        // Set before the pitch and speed setup below; any later setChecked on this box, such as in
        // onPathChosen or onHiddenChanged, fires it.
        interpolationCheck.setOnCheckedChangeListener(this::onInterpolationChecked);

        // Loads originalSpeed and the pitch box from the step's target. When that target is null,
        // originalSpeed keeps its previous value, 0 on a new instance, and speed copies it below;
        // the sound branch does not load the pitch box.
        if (editor.getParamHandler().getStep() == 5) {
            //画中画编辑
            holdPitchCheck.setVisibility(View.VISIBLE);
            if (null != collage) {
                MediaObject mediaObject = collage.getMediaObject();
                originalSpeed = mediaObject.getSpeed();
                holdPitchCheck.setChecked(mediaObject.getSpeedHoldPitch());
            }
        } else if (editor.getParamHandler().getStep() == 4) {
            //音频编辑
            holdPitchCheck.setVisibility(View.VISIBLE);
            if (null != sound) {
                originalSpeed = sound.getSpeed();
            }
        } else {
            //主画面编辑
            holdPitchCheck.setVisibility(View.VISIBLE);
            if (scene == null) {
                scene = editor.getCurrentScene();
            }
            if (null != scene) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                Object curveInfoObj = mediaObject.getTag();
                if (curveInfoObj instanceof VideoOb) {
                    curveInfo = ((VideoOb) curveInfoObj).getCurveInfo();
                }
                originalSpeed = mediaObject.getSpeed();
                holdPitchCheck.setChecked(mediaObject.getSpeedHoldPitch());
            }

        }
        speed = originalSpeed;
        // Set once the box shows the clip's stored state, so opening the panel does not call applySpeed.
        holdPitchCheck.setOnCheckedChangeListener(this::onHoldPitchChanged);
        // Deferred with post, so the ruler, label and interpolation box are synced with speed only
        // after creation returns.
        speedSeekbar.post(this::refreshSpeedUi);
        // onSeekStart records the undo step, onSeek applies each value on the live path, and
        // onSeekEnd commits the value and enables interpolation only below 1.
        speedSeekbar.setOnSeekListener(new RulerSeekbar.SeekListener() {
            @Override
            public void onSeek(float value) {
                speed = value;
                updateSpeedText();
                applySpeed(speed, false);
            }

            @Override
            public void onSeekEnd(float value) {
                //拖动结束，应用速度到编辑界面
                interpolationCheck.setEnabled(value < 1);
                speed = value;
                updateSpeedText();
                applySpeed(speed, true);
            }

            @Override
            public void onSeekStart(float value) {
                speed = value;
                updateSpeedText();
                // Runs once per session, on the first drag. saveStep gets 5 for a collage, the sound's
                // mode only when it is 32, 33 or 34, and 1 for the scene, where the theme is also
                // saved so confirm or back can reapply it.
                if (!speedChanged) {
                    // 调速
                    if (editor.getParamHandler().getStep() == 5) {
                        if (null != collage) {
                            editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 5);
                        }
                    } else if (editor.getParamHandler().getStep() == 4) {
                        if (sound != null) {
                            if (sound.getMode() == 32) {
                                editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 32);
                            } else if (sound.getMode() == 33) {
                                editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 33);
                            } else if (sound.getMode() == 34) {
                                editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 34);
                            }
                        }
                    } else {
                        theme = editor.getParamHandler().getTheme();
                        editor.getParamHandler().saveStep(getString(R.string.prompt_adjust_speed), 1);
                    }
                    speedChanged = true;
                }

            }
        });
        editor.onVideoPause();
        applyAllButton.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
        // minimum size first or the icon would have no size.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(drawable, null, null, null);
        applyAllButton.setText(getResources().getString(R.string.reset));
        applyAllButton.setOnClickListener(view -> onResetClicked(view));
        // Shows the durations of the target loaded above when the panel opens.
        updateDurationText();
        if (editor.getParamHandler().getStep() == 4) {
            interpolationCheck.setVisibility(View.GONE);
        } else {
            interpolationCheck.setVisibility(View.GONE);
        }
        // Runs after setup; when it swaps the media, editing is exited before the view is
        // returned.
        replaceMedia();
        return rootView;
    }

    /**
     * Each time the fragment is shown again, speedChanged and the stored curve info are cleared,
     * the mask is hidden and interpolation is unchecked, so the next drag records a new undo step.
     * Collage, sound, scene and speed are not reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            speedChanged = false;
            curveInfo = null;
            maskView.setVisibility(View.GONE);
            if (interpolationCheck != null) {
                interpolationCheck.setChecked(false);
            }
            replaceMedia();
        }
    }
}

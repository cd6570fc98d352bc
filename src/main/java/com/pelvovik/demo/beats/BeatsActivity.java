/*
 * Turns a music track's beat times into a beat-synced slideshow: the user picks one media item per
 * beat interval, and each item becomes a scene whose length is the gap between two beats. The
 * scenes are previewed and exported together with the music trimmed to their total length. The
 * beat track comes in through the static field set by start(). onCreate requests permissions, and
 * the grant runs init, which wires the views, player, scene strip and randomizers before opening
 * the media picker. Edits from the strip, the popup menu and the hosted fragments change sceneList
 * and currentScene, and usually end in refreshAfterChange, which rebuilds the VirtualVideo from
 * sceneList and seeks back to the earlier position. Export either starts at once or waits for a
 * local broadcast, then renders a cover snapshot in a background callback before the exporter
 * runs.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.adapter.SceneListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.listener.VideoCallback;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.SoundInfoProvider;
import com.tradplus.ads.TransitionListener;
import com.tradplus.ads.ShortVideoExporter;
import com.tradplus.ads.ExportSettingsPanel;
import com.tradplus.ads.SceneCallback;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌点模式主类
 */
public class BeatsActivity extends BaseActivity implements TransitionHost, CanvasHost, VolumeListener, TimelineProvider,
        SceneCallback, SoundInfoProvider, TransitionListener, AnimLoadCallback {
    /**
     * Output aspect ratio shared by the preview, crop and export. -1 means unset, and buildScenes
     * fills it once from the first kept scene's media width/height. While it is still negative,
     * the fallback branch of computeClipRect returns an empty rect.
     */
    private float aspectRatio = -1.0f;
    /**
     * Ordered scenes of the edit. getSceneList hands out this same list object, and its indices
     * match the adapter's positions and the order in which configureVideo adds scenes to the
     * player.
     */
    private final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Replaced by initPlayer, reset and refilled by rebuildPlayer, and released and set to null in
     * onDestroy.
     */
    private VirtualVideo video = new VirtualVideo();
    private PreviewFrameLayout previewLayout;
    private FrameLayout containerLayout;
    private RelativeLayout fragmentLayout;
    private BaseFragment currentFragment;
    private VirtualVideoView videoView;
    /**
     * 播放暂停
     */
    private ImageView playButton;
    private TextView positionText;
    /**
     * 进度条
     */
    private ExtSeekBar2 positionBar;
    private RecyclerView sceneRecycler;

    private SceneListAdapter sceneAdapter;
    /**
     * 当前选中场景的索引
     */
    private int selectedIndex;
    /**
     * The scene the popup menu and fragments act on. It is set by strip taps, by the playback
     * position in updateTimeText, by replaceMedia when it swaps in a new Scene, and lazily to the
     * first scene by getScene.
     */
    @Nullable
    private Scene currentScene;
    /**
     * A copy of the beat track trimmed to the current total scene length. configureVideo rebuilds
     * it on every call, and getSoundInfo returns it.
     */
    private SoundInfo musicInfo;
    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the activity is started. Its result goes to onMediaSelected.
     */
    private ActivityResultLauncher<SelectMediaContract.SelectParams> mediaPickerLauncher;
    /**
     * Its result goes through onCropResult to applyCropResult, which edits the first media of
     * currentScene.
     */
    private ActivityResultLauncher<CropMediaContract.CropParams> cropLauncher;

    // region ===== FRAGMENTS =====
    private TransitionFragment transitionFragment;
    private CanvasFragment canvasFragment;
    private AnimFragment animFragment;
    private VolumeFragment volumeFragment;
    private MusicEditFragment musicFragment;
    // endregion

    // region ===== EXPORT / RANDOMIZERS =====
    private ExportSettingsPanel exportHelper;
    /**
     * Reports back through this activity's onTransitionsChanged, which also dismisses the loading
     * dialog shown by onRandomTransitionClick.
     */
    private TransitionLoader transitionRandomizer;
    /**
     * Reports back through onAnimationsLoaded, which dismisses the loading dialog shown by
     * onRandomAnimClick.
     */
    private AnimLoader animRandomizer;
    // endregion

    /**
     * 停止位置,主要用于预览
     */
    private int stopPosition = -1;

    /**
     * 预览期间不随播放位置更新选中场景
     */
    private boolean suppressUpdates = false;

    /**
     * Static so that start() can hand the beat track over before the activity exists. init
     * finishes the activity when it is still null, and nothing here clears it afterwards.
     */
    private static SoundInfo beatInfo;

    /**
     * The popup shown for the tapped scene. Each menu action dismisses it and sets it to null, and
     * showMenu dismisses any earlier popup before creating a new one.
     */
    private PopupWindow menuPopup;

    /**
     * Returns the screen x/y for showing popup above anchor with its horizontal centre on the
     * anchor's centre, clamped to a 20px margin near either screen edge.
     */
    private int[] calcPopupLocation(View anchor, View popup) {
        int[] pos = new int[2];
        int[] anchorPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);

        int anchorW = anchor.getWidth(), anchorH = anchor.getHeight();
        int screenW = CoreUtils.getMetrics(this).widthPixels;
        int margin = 20;

        // The popup view is not laid out yet, so it is measured with unspecified specs to get its
        // content size before positioning.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popH = popup.getMeasuredHeight(), popW = popup.getMeasuredWidth();

        int centeredX = anchorPos[0] + anchorW / 2 - popW / 2;

        // Example on a 1080px screen with a 300px popup: an anchor at x=10 and 100 wide has its
        // centre at 60, which is under 150, so x=20. An anchor at x=500 has its centre at 550 with
        // 530 to spare, so it is centred at 400.
        if (anchorPos[0] + anchorW / 2 < popW / 2) {
            pos[0] = margin;
        } else if (screenW - anchorPos[0] - anchorW / 2 < popW / 2) {
            pos[0] = screenW - popW - margin;
        } else {
            pos[0] = centeredX;
        }

        // Puts the popup's bottom edge half an anchor-height above the anchor's top.
        pos[1] = anchorPos[1] - popH - anchorH / 2;
        return pos;
    }



    /**
     * Handles request code 607 from pickReplacement: only the first returned path is used, it
     * replaces the current scene's media, and the preview is rebuilt at the same time.
     */
    private void handleAlbumResult(int resultCode, @androidx.annotation.Nullable Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("album_result");
            if (paths != null && paths.size() > 0) {
                MediaObject media = null;
                try {
                    media = new MediaObject(paths.get(0));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                // Nothing changes when the path cannot be turned into a MediaObject or no scene is
                // selected.
                if (media == null || currentScene == null) {
                    return;
                }
                replaceMedia(media);
                // getCurrentPosition is evaluated before refreshAfterChange resets the player, so
                // playback returns to where it was.
                refreshAfterChange(getCurrentPosition());
                videoView.refresh();
            }
        }
    }


    /**
     * Handles request code 619: copies the trim start/end of the returned scene's first media onto
     * the current scene's first media, then rebuilds the preview and the strip item.
     */
    private void handleTrimResult(int resultCode, @androidx.annotation.Nullable Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Scene result = data.getParcelableExtra("intent_extra_scene");
            if (result == null || currentScene == null) {
                return;
            }
            MediaObject srcMedia = result.getAllMedia().get(0);
            MediaObject track = currentScene.getAllMedia().get(0);
            track.setTimeRange(srcMedia.getTrimStart(), srcMedia.getTrimEnd());
            refreshAfterChange(getCurrentPosition());
            videoView.refresh();
            sceneAdapter.replaceScene(selectedIndex, currentScene);
        }
    }

    /**
     * 切换fragment
     */
    private void showFragment(BaseFragment fragment) {
        // Selecting the panel that is already shown, or null, does nothing. Otherwise playback
        // pauses before the panel changes.
        if (currentFragment == fragment || fragment == null) {
            return;
        }
        onVideoPause();
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        // A fragment added earlier is only shown again. Otherwise any stale entry is removed first
        // and the fragment is added into the R.id.fragment container. commitAllowingStateLoss lets
        // these commits run even after the activity state has been saved.
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
        // The panel container becomes visible here, and onBackPressed reads this visibility to
        // decide what back does.
        fragmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a crop result to the current scene's first media. shear is given in 0..1 fractions
     * and is scaled to pixels: for example (0.1, 0, 0.9, 1) on 1920x1080 media gives (192, 0,
     * 1728, 1080). A null shear clears the clip. Callers must ensure currentScene is set.
     */
    private boolean applyCrop(RectF shear, @Nullable RectF crop, int rotate, float startTime) {
        MediaObject track = currentScene.getAllMedia().get(0);
        if (shear != null) {
            track.setClipRectF(new RectF(shear.left * track.getWidth(),
                    shear.top * track.getHeight(),
                    shear.right * track.getWidth(),
                    shear.bottom * track.getHeight()));
        } else {
            track.setClipRectF(null);
        }

        // The show rect is replaced only for media positioned by a rect, so media placed by corner
        // points keeps its placement.
        if (track.isShowByRectF()) {
            track.setShowRectF(crop);
        }
        track.setShowAngle(rotate);
        // For video, the new start keeps the clip's unsped length, so the scene's duration and the
        // beat grid stay the same.
        if (track.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            track.setTimeRange(startTime, startTime + track.getDurationNoneSpeed());
        }
        return true;
    }

    /**
     * Replaces the selected scene's media with source, keeping the old media's edits and the
     * scene's background and transition. It builds a new Scene instead of editing the old one,
     * writes it into sceneList and the adapter, and makes it currentScene.
     */
    private void replaceMedia(MediaObject source) {
        List<MediaObject> mediaList = currentScene.getAllMedia();
        if (mediaList == null || mediaList.size() <= 0) {
            return;
        }
        MediaObject track = mediaList.get(0);
        // Copies the old track's effects, audio, speed, animation and placement onto source before
        // the old scene is dropped.
        copyMediaSettings(source, track);
        Scene param = sceneList.get(selectedIndex);
        ExtSceneParam sceneParam = (ExtSceneParam) param.getTag();
        Scene newScene = VirtualVideo.createScene();
        ExtSceneParam newSceneParam = new ExtSceneParam();
        // Without stored background settings, the defaults are blur -1, no background image and a
        // transparent colour.
        if (sceneParam != null) {
            newSceneParam.setBgBlur(sceneParam.getBgBlur());
            newSceneParam.setBgPath(sceneParam.getBgPath());
            newSceneParam.setColor(sceneParam.getColor());
        } else {
            newSceneParam.setBgBlur(-1.0f);
            newSceneParam.setBgPath(null);
            newSceneParam.setColor(Color.TRANSPARENT);
        }
        newScene.setTag(newSceneParam);
        // When the old background was made from the old media itself, a new background is built
        // from the replacement and sized to the preview layout. Otherwise the old background
        // image, or failing that the old background colour, is reused.
        if (param.getBackground() != null && param.getBackground().getMediaPath().equals(track.getMediaPath())) {
            try {
                MediaObject bgMedia = new MediaObject(source.getMediaPath());
                // 计算背景模糊指定缩放比例.
                TimeUtils.applyBlurBackground(source, bgMedia, newSceneParam.getBgBlur(), videoView.getWordLayout().getWidth(), videoView.getWordLayout().getHeight());
                newScene.setBackground(bgMedia);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(newSceneParam.getBgPath())) {
                newScene.setBackground(param.getBackground());
            } else {
                newScene.setBackground(param.getBackgroundColor());
            }
        }

        // The transition carries over unchanged, and a copy of source becomes the scene's only
        // media.
        newScene.setTransition(param.getTransition());
        newScene.addMedia(source.copy());
        sceneList.set(selectedIndex, newScene);
        currentScene = newScene;
        sceneAdapter.replaceScene(selectedIndex, currentScene);
    }

    /**
     * Transfers the edit state of track (the media being replaced) onto easyEdit (the incoming
     * media) so that a replacement looks and sounds like what it replaced. It does nothing when
     * either is null.
     */
    private void copyMediaSettings(MediaObject easyEdit, MediaObject track) {
        if (easyEdit == null || track == null) {
            return;
        }
        boolean isPhoto = easyEdit.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        easyEdit.setClearImageDefaultAnimation(track.isClearImageDefaultAnimation());
        easyEdit.setEffectInfos(track.getEffectInfos());
        ArrayList<EffectInfo> effectInfoList = easyEdit.getEffectInfos();
        if (effectInfoList != null && effectInfoList.size() > 0) {
            for (int i = 0; i < effectInfoList.size(); i++) {
                EffectInfo effectInfo = effectInfoList.get(i);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                // Effects tagged with the type string "定格" are registered again from their local
                // path. A returned id of 0 drops the effect, and i-- stops the loop from skipping
                // the entry that shifts into the freed slot.
                if (effectsTag != null && "定格".equals(effectsTag.getEffectType())) {
                    int dgId = TemplateUtils.registeredEffect(effectsTag.getLocalPath());
                    if (dgId != 0) {
                        effectInfo.setFilterId(dgId);
                    } else {
                        effectInfoList.remove(i);
                        i--;
                    }
                }
            }
            easyEdit.setEffectInfos(effectInfoList);
        }
        easyEdit.setBeautyValue(track.getBeautyValue());
        easyEdit.setAlpha(track.getAlpha());
        easyEdit.setShowAngle(track.getShowAngle());
        easyEdit.setFlipType(track.getFlipType());
        easyEdit.setMusicNsLevel(track.getMusicNsLevel());
        easyEdit.setMixFactor(track.getMixFactor());
        easyEdit.setMusicFilterType(track.getMusicFilterType(), track.getPitch());
        easyEdit.setAudioFadeIn(track.getAudioFadeIn());
        easyEdit.setAudioFadeOut(track.getAudioFadeOut());
        easyEdit.setSpeed(track.getSpeed(), track.getSpeedHoldPitch());
        easyEdit.setSpeed(track.getSpeedCurvePoints());
        easyEdit.setMaskObject(track.getMaskObject());
        easyEdit.setBlendParameters(track.getBlendParameters());
        easyEdit.setChromaKey(track.getChromaKey());
        easyEdit.setBlendEnabled(track.isBlendEnabled());
        List<AnimationGroup> animationGroupList = track.getAnimGroupList();
        if (animationGroupList != null && animationGroupList.size() > 0) {
            // Only the first animation group's list is carried over.
            easyEdit.setAnimationList(animationGroupList.get(0).getAnimationObjectList());
        }
        try {
            easyEdit.changeFilterList(track.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The new media is trimmed to the old media's unsped length from its own start, so the
        // scene keeps its beat length. Images also get that length as their intrinsic duration.
        easyEdit.setTimeRange(0, track.getDurationNoneSpeed());
        if (isPhoto) {
            easyEdit.setIntrinsicDuration(track.getDurationNoneSpeed());
        }
        // The clip is recomputed from the new media's own pixel size, because the old clip rect
        // was expressed in the old media's pixels.
        easyEdit.setClipRectF(computeClipRect(easyEdit.getWidth(), easyEdit.getHeight(),
                track.getClipRectF(), track.getShowRectF()));
        if (track.isShowByRectF()) {
            easyEdit.setShowRectF(new RectF(track.getShowRectF()));
        } else {
            easyEdit.setShowPointFs(track.getLt(), track.getRt(),
                    track.getLb(), track.getRb());
        }

        // When the old media had a VideoOb tag, a new one is built from the new trim range, and
        // the beauty, face, segment and animation data are copied into it.
        VideoOb videoOb = (VideoOb) track.getTag();
        if (videoOb != null) {
            VideoOb videoOb1 = new VideoOb(easyEdit.getTrimStart(),
                    easyEdit.getTrimEnd(), easyEdit.getTrimStart(), easyEdit.getTrimEnd(),
                    easyEdit.getTrimStart(),
                    easyEdit.getTrimEnd(), 0, null, 1);
            easyEdit.setTag(videoOb1);
            videoOb1.setMediaParamImp(videoOb.getMediaParamImp());
            videoOb1.setInAnimInfo(videoOb.getInAnimInfo());
            videoOb1.setOutAnimInfo(videoOb.getOutAnimInfo());
            videoOb1.setGroupAnimInfo(videoOb.getGroupAnimInfo());
            videoOb1.setSegment(videoOb.getSegment());
            videoOb1.setFaceAdjust(videoOb.getBigEyes(), videoOb.getFaceLift());
            videoOb1.setBeautyFaceInfo(videoOb.getBeautyFaceInfo());
            // A group animation goes into slot 1 on its own. Without one, the in and out
            // animations go into slots 1 and 2.
            AnimInfo animInfo = videoOb1.getGroupAnimInfo();
            if (animInfo != null) {
                easyEdit.setAnimation(1, animInfo.getAnimId(),
                        animInfo.getAnimDuration());//组合动画
            } else {
                animInfo = videoOb1.getInAnimInfo();
                if (animInfo != null) {
                    easyEdit.setAnimation(1, animInfo.getAnimId(),
                            animInfo.getAnimDuration());//入场
                }
                animInfo = videoOb1.getOutAnimInfo();
                if (animInfo != null) {
                    easyEdit.setAnimation(2, animInfo.getAnimId(),
                            animInfo.getAnimDuration());//出场
                }
            }
            VideoObjectPack pack = videoOb.getVideoObjectPack();
            // A reversed clip gets a new reverse pack spanning the new media's trim range, keeping
            // the old pack's type.
            if (pack != null && pack.isReverse) {
                VideoObjectPack reversePack = new VideoObjectPack(null, true, easyEdit.getTrimStart(), easyEdit.getTrimEnd());
                reversePack.setType(pack.type);
                videoOb1.setVideoObjectPack(reversePack);
            }

        }
    }

    /**
     * Returns a clip rect in output pixels that centres the widest region of the given aspect
     * within outputWidth x outputHeight. The ratio comes from crop when it is non-empty, otherwise
     * from aspectRatio scaled by rect's width/height ratio.
     */
    private RectF computeClipRect(int outputWidth, int outputHeight,
                                  @Nullable RectF crop, @Nullable RectF rect) {
        float previewRatio = outputWidth * 1.0f / outputHeight;
        // Example with 1000x500 output (ratio 2): a square crop (ratio 1) gives (250,0,750,500),
        // and a crop of ratio 4 gives side 250 and (0,125,1000,375).
        if (crop != null && !crop.isEmpty()) {
            float ratio = crop.width() / crop.height();
            if (ratio > previewRatio) {
                float side = outputWidth / ratio;
                return new RectF(0, (outputHeight - side) / 2, outputWidth, side + (outputHeight - side) / 2);
            } else {
                float side = ratio * outputHeight;
                return new RectF((outputWidth - side) / 2, 0, side + (outputWidth - side) / 2, outputHeight);
            }
        } else {
            // Example with 1000x1000 output (ratio 1): ratio 2 gives a band of
            // (2-1)*1000/(2*1*2)=250, so (0,250,1000,750). Ratio 0.5 gives (1-0.5)*1000/2=250, so
            // (250,0,750,1000).
            float ratio = aspectRatio;
            if (rect != null && !rect.isEmpty()) {
                ratio *= rect.width() / rect.height();
            }
            if (ratio > 0) {
                if (ratio > previewRatio) {
                    float side = (ratio - previewRatio) * outputWidth / (ratio * previewRatio * 2);
                    return new RectF(0, side, outputWidth, outputHeight - side);
                } else {
                    float side = (previewRatio - ratio) * outputHeight / 2;
                    return new RectF(side, 0, outputWidth - side, outputHeight);
                }
            }
            // Reached when the ratio is not positive, for instance while aspectRatio is still -1.
            return new RectF();
        }
    }

    /**
     * Moves the preview to position (ms) and updates the time text, which also reselects the scene
     * under that time. The seek bar is moved only when seekSeekBar is true, because a seek started
     * by a drag already has its own progress. Nothing happens before a video with length has been
     * built.
     */
    private void seekPreview(int position, boolean seekSeekBar) {
        int duration = TimeUtils.s2ms(video.getDuration());
        if (duration <= 0) {
            return;
        }
        if (seekSeekBar) {
            // Example: position 2500 of 6000 ms on a bar with max 1000 gives progress 416.
            positionBar.setProgress((int) (position * 1.0f / duration * positionBar.getMax()));
        }
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(position));
        }
        updateTimeText(position);
    }

    /**
     * Maps a time in ms to the index of the scene that contains it, adding scene lengths in order.
     * Example with lengths 2000, 3000 and 1000: 2500 gives 1, exactly 2000 gives 0 because a
     * boundary belongs to the earlier scene, and 7000 is clamped to 2. With no scenes and a
     * positive time it returns -1.
     */
    private int sceneIndexAt(int videoTime) {
        if (videoTime <= 0) {
            return 0;
        }
        int accumulated = 0;
        int count = sceneList.size();
        int index = 0;
        while (index < count) {
            accumulated += TimeUtils.s2ms(sceneList.get(index).getDuration());
            if (videoTime <= accumulated) break;
            index++;
        }
        return Math.min(index, count - 1);
    }

    private void confirmDiscard() {
        // Confirmation dialog: the cancel button only closes it, and the confirm button goes to
        // onDiscardConfirm, which finishes the activity.
        DialogToastUtils.createConfirmDialog(this, getString(R.string.vecamera_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), R.color.sub_menu_bgcolor, (dialog, which) -> {
                    dialog.dismiss();
                }, getString(R.string.sure), R.color.sub_menu_bgcolor, (dialog, which) -> {
                    onDiscardConfirm(dialog, which);
                }, false, null).show();
    }

    /**
     * Returns the [start, end) ms range of a scene, clamping index into the list. Example with
     * lengths 2000, 3000 and 1000: index 1 gives [2000, 5000]. It needs at least one scene,
     * because get(0) is reached even when the list is empty.
     */
    private int[] sceneTimeRange(int index) {
        int safeIndex = Math.max(0, Math.min(index, sceneList.size() - 1));
        int offset = 0;
        for (int i = 0; i < safeIndex; i++) {
            offset += TimeUtils.s2ms(sceneList.get(i).getDuration());
        }
        return new int[]{offset, offset + TimeUtils.s2ms(sceneList.get(safeIndex).getDuration())};
    }

    /**
     * Shows the per-scene action popup above anchor. Any earlier popup is dismissed first so that
     * only one is open. The volume action is disabled for non-video media.
     */
    private void showMenu(View anchor, boolean isVideo) {
        if (menuPopup != null) { menuPopup.dismiss(); menuPopup = null; }
        if (anchor == null) return;
        View menuView = LayoutInflater.from(this).inflate(R.layout.popup_beats_menu, null);
        // -2 is the WRAP_CONTENT size, so the popup takes its measured content size.
        menuPopup = new PopupWindow(menuView, -2, -2);
        menuView.findViewById(R.id.btn_anim).setOnClickListener(this::onAnimClick);
        menuView.findViewById(R.id.btn_replace).setOnClickListener(this::onReplaceClick);
        menuView.findViewById(R.id.btn_crop).setOnClickListener(this::onCropClick);
        if (isVideo) {
            menuView.findViewById(R.id.btn_volume).setOnClickListener(this::onVolumeClick);
        } else {
            menuView.findViewById(R.id.btn_volume).setEnabled(false);
        }
        menuPopup.setAnimationStyle(R.style.vemultitrack_popup);
        // A transparent background is set together with outside-touchable and focusable, so
        // touches outside close the popup.
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        int[] pos = calcPopupLocation(anchor, menuView);
        menuPopup.showAtLocation(anchor, Gravity.TOP | Gravity.START, pos[0], pos[1]);
    }

    private void hideFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        fragmentLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the media picker, asking for one item per beat interval. It runs only while no scenes
     * exist, so the picker opens only for a fresh edit.
     */
    private void pickMediaForBeats() {
        if (sceneList.size() > 0) return;
        ArrayList<Float> beats = beatInfo.getBeatList();
        // The Float argument uses the remove(Object) overload, dropping the first 0.0 beat. This
        // edits the list returned by getBeatList in place, and buildScenes repeats the same
        // normalisation.
        beats.remove(0.0f);
        float endBeat = TimeUtils.ms2s(beatInfo.getTrimEnd());
        // The trim end (in seconds) is appended as the closing beat unless the last beat already
        // reaches it. Example: beats [0.5, 2.0] with trim end 5000 ms become [0.5, 2.0, 5.0], so 3
        // items are requested.
        if (beats.size() > 0) {
            if (beats.get(beats.size() - 1) < endBeat) {
                beats.add(endBeat);
            }
        } else {
            beats.add(endBeat);
        }
        mediaPickerLauncher.launch(new SelectMediaContract.SelectParams(0, beats.size()));
    }

    /**
     * Sets up the horizontal scene strip. Its listener keeps selectedIndex, currentScene and the
     * adapter's selection in step, and reordering by drag goes through onScenesChanged.
     */
    private void initSceneList() {
        sceneRecycler = $(R.id.rvMedia);
        sceneRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sceneAdapter = new SceneListAdapter(Glide.with(this));
        sceneAdapter.setSceneActionListener(new SceneListAdapter.SceneActionListener() {
            @Override
            public void onItemPreview(View anchor, int index, Scene scene) {
                BeatsActivity.this.onVideoPause();
                // The first tap on another scene pauses and seeks to it. A tap on the already
                // selected scene opens the action menu.
                if (selectedIndex != index) {
                    int[] range = sceneTimeRange(index);
                    // Seeking 5 ms past the scene start makes sceneIndexAt land on this scene and
                    // not on the previous one, because a scene's exact start time counts as the
                    // end of the scene before it.
                    seekPreview(range[0] + 5, true);
                    selectedIndex = index;
                    currentScene = scene;
                    sceneAdapter.setSelectedPosition(index);
                } else {
                    currentScene = scene;
                    boolean isVideo = currentScene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                    BeatsActivity.this.showMenu(anchor, isVideo);
                }
            }
            @Override
            public void onSceneSelected(int index, Scene scene) {
                sceneAdapter.setSelectedPosition(index);
                selectedIndex = index;
                currentScene = scene;
                // Selecting a scene opens the transition panel for it.
                showTransition();
            }
            @Override
            public void onScenesChanged(ArrayList<Scene> newScenes) {
                // A reordered list rebuilds all scene lengths from the beat grid, so each media
                // item takes the duration of its new slot.
                buildScenes(newScenes);
            }
        });
        sceneRecycler.setAdapter(sceneAdapter);
        new ItemTouchHelper(new RecycItemTouchHelperCallback(sceneAdapter, false)).attachToRecyclerView(sceneRecycler);
    }

    /**
     * Replaces the video instance and listens to the player. Position updates drive the time text,
     * the seek bar and the end of a single-scene preview.
     */
    private void initPlayer() {
        video = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                int pos = TimeUtils.s2ms(position);
                updateTimeText(pos);
                positionBar.setProgress((int) (position / video.getDuration() * positionBar.getMax()));
                // Ends a setLooping(false) preview: when playback reaches the selected scene's
                // end, it pauses and clears the looping state so that the position drives the
                // selection again.
                if (stopPosition > 0 && pos >= stopPosition) {
                    BeatsActivity.this.onVideoPause();
                    stopPosition = -1;
                    suppressUpdates = false;
                }
            }

            @Override
            public void onPlayerCompletion() {
                BeatsActivity.this.onVideoPause();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Returning true after the toast reports the error as handled to the player
                // listener.
                BeatsActivity.this.onToast("code:" + what + "  " + BeatsActivity.this.getString(R.string.preview_error));
                return true;
            }

            @Override
            public void onPlayerPrepared() {
            }
        });
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onExportClick3(View view) {
        export();
    }

    private void onPlayClick(View view) {
        if (videoView.isPlaying()) {
            onVideoPause();
        } else {
            play();
        }
    }

    /**
     * The scene tab closes any open panel. Background and music open their fragments.
     */
    private void onMenuChecked(RadioGroup group, int id) {
        if (id == R.id.rbScene) {
            hideFragment();
        } else if (id == R.id.rbBackground) {
            showCanvas();
        } else if (id == R.id.rbMusic) {
            showMusic();
        }
    }

    /**
     * Random transitions are requested for every scene. The loading dialog stays up until
     * onTransitionsChanged dismisses it.
     */
    private void onRandomTransitionClick(View view) {
        DialogToastUtils.showLoading(BeatsActivity.this, getString(R.string.loading));
        transitionRandomizer.generateTransitions(sceneList.size());
    }

    /**
     * Random animations are requested for every scene. onAnimationsLoaded dismisses the loading
     * dialog.
     */
    private void onRandomAnimClick(View view) {
        DialogToastUtils.showLoading(BeatsActivity.this, getString(R.string.loading));
        animRandomizer.pickAnims(sceneList.size(), 1);
    }

    private void play() {
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void onCropResult(CropMediaContract.CropResult result) {
        if (result != null) {
            applyCropResult(result);
        }
    }

    private void onDiscardConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Each menu action dismisses the popup and sets menuPopup to null after starting, so showMenu
     * later finds nothing to dismiss.
     */
    private void onReplaceClick(View view) {
        pickReplacement();
        menuPopup.dismiss();
        menuPopup = null;
    }

    private void onCropClick(View view) {
        startCrop();
        menuPopup.dismiss();
        menuPopup = null;
    }

    /**
     * Current preview time in ms, or 0 once the view has been released.
     */
    private int getCurrentPosition() {
        return videoView != null ? TimeUtils.s2ms(videoView.getCurrentPosition()) : 0;
    }

    private void onVolumeClick(View view) {
        showVolume();
        menuPopup.dismiss();
        menuPopup = null;
    }

    /**
     * Opens the crop screen for the current scene's first media. A fresh MediaObject from the same
     * path carries a default centred show rect at the project aspect ratio. The media sent to the
     * screen is a copy stripped of animations, effects, mask and animation list.
     */
    private void startCrop() {
        if (currentScene == null) {
            return;
        }
        MediaObject media = (MediaObject) currentScene.getAllMedia().get(0);
        if (media == null) {
            onToast(getString(R.string.unknown_mistake));
            return;
        }

        MediaObject crop;
        try {
            crop = new MediaObject(media.getMediaPath());
            float mediaRatio = crop.getWidth() * 1.0f / crop.getHeight();
            // Example with 1920x1080 media (ratio about 1.78) and aspectRatio 1.0: margin =
            // 1/1.78/2, about 0.28, giving the normalised rect (0, 0.22, 1, 0.78).
            if (mediaRatio > aspectRatio) {
                float margin = aspectRatio / mediaRatio / 2;
                crop.setShowRectF(new RectF(0, 0.5f - margin, 1.0f, 0.5f + margin));
            } else {
                float margin = mediaRatio / aspectRatio / 2;
                crop.setShowRectF(new RectF(0.5f - margin, 0.0f, 0.5f + margin, 1.0f));
            }
        } catch (InvalidArgumentException e) {
            onToast(e.getMessage());
            return;
        }
        MediaObject track = media.copy();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(track);
        track.setAnimation(2, 0, 0.0f);
        track.setAnimation(1, 0, 0.0f);
        track.setEffectInfos(null);
        track.setMaskObject(null);
        track.setAnimationList(null);
        // The duration is sent in ms, together with the container size so that the crop screen can
        // match the preview area.
        cropLauncher.launch(new CropMediaContract.CropParams(track, TimeUtils.s2ms(track.getDurationNoneSpeed()), crop, aspectRatio,
                containerLayout.getWidth(), containerLayout.getHeight()));
    }

    /**
     * Runs after permissions are granted. Views come first because initPlayer and initSceneList
     * use them. The picker opens last, once the strip and the player exist to receive the scenes.
     */
    private void init() {
        if (beatInfo == null) {
            finish();
            return;
        }
        initView();
        initPlayer();
        initSceneList();
        exportHelper = new ExportSettingsPanel(this, getSupportFragmentManager(), $(R.id.ll_root), false);
        transitionRandomizer = new TransitionLoader(this);
        animRandomizer = new AnimLoader(this);
        pickMediaForBeats();
    }

    /**
     * Binds the toolbar, the preview views, the seek bar, the tab group and the random buttons to
     * their handlers.
     */
    private void initView() {
        $(R.id.btnClose).setOnClickListener(this::onCloseClick);
        $(R.id.btnExport).setOnClickListener(this::onExportClick3);
        fragmentLayout = $(R.id.rlFragment);
        previewLayout = $(R.id.preview);
        containerLayout = $(R.id.linear_container);
        videoView = $(R.id.vvp_video);
        playButton = $(R.id.btn_player);
        playButton.setOnClickListener(this::onPlayClick);
        positionText = $(R.id.tvPosition);
        positionBar = $(R.id.positionBar);
        positionBar.setHidePrompt();
        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress is turned back into ms, for example 500 of max
                // 1000 on a 6000 ms video gives 3000.
                if (fromUser) {
                    int duration = TimeUtils.s2ms(video.getDuration());
                    int time = (int) (progress * 1.0f / positionBar.getMax() * duration);
                    seekPreview(time, false);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { onVideoPause(); }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        ((RadioGroup) $(R.id.rgMenu)).setOnCheckedChangeListener(this::onMenuChecked);
        $(R.id.btnRandomTransition).setOnClickListener(this::onRandomTransitionClick);
        $(R.id.btnRandomAnim).setOnClickListener(this::onRandomAnimClick);
    }

    /**
     * 动画
     */
    private void onAnimClick(View view) {
        showAnim();
        menuPopup.dismiss();
        menuPopup = null;
    }

    /**
     * Stores soundInfo in the static field before launching, because init reads it from there. The
     * result goes back to the caller through requestCode.
     */
    public static void start(Activity activity, SoundInfo soundInfo, int requestCode) {
        Intent intent = new Intent(activity, BeatsActivity.class);
        beatInfo = soundInfo;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Pauses, empties the scene list and finishes without asking.
     */
    private void discardAndFinish() {
        onVideoPause();
        sceneList.clear();
        finish();
    }

    private void showAnim() {
        if (currentScene == null) {
            return;
        }
        if (animFragment == null){
            animFragment = AnimFragment.newInstance();
        }
        showFragment(animFragment);
    }

    private void showCanvas() {
        if (canvasFragment == null){
            canvasFragment = CanvasFragment.newInstance();
        }
        showFragment(canvasFragment);
    }

    /**
     * With the custom export guide on, the receiver is unregistered before it is registered again
     * so that it is never registered twice, and the flow continues in exportReceiver. Otherwise
     * export starts at once with the panel's config and the watermark setting.
     */
    private void export() {
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            boolean setWatermark = SdkEntry.getSdkService().getExportConfig().isWatermark();
            startExport(exportHelper.getExportVideoConfig(), setWatermark);
        }
    }

    /**
     * The music panel needs a selected scene, and updateViews runs before the panel is shown.
     */
    private void showMusic() {
        if (currentScene == null) {
            return;
        }
        if (musicFragment == null) {
            musicFragment = MusicEditFragment.newInstance();
        }
        musicFragment.updateViews();
        showFragment(musicFragment);
    }

    /**
     * Builds one scene per picked path and skips paths that fail to load. If scenes are built, the
     * preview starts at 0 with the first scene selected. An empty pick, or any failure, shows an
     * error toast and finishes the activity.
     */
    private void onMediaSelected(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            ArrayList<Scene> scenes = new ArrayList<>();
            for (String path : paths) {
                Scene scene = VirtualVideo.createScene();
                try {
                    MediaObject media = new MediaObject(path);
                    media.setClearImageDefaultAnimation(true);
                    scene.addMedia(media);
                    scenes.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (buildScenes(scenes)) {
                seekPreview(0, true);
                currentScene = sceneList.get(0);
                selectedIndex = 0;
                sceneAdapter.setSelectedPosition(0);
                $(R.id.btn_size).setVisibility(View.VISIBLE);
                return;
            }
        }
        onToast(getString(R.string.unknown_mistake));
        finish();
    }

    /**
     * 转场
     */
    private void showTransition() {
        // The transition panel reloads from the selected scene each time it opens.
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance();
        }
        transitionFragment.refreshFromScene();
        showFragment(transitionFragment);
    }

    /**
     * 音量
     */
    private void showVolume() {
        if (currentScene == null) {
            return;
        }
        if (volumeFragment == null){
            volumeFragment = VolumeFragment.newInstance();
        }
        showFragment(volumeFragment);
    }

    /**
     * 替换
     *
     */
    private void pickReplacement() {
        // Launches the media picker with the scene's length in ms and request code 607. The result
        // arrives in onActivityResult and then handleAlbumResult.
        Scene sceneParam = currentScene;
        if (sceneParam == null) {
            return;
        }
        SelectMediaActivity.startForResult(BeatsActivity.this, 0, false, TimeUtils.s2ms(sceneParam.getDuration()), 607, false);
    }

    /**
     * Shows "position/total" and, unless a single-scene preview is running, makes the scene under
     * position the selected one. It scrolls the strip there and refreshes an open background or
     * volume panel for that scene.
     */
    private void updateTimeText(int position) {
        String time = getTime(position) + "/" + getTime(TimeUtils.s2ms(videoView.getDuration()));
        positionText.setText(time);
        if (!suppressUpdates) {
            int activeIndex = sceneIndexAt(position);
            sceneAdapter.setSelectedPosition(activeIndex);
            // selectedIndex is read back from the adapter, so the adapter decides the final
            // position.
            selectedIndex = sceneAdapter.getSelectedPosition();
            currentScene = sceneAdapter.getScene(selectedIndex);
            sceneRecycler.scrollToPosition(selectedIndex);

            if (currentFragment != null) {
                if (currentFragment == canvasFragment) {
                    canvasFragment.refreshBackground();
                } else if (currentFragment == volumeFragment) {
                    volumeFragment.refreshProgress();
                }
            }
        }
    }

    /**
     * Pauses, rebuilds the whole preview from sceneList and seeks back to position. Callers must
     * read the position before calling, because the rebuild resets the player.
     */
    private void refreshAfterChange(int position) {
        onVideoPause();
        rebuildPlayer();
        seekPreview(position, true);
    }

    /**
     * Gives each supplied scene the length of one beat interval, measured from the music trim
     * start, and replaces sceneList. It returns false when there are no beats or no scenes.
     */
    private boolean buildScenes(ArrayList<Scene> scenes) {
        ArrayList<Float> beats = beatInfo.getBeatList();
        beats.remove(0.0f);
        float endBeat = TimeUtils.ms2s(beatInfo.getTrimEnd());
        if (beats.size() > 0) {
            if (beats.get(beats.size() - 1) < endBeat) {
                beats.add(endBeat);
            }
        } else {
            beats.add(endBeat);
        }

        int sceneCount = Math.min(beats.size(), scenes.size());
        if (sceneCount <= 0) {
            return false;
        }
        sceneList.clear();
        float prevBeat = 0.0f;
        int offset = 0;
        // Example: trim start 1000 ms, trim end 5000 ms and beats [0.5, 2.0, 3.5] become [0.5,
        // 2.0, 3.5, 5.0]. The beat 0.5 lies before the trim start and is skipped with offset 1.
        // The three scenes then get 1.0 s, 1.5 s and 1.5 s, totalling the 4 s trim.
        for (int i = 0; i < beats.size(); i++) {
            int sceneIndex = i - offset;
            if (sceneIndex >= scenes.size()) {
                break;
            }
            // Beats at or before the trim start raise offset so that no scene is used up. The
            // scene index then trails the beat index.
            float thisBeat = beats.get(i) - TimeUtils.ms2s(beatInfo.getTrimStart());
            if (thisBeat <= 0.0f) {
                offset++;
                continue;
            }
            Scene scene = scenes.get(sceneIndex);
            MediaObject track = scene.getAllMedia().get(0);
            // Images get the interval as their intrinsic duration. Videos are trimmed to it from
            // their start.
            if (track.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                track.setIntrinsicDuration(Math.abs(thisBeat - prevBeat));
            } else {
                track.setTimeRange(0, Math.abs(thisBeat - prevBeat));
            }
            sceneList.add(scene);
            // The first kept scene fixes the project aspect ratio, and later calls keep it.
            if (aspectRatio < 0) {
                aspectRatio = track.getWidth() * 1.0f / track.getHeight();
            }
            prevBeat = thisBeat;
        }
        // The player is rebuilt before the adapter gets the list, and any open panel is closed.
        refreshAfterChange(getCurrentPosition());
        hideFragment();
        sceneAdapter.setScenes(sceneList);
        return true;
    }

    /**
     * Adds every scene to video and trims a copy of the beat track so that its end is trim start
     * plus the total scene length. Example: trim start 1000 ms with scenes totalling 4.0 s sets
     * trim end to 5000 ms. Both the preview rebuild and the exporter use it.
     */
    private void configureVideo(VirtualVideo video) {
        float duration = 0f;
        for (Scene scene : sceneList) {
            video.addScene(scene);
            duration += scene.getDuration();
        }
        try {
            musicInfo = beatInfo.copy();
            musicInfo.setTrimEnd(beatInfo.getTrimStart() + TimeUtils.s2ms(duration));
            musicInfo.setLineTime(0, 0);
            video.addMusic(musicInfo.getMusic());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void applyCropResult(CropMediaContract.CropResult result) {
        if (currentScene == null) {
            return;
        }
        float startTime = result.trimStart;
        RectF cropRect = result.showRect;
        if (!applyCrop(result.cropRect, cropRect, result.angle, startTime)) {
            return;
        }
        sceneAdapter.replaceScene(selectedIndex, currentScene);
        refreshAfterChange(getCurrentPosition());
        videoView.refresh();
    }

    /**
     * Receives the guide's "msg_export" broadcast, unregisters itself so that it fires once, and
     * starts export. The config comes from the export panel when advanced config is flagged.
     * Otherwise it is built from the SDK export settings at the project aspect ratio on a black
     * background.
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                boolean setWatermark = intent.getBooleanExtra("msg_export_watermark", true);
                boolean isAdvanceConfig = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(BeatsActivity.this).unregisterReceiver(exportReceiver);
                VideoConfig config = null;
                if (isAdvanceConfig) {
                    config = exportHelper.getExportVideoConfig();
                } else {
                    config = new VideoConfig();
                    ExportConfiguration bean = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(bean.getVideoMinSide(), aspectRatio);
                    config.setVideoEncodingBitRate(bean.getVideoBitRateBps());
                    config.setVideoFrameRate(bean.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLACK);
                }
                startExport(config, setWatermark);
            }
        }
    };

    /**
     * Closes the export panel, then renders a cover snapshot from copies of the scenes in the
     * background callback. Export itself is started only in onEnd, once the bitmap exists.
     */
    private void startExport(VideoConfig config, boolean setWatermark) {
        exportHelper.closeIfShowing();
        ShortVideoExporter exporter = new ShortVideoExporter(BeatsActivity.this, new ShortVideoExporter.ExportSuccessListener() {
            @Override
            public void configure(VirtualVideo video) {
                configureVideo(video);
            }

            @Override
            public void onCancel() {
                BeatsActivity.this.onToast(getString(R.string.export_canceled));
                // A cancelled export rebuilds the preview at the current position.
                refreshAfterChange(getCurrentPosition());
            }

            @Override
            public void onSuccess(String outputPath) {
                ShortVideoExporter.finishWithResult(BeatsActivity.this, outputPath);
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = SnapshotUtils.createSnapshot(BeatsActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(), new VideoCallback() {
                    @Override
                    public void onVideo(VirtualVideo video) {
                        for (Scene scene : sceneList) {
                            // Copies are added, so the snapshot's own video does not take the
                            // scene objects used by the preview.
                            video.addScene(scene.copy());
                        }
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exporter.setCoverBitmap(bitmap);
                exporter.exportVideo(setWatermark, config, false, exportHelper.getExportInfo().getVideoType());
            }
        });
    }

    /**
     * Request code 607 comes from pickReplacement. Request code 619 is handled as a trim result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 607) {
            handleAlbumResult(resultCode, data);
        } else if (requestCode == 619) {
            handleTrimResult(resultCode, data);
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Setup waits for the permission grant that onCreate requests.
        init();
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return video;
    }

    @Override
    public FrameLayout getContainer() {
        return containerLayout;
    }

    @Override
    public int getDuration() {
        return TimeUtils.s2ms(videoView.getDuration());
    }

    /**
     * Falls back to the first scene when none is selected and syncs the index and adapter. This
     * needs sceneList to be non-empty.
     */
    @Override
    public Scene getScene() {
        if (currentScene == null) {
            currentScene = sceneList.get(0);
            selectedIndex = 0;
            sceneAdapter.setSelectedPosition(0);
        }
        return currentScene;
    }

    @Override
    public ArrayList<Scene> getSceneList() {
        return sceneList;
    }

    /**
     * Returns early after onDestroy has set videoView to null.
     */
    @Override
    public void onVideoPause() {
        if (videoView == null) {
            return;
        }
        videoView.pause();
        playButton.setImageResource( R.drawable.btn_edit_play);
    }

    @Override
    public SoundInfo getSoundInfo() {
        return musicInfo;
    }

    /**
     * Applies panel edits: it rebuilds the preview at the current position, clears any
     * single-scene preview state, refreshes the strip and closes the panel.
     */
    @Override
    public void onSure() {
        refreshAfterChange(getCurrentPosition());
        stopPosition = -1;
        suppressUpdates = false;
        sceneAdapter.setScenes(sceneList);
        hideFragment();
    }

    /**
     * Back first pauses playback.
     */
    @Override
    public void onBackPressed() {
        onVideoPause();
        // A non-zero result from exportHelper.closeIfShowing() swallows the back press.
        if (exportHelper != null && exportHelper.closeIfShowing() != 0) {
            return;
        }
        // With scenes present and a panel open: the background panel discards and finishes, any
        // other fragment handles back itself, and an open container with no fragment applies edits
        // through onSure. With no panel open, back discards and finishes.
        if (sceneList.size() > 0) {
            if (fragmentLayout.getVisibility() == View.VISIBLE) {
                if (currentFragment != null) {
                    if (currentFragment == canvasFragment) {
                        discardAndFinish();
                    } else {
                        currentFragment.onBackPressed();
                    }
                } else {
                    onSure();
                }
            } else {
                discardAndFinish();
            }
        } else {
            // With no scenes yet, a set beat track asks for confirmation before leaving. Otherwise
            // the default back behaviour runs.
            if (beatInfo != null) {
                confirmDiscard();
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when the editing engine reports it is not initialized, before any
        // layout or launcher is set up.
        if (!AlvaZa.isInitialized()) {
            Log.e(tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_beats);
        AppPrefs.adjustScale(this);
        // Both launchers are registered here, before the activity is started, as AndroidX
        // requires.
        mediaPickerLauncher = registerForActivityResult(new SelectMediaContract(), paths -> onMediaSelected(paths));
        cropLauncher = registerForActivityResult(new CropMediaContract(), result -> onCropResult(result));
        requestAllPermissions();
    }

    /**
     * The receiver is unregistered in case a custom-guide export was started but no broadcast
     * arrived. The view and the video are released and set to null, so rebuildPlayer and
     * onVideoPause then do nothing with them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (video != null) {
            video.release();
            video = null;
        }
    }

    /**
     * Assigns the i-th transition to the i-th scene, capped at a third of that scene's length and
     * of the next scene's. Example: scenes of 1.5 s and 0.9 s give the first transition min(0.5,
     * 0.3) = 0.3 s. The last scene is capped only by its own length.
     */
    @Override
    public void onTransitionsChanged(ArrayList<Transition> transitionList) {
        int transitionCount = Math.min(transitionList.size(), sceneList.size());
        for (int i = 0; i < transitionCount; i++) {
            Transition transition = transitionList.get(i);
            Scene scene = sceneList.get(i);
            float maxDuration = scene.getDuration() / 3;
            if (i < transitionCount - 1) {
                maxDuration = Math.min(sceneList.get(i + 1).getDuration() / 3, maxDuration);
            }
            transition.setDuration(maxDuration);
            scene.setTransition(transition);
            getVirtualVideo().updateScene(scene);
        }
        // After the rebuild, the loading dialog closes and playback starts from 0 so the user sees
        // the result.
        refreshAfterChange(getCurrentPosition());
        DialogToastUtils.dismissProgress();
        sceneAdapter.setScenes(sceneList);
        seekPreview(0, true);
        play();
    }

    /**
     * Stores the mix value both on the media and on its VideoOb tag, creating the tag from the
     * media path when it is missing, then refreshes the media.
     */
    @Override
    public void setMixFactor(int progress) {
        MediaObject more = getScene().getAllMedia().get(0);
        if (more != null) {
            VideoOb videoOb = (VideoOb) more.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(more.getMediaPath());
                more.setTag(videoOb);
            }
            videoOb.setMixFactor(progress);
            more.setMixFactor(progress);
            more.refresh();
        }
    }

    /**
     * Returns -1 for images, which have no audio to mix.
     */
    @Override
    public int getMixFactor() {
        MediaObject more = getScene().getAllMedia().get(0);
        if (more.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            return -1;
        }
        return more.getMixFactor();
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Caps a manual transition at half the selected scene's length and half the next scene's, or
     * 1.0 s with no scene. Example: 2.0 s and 1.2 s give 0.6 s.
     */
    @Override
    public float getMaxTransitionDuration() {
        float maxDuration = currentScene != null ? currentScene.getDuration() / 2 : 1.0f;
        if (selectedIndex >= 0 && selectedIndex < sceneList.size() - 1) {
            maxDuration = Math.min(sceneList.get(selectedIndex + 1).getDuration() / 2, maxDuration);
        }
        return maxDuration;
    }

    /**
     * Applies the i-th animation as slot 1 to the first media of the i-th scene, then refreshes
     * the strip and plays from 0.
     */
    @Override
    public void onAnimationsLoaded(ArrayList<AnimInfo> animInfoList) {
        int animCount = Math.min(sceneList.size(), animInfoList.size());
        for (int i = 0; i < animCount; i++) {
            MediaObject media = sceneList.get(i).getAllMedia().get(0);
            AnimInfo inAnim = animInfoList.get(i);
            // An id other than -1 is applied directly. With -1, TemplateUtils.registeredAnim runs
            // and the animation is applied only if it returns true.
            if (inAnim.getAnimId() != -1 || TemplateUtils.registeredAnim(inAnim)) {
                //设置动画
                media.setAnimation(1, inAnim.getAnimId(), inAnim.getAnimDuration());
                media.refresh();
            }
        }
        DialogToastUtils.dismissProgress();
        sceneAdapter.setScenes(sceneList);
        seekPreview(0, true);
        play();
    }

    /**
     * Plays the whole video with no stop, or only the selected scene's range with stopPosition at
     * its end. In both cases the playback position stops reselecting scenes until the preview ends
     * or onSure runs.
     */
    @Override
    public void setLooping(boolean all) {
        suppressUpdates = true;
        if (all) {
            stopPosition = -1;
            seekPreview(0, true);
        } else {
            int[] seekPosition = sceneTimeRange(selectedIndex);
            stopPosition = seekPosition[1];
            seekPreview(seekPosition[0], true);
        }
        play();
    }

    /**
     * Rebuilds the preview from scratch: resets the view and the video, applies the project aspect
     * ratio to the layout, the video and the view, then refills the video through configureVideo
     * and builds it into the view. Without a view it only makes sure a video instance exists.
     */
    public void rebuildPlayer() {
        if(video==null) {
            video = new VirtualVideo();
        }
        if(videoView==null) return;
        videoView.reset();
        video.reset();
        videoView.setBackgroundColor(Color.BLACK);
        previewLayout.setAspectRatio(aspectRatio);
        video.setPreviewAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);
        configureVideo(video);
        try {
            video.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Routes every action of the editor's menu to a bottom panel (a side panel on tablets), one panel
 * at a time, in the container ll_menu_fragment. Each panel fragment is made on first use and kept
 * in a field for reuse. Before showing it, the code binds it to the host's current item, chosen by
 * the step value held in paramHandler. All panel changes go through changeFragment and
 * showFragment, which keep currentFragment in step with what is visible; hideMenuFragment and
 * release clear it. Besides panels, the class imports .srt subtitle files, starts subtitle
 * recognition, builds watermark overlays, forwards activity results by request code and reacts to
 * playback position updates.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.activity.PipSubtitleActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.AlphaFragment;
import com.pelvovik.fragment.edit.AnimNewFragment;
import com.pelvovik.fragment.edit.AudioDiluteFragment;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.BeautyFragment;
import com.pelvovik.fragment.edit.BeautyFragmentNew;
import com.pelvovik.fragment.edit.BlurryFragment;
import com.pelvovik.fragment.edit.BooksStyleFragment;
import com.pelvovik.fragment.edit.CanvasFragment;
import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.edit.EffectsFragment;
import com.pelvovik.fragment.edit.EqualizerFragment;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.FreezeFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.edit.MattingFragment;
import com.pelvovik.fragment.edit.MixedModeFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.NoiseFragment;
import com.pelvovik.fragment.edit.OSDFragment;
import com.pelvovik.fragment.edit.PictureDurationFragment;
import com.pelvovik.fragment.edit.ProportionFragment;
import com.pelvovik.fragment.edit.RecordFragment;
import com.pelvovik.fragment.edit.RoleFragment;
import com.pelvovik.fragment.edit.RulerFragment;
import com.pelvovik.fragment.edit.ShakeFragment;
import com.pelvovik.fragment.edit.ShelterFromFragment;
import com.pelvovik.fragment.edit.SoundFragment;
import com.pelvovik.fragment.edit.SpeedCurveFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.StickerAnimFragment;
import com.pelvovik.fragment.edit.StickerBaseFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.fragment.edit.VRFragment;
import com.pelvovik.fragment.edit.VoiceChangerFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.fragment.edit.WatermarkAddFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleBacthEditFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.handler.task.RecognitionTask;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.ActionListener;
import com.pelvovik.listener.EditorActionListener;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.dialog.MorphDialog;
import com.pelvovik.ui.dialog.TipDialog;
import com.pelvovik.ui.dialog.UnifiedSettingDialog;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.RulerView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as a PositionListener so the host reports playback position to onGetPosition. The
 * constructor registers it and release unregisters it, so the two calls must stay paired or the
 * host keeps a reference to a released handler.
 */
public class EditMenuHandler implements PositionListener {
    private final Context context;
    private final View rootView;
    /**
     * The host-side controller declared by EditMenuHost at the end of this class. Almost every
     * branch reads the selection from it through getCurrent, getCollage or getSelectedItem, and
     * casts the result to the type the current step implies.
     */
    private final EditMenuHost editorController;
    private final SimpleActionListener externalListener;
    /**
     * Taken by casting the Activity passed to the constructor. Any Activity handed in must
     * implement EditorHost, or construction fails with a ClassCastException.
     */
    private final EditorHost editorHost;
    /**
     * Holds the step value that nearly every menu callback switches on. This class also writes it:
     * onWater, onMosaic, onWatermark and onEdit set 9, onAddWatermark sets 10, and
     * showSubtitleTemplate sets 3. Those writes therefore change which branch later callbacks
     * take.
     */
    private final EditDataHandler paramHandler;
    private final FragmentManager fragmentManager;
    private final ActionListener sideListener;
    private LinearLayout menuLayout;
    /**
     * The panel now shown in ll_menu_fragment, or null when none is. It is assigned only by
     * showFragment and by the paint panel's onSure, and cleared by hideMenuFragment and release.
     * changeFragment compares an incoming panel against it, so a stale value would stop that panel
     * from being shown again.
     */
    private BaseFragment currentFragment;
    private DataGroupView dataGroupView;
    private EditMenuFragment editMenuFragment;
    private AlphaFragment alphaFragment;
    /**
     * Three separate CanvasFragment instances, each with a fixed mode. onCanvasBlurry uses this
     * one with mode 2, onCanvasColor uses canvasFragment with mode 0, and onCanvasStyle uses
     * secondCanvasFragment with mode 1.
     */
    private CanvasFragment backgroundCanvasFragment;
    private CanvasFragment canvasFragment;
    /**
     * Only this canvas panel receives request 602 results and setCanvasBackground images, and only
     * it gets sideListener as its canvas callback.
     */
    private CanvasFragment secondCanvasFragment;
    private TransitionFragment transitionFragment;
    private WatermarkAddFragment watermarkAddFragment;
    private SoundFragment soundFragment;
    private VolumeFragment volumeFragment;
    private VoiceChangerFragment voiceChangerFragment;
    private AudioFragment audioFragment;
    private FilterFragment filterFragment;
    private SpeedFragment speedFragment;
    private BeautyFragment beautyFragment;
    private BeautyFragmentNew beautyFragmentNew;
    private ToningFragment toningFragment;
    private KadianFragment kadianFragment;
    private OSDFragment osdFragment;
    private EffectsFragment effectsFragment;
    private DoodleFragment doodleFragment;
    private StickerFragment stickerFragment;
    private TextToSpeechFragment textToSpeechFragment;

    private MixedModeFragment mixedModeFragment;
    private CutoutFragment cutoutFragment;

    private AudioDiluteFragment audioDiluteFragment;
    private FreezeFragment freezeFragment;
    private StickerAnimFragment stickerAnimFragment;
    private AnimPaintFragment animPaintFragment;
    private NoiseFragment noiseFragment;
    private ShelterFromFragment shelterFromFragment;
    private SpeedCurveFragment speedCurveFragment;
    private RoleFragment roleFragment;
    private MusicFragment musicFragment;
    private LevelFragment levelFragment;
    private VRFragment vrFragment;
    private BooksStyleFragment booksStyleFragment;
    private SubtitleTemplateFragment subtitleTemplateFragment;
    private SubtitleNewFragment subtitleNewFragment;
    private SubtitleBacthEditFragment subtitleBatchEditFragment;
    private PictureDurationFragment pictureDurationFragment;
    private ProportionFragment proportionFragment;
    private EqualizerFragment equalizerFragment;
    private BlurryFragment blurryFragment;
    private RecordFragment recordFragment;
    private MattingFragment mattingFragment;
    private TrackFragment trackFragment;
    private WatermarkFragment watermarkFragment;
    private ThemeFragment themeFragment;
    private IdentifyFragment identifyFragment;

    private final boolean isPad;
    private ThumbNailLineGroup thumbNailLineGroup;
    private DragBorderLineView dragBorderLineView;
    private ColorpickerView colorPickerView;
    private ParticleFragment particleFragment;
    private DoodleNewFragment doodleNewFragment;
    private MaskFragment maskFragment;
    private RulerFragment rulerFragment;
    private ShakeFragment shakeFragment;
    private Handler handler;
    private ViewGroup fragmentContainer;
    /**
     * Message id for the delayed margin reset. onCancelLevelThree posts it and handleMessage reads
     * it. The value only has to differ from other message ids used on the same Handler.
     */
    private final int hideMenuMessage = 20;
    /**
     * True while the cutout color picker is on screen. It is set by onSnapshot and
     * showCutoutWithBitmap. It is cleared by onGetPosition (steps 1 and 5), onCancelLevelFour and
     * the drag callback's onRefresh.
     */
    private boolean cutoutVisible = false;
    private TipDialog tipDialog;
    private MorphDialog morphDialog;
    private UnifiedSettingDialog unifiedSettingDialog;
    private AdjustFragment adjustFragment;
    /**
     * The panel that opened the current AnimPaintFragment. clearOverlayFragments sends it
     * onBackPressed, and the paint panel's onSure resets it to null.
     */
    private BaseFragment pendingFragment;
    /**
     * One AnimNewFragment per animation type (1, 2 and 3), so each type keeps its own panel state.
     * showAnimFragmentByType picks among them.
     */
    private AnimNewFragment animFragmentType2, animFragmentType1, animFragmentType3;
    /**
     * The overlay most recently built by addOsdOverlay. applyOsdToEditor reads this field, not a
     * parameter, so the two calls must stay in that order.
     */
    private MOInfo osdInfo;
    /**
     * Sound categories loaded asynchronously by the SortModelEx started in the constructor.
     * onSoundEffects does nothing while the list is empty. release sets the field to null, and the
     * load callback checks for null before adding.
     */
    private ArrayList<ISortApi> sortApis = new ArrayList<>();
    private final UIConfiguration uiConfig;

    private final CutoutHandler cutoutHandler;
    private final SubtitleIdentifier subtitleIdentifier;
    private final PipEditHandler dragPipHandler;
    /**
     * Fetched from the Activity's ViewModelStore, so it is the same TaskViewModel instance that
     * other users of that store get. The recognition callbacks add and remove tasks on it.
     */
    private TaskViewModel taskViewModel;
    /**
     * Receives every click from EditMenuFragment; setEditMenuVisible attaches it on first
     * creation. Most callbacks follow one pattern: create the panel lazily, bind it to the current
     * item according to the step, then call changeFragment.
     */
    private final EditorActionListener editMenuListener = new EditorActionListener() {

        // Opens the paint chooser with the sticker animation panel as the opener, so the chooser's
        // onSure returns to that panel.
        private void showStickerAnimPaint(AnimInfo info) {
            showAnimPaint(info, stickerAnimFragment);
        }

        // Creates the shelter panel once and wires it to the sticker overlay. It then hands over
        // the current sticker and resets the host's selection before switching, so the panel edits
        // the sticker without the selection handles still active.
        private void applyStickerEdit() {
            if (shelterFromFragment == null) {
                shelterFromFragment = ShelterFromFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
                shelterFromFragment.setStickerView(editorController.getStickerHandler());
            }
            shelterFromFragment.editSticker((StickerInfo) editorController.getCurrent());
            editorController.resetSelection();
            changeFragment(shelterFromFragment);
        }

        @Override
        public void onVideoText() {
            // The current scene's first media must carry a VideoOb tag, or the cast fails. Request
            // 608 has no branch of its own in onActivityResult, so its result goes to whatever
            // panel is current then.
            VideoOb videoOb = (VideoOb) editorHost.getCurrentScene().getAllMedia().get(0).getTag();
            ExtPhotoActivity.startForEdit(context, videoOb.getExtpic(), 608);
        }

        @Override
        public void onIdentifyLyrics() {
            // Commits any open subtitle or template edit first, so the recognized lyrics are added
            // on top of saved text.
            confirmCurrentFragment();
            if (paramHandler.getMusicInfoList().size() > 0) {
                int width = editorHost.getEditor().getVideoWidth();
                int height = editorHost.getEditor().getVideoHeight();
                // Multiplying by 1.0f makes the ratio floating point: 1920 by 1080 gives about
                // 1.778, where integer division would give 1.
                subtitleIdentifier.identifyLyrics(paramHandler.getMusicInfoList(), null, width * 1.0f / height);
            } else {
                showToast(context.getString(R.string.error_identify_lyrics_no));
            }
        }

        @Override
        public void onVolumeMute() {
            editorController.restartPlayback();
        }

        @Override
        public void onEffectAdjust() {
            showAdjustEffect();
        }

        @Override
        public void onMorph(int value) {
            // Value 2 and value 1 act on the picture-in-picture drag view when the step is 5, and
            // go to the host otherwise. Value 0 first asks for confirmation in a dialog.
            if (value == 2) {
                if (paramHandler.getStep() == 5) {
                    dragPipHandler.getDragView().setMorphEnabled(false);
                } else {
                    editorController.onMorphOption(value);
                }
            } else if (value == 1) {
                if (paramHandler.getStep() == 5) {
                    showMorphBoundary();
                } else {
                    editorController.onMorphOption(value);
                }
            } else if (value == 0) {
                // The dialog is built once and reused. Its onSure captures value, which is always
                // 0 in this branch, so reusing the same listener stays consistent.
                if (morphDialog == null) {
                    morphDialog = new MorphDialog.Builder(context)
                            .setListener(new MorphDialog.OnClickListener() {
                                @Override
                                public void onCancel() {
                                    morphDialog.dismiss();
                                }

                                @Override
                                public void onPrompt() {
                                    showTipDialog();
                                }

                                @Override
                                public void onSure() {
                                    morphDialog.dismiss();
                                    editorController.onMorphOption(value);
                                }
                            }).create();
                }
                morphDialog.show();
            }
        }

        @Override
        public void onTransition() {
            // Needs at least 0.2 for both the current duration and the scene duration. The default
            // transition length is min(scene / 2, current) / 2. For example, a scene of 4 and a
            // current of 1 give min(2, 1) / 2 = 0.5; a scene of 0.6 and a current of 1 give 0.15.
            float duration = editorController.getCurrentDuration();
            Scene scene = editorHost.getCurrentScene();
            if (duration >= 0.2f && scene.getDuration() >= 0.2f) {
                showTransitionFragment(Math.min(scene.getDuration() / 2f, duration) / 2f, scene.getTransition());
            } else {
                showToast(context.getString(R.string.no_add_transition));
            }
        }

        @Override
        public void onBinding() {
            // Pauses playback first, then branches on the step. Step 3 applies the current item.
            // Step 6 opens the role panel for the current effect. Step 5 toggles whether the
            // selected collage is bound to a scene.
            editorHost.onVideoPause();
            int step = paramHandler.getStep();
            if (step == 3) {
                editorController.applyCurrent();
            } else if (step == 6) {
                if (effectsFragment != null)
                    effectsFragment.stopPreview();
                if (roleFragment == null) {
                    roleFragment = RoleFragment.newInstance();
                }
                // Scrolls the data group so the current row is visible above the panel about to
                // open.
                TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                if (data != null) {
                    adjustDataGroupScroll(data);
                }
                roleFragment.setEffectInfo((ExtEffectInfo) editorController.getCurrent());
                changeFragment(roleFragment);
            } else if (step == 5) {
                CollageInfo collageInfo = editorController.getCollage();
                if (collageInfo != null) {
                    // Removes the collage from the editor video before changing its binding, then
                    // inserts it again, so the editor is rebuilt with the new binding.
                    DataManager.removeCollage(editorHost.getEditorVideo(), collageInfo);
                    IPip next = null;
                    if (!collageInfo.isBindScene()) {
                        List<Scene> sceneList = editorHost.getSceneList();
                        float start = TimeUtils.toSeconds(collageInfo.getStart());
                        Scene scene = null;
                        float time = 0;
                        // bind to the scene that contains the collage start
                        for (Scene curScene : sceneList) {
                            // A scene matches when start lies in [time, time + duration). With
                            // durations 3, 2 and 5 and a start of 4, the first scene fails (3 > 4
                            // is false), time becomes 3, and the second matches. If the start lies
                            // past the total, scene stays null and the collage ends up unbound.
                            if (time <= start && curScene.getDuration() + time > start) {
                                scene = curScene;
                                break;
                            }
                            time += curScene.getDuration();
                        }
                        collageInfo.setBindScene(scene);
                    } else
                        collageInfo.setBindScene(null);

                    // The next pip in the list is the insertion anchor. It stays null when the
                    // collage is last or not found, the same as the null used in
                    // handleAlbumResult's path.
                    int index = paramHandler.getPipList().indexOf(collageInfo);
                    if (index >= 0 && index < paramHandler.getPipList().size() - 1)
                        next = (IPip) paramHandler.getPipList().get(index + 1);
                    DataManager.upInsertCollage(editorHost.getEditorVideo(), collageInfo, next);
                }
            }
        }

        @Override
        public void onShake() {
            if (shakeFragment == null) {
                shakeFragment = ShakeFragment.newInstance();
            }
            // In step 5 the shake panel edits the selected collage. In any other step it is reset
            // to a blank state instead.
            if (paramHandler.getStep() == 5) {
                shakeFragment.setCollageInfo((CollageInfo) editorController.getCurrent());
            } else shakeFragment.resetView();
            changeFragment(shakeFragment);
        }

        @Override
        public void onPadMenuClick() {
            editorController.undoLast();
        }

        @Override
        public void onSubtitleFile() {
            // Lets the user pick any file type through the document picker. handleSrtImport then
            // rejects anything whose extension is not exactly srt.
            mediaPickerLauncher.launch(new SafParams(new String[]{"*/*"}, false));
        }

        @Override
        public void onTextColor() {
            // Passes false, so toggleSubtitle either hides the keyboard of an open subtitle panel
            // or opens the subtitle menu in mode 2 without a new item.
            EditMenuHandler.this.toggleSubtitle(false);
        }

        @Override
        public void onWater() {
            // If the OSD panel is already current and visible, it only switches to non-mosaic mode
            // in place. Otherwise it clears the panel's overlay (setMoInfo(null)) so it starts a
            // new one, sets step 9 and shows it. onMosaic mirrors this with mosaic mode on.
            if (editorController.hasSelection()) {
                if (currentFragment != null && currentFragment == osdFragment && osdFragment.isVisible()) {
                    osdFragment.setMosaicTitle(false);
                    paramHandler.setStep(9);
                    osdFragment.setMosaicMode(false);
                } else {
                    if (osdFragment == null)
                        osdFragment = OSDFragment.newInstance();
                    osdFragment.setMoInfo(null);
                    osdFragment.setMosaicTitle(false);
                    paramHandler.setStep(9);
                    changeFragment(osdFragment);
                }
            } else
                Log.e("EditMenuHandler", "onMosaic: " + osdFragment);
        }

        @Override
        public void onSoundEffects() {
            // Ignored until the asynchronous category load has filled sortApis, and also when
            // nothing is selected. The player is paused before the panel opens.
            if (sortApis.size() > 0 && editorController.hasSelection()) {
                sideListener.pausePlayer();
                if (soundFragment == null)
                    soundFragment = SoundFragment.newInstance(uiConfig.soundTypeUrl, uiConfig.soundUrl, sortApis);
                changeFragment(soundFragment);
            }
        }

        @Override
        public void onEffects() {
            if (editorController.hasSelection()) {
                showEffects();
            }
        }

        @Override
        public void onStickerAnim() {
            if (stickerAnimFragment == null) {
                stickerAnimFragment = StickerAnimFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
            }
            // The listener is set again on each call. That keeps it pointing at this handler even
            // though the panel instance is reused.
            stickerAnimFragment.setStickerInfo((StickerInfo) editorController.getCurrent());
            stickerAnimFragment.setAnimListener(info -> showStickerAnimPaint(info));
            changeFragment(stickerAnimFragment);
        }

        @Override
        public void onVoiceChange() {
            if (voiceChangerFragment == null) {
                voiceChangerFragment = VoiceChangerFragment.newInstance();
            }
            int step = paramHandler.getStep();
            // Binds a sound in step 4 or a collage in step 5. In other steps the panel opens with
            // whatever it was last bound to.
            if (step == 4) {
                voiceChangerFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            } else if (step == 5) {
                voiceChangerFragment.setCollageInfo((CollageInfo) editorController.getCurrent());
            }
            changeFragment(voiceChangerFragment);
        }

        @Override
        public void onPipSwitch() {
            editorController.setLocked(true);
        }

        @Override
        public void onWatermark() {
            // Sets step 9 before building the overlay, so selectById at the end of addOsdOverlay
            // runs with the overlay step already in place.
            if (editorController.hasSelection()) {
                paramHandler.setStep(9);
                addOsdOverlay();
            }
        }

        @Override
        public void onEditText() {
            if (editorController.getCurrent() != null)
                PipSubtitleActivity.start(context, (CollageInfo) editorController.getCurrent(), true, 622);
        }

        @Override
        public void onPictureDuration() {
            // Works only in step 5 with a current collage, or in step 1 where the panel is reset.
            // Every other step returns without showing anything.
            if (pictureDurationFragment == null) {
                pictureDurationFragment = PictureDurationFragment.newInstance();
            }
            if (paramHandler.getStep() == 5) {
                if (editorController.getCurrent() == null) return;
                pictureDurationFragment.setCollage((CollageInfo) editorController.getCurrent());
            } else {
                if (paramHandler.getStep() != 1) return;
                pictureDurationFragment.resetView();
            }
            changeFragment(pictureDurationFragment);
        }

        @Override
        public void onBlurry() {
            if (blurryFragment == null) {
                blurryFragment = BlurryFragment.newInstance();
            }
            int step = paramHandler.getStep();
            // Step 1 resets the panel for the main clip, and step 5 binds the host's collage.
            // Other steps reuse the panel's previous binding.
            if (step == 1) {
                blurryFragment.resetView();
            } else if (step == 5) {
                blurryFragment.setCollageInfo(editorController.getCollage());
            }
            changeFragment(blurryFragment);
        }

        @Override
        public void onSpeed() {
            if (speedFragment == null) {
                speedFragment = SpeedFragment.newInstance();
            }
            // Step 5 binds a collage and step 4 binds a sound. Otherwise the panel is reset and
            // the host saves its state, so the change can be rolled back. The duration text is
            // updated after binding so it shows the newly bound item's length.
            int step = editorHost.getParamHandler().getStep();
            if (step == 5) {
                speedFragment.setCollage((CollageInfo) editorController.getCurrent());
            } else if (step == 4) {
                speedFragment.setSound((SoundInfo) editorController.getCurrent());
            } else {
                speedFragment.resetView();
                editorController.saveState();
            }
            speedFragment.updateDurationText();
            changeFragment(speedFragment);
        }

        @Override
        public void onSwitchToPip() {
            editorController.setLocked(false);
        }

        @Override
        public void onCancelLevelFour() {
            // Closes the fourth menu level and, in step 5, turns off morphing on the drag view. It
            // also drops the cutout flag, though the picker view itself is left as it is.
            if (editorController != null) editorController.hideMenuPanel();
            if (paramHandler.getStep() == 5) {
                dragPipHandler.getDragView().setMorphEnabled(false);
            }
            cutoutVisible = false;
        }

        @Override
        public void onTextToSpeech() {
            WordInfoExt ext = (WordInfoExt) editorController.getCurrent();
            showTextToSpeech(ext, null);
        }

        @Override
        public void onTextBatchEdit() {
            showBatchSubtitleEdit();
        }

        @Override
        public void onBeauty(boolean senses) {
            showBeauty(senses);
        }

        @Override
        public void onIdentifySubtitles() {
            startSubtitleIdentify();
        }

        @Override
        public void onTrack() {
            // Opens the tracking panel only when the selected item is a KeyFrameTracker. Otherwise
            // the call has no effect.
            if (trackFragment == null) {
                trackFragment = TrackFragment.newInstance();
            }
            Object current = editorController.getSelectedItem(false);
            if (current instanceof KeyFrameTracker) {
                trackFragment.setTracker((KeyFrameTracker) current);
                changeFragment(trackFragment);
            }
        }

        @Override
        public void onWatermarkPosition() {
            if (watermarkAddFragment != null) {
                watermarkAddFragment.showPositionPanel();
            }
        }

        @Override
        public void onAddWatermark() {
            // The add panel is step 10: confirm (onCancelLevelThree) and delete act on it there.
            paramHandler.setStep(10);
            if (watermarkAddFragment == null) {
                // A new panel asks for its picture itself once its view is made (loadWatermark).
                watermarkAddFragment = new WatermarkAddFragment();
                // Only onExit does anything here; the add, delete and media-request callbacks are
                // left empty.
                watermarkAddFragment.setCallback(new WatermarkAddFragment.WatermarkCallback() {
                    @Override
                    public void onAdd() {
                    }

                    @Override
                    public void onExit() {
                        // As the level-3 ✓ leaves it (back to the watermark menu, panel closed), unconfirmed.
                        editMenuFragment.onCancelThree();
                        editorHost.exitEdit(false);
                    }

                    @Override
                    public void onDelete() {
                    }

                    @Override
                    public void onRequestMedia() {
                    }
                });
                changeFragment(watermarkAddFragment);
            } else {
                // A reused panel already has its view, so it is shown first and then told to start
                // an add. A new panel does that itself.
                changeFragment(watermarkAddFragment);
                watermarkAddFragment.onAddWatermarkClick();
            }
            // Runs after either branch's panel change.
            editMenuFragment.showMenu(64, 3);
        }

        @Override
        public void onFilterAdd() {
            // Blocks the filter only when nothing is selected and the step is 7. In every other
            // combination the filter panel opens.
            if (!editorController.hasSelection() && paramHandler.getStep() == 7)
                return;
            showFilter();
        }

        @Override
        public void onCurveSpeed() {
            if (speedCurveFragment == null) {
                speedCurveFragment = SpeedCurveFragment.newInstance();
            }
            // Steps 5 and 4 need a current item to bind; any other step opens the panel unbound.
            // It calls showFragment directly: the container is not clickable, the panel animates
            // in, and changeFragment's freeze confirmation and tablet pause are skipped.
            if (paramHandler.getStep() == 5) {
                if (editorController.getCurrent() == null) return;
                speedCurveFragment.setCollageInfo((CollageInfo) editorController.getCurrent());
            } else if (paramHandler.getStep() == 4) {
                if (editorController.getCurrent() == null) return;
                speedCurveFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            }
            editorController.stopPreview();
            showFragment(speedCurveFragment, false, true);
        }

        @Override
        public void onParticle() {
            if (editorController.hasSelection()) {
                if (particleFragment == null) {
                    particleFragment = ParticleFragment.newInstance();
                }
                changeFragment(particleFragment);
            }
        }

        @Override
        public void onTemplateTextToSpeech() {
            WordTemplateInfo templateInfo = (WordTemplateInfo) editorController.getCurrent();
            showTextToSpeech(null, templateInfo);
        }

        @Override
        public void onLevel() {
            if (levelFragment == null) {
                levelFragment = LevelFragment.newInstance();
            }
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                adjustDataGroupScroll(data);
            }
            changeFragment(levelFragment);
        }

        @Override
        public void onSubtitleTemplate() {
            if (editorController.hasSelection()) {
                confirmCurrentFragment();
                showSubtitleTemplate(true);
            }
        }

        @Override
        public void onAdd() {
            // getSelectedItem(true) is the only call in this document that passes true. The item's
            // runtime type picks the panel: MOInfo, GraffitiInfo or DoodleInfo.
            Object holder = editorController.getSelectedItem(true);
            if (holder instanceof MOInfo) {
                MOInfo moInfo = (MOInfo) holder;
                int type = moInfo.getType();
                // Type 9 overlays open the mosaic or watermark editor according to isMask. Type
                // 999 is the type addOsdOverlay gives new overlays, so this branch adds another
                // one.
                if (type == 9) {
                    if (moInfo.isMask()) {
                        onMosaic();
                    } else
                        onWater();
                } else if (type == 999) {
                    onWatermark();
                }
            } else if (holder instanceof GraffitiInfo) {
                if (doodleFragment == null) {
                    doodleFragment = DoodleFragment.newInstance();
                }
                doodleFragment.setDoodleView(rootView.findViewById(R.id.doodleView));
                changeFragment(doodleFragment);
            } else if (holder instanceof DoodleInfo) {
                if (doodleNewFragment == null) {
                    doodleNewFragment = DoodleNewFragment.newInstance();
                    doodleNewFragment.bindColorPicker(rootView.findViewById(R.id.text_color_picker));
                }
                changeFragment(doodleNewFragment);
            }
        }

        @Override
        public void onMusic() {
            if (editorController.hasSelection()) {
                if (musicFragment == null) {
                    musicFragment = MusicFragment.newInstance(uiConfig.soundTypeUrl, uiConfig.soundUrl, uiConfig.mCloudAuthorizationInfo);
                }
                sideListener.pausePlayer();
                if (isPad) {
                    changeFragment(musicFragment);
                } else
                    showFragment(musicFragment, true, false);
            }
        }

        @Override
        public void onPipRecord() {
            if (editorController.hasSelection()) {
                if (recordFragment == null) {
                    recordFragment = RecordFragment.newInstance();
                }
                changeFragment(recordFragment);
            }
        }

        @Override
        public void onReplace() {
            // On tablets every replace goes to the host's addMedia. On phones, step 1 does the
            // same and step 5 opens the replace picker with request 611. Any other phone step does
            // nothing.
            if (isPad)
                editorController.addMedia();
            else {
                int step = paramHandler.getStep();
                if (step == 1) {
                    editorController.addMedia();
                } else if (step == 5) {
                    // A video is replaced by one of the same length (its duration in milliseconds
                    // is passed). An image that has text items opens the picker in mode 2, and one
                    // without opens it in mode 0.
                    MediaObject media = ((CollageInfo) editorController.getCurrent()).getMediaObject();
                    if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                        SelectMediaActivity.startReplaceVideo(context, 0, false, TimeUtils.toMillis(media.getDuration()), 611, true);
                    else if (((CollageInfo) editorController.getCurrent()).getAddTextList().size() > 0)
                        SelectMediaActivity.startReplace(context, 2, false, 611, true);
                    else
                        SelectMediaActivity.startReplace(context, 0, false, 611, true);
                }
            }
        }

        @Override
        public void onImageMatting() {
            // The segmentation callback is attached only when the panel is first created. Step 1
            // resets it and step 5 binds the host's collage.
            int step = paramHandler.getStep();
            if (mattingFragment == null) {
                mattingFragment = MattingFragment.newInstance();
                mattingFragment.setSegmentCallback(externalListener);
            }
            if (step == 1) {
                mattingFragment.resetView();
            } else if (step == 5) {
                mattingFragment.setCollageInfo(editorController.getCollage());
            }
            changeFragment(mattingFragment);
        }

        @Override
        public void onExtractMusic() {
            // Tablets open the side media panel. Phones start the media picker with request 616,
            // which has no dedicated branch in onActivityResult.
            if (editorController.hasSelection()) {
                if (isPad)
                    sideListener.openMediaPanel();
                else
                    SelectMediaActivity.startMediaPicker(context, 616);
            }
        }

        @Override
        public void onAdjustAdd() {
            if (!editorController.hasSelection() && paramHandler.getStep() == 7)
                return;
            showToningFragmentDefault();
        }

        @Override
        public void onFilter() {
            // Tablets bind the filter panel by step and open it through changeFragment. Phones go
            // through showFilterFragment(null), which also wires the toning switch listener.
            if (isPad) {
                if (filterFragment == null) {
                    filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
                }
                int step = paramHandler.getStep();
                if (step == 5) {
                    filterFragment.setMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
                } else if (step == 7) {
                    filterFragment.setFilterInfo((FilterInfo) editorController.getCurrent());
                } else if (step == 1) {
                    editorController.saveState();
                }
                changeFragment(filterFragment);
            } else showFilterFragment(null);
        }

        @Override
        public void onSeekFraction(float timestamp) {
            // Only the first matching branch runs. The batch subtitle list is highlighted in step
            // 3 and the beat-point panel seeks in step 4. Otherwise the recording time is updated
            // only while the audio panel is current.
            int step = paramHandler.getStep();
            if (subtitleBatchEditFragment != null && step == 3) {
                subtitleBatchEditFragment.highlightAt(timestamp);
            } else if (kadianFragment != null && step == 4) {
                kadianFragment.seekToTime(timestamp);
            } else if (audioFragment != null && currentFragment instanceof AudioFragment) {
                audioFragment.updateRecordTime(timestamp);
            }
        }

        @Override
        public void onRotate() {
            // Step 1 calls the host's undoAction and step 5 rotates the picture-in-picture by 90.
            // Other steps ignore the click.
            int step = paramHandler.getStep();
            if (step == 1) {
                editorController.undoAction();
            } else if (step == 5) {
                dragPipHandler.rotate90();
            }
        }

        @Override
        public void onFreeze() {
            // In step 5 the freeze is done directly on the collage and a toast reports a failure.
            // Other steps open the freeze panel.
            if (paramHandler.getStep() == 5) {
                if (!dragPipHandler.freezeFrame()) {
                    showToast(context.getString(R.string.error_freeze_no));
                }
            } else {
                showFreeze();
            }
        }

        @Override
        public void onCopy() {
            if (paramHandler.getStep() == 5) {
                if (!dragPipHandler.copyCollage()) {
                    showToast(context.getString(R.string.error_copy_no));
                }
            } else {
                editorController.copyCurrent();
            }
        }

        @Override
        public void onPanorama() {
            // Step 1 resets the panel, stops the preview and saves state before showing it. Step 5
            // hides the drag overlay and binds the collage's media. In other steps nothing opens.
            int step = paramHandler.getStep();
            if (vrFragment == null) {
                vrFragment = VRFragment.newInstance();
            }
            if (step == 1) {
                vrFragment.resetView();
                editorController.stopPreview();
                editorController.saveState();
                changeFragment(vrFragment);
            } else if (step == 5) {
                dragPipHandler.hide();
                vrFragment.setMedia(((CollageInfo) editorController.getCurrent()).getMediaObject());
                changeFragment(vrFragment);
            }
        }

        @Override
        public void onTextFlower() {
            // Style menus are opened through showFragmentByType with a numeric MenuType: 1 for
            // style, 3 for flower, 4 for alignment and 5 for animation.
            showFragmentByType(3);
        }

        @Override
        public void onShelter() {
            showShelterFragment();
        }

        @Override
        public void onAlpha() {
            if (alphaFragment == null) {
                alphaFragment = AlphaFragment.newInstance();
            }
            // Steps 31 and 3 bind the current sticker and step 5 binds the collage. Every other
            // step resets the panel.
            int step = paramHandler.getStep();
            if (step != 31 && step != 3) {
                if (step == 5) {
                    alphaFragment.setCollageInfo((CollageInfo) editorController.getCurrent());
                } else {
                    alphaFragment.resetView();
                }
            } else {
                alphaFragment.setStickerInfo((StickerInfo) editorController.getCurrent());
            }
            changeFragment(alphaFragment);
        }

        @Override
        public void onEqualizer() {
            if (equalizerFragment == null) {
                equalizerFragment = EqualizerFragment.newInstance();
            }
            // Step 4 binds the sound and step 5 the host's collage. Other steps reuse the last
            // binding.
            int step = paramHandler.getStep();
            if (step == 4) {
                equalizerFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            } else if (step == 5) {
                equalizerFragment.setCollageInfo(editorController.getCollage());
            }
            changeFragment(equalizerFragment);
        }

        @Override
        public Object getCurrent() {
            return editorController.getCurrent();
        }

        @Override
        public void onVolume() {
            if (volumeFragment == null) {
                volumeFragment = VolumeFragment.newInstance();
            }
            // Steps 5 and 3 need a current item and return without showing if there is none. All
            // other steps bind the current item as a SoundInfo, which may be null, and step 1 also
            // saves state first.
            int step = paramHandler.getStep();
            if (step == 5) {
                if (editorController.getCurrent() == null) return;
                volumeFragment.bindCollage(step, (CollageInfo) editorController.getCurrent());
            } else if (step == 3) {
                if (editorController.getCurrent() == null) return;
                volumeFragment.bindSticker(step, (StickerInfo) editorController.getCurrent());
            } else {
                if (step == 1) {
                    editorController.saveState();
                }
                volumeFragment.bindSound(step, (SoundInfo) editorController.getCurrent());
            }
            changeFragment(volumeFragment);
        }

        @Override
        public void onAddText() {
            showSubtitleNewFromMenu();
        }

        @Override
        public void onProportion(float scale) {
            if (editorController != null)
                editorController.setPreviewScale(scale);
        }

        @Override
        public void onAddSticker() {
            confirmCurrentFragment();
            showStickerFragment();
        }

        @Override
        public void onNoise() {
            if (noiseFragment == null) {
                noiseFragment = NoiseFragment.newInstance();
            }
            int step = paramHandler.getStep();
            if (step == 5) {
                noiseFragment.setCollageInfo((CollageInfo) editorController.getCurrent());
            } else if (step == 4) {
                noiseFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            } else {
                editorController.saveState();
            }
            changeFragment(noiseFragment);
        }

        @Override
        public void onAdjust() {
            // The listener switches between the toning and filter panels. Each direction returns
            // early when the target type is already current, so picking inside a panel does not
            // reopen it.
            if (toningFragment == null) {
                toningFragment = ToningFragment.newInstance(false);

                toningFragment.setFilterSelectListener(new FilterFragment.FilterSelectListener() {
                    @Override
                    public void onFilterSelected(FilterInfo filterInfo) {
                        if (currentFragment instanceof FilterFragment)
                            return;
                        showFilterFragment(filterInfo);
                    }

                    @Override
                    public void onToningSelected(FilterInfo filterInfo) {
                        if (currentFragment instanceof ToningFragment)
                            return;
                        showToningFragment(filterInfo);
                    }
                });
            }
            // Step 5 binds the collage's media. Step 7 binds the filter only if it has media
            // parameters. Step 1 saves state and reloads the panel from the scene.
            if (paramHandler.getStep() == 5) {
                if (editorController.getCurrent() == null) return;
                toningFragment.setMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
            } else if (paramHandler.getStep() == 7) {
                // In step 7 with no current item, tablets return without opening while phones show
                // the panel unbound.
                if (editorController.getCurrent() != null) {
                    FilterInfo currentItem = (FilterInfo) editorController.getCurrent();
                    if (currentItem.getMediaParamImp() != null)
                        toningFragment.setFilterInfo(currentItem);
                } else if (isPad) {
                    return;
                }
            } else if (paramHandler.getStep() == 1) {
                editorController.saveState();
                toningFragment.refreshFromScene();
            }
            changeFragment(toningFragment);
        }

        @Override
        public void onMirrorHorizontal() {
            // Step 5 mirrors the collage horizontally. In any other step the host timeline is
            // enabled instead.
            if (paramHandler.getStep() == 5) {
                dragPipHandler.mirrorHorizontal();
            } else
                editorController.setTimelineEnabled(true);
        }

        @Override
        public void onCancelLevelThree() {
            // Clears every selection first. In step 5 the drag view is deselected with -1. In step
            // 10 the open watermark is confirmed and the menu margin reset is scheduled.
            if (editorController != null) {
                editorController.clearSelectionAll();
                int step = paramHandler.getStep();
                if (step == 5) {
                    dragPipHandler.select(-1);
                } else if (step == 10) {
                    if (watermarkAddFragment != null && currentFragment instanceof WatermarkAddFragment) {
                        watermarkAddFragment.confirmWatermark();
                    }
                    // Removing a pending message before posting leaves at most one reset queued
                    // when the user taps quickly. The reset runs 100 ms later through
                    // handleMessage.
                    if (handler != null) {
                        handler.removeMessages(hideMenuMessage);
                        handler.sendEmptyMessageDelayed(hideMenuMessage, 100);
                    } else if (!isPad) {
                        // Once release has nulled the handler, phones reset the fragment
                        // container's bottom margin right away instead.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                        params.bottomMargin = 0;
                        fragmentContainer.setLayoutParams(params);
                    }
                }
            }
        }

        @Override
        public void onMirrorVertical() {
            int step = paramHandler.getStep();
            if (step == 1) {
                editorController.setTimelineEnabled(false);
            } else if (step == 5) {
                dragPipHandler.mirrorVertical();
            }
        }

        @Override
        public void onWatermarkReplace() {
            if (watermarkAddFragment != null) {
                watermarkAddFragment.showSelectMedia();
            }
        }

        @Override
        public void onMixed() {
            // Needs a current collage; without one it returns before the panel opens.
            if (mixedModeFragment == null) {
                mixedModeFragment = MixedModeFragment.newInstance();
            }
            if (editorController.getCurrent() == null) return;
            mixedModeFragment.bindMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
            changeFragment(mixedModeFragment);
            // Records an undo step labelled with the mixed-mode string for step 5, after the panel
            // has been shown.
            editorHost.getParamHandler().saveStep(context.getString(R.string.edit_menu_mixed_mode), 5);
        }

        @Override
        public void onCanvasColor() {
            if (canvasFragment == null) {
                canvasFragment = CanvasFragment.newInstance(uiConfig.backgroundUrl);
                canvasFragment.setTextColorPicker(rootView.findViewById(R.id.text_color_picker));
            }
            canvasFragment.setCanvasMode(0);
            canvasFragment.resetView();
            changeFragment(canvasFragment);
        }

        @Override
        public void onCrop() {
            // Step 1 leaves cropping to the host. Step 5 builds a one-media scene from the
            // collage's original image with its text crop and clip rectangle, so the crop screen
            // works on the uncropped source.
            int step = paramHandler.getStep();
            if (step == 1) {
                editorController.cropCurrent();
            } else if (step == 5) {
                if (editorController.getCurrent() == null) return;
                // If the media cannot be built, the stack trace is printed and the crop is
                // abandoned without any message to the user.
                Scene scene = VirtualVideo.createScene();
                try {
                    MediaObject mediaObject = ((CollageInfo) editorController.getCurrent())
                            .getMediaObject();
                    MediaObject mediaObject1 = new MediaObject(((CollageInfo) editorController.getCurrent())
                            .getAddTextOriginalImageUrl());
                    mediaObject1.setClipRectF(((CollageInfo) editorController.getCurrent()).getAddTextCrop());
                    mediaObject1.setClipRect(mediaObject.getClipRect());

                    if (mediaObject.getTag() != null)
                        mediaObject1.setTag(mediaObject.getTag());
                    scene.addMedia(mediaObject1);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    return;
                }
                // A size-locked collage only shows a toast. Otherwise tablets crop in place
                // through the host, and phones start the crop activity with request 610, passing
                // the drag view's angle lock.
                if (dragPipHandler.isSizeLocked()) {
                    showToast(context.getString(R.string.locking_size_prompt));
                } else if (isPad)
                    editorController.openCrop(scene, dragPipHandler.isAngleLocked(), 610);
                else
                    CropRotateMirrorActivity.start(context, scene, dragPipHandler.isAngleLocked(), 610);
            }
        }

        @Override
        public void onTextAnim(boolean refreshList) {
            if (refreshList) {
                showFragmentByType(5);
            }
        }

        @Override
        public void onSplit() {
            if (paramHandler.getStep() == 5) {
                if (!dragPipHandler.splitCollage()) {
                    showToast(context.getString(R.string.error_split_no));
                }
            } else {
                editorController.splitCurrent();
            }
        }

        @Override
        public void onGraffiti() {
            if (editorController.hasSelection())
                EditMenuHandler.this.showDoodle();
        }

        @Override
        public void onCancel() {
            setEditMenuVisible(false);
            if (editorController != null)
                editorController.onCancelEdit();
        }

        @Override
        public void onDelete() {
            // The delete goes to the watermark add panel only in step 10 while that panel is
            // current. Every other delete goes to the host.
            if (watermarkAddFragment != null && currentFragment instanceof WatermarkAddFragment
                    && paramHandler.getStep() == 10) {
                watermarkAddFragment.deleteWatermark();
            } else {
                editorController.onDelete();
            }
        }

        @Override
        public void onEdit() {
            // Step 3 edits a sticker or a subtitle template according to the current type. Step 9
            // opens the overlay panel. Step 6 edits either a sticker, through the shelter panel,
            // or an effect.
            int step = paramHandler.getStep();
            if (step == 3) {
                Object current = editorController.getCurrent();
                if (current instanceof StickerInfo) {
                    editSticker();
                } else if (current instanceof WordTemplateInfo) {
                    showSubtitleTemplate(false);
                }
            } else if (step == 9) {
                if (osdFragment == null) {
                    osdFragment = OSDFragment.newInstance();
                }
                // Sets step 9 again before the check below, so the step stays 9 even when no panel
                // opens.
                MOInfo moInfo = (MOInfo) editorController.getSelectedItem(false);
                paramHandler.setStep(9);
                // Overlays built by addOsdOverlay carry this name, so they never open the OSD
                // panel from here. The mosaic title follows whether the style equals the mosaic
                // type's ordinal.
                if (moInfo.getName().contains(context.getString(R.string.osd_rb_osd))) return;
                osdFragment.setMosaicTitle(moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
                osdFragment.setMoInfo(moInfo);
                changeFragment(osdFragment);
            } else if (step == 6) {
                if (editorController.getCurrent() instanceof StickerInfo) {
                    editorController.getStickerHandler().clearSelection();
                    applyStickerEdit();
                } else {
                    if (effectsFragment == null) {
                        effectsFragment = EffectsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
                    }
                    effectsFragment.setEffect((ExtEffectInfo) editorController.getCurrent());
                    changeFragment(effectsFragment);
                }
            }
        }

        @Override
        public void onTextAlign() {
            showFragmentByType(4);
        }

        @Override
        public void onMosaic() {
            // Same flow as onWater, with mosaic mode on. An open OSD panel is switched in place
            // rather than reset.
            if (editorController.hasSelection()) {
                if (currentFragment != null && currentFragment == osdFragment && osdFragment.isVisible()) {
                    osdFragment.setMosaicTitle(true);
                    paramHandler.setStep(9);
                    osdFragment.setMosaicMode(true);
                } else {
                    if (osdFragment == null)
                        osdFragment = OSDFragment.newInstance();
                    osdFragment.setMoInfo(null);
                    osdFragment.setMosaicTitle(true);
                    paramHandler.setStep(9);
                    changeFragment(osdFragment);
                }
            } else
                Log.e("EditMenuHandler", "onMosaic: " + osdFragment);
        }

        @Override
        public void onDoodle() {
            if (editorController.hasSelection()) {
                if (doodleNewFragment == null) {
                    doodleNewFragment = DoodleNewFragment.newInstance();
                    doodleNewFragment.bindColorPicker(rootView.findViewById(R.id.text_color_picker));
                }
                changeFragment(doodleNewFragment);
            }
        }

        @Override
        public void onAddPip() {
            if (editorController.hasSelection()) {
                EditMenuHandler.this.openGallery();
            }
        }

        @Override
        public CollageInfo getCurrentCollage() {
            return editorController.getCollage();
        }

        @Override
        public void onAnimIn() {
            showAnimFragmentByType(1);
        }

        @Override
        public void onUpsideDown() {
            editorController.reloadMedia();
        }

        @Override
        public void onAnimOut() {
            showAnimFragmentByType(2);
        }

        @Override
        public void onTextStyle() {
            showFragmentByType(1);
        }

        @Override
        public void onMenuItemChanged() {
            // Slides the panel row out and, when the animation ends, hides the current panel
            // through hideMenuFragment.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_to_right);
            rootView.findViewById(R.id.ll_menu_fragment).startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideMenuFragment();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        public void onCutout() {
            // Step 1 hands the scene's first media to CutoutHandler, whose bitmap comes back
            // through showCutoutWithBitmap. Step 5 asks the drag handler for a snapshot, which
            // arrives in the drag callback's onSnapshot.
            int step = paramHandler.getStep();
            if (step == 1) {
                cutoutHandler.startCutout(editorHost.getCurrentScene().getAllMedia().get(0));
            } else if (step == 5) {
                if (editorController.getCurrent() == null) return;
                dragPipHandler.captureSnapshotIfInRange(((CollageInfo) editorController.getCurrent()).getMediaObject());
            }
        }

        @Override
        public void onAudioFade() {
            if (audioDiluteFragment == null) {
                audioDiluteFragment = AudioDiluteFragment.newInstance();
            }
            audioDiluteFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            changeFragment(audioDiluteFragment);
        }

        @Override
        public void onMask() {
            // The overlay views are bound on every call, so a dragBorderLineView set later through
            // setDragBorderLineView is picked up. Step 1 and step 5 then mirror onPanorama's
            // setup.
            int step = paramHandler.getStep();
            if (maskFragment == null) {
                maskFragment = MaskFragment.newInstance();
            }
            maskFragment.bindOverlay(editorController.getStickerHandler(), dragBorderLineView);
            if (step == 1) {
                maskFragment.resetView();
                editorController.stopPreview();
                editorController.saveState();
                changeFragment(maskFragment);
            } else if (step == 5) {
                dragPipHandler.hide();
                maskFragment.setCollageInfo((CollageInfo) editorController.getCurrent());
                changeFragment(maskFragment);
            }
        }

        @Override
        public void onTextUnifiedSetting(int type) {
            EditMenuHandler.this.showUnifiedSetting(type);
        }

        @Override
        public void onCanvasStyle() {
            if (secondCanvasFragment == null) {
                secondCanvasFragment = CanvasFragment.newInstance(uiConfig.backgroundUrl);
                secondCanvasFragment.setTextColorPicker(rootView.findViewById(R.id.text_color_picker));
            }
            secondCanvasFragment.setCanvasMode(1);
            secondCanvasFragment.resetView();
            secondCanvasFragment.setCanvasCallback(sideListener);
            changeFragment(secondCanvasFragment);
        }

        @Override
        public void onAnimGroup() {
            showAnimFragmentByType(3);
        }

        @Override
        public void onVideoMatting() {
            // In step 5 the undo step is saved before keying starts and the draft is saved after.
            // With no selected media nothing happens. Other steps leave segmentation to the host.
            if (paramHandler.getStep() == 5) {
                MediaObject mediaObject = dragPipHandler.getSelectedMedia();
                if (mediaObject != null) {
                    editorHost.getParamHandler().saveStep(context.getString(R.string.edit_menu_segment_person), 5);
                    AnalyzerManager.getInstance().keyingSegment(context, mediaObject);
                    editorHost.getParamHandler().saveDraft(5);
                }
            } else {
                editorController.segmentPerson();
            }
        }

        @Override
        public void onBeatPoint() {
            if (kadianFragment == null) {
                kadianFragment = KadianFragment.newInstance();
            }
            if (editorController.getCurrent() != null)
                kadianFragment.setTimeDataInfo((TimeDataInfo) editorController.getTimeData());

            changeFragment(kadianFragment);
        }

        @Override
        public void onAudioSeparate() {
            editorController.toggleMute();
        }

        @Override
        public void onCanvasBlurry() {
            if (backgroundCanvasFragment == null) {
                backgroundCanvasFragment = CanvasFragment.newInstance(uiConfig.backgroundUrl);
                backgroundCanvasFragment.setTextColorPicker(rootView.findViewById(R.id.text_color_picker));
            }
            backgroundCanvasFragment.setCanvasMode(2);
            backgroundCanvasFragment.resetView();
            changeFragment(backgroundCanvasFragment);
        }

        @Override
        public void onMorphOffset(float speedRatio) {
            editorController.setSpeedRatio(speedRatio);
        }

        @Override
        public void onAudio() {
            // Pauses playback even when nothing is selected. The panel itself needs a selection.
            sideListener.pausePlayer();
            if (editorController.hasSelection()) {
                if (audioFragment == null) {
                    audioFragment = AudioFragment.newInstance();
                }
                // A fresh callback with empty bodies replaces any earlier one on each open.
                audioFragment.setRecordCallback(new AudioFragment.RecordCallback() {
                    @Override
                    public void onRecordStart() {

                    }

                    @Override
                    public void onRecordStop(boolean isIdentify) {

                    }
                });
                changeFragment(audioFragment);
            }
        }
    };
    /**
     * Regions for new watermark overlays, built by WatermarkRegionPlanner from the container size.
     * They are rebuilt only while fewer than three exist, so after the first build they keep the
     * container size of that moment.
     */
    private List<WatermarkRegionPlanner.WatermarkRegion> presetRects = new ArrayList<>();
    private ActivityResultLauncher<SafParams> mediaPickerLauncher;

    /**
     * Fields used by setEditMenuVisible and initViews (isPad, rootView, fragmentManager) are
     * assigned before those calls. initViews runs before the drag callbacks, which use
     * colorPickerView. The Activity must be a FragmentActivity, and registerForActivityResult must
     * be called before it reaches STARTED, so this constructor belongs in early setup such as
     * onCreate.
     */
    public EditMenuHandler(Activity context, final View rootView, EditDataHandler paramHandler,
                           FragmentManager fragmentManager, EditMenuHost editorController,
                           ActionListener sideListener, SimpleActionListener externalListener) {
        this.isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.context = context;
        this.externalListener = externalListener;
        this.editorHost = (EditorHost) context;
        this.sideListener = sideListener;
        this.rootView = rootView;
        this.paramHandler = paramHandler;
        this.fragmentManager = fragmentManager;
        this.editorController = editorController;

        this.uiConfig = SdkEntry.getSdkService().getUIConfig();
        dataGroupView = rootView.findViewById(R.id.data_group);
        menuLayout = rootView.findViewById(R.id.ll_menu_fragment);

        // Commits the EditMenuFragment into ll_menu and hides the menu from the start.
        setEditMenuVisible(false);
        initViews();
        initHandler();
        subtitleIdentifier = new SubtitleIdentifier(context, editorHost);
        // Relays recognition progress. Mode changes refresh the menu, and tasks are mirrored into
        // taskViewModel so other screens can see them.
        subtitleIdentifier.setCallback(new SubtitleIdentifier.IdentifyCallback() {
            @Override
            public void onModeChanged(int mode) {
                EditMenuHandler.this.paramHandler.setMode(mode);
                if (editMenuFragment != null) {
                    editMenuFragment.refreshMenu();
                }
            }

            @Override
            public void onTaskAdded(RecognitionTask task) {
                taskViewModel.addTask(task);
            }

            @Override
            public void onTaskRemoved(RecognitionTask task) {
                taskViewModel.removeTask(task);
            }

            // Records an undo step labelled for recognized subtitles, removes earlier automatic
            // subtitles when isBlank is set, then adds the new words and returns paramHandler to
            // mode 0.
            @Override
            public void onIdentifyDone(ArrayList<WordInfoExt> words, boolean isBlank) {
                taskViewModel.notifyTaskAdded();
                EditMenuHandler.this.paramHandler.saveStep(context.getString(R.string.edit_menu_identify_subtitles), 3002);
                if (isBlank) {
                    EditMenuHandler.this.paramHandler.removeAutoSubtitles();
                }
                EditMenuHandler.this.paramHandler.addWordExts(words);
                EditMenuHandler.this.paramHandler.setMode(0);
                // On non-deluxe phones the first recognized word is selected right away. Tablets
                // and deluxe layouts leave the selection unchanged.
                if (words.size() > 0 && !isPad && !uiConfig.isDeluxe())
                    editorHost.selectById(words.get(0).getId());
                editMenuFragment.refreshMenu();
                EditMenuHandler.this.editorHost.getEditor().refresh();
            }
        });

        // Drives dragging of picture-in-picture collages. Its callback opens the cutout panel from
        // a snapshot and forwards refresh and handle visibility to the host.
        dragPipHandler = new PipEditHandler(context, true, editorHost);
        int dragPip = R.id.drag_pip;
        dragPipHandler.bindDragViews(rootView.findViewById(dragPip),
                rootView.findViewById(R.id.dbl_view),
                rootView.findViewById(R.id.btn_lock_pip));
        dragPipHandler.setCallback(new PipEditHandler.PipEditCallback() {
            private void enableZoom() {
                colorPickerView.setShowZoom(true);
            }

            // hide true removes the picker. false shows it and turns on zoom only after the view
            // has been laid out, through post.
            private void setZoomVisible(boolean hide) {
                if (hide) {
                    colorPickerView.setVisibility(View.GONE);
                } else {
                    colorPickerView.setVisibility(View.VISIBLE);
                    colorPickerView.post(() -> enableZoom());
                }
            }

            private void enableZoomNow() {
                colorPickerView.setShowZoom(true);
            }

            // The cutout panel is created once, and its state listener shows or hides the picker.
            // The picker gets the snapshot together with the collage's show angle, show rectangle
            // and container size, so it maps touches onto the collage.
            @Override
            public void onSnapshot(Bitmap bitmap) {
                if (cutoutFragment == null) {
                    cutoutFragment = CutoutFragment.newInstance();
                    cutoutFragment.setStateListener(visibleContent -> setZoomVisible(visibleContent));
                }
                MediaObject current = ((CollageInfo) editorController.getCurrent()).getMediaObject();
                colorPickerView.setOriginalDrawable(bitmap, current.getShowAngle(), current.getShowRectF(),
                        editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                // Hidden here and given zoom after layout. The panel's state listener later
                // decides when it becomes visible.
                colorPickerView.setVisibility(View.GONE);
                colorPickerView.post(() -> enableZoomNow());
                cutoutVisible = true;
                cutoutFragment.setMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
                changeFragment(cutoutFragment);
            }

            // Leaves cutout, deselects the drag view with -1 and selects menu 4 in the edit menu.
            @Override
            public void onRefresh() {
                cutoutVisible = false;
                dragPipHandler.select(-1);
                editMenuFragment.onMenuSelected(4);
            }

            @Override
            public void onChanged() {
                editorHost.refreshPreview();
            }

            @Override
            public void setHandleVisible(boolean visible) {
                editorController.setHandleVisible(visible);
            }
        });
        // Hides the drag view after the first layout pass, once it is attached with a size.
        rootView.findViewById(dragPip).post(() -> hideDragPip());
        editorHost.registerPositionListener(this);

        cutoutHandler = new CutoutHandler(context, editorHost);
        cutoutHandler.setCallback(bitmap -> showCutoutWithBitmap(bitmap));

        // Categories are fetched only when both sound URLs are set. With either one empty,
        // sortApis stays empty and onSoundEffects never opens.
        if (!TextUtils.isEmpty(uiConfig.soundTypeUrl) && !TextUtils.isEmpty(uiConfig.soundUrl)) {
            new SortModelEx(context, uiConfig.soundTypeUrl, uiConfig.soundUrl, "audio",
                    new SortModelEx.SortCallback() {
                        @Override
                        public void onSortsLoaded(ArrayList<ISortApi> list) {
                            // The null check covers a callback that arrives after release has set
                            // sortApis to null.
                            if (sortApis != null && list != null) {
                                sortApis.addAll(list);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                        }
                    }).getApiSort();
        }

        // Any other context leaves taskViewModel null.
        if (context instanceof ComponentActivity) {
            ComponentActivity componentActivity = (ComponentActivity) context;
            taskViewModel = new ViewModelProvider(componentActivity.getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(context.getApplication()))
                    .get(TaskViewModel.class);
        }

        // Results of the document picker go to handleSrtImport.
        mediaPickerLauncher = ((FragmentActivity) context)
                .registerForActivityResult(new SAFContract(), result -> handleSrtImport(context, result));
    }

    /**
     * Applies a changed subtitle's text to its speech sound through TtsTextChangeHelper. dialog
     * and which are not used. A failure shows the TTS error, and a success disables editor
     * operations.
     */
    private void startTextToSpeech(WordInfoExt textExt, DialogInterface dialog, int which) {
        TtsTextChangeHelper.applyTextChange(context, textExt, editorHost.getDuration(), paramHandler, new TtsChangeCallback() {
            @Override
            public void onFailed(com.alvaza.tts.constant.Error error) {
                TTSHelper.showTtsError(context, error);
            }

            @Override
            public void onChanged(WordInfoExt ext) {
                editorHost.setOperationEnabled(false);
            }
        }, externalListener);
    }

    /**
     * Builds a new watermark overlay at the playhead and adds it to paramHandler. It then applies
     * it to the editor and selects it by its new id.
     */
    private void addOsdOverlay() {
        MOInfo info = osdInfo = new MOInfo();
        try {
            info.getObject().setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        osdInfo.setId(TimeUtils.generateId());
        // Starts one unit before the playhead, clamped at 0. The end is 3000 later, capped at
        // duration - noneIndex. With a playhead of 5000, a duration of 12000 and noneIndex 0 this
        // gives 4999 to 7999; with a playhead of 11000 it gives 10999 to 12000.
        int currentPosition = Math.max(editorHost.getCurrentPosition() - 1, 0);
        int end = Math.min(currentPosition + 3000, editorHost.getDuration() - editorHost.getParamHandler().getNoneIndex());
        osdInfo.setTimelineRange(currentPosition, end, false);

        FrameLayout frameLayout = editorHost.getContainer();
        // Regions are built lazily because the container has no size until layout.
        if (presetRects.size() < 3) {
            presetRects = new WatermarkRegionPlanner(frameLayout.getWidth(), frameLayout.getHeight()).createRegions();
        }
        // The style comes from the third region, and findPresetByStyle then returns the first
        // region with that same type.
        WatermarkRegionPlanner.WatermarkRegion watermark = presetRects.get(2);

        osdInfo.setName(context.getString(R.string.osd_rb_osd));
        osdInfo.setType(999);
        osdInfo.setStyleId(watermark.getType().ordinal());
        // A fresh overlay with an empty show rectangle takes the region's rectangle. Otherwise
        // only its type changes.
        applyOsdType(findPresetByStyle(osdInfo.getStyleId()), osdInfo);
        osdInfo.getObject().quitEditCaptionMode(true);
        editorHost.getEditor().refresh();
        // The overlay is added, then replaced through applyOsdToEditor, then selected by id;
        // selectById needs the overlay to be in paramHandler first.
        paramHandler.addMosaic(osdInfo, true);
        applyOsdToEditor();
        editorHost.selectById(osdInfo.getId());
    }

    /**
     * Nulling the field makes showTipDialog build a new dialog next time.
     */
    private void dismissTipDialog() {
        tipDialog.dismiss();
        tipDialog = null;
    }

    /**
     * On deluxe phones the panel height is base + data group height + 5dp, minus 45dp when the
     * effect has key frames. With 1dp = 2px, base 100 and group 300 this gives 410, or 320 with
     * key frames. Other layouts use (int)(base × 2.2), so 100 gives 220.
     */
    private void adjustEditMenuHeight(EffectInfo effectInfo) {
        int menuBasePadding = context.getResources().getDimensionPixelSize(R.dimen.vecamera_edit_menu_bottom_height);
        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
        if (uiConfig.isDeluxe() && !isPad) {
            boolean hasKeyFrame = effectInfo.getKeyFrames() != null && effectInfo.getKeyFrames().size() > 0;
            adjustFragment.updatePanelHeight(menuBasePadding
                    + dataGroupView.getHeight()
                    + CoreUtils.dpToPixel(5.0f)
                    - (hasKeyFrame ? CoreUtils.dpToPixel(45.0f) : 0));
            if (data != null) {
                adjustDataGroupScroll(data);
            }
        } else adjustFragment.updatePanelHeight((int) (menuBasePadding * 2.2));
    }

    /**
     * Sets the animation type and makes the paint callback open the paint chooser with this panel
     * as opener. Step 5 needs a current collage and hides the drag overlay. Other steps stop the
     * preview and save state first.
     */
    private void showAnimFragment(AnimNewFragment animFragment, int type) {
        animFragment.setAnimMode(type);
        animFragment.setPaintCallback(info -> showAnimFragmentResult(animFragment, info));

        if (paramHandler.getStep() == 5) {
            CollageInfo collageInfo = (CollageInfo) editorController.getCurrent();
            if (collageInfo != null) {
                dragPipHandler.hide();
                animFragment.setCollageInfo(collageInfo);
                changeFragment(animFragment);
            }
        } else {
            editorController.stopPreview();
            editorController.saveState();
            changeFragment(animFragment);
        }
    }

    /**
     * Copies the style of info onto every other word. The loading dialog is shown and dismissed
     * around the loop on the calling thread, so nothing returns before all words are refreshed. An
     * empty or null list returns at once.
     */
    private void applyStyleToAll(WordInfoExt info, ArrayList<WordInfoExt> words) {
        if (words == null || words.size() <= 0) {
            return;
        }
        DialogToastUtils.showLoadingDialog(context, context.getString(R.string.isloading), false, null);
        CaptionItem captionItem = info.getCaptionItem();
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt textExt = words.get(i);
            // Null entries and the word with the source's id are skipped, so the source is never
            // overwritten.
            if (textExt == null || textExt.getId() == info.getId()) {
                continue;
            }

            textExt.setStyleId(info.getStyleId());

            CaptionExtObject captionExtObject = textExt.getCaption();
            textExt.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
            // Each word gets its own copy of the flower, or loses its flower when the source has
            // none.
            Flower flower = info.getFlower();
            if (flower != null) {
                textExt.setFlower(flower.copy());
            } else {
                textExt.setFlower(null);
            }
            CaptionItem captionItem1 = captionExtObject.getCaptionItem();
            captionItem1.setFontFile(captionItem.getFontFile());
            captionItem1.setUnderline(captionItem.isUnderline());
            captionItem1.setAlignment(captionItem.getAlignmentHor(), captionItem.getAlignmentVer());
            captionItem1.setLineSpacing(captionItem.getLineSpacing());
            captionItem1.setWordKerning(captionItem.getWordKerning());
            captionItem1.setBold(captionItem.isBold());
            captionItem1.setItalic(captionItem.isItalic());
            // A flower decides the text color itself, so the plain color is copied only when there
            // is no flower.
            if (flower == null) {
                captionItem1.setTextColor(captionItem.getTextColor());
            }
            captionItem1.setAlpha(captionItem.getAlpha());

            //背景
            captionItem1.setBackgroundColor(captionItem.getBackgroundColor());
            captionItem1.setOutline(captionItem.isOutline());
            captionItem1.setOutlineColor(captionItem.getOutlineColor());
            captionItem1.setOutlineWidth(captionItem.getOutlineWidth());
            // Shadow settings are copied only when the source has a shadow. Otherwise the target's
            // shadow is turned off.
            if (captionItem.isShadow()) {
                captionItem1.setShadow(captionItem.getShadowColor(), captionItem.getShadowRadius(), captionItem.getShadowDistance(), captionItem.getShadowAngle());
                captionItem1.setShadowAlpha(captionItem.getShadowAlpha());
            } else {
                captionItem1.setShadow(false);
            }
            captionItem1.refreshEffect();
            textExt.refresh(true);
        }
        DialogToastUtils.dismissProgress();
    }

    /**
     * defaultFilter only affects the flag the panel is created with, on its first creation. In
     * step 5 without a current collage it returns before showing. A given default filter is bound
     * after the step-based binding, so it wins.
     */
    private void showToningFragment(FilterInfo defaultFilter) {
        if (toningFragment == null) {
            toningFragment = ToningFragment.newInstance(defaultFilter != null);
            toningFragment.setFilterSelectListener(new FilterFragment.FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterInfo filterInfo) {
                    if (currentFragment instanceof FilterFragment)
                        return;
                    showFilterFragment(filterInfo);
                }

                @Override
                public void onToningSelected(FilterInfo filterInfo) {
                    if (currentFragment instanceof ToningFragment)
                        return;
                    showToningFragment(filterInfo);
                }
            });
        }
        if (paramHandler.getStep() == 5) {
            if (editorController.getCurrent() == null) return;
            toningFragment.setMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
        } else if (paramHandler.getStep() == 7) {
            if (editorController.getCurrent() != null) {
                FilterInfo currentItem = (FilterInfo) editorController.getCurrent();
                if (currentItem.getMediaParamImp() != null)
                    toningFragment.setFilterInfo(currentItem);
            }
        } else if (paramHandler.getStep() == 1) {
            editorController.saveState();
            toningFragment.refreshFromScene();
        }
        if (defaultFilter != null) {
            toningFragment.bindFilterInfo(defaultFilter);
        }
        // Shown clickable without animation through showFragment, which skips changeFragment's
        // freeze confirmation and tablet pause.
        showFragment(toningFragment, true, false);
    }

    // 批量
    private void showBatchSubtitleEdit() {
        // The batch panel is wired once: selecting a line opens the single-subtitle editor through
        // onBatchSubtitleEdit.
        if (subtitleBatchEditFragment == null) {
            subtitleBatchEditFragment = SubtitleBacthEditFragment.newInstance();
            subtitleBatchEditFragment.setEditCallback(editorController.getStickerHandler());
            subtitleBatchEditFragment.setSelectListener((mode, current) -> onBatchSubtitleEdit(mode, current));
        }
        changeFragment(subtitleBatchEditFragment);
    }

    private void showSubtitleNew() {
        subtitleNewFragment.setWordListener(info -> showAnimPaintFromSubtitle(info));
        changeFragment(subtitleNewFragment);
    }

    /**
     * Beauty applies to the collage's media in step 5 and to the current scene's first media
     * otherwise. sensesMode is set after the media is bound.
     */
    private void showBeauty(boolean sensesMode) {
        if (beautyFragmentNew == null) {
            beautyFragmentNew = BeautyFragmentNew.newInstance();
        }
        if (paramHandler.getStep() == 5) {
            beautyFragmentNew.setMedia(((CollageInfo) editorController.getCurrent()).getMediaObject());
        } else {
            beautyFragmentNew.setMedia(editorHost.getCurrentScene().getAllMedia().get(0));
        }
        beautyFragmentNew.setSensesMode(sensesMode);
        changeFragment(beautyFragmentNew);
    }

    /**
     * When opened to switch from toning with a chosen filter, that filter is preselected and the
     * slide animation is skipped. A plain open animates.
     */
    private void showFilterFragment(FilterInfo defaultFilter) {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
            filterFragment.setSelectListener(new FilterFragment.FilterSelectListener() {
                @Override
                public void onToningSelected(FilterInfo filterInfo) {
                    if (currentFragment instanceof ToningFragment)
                        return;
                    showToningFragment(filterInfo);
                }

                @Override
                public void onFilterSelected(FilterInfo filterInfo) {
                }
            });
        }
        int step = paramHandler.getStep();
        if (step == 5) {
            filterFragment.setMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
        } else if (step == 7) {
            filterFragment.setFilterInfo((FilterInfo) editorController.getCurrent());
        } else if (step == 1) {
            editorController.saveState();
        }
        if (defaultFilter != null) {
            filterFragment.selectFilter(defaultFilter);
        }
        // This path is clickable in every case.
        showFragment(filterFragment, true, defaultFilter == null);
    }

    /**
     * Types other than 1, 2 and 3 do nothing.
     */
    private void showAnimFragmentByType(int type) {
        if (type == 2) {
            if (animFragmentType2 == null) {
                animFragmentType2 = AnimNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
            }
            showAnimFragment(animFragmentType2, type);
        } else if (type == 1) {
            if (animFragmentType1 == null) {
                animFragmentType1 = AnimNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
            }
            showAnimFragment(animFragmentType1, type);
        } else if (type == 3) {
            if (animFragmentType3 == null) {
                animFragmentType3 = AnimNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
            }
            showAnimFragment(animFragmentType3, type);
        }
    }

    /**
     * 切换面板
     */
    private void changeFragment(BaseFragment fragment) {
        // A freeze panel being left has its edit confirmed first, so switching panels keeps the
        // frozen frame. On tablets the outgoing panel is paused unless the paint chooser is
        // opening, so the panel that opened it stays live underneath. Asking for the panel that is
        // already current, or for null, only logs.
        if (currentFragment != null && currentFragment instanceof FreezeFragment) {
            ((FreezeFragment) currentFragment).confirmEdit();
        }
        if (isPad && currentFragment != null && currentFragment != fragment && !(fragment instanceof AnimPaintFragment)) {
            currentFragment.onPause();
        }
        if (fragment != null && currentFragment != fragment) {
            showFragment(fragment, true, true);
            return;
        }
        Log.e("EditMenuHandler", "changeFragment: " + fragment);
    }

    /**
     * Hides the old panel and shows the new one in a single transaction. commitAllowingStateLoss
     * lets it run even after the Activity saved its state, at the risk of the change being lost on
     * restore. It then shows the container and hides the thumbnail handle before recording the
     * panel as current and calling the host's prepareForMenu.
     */
    private void showFragment(BaseFragment menuFragment, boolean clickable, boolean showAnim) {
        if (menuFragment == null)
            return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        // A panel not yet added is removed and then added, so it ends up in ll_menu_fragment only
        // once.
        if (!menuFragment.isAdded()) {
            ft.remove(menuFragment);
            ft.add(R.id.ll_menu_fragment, menuFragment).show(menuFragment).commitAllowingStateLoss();
        } else
            ft.show(menuFragment).commitAllowingStateLoss();
        rootView.findViewById(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        if (showAnim) {
            Animation animation;
            if (isPad)
                animation = AnimationUtils.loadAnimation(context, R.anim.slide_right_from_left);
            else
                animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            rootView.findViewById(R.id.ll_menu_fragment).startAnimation(animation);
        }
        rootView.findViewById(R.id.ll_menu_fragment).setClickable(clickable);
        thumbNailLineGroup.setHideHandle(true);
        currentFragment = menuFragment;
        editorController.prepareForMenu();
    }

    /**
     * Pauses playback, remembers the opener and builds a new paint chooser on every call. The
     * chosen paint is passed straight to the opener through callback.
     */
    private void showAnimPaint(AnimInfo animInfo, PaintCallback callback) {
        editorHost.onVideoPause();
        pendingFragment = (BaseFragment) callback;
        animPaintFragment = AnimPaintFragment.newInstance();
        animPaintFragment.setListener(new AnimPaintFragment.AnimPaintListener() {
            @Override
            public void onPaintSelected(AnimPaint animPaint) {
                if (callback != null)
                    callback.onPaintResult(animPaint);
            }

            @Override
            public AnimInfo getParent() {
                return animInfo;
            }

            @Override
            public void onSure() {
                // remove the paint panel and bring back the panel that opened it
                if (animPaintFragment != null) {
                    // Shows the opener again in the same transaction that removes the chooser, and
                    // makes it current without going through showFragment, so no animation plays.
                    if (callback instanceof Fragment) {
                        fragmentManager.beginTransaction()
                                .remove(animPaintFragment)
                                .show((Fragment) callback)
                                .commitAllowingStateLoss();
                        currentFragment = (BaseFragment) callback;
                    } else {
                        fragmentManager.beginTransaction()
                                .remove(animPaintFragment)
                                .commitAllowingStateLoss();
                    }
                    animPaintFragment = null;
                }
                pendingFragment = null;
            }
        });
        changeFragment(animPaintFragment);
    }

    private void showSubtitleMenu(int mode, boolean newItem) {
        showSubtitleFragment((WordInfoExt) editorController.getCurrent(), mode, newItem, true);
    }

    /**
     * The panel is bound to the speech sound whose id matches the subtitle, or the template when
     * no subtitle is given. If no sound matches, soundInfo stays null.
     */
    private void showTextToSpeech(WordInfoExt ext, WordTemplateInfo templateInfo) {
        if (textToSpeechFragment == null) {
            textToSpeechFragment = TextToSpeechFragment.newInstance();
        }
        textToSpeechFragment.setContainer(menuLayout);
        ArrayList<SoundInfo> soundList = paramHandler.getSpeechSounds();
        SoundInfo soundInfo = null;
        if (ext != null)
            soundInfo = SoundInfoUtils.findSoundById(soundList, ext.getId());
        else if (templateInfo != null)
            soundInfo = SoundInfoUtils.findSoundById(soundList, templateInfo.getId());
        textToSpeechFragment.bindItem(templateInfo, ext, soundInfo);
        changeFragment(textToSpeechFragment);
    }

    /**
     * Reads the osdInfo field, so addOsdOverlay must have set it first.
     */
    private void applyOsdToEditor() {
        osdInfo.getObject().quitEditCaptionMode(true);
        editorHost.getParamHandler().replaceMosaic(osdInfo);
    }

    /**
     * Linear search for the first region whose type ordinal equals styleId. When none matches it
     * falls back to the first region, so presetRects must not be empty here.
     */
    private WatermarkRegionPlanner.WatermarkRegion findPresetByStyle(int styleId) {
        WatermarkRegionPlanner.WatermarkRegion target = null;
        int index = 0;
        int length = presetRects.size();
        while (index < length) {
            WatermarkRegionPlanner.WatermarkRegion region = presetRects.get(index);
            if (region.getType().ordinal() == styleId) {
                target = region;
                break;
            }
            index++;
        }
        if (target == null)
            target = presetRects.get(0);
        return target;
    }

    /**
     * The Handler is tied to the Looper of the thread running the constructor. Because the
     * callback returns false, Handler.handleMessage also runs, and it does nothing by default.
     */
    private void initHandler() {
        handler = new Handler(message -> handleMessage(message));
    }

    /**
     * Looks up the thumbnail group, color picker and fragment container once; later code uses
     * these fields without looking them up again.
     */
    private void initViews() {
        thumbNailLineGroup = rootView.findViewById(R.id.thumbnail);
        colorPickerView = rootView.findViewById(R.id.color_picker);
        fragmentContainer = rootView.findViewById(R.id.fragment);

        colorPickerView.setListener(new ColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if (currentFragment != null) {
                    cutoutFragment.setPickedColor(color);
                }
            }

            @Override
            public void hide(boolean toEarser) {

            }
        });
    }

    /**
     * Clears overlays and the data group index first. A new recognition panel is built on every
     * call, with audio and recording options enabled only when those lists are non-empty.
     */
    private void showIdentifySubtitles() {
        editorController.clearOverlay();
        editorController.getDataGroupView().setIndex(-1);
        identifyFragment = IdentifyFragment.newInstance();
        identifyFragment.setMoreLayout(menuLayout);
        identifyFragment.setAudioEnabled(paramHandler.getAudioList().size() > 0);
        identifyFragment.setRecordingEnabled(paramHandler.getMusicInfoList().size() > 0);
        identifyFragment.setListener(new IdentifyFragment.IdentifyListener() {
            @Override
            public void onConfirm(int captureMode, boolean blankFirst, String sourceLanguage) {
                ArrayList<Scene> scenes = new ArrayList<>();
                ArrayList<CollageInfo> pips = new ArrayList<>();
                ArrayList<SoundInfo> sounds = new ArrayList<>();
                // Capture mode 1 takes scenes and pips, 2 takes music, 3 takes recorded audio, and
                // any other value takes all of them. Copies are sent, so recognition never touches
                // live timeline objects.
                if (captureMode == 1) {
                    for (Scene scene : editorHost.getSceneList()) {
                        scenes.add(scene.copy());
                    }
                    for (CollageInfo collageInfo : paramHandler.getCollages()) {
                        pips.add(collageInfo.copy());
                    }
                } else if (captureMode == 2) {
                    ArrayList<SoundInfo> musics = paramHandler.getMusicInfoList();
                    if (musics != null && musics.size() > 0) {
                        for (SoundInfo soundInfo : musics) {
                            sounds.add(soundInfo.copy());
                        }
                    }
                } else if (captureMode == 3) {
                    ArrayList<SoundInfo> audios = paramHandler.getAudioList();
                    if (audios != null && audios.size() > 0) {
                        for (SoundInfo soundInfo : audios) {
                            sounds.add(soundInfo.copy());
                        }
                    }
                } else {
                    for (Scene scene : editorHost.getSceneList()) {
                        scenes.add(scene.copy());
                    }
                    for (CollageInfo collageInfo : paramHandler.getCollages()) {
                        pips.add(collageInfo.copy());
                    }

                    ArrayList<SoundInfo> musics = paramHandler.getMusicInfoList();
                    if (musics != null && musics.size() > 0) {
                        for (SoundInfo soundInfo : musics) {
                            sounds.add(soundInfo.copy());
                        }
                    }
                    ArrayList<SoundInfo> audios = paramHandler.getAudioList();
                    if (audios != null && audios.size() > 0) {
                        for (SoundInfo soundInfo : audios) {
                            sounds.add(soundInfo.copy());
                        }
                    }
                }
                int width = editorHost.getEditor().getVideoWidth();
                int height = editorHost.getEditor().getVideoHeight();
                // Recognition gets the video's width-to-height ratio; the panel is hidden as soon
                // as recognition starts.
                subtitleIdentifier.startIdentify(scenes, pips, sounds, blankFirst, sourceLanguage, width * 1.0f / height);
                hideMenuFragment();
            }

            @Override
            public void onCancel() {
                hideMenuFragment();
            }
        });
        changeFragment(identifyFragment);
    }

    private void confirmTtsForSubtitle(WordInfoExt subtitle) {
        confirmTtsDialog(subtitle);
    }

    private void showAnimPaintFromSubtitle(AnimInfo info) {
        showAnimPaint(info, subtitleNewFragment);
    }

    /**
     * Phones only: clears the bottom margin of the panel row. Tablets leave the layout alone.
     */
    private boolean handleMessage(Message message) {
        if (message.what == hideMenuMessage && !isPad) {
            // The editor's layout holds the panel row in a LinearLayout: its margins are reset alike.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
            params.bottomMargin = 0;
            menuLayout.setLayoutParams(params);
        }
        return false;
    }

    private void hideDragPip() {
        rootView.findViewById(R.id.drag_pip).setVisibility(View.GONE);
    }

    private void enableZoomNow() {
        colorPickerView.setShowZoom(true);
    }

    /**
     * Builds the subtitle panel once, then sets new listeners on every call: a text change asks
     * whether to update speech, and closing returns to the batch list. The panel's finish flag
     * gets the inverse of finishOnClose. The selection is reset before the panel opens.
     */
    private void showSubtitleFragment(WordInfoExt wordExt, int mode, boolean editFlag, boolean finishOnClose) {
        if (subtitleNewFragment == null) {
            subtitleNewFragment = SubtitleNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub, false);
            subtitleNewFragment.setContainers(menuLayout, rootView.findViewById(R.id.ll_lock));
            subtitleNewFragment.setCaptionController(editorController.getStickerHandler());
            subtitleNewFragment.setColorPicker(rootView.findViewById(R.id.text_color_picker));
        }
        subtitleNewFragment.setChangeListener(current -> confirmTtsForWord(current));
        subtitleNewFragment.setCloseListener(() -> showBatchSubtitleEdit());
        // From the menu, finishOnClose is true, so the panel receives false. From the batch list
        // it is false, so the panel receives true.
        subtitleNewFragment.setFinishOnClose(!finishOnClose);
        subtitleNewFragment.setEditingWord(wordExt, MenuType.valueOf(mode), editFlag);
        editorController.resetSelection();
        showSubtitleNew();
    }

    /**
     * Shows a confirmation. Pressing the positive button regenerates the speech for this subtitle
     * through startTextToSpeech.
     */
    private void confirmTtsDialog(WordInfoExt textExt) {
        CameraAlertDialog.showAlert(context, "", context.getString(R.string.vemultitrack_word_text_changed_tts),
                context.getString(R.string.sure)).setPositiveButton((dialog, which) -> startTextToSpeech(textExt, dialog, which));
    }

    /**
     * Shows or hides the color picker; zoom is enabled only after layout.
     */
    private void showNoneSetting(boolean hide) {
        if (hide) {
            colorPickerView.setVisibility(View.GONE);
        } else {
            colorPickerView.setVisibility(View.VISIBLE);
            colorPickerView.post(() -> enableZoomNow());
        }
    }

    private void showToast(String msg) {
        DialogToastUtils.showToast(context, null, msg, 0);
    }

    /**
     * A new dialog is built on each call, and every outcome resets the menu's unified-setting
     * background. Action 1 copies style, 2 copies the center, 3 zeroes the angle of the current
     * word only, 4 copies animations and 5 copies text size; actions 2, 4 and 5 skip the current
     * word by id.
     */
    private void showUnifiedSetting(int type) {
        unifiedSettingDialog = new UnifiedSettingDialog.Builder(context).setListener(new UnifiedSettingDialog.OnClickListener() {

            @Override
            public void onCancel() {
                editMenuFragment.resetTextUnifiedBackground();
                unifiedSettingDialog.dismiss();
            }

            @Override
            public void onSure(int settingAction) {
                editMenuFragment.resetTextUnifiedBackground();
                WordInfoExt info = (WordInfoExt) editorController.getCurrent();
                ArrayList<WordInfoExt> words = paramHandler.getWordExts();

                // Closes without changes when no subtitle is current or no subtitles exist.
                if (info == null || words.size() < 1) {
                    unifiedSettingDialog.dismiss();
                    return;
                }

                if (settingAction == 1) {
                    applyStyleToAll(info, words);
                } else if (settingAction == 2) {
                    for (int i = 0; i < words.size(); i++) {
                        WordInfoExt textExt = words.get(i);
                        if (textExt.getId() != info.getId()) {
                            // Every other word is centered on the current word's show rectangle
                            // center.
                            textExt.getCaption().setCenter(new PointF(info.getCaption().getShowRectF().centerX(), info.getCaption().getShowRectF().centerY()));
                            textExt.refresh(false);
                        }
                    }
                } else if (settingAction == 3) {
                    // Also zeroes the angle on the sticker drag view, so the handles match the
                    // word.
                    info.setAngle(0);
                    info.refresh(false);
                    editorController.getStickerHandler().dragView.setAngle(0);
                } else if (settingAction == 4) {
                    for (int i = 0; i < words.size(); i++) {
                        WordInfoExt textExt = words.get(i);
                        if (textExt.getId() != info.getId()) {
                            AnimInfo in = info.getAnimIn();
                            AnimInfo out = info.getAnimOut();
                            AnimInfo group = info.getAnimGroup();
                            // Each word gets its own copies of the in, out and group animations,
                            // so later edits to one word do not reach others.
                            textExt.setAnim(in == null ? null : in.copy(), out == null ? null : out.copy(), group == null ? null : group.copy());
                            CaptionExtObject captionExtObject = textExt.getCaption();
                            // Key animations are cleared. Advanced animations are reset and then
                            // refilled from the source's map, one copy per key.
                            captionExtObject.setKeyAnimate(new ArrayList<>());
                            captionExtObject.setNormalAnimate(info.getCaption().getNormalAnimate());
                            textExt.resetAdvanceAnim();
                            HashMap<Integer, AnimInfo> map = info.getAnimList();
                            if (map.size() > 0) {
                                for (Map.Entry<Integer, AnimInfo> entry : map.entrySet()) {
                                    AnimInfo animInfo = entry.getValue();
                                    textExt.setAdvanceAnim(entry.getKey(), animInfo == null ? null : animInfo.copy());
                                }
                            }
                            textExt.refresh(false);
                        }
                    }
                } else if (settingAction == 5) {
                    for (int i = 0; i < words.size(); i++) {
                        WordInfoExt textExt = words.get(i);
                        if (textExt.getId() != info.getId()) {
                            textExt.setTextSize(info.getTextSize());
                            textExt.refresh(false);
                        }
                    }
                }
                unifiedSettingDialog.dismiss();
            }
        }).create(type);
        // Tapping outside dismisses the dialog, and the dismiss listener resets the background
        // just as the buttons do.
        unifiedSettingDialog.setCanceledOnTouchOutside(true);
        unifiedSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editMenuFragment.resetTextUnifiedBackground();
            }
        });
        unifiedSettingDialog.show();
    }

    /**
     * Opens cutout for the current scene's first media. The picker shows at once with zoom on, and
     * the preview is stopped before the panel opens.
     */
    private void showCutoutWithBitmap(Bitmap bitmap) {
        if (cutoutFragment == null) {
            cutoutFragment = CutoutFragment.newInstance();
            cutoutFragment.setStateListener(visibleContent -> showNoneSetting(visibleContent));
        }
        MediaObject current = editorHost.getCurrentScene().getAllMedia().get(0);
        colorPickerView.setOriginalDrawable(bitmap, current.getShowAngle(), current.getShowRectF(),
                editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setShowZoom(true);
        cutoutVisible = true;
        editorController.stopPreview();
        cutoutFragment.setMediaObject(current);
        changeFragment(cutoutFragment);
    }

    /**
     * Imports subtitles from a picked .srt file.
     */
    private void handleSrtImport(Activity activity, SafResult result) {
        // A cancelled pick gives a null result, which is ignored.
        if (result == null) {
            return;
        }
        // Only the first picked document is used.
        Uri uri = (Uri) result.getUris().get(0);
        String extension = PathUtils.getExtension(uri.getPath());
        // The extension must be exactly srt. A different case such as SRT shows the failure
        // message.
        if (extension != null && "srt".equals(extension)) {
            // Keeps the low two bits, which are the read (1) and write (2) grant flags. For
            // example, flags 0x43 become 3. They are then persisted, so the URI stays readable.
            int flags = result.getFlags() & 3;
            context.grantUriPermission(context.getPackageName(), uri, flags);
            context.getContentResolver().takePersistableUriPermission(uri, flags);
            try {
                DialogToastUtils.showLoadingDialog(context,
                        context.getString(R.string.vemultitrack_file_Identifying), false, null);
                // The stream is closed in finally even when parsing throws. Parse errors other
                // than IO errors are not caught here.
                InputStream stream = context.getContentResolver().openInputStream(uri);
                List nodes;
                try {
                    nodes = SubtitleParser.parseSubtitles(stream);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An empty parse only dismisses the loading dialog and shows no message.
                if (nodes.size() > 0) {
                    paramHandler.saveStep(activity.getString(R.string.prompt_add), 3002);
                    ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                        // Filled on the background thread and read later on the handler's thread,
                        // after onEnd has posted applyWords.
                        List words = new ArrayList<>();

                        private void applyWords() {
                            if (words.size() > 0) {
                                WordInfoExt ext = (WordInfoExt) words.get(0);
                                // If the first word's temporary alpha is exactly 0.01f, its
                                // caption alpha is set to 1 before the words are added.
                                if (ext.getTempAlpha() == 0.01f) {
                                    ext.getCaptionItem().setAlpha(1.0f);
                                    ext.refresh(false);
                                }
                                paramHandler.addWordExtsSilently(words);
                                paramHandler.notifyChange(3002, true);
                            }
                            editorHost.getEditor().refresh();
                            DialogToastUtils.dismissProgress();
                        }

                        @Override
                        public void onBackground() {
                            // The font scale comes from the video's width-to-height ratio. Only
                            // the first node is passed true for the last argument of initDefault.
                            int duration = editorHost.getDuration();
                            float scale = SubtitleParser.getFontSize(editorHost.getEditor().getVideoWidth() * 1.0f
                                    / editorHost.getEditor().getVideoHeight());
                            for (int i = 0; i < nodes.size(); i++) {
                                TextNode node = (TextNode) nodes.get(i);
                                int begin = TimeUtils.toMillis(node.getBegin());
                                int end = TimeUtils.toMillis(node.getEnd());
                                // Keeps any node that starts before the end and clips its end to
                                // the duration. With a duration of 10000, a node from 9000 to
                                // 12000 becomes 9000 to 10000, and one from 10000 to 11000 is
                                // dropped.
                                if (end <= duration || begin < duration) {
                                    WordInfoExt ext = new WordInfoExt();
                                    ext.setId(TimeUtils.generateId());
                                    ext.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
                                    ext.setTimeline(begin, Math.min(end, duration));
                                    ext.setText(node.getText());
                                    ext.initDefault(node.getText(), node.getText(), scale, i == 0);
                                    String color = node.getColor();
                                    // White leaves the default color. A color that cannot be
                                    // parsed stays -1, which as an ARGB int is opaque white.
                                    if (!"#ffffff".equals(color)) {
                                        int textColor = -1;
                                        try {
                                            textColor = Color.parseColor(color);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ext.getCaptionItem().setTextColor(textColor);
                                    }
                                    ext.registeredCaption();
                                    ext.getCaption().measureImmediately();
                                    words.add(ext);
                                }
                            }
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            if (handler != null) {
                                // Waits 500 ms and then adds the words on the handler's thread.
                                // After release the handler is null and nothing is posted.
                                handler.postDelayed(() -> applyWords(), 500L);
                            }
                        }
                    });
                    return;
                }
                DialogToastUtils.dismissProgress();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DialogToastUtils.dismissProgress();
                TimeUtils.showMessage(context,
                        context.getResources().getString(R.string.vemultitrack_file_Identifying_tips));
            } catch (IOException e) {
                e.printStackTrace();
                DialogToastUtils.dismissProgress();
                TimeUtils.showMessage(context,
                        context.getResources().getString(R.string.vemultitrack_file_Identifying_tips));
            }
        } else {
            TimeUtils.showMessage(context,
                    context.getResources().getString(R.string.vemultitrack_file_Identifying_tips));
        }
    }

    // 动画面板
    private void showAnimFragmentResult(AnimNewFragment animFragment, AnimInfo animInfo) {
        showAnimPaint(animInfo, animFragment);
    }

    /**
     * Assumes the open panel matches the current item: a SubtitleNewFragment for a WordInfoExt and
     * a SubtitleTemplateFragment for a WordInfoExt template. Any other pairing is left
     * unconfirmed.
     */
    private void confirmCurrentFragment() {
        if (currentFragment == null) return;
        Object current = editorController.getCurrent();
        if (current instanceof WordInfoExt && currentFragment instanceof SubtitleNewFragment) {
            ((SubtitleNewFragment) currentFragment).onSure();
        } else if (current instanceof WordTemplateInfo && currentFragment instanceof SubtitleTemplateFragment) {
            ((SubtitleTemplateFragment) currentFragment).onSure();
        }
    }

    /**
     * The batch list hands over the chosen subtitle; it becomes the overlay's word, and the
     * subtitle panel opens in mode 2 without edit flag.
     */
    private void onBatchSubtitleEdit(int mode, Object current) {
        OverlayEditController host = editorController.getStickerHandler();
        WordInfoExt info = (WordInfoExt) current;
        host.setWordExt(info);
        showSubtitleFragment(info, 2, false, false);
    }

    private void adjustDataGroupScroll(TimeDataInfo timeDataInfo) {
        // The target top is level × row height − 5dp. With level 3, height 40 and 5dp = 10 this
        // gives 110. The view only scrolls downward, never back up.
        int newStartY = (int) (timeDataInfo.getLevel() * timeDataInfo.getShowRectF().height()) - CoreUtils.dpToPixel(5.0f);
        if (dataGroupView.getStartY() < newStartY) {
            dataGroupView.setStartY(newStartY);
            dataGroupView.postInvalidate();
        }
    }

    /**
     * Only -1, which is Activity.RESULT_OK, with an album_result list is used, and only its first
     * path is taken.
     */
    private void handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == -1 && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list != null && list.size() > 0) {
                try {
                    MediaObject mediaObject = new MediaObject(list.get(0));
                    // A still, non-motion image has no natural length, so it gets the length from
                    // AppPrefs.
                    if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage())
                        mediaObject.setIntrinsicDuration(AppPrefs.getClipHeightLimit());
                    mediaObject.setShowRectF(PreviewFitHelper.fitInView(editorHost.getContainer(), mediaObject.getWidth() * 1.0f / mediaObject.getHeight()));
                    mediaObject.setBlendEnabled(true);

                    // The clip is trimmed to the timeline left after the playhead. If that rest
                    // converts to 5 and the clip lasts 8, the range becomes 0 to 5; the clip is
                    // then placed on the timeline starting at the playhead.
                    float last = TimeUtils.toSeconds(editorHost.getDuration() - editorHost.getParamHandler().getNoneIndex() - editorHost.getCurrentPosition());
                    mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), last));
                    if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        mediaObject.setClearImageDefaultAnimation(true);
                    }
                    float start = TimeUtils.toSeconds(editorHost.getCurrentPosition());
                    mediaObject.setTimelineRange(start, mediaObject.getDuration() + start);
                    CollageInfo collageInfo = new CollageInfo(mediaObject, null, null);
                    collageInfo.setAddTextOriginalImageUrl(mediaObject.getMediaPath());
                    // The pip returned by addCollageWithUi becomes the insertion anchor, as in
                    // onBinding.
                    IPip pip = editorHost.getParamHandler().addCollageWithUi(collageInfo, true);
                    DataManager.upInsertCollage(editorHost.getEditorVideo(), collageInfo, pip);
                    editorHost.selectById(collageInfo.getId());
                    if (isPad) {
                        rootView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_from_right);
                        rootView.findViewById(R.id.ll_menu).startAnimation(animation);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only an overlay with an empty show rectangle takes the region's rectangle. One that already
     * has a rectangle keeps it, and only its type changes.
     */
    private void applyOsdType(WatermarkRegionPlanner.WatermarkRegion region, MOInfo element) {
        if (element.getShowRectF().isEmpty()) {
            element.setShowRectF(region.getRegion());
            try {
                element.getObject().setMORectF(region.getType(), region.getRegion());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                element.getObject().setMOType(region.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the panel and saves the draft with step 6.
     */
    private void onAdjustDone() {
        hideMenuFragment();
        editorHost.getParamHandler().saveDraft(6);
    }

    private void confirmTtsForWord(WordInfoExt textExt) {
        confirmTtsDialog(textExt);
    }

    /**
     * The dialog is rebuilt after each dismissal because dismissTipDialog nulls it.
     */
    private void showTipDialog() {
        if (tipDialog == null)
            tipDialog = new TipDialog.Builder(context).setListener(() -> dismissTipDialog()).create();
        tipDialog.show();
    }

    /**
     * The loading dialog is shown and dismissed around a synchronous call, so it covers only that
     * call.
     */
    public void restartPlayerIfNeeded() {
        if (dragPipHandler != null) {
            // The key frame update runs synchronously between showing and dismissing the loading dialog.
            DialogToastUtils.showLoadingRes(context, R.string.loading);
            dragPipHandler.updateKeyframe(false);
            DialogToastUtils.dismissProgress();
        }
    }

    public void showThemeFragment() {
        if (themeFragment == null) {
            themeFragment = ThemeFragment.newInstance();
        }
        changeFragment(themeFragment);
    }

    /**
     * The panel is created once, and each call passes the new default length and the scene's
     * current transition.
     */
    public void showTransitionFragment(float defaultDuration, Transition transition) {
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance(uiConfig.transitionUrl, uiConfig.mResTypeUrl, uiConfig.mMinVerTransition);
        }
        transitionFragment.setTransitionParams(defaultDuration, transition);
        changeFragment(transitionFragment);
    }

    /**
     * Tablets show the gallery view in the layout. Phones start the picker with request 609, which
     * onActivityResult routes to handleAlbumResult.
     */
    public void openGallery() {
        if (isPad) {
            rootView.findViewById(R.id.ll_gallery).setVisibility(View.VISIBLE);
        } else
            SelectMediaActivity.startGallery(context, 609);
    }

    /**
     * Runs only for an EffectInfo and uses the helper set by showAdjustEffect, so that method must
     * have run first. The panel height is recomputed before looking up the key frame.
     */
    public void resetEffectKeyFrame() {
        Object current = editorController.getCurrent();
        if (current instanceof EffectInfo) {
            adjustEditMenuHeight((EffectInfo) current);
            // When no key frame is near the playhead, the panel keeps its current key frame.
            EffectKeyFrame frame = adjustFragment.getAdHelper().findKeyFrameNearPlayhead();
            if (frame != null) {
                adjustFragment.getAdHelper().setCurrentKeyFrame(frame);
                adjustFragment.refreshIfVisible();
            }
        }
    }

    /**
     * The toast is shown on every call, even when the panel is already open.
     */
    public void showShelterFragment() {
        showToast(context.getString(R.string.vemultitrack_face_toast));
        if (shelterFromFragment == null) {
            shelterFromFragment = ShelterFromFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
            shelterFromFragment.setStickerView(editorController.getStickerHandler());
        }
        changeFragment(shelterFromFragment);
    }

    /**
     * Clears the data group index so no track row stays highlighted while adding a sticker.
     * Without a selection the panel does not open.
     */
    public void showStickerFragment() {
        if (editorController.hasSelection()) {
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance(false);
            }
            editorController.getDataGroupView().setIndex(-1);
            stickerFragment.setCallback(editorController.getStickerHandler());
            changeFragment(stickerFragment);
        }
    }

    /**
     * The first call creates the menu fragment and commits it into ll_menu with a plain commit.
     * That throws if the Activity has already saved its state.
     */
    public void setEditMenuVisible(boolean show) {
        if (editMenuFragment == null) {
            editMenuFragment = new EditMenuFragment();
            editMenuFragment.setEditActionListener(editMenuListener);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.ll_menu, editMenuFragment);
            ft.commit();
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        if (rootView != null) {
            // Tablets slide the menu in or out. Phones switch visibility at once.
            if (isPad) {
                if (show) {
                    showMenuAnimated();
                } else {
                    hideMenuAnimated();
                }
            } else
                rootView.findViewById(R.id.ll_menu).setVisibility(visibility);
        }
    }

    public void refreshTrack() {
        if (trackFragment != null && trackFragment.isVisible()) {
            trackFragment.refreshTrack();
        }
    }

    /**
     * Unlike showSubtitleFragment, this path sets neither a close listener nor an editing word.
     * The change listener still asks whether to regenerate speech.
     */
    public void showSubtitleNewFromMenu() {
        if (editorController.hasSelection()) {
            if (subtitleNewFragment == null) {
                subtitleNewFragment = SubtitleNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub, false);
                subtitleNewFragment.setContainers(menuLayout, rootView.findViewById(R.id.ll_lock));
                subtitleNewFragment.setCaptionController(editorController.getStickerHandler());
                subtitleNewFragment.setColorPicker(rootView.findViewById(R.id.text_color_picker));
            }
            subtitleNewFragment.setChangeListener(current -> confirmTtsForSubtitle(current));
            editorController.resetSelection();
            showSubtitleNew();
        }
    }

    /**
     * Requests 600 and 614 go to the watermark add panel, 602 to the second canvas panel, 609 to
     * album import, 100 and 101 to the music panel and 990 to the sticker panel. Any other code
     * goes to the current panel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 600) {
            if (watermarkAddFragment != null)
                watermarkAddFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 602) {
            if (secondCanvasFragment != null)
                secondCanvasFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 609) {
            handleAlbumResult(resultCode, data);
        } else if (requestCode == 614) {
            if (watermarkAddFragment != null)
                watermarkAddFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 100 || requestCode == 101) {
            if (musicFragment != null)
                musicFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 990) {
            if (stickerFragment != null) {
                stickerFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The caller's callback is wrapped, so sure also closes the panel before the caller hears of
     * it.
     */
    public void showWatermarkFragment(WatermarkFragment.WatermarkCallback callback) {
        if (watermarkFragment == null) {
            watermarkFragment = WatermarkFragment.newInstance();
        }
        watermarkFragment.setCallback(new WatermarkFragment.WatermarkCallback() {
            @Override
            public void onWatermarkChanged(boolean show) {
                callback.onWatermarkChanged(show);
            }

            @Override
            public void onSure() {
                hideMenuFragment();
                callback.onSure();
            }
        });
        changeFragment(watermarkFragment);
    }

    // 水印
    public void setWatermarkScene(Scene scene) {
        if (watermarkAddFragment != null)
            watermarkAddFragment.onSceneSelected(scene);
    }

    /**
     * Returns the current panel's result, or 0 when no panel is shown.
     */
    public int onBackPressed() {
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }
        return 0;
    }

    /**
     * Changes the menu mode, then closes an open adjust panel through its back handling.
     */
    public void setMenuIndex(int menuIndex) {
        editMenuFragment.onMenuModeChanged(menuIndex);
        if (currentFragment != null && currentFragment == adjustFragment)
            currentFragment.onBackPressed();
    }

    public void clearIdentify() {
        subtitleIdentifier.setTarget(null);
    }

    public void closeEditMenu() {
        editMenuFragment.onBackPressed();
    }

    public void showRulerFragment() {
        if (rulerFragment == null) {
            rulerFragment = RulerFragment.newInstance();
            rulerFragment.setRulerViewProvider(new RulerFragment.RulerViewProvider() {
                @Override
                public RulerView getRulerView() {
                    return rootView.findViewById(R.id.rulerView);
                }

                @Override
                public EditDragView getEditDragView() {
                    return rootView.findViewById(R.id.drag_sticker);
                }
            });
        }
        changeFragment(rulerFragment);
    }

    public void showFragmentByType(int type) {
        showSubtitleMenu(type, false);
    }

    public void refreshWatermark() {
        if (watermarkFragment != null && currentFragment == watermarkFragment) {
            watermarkFragment.restoreState();
        }
    }

    /**
     * Commits only when a paint chooser exists. The opener then gets onBackPressed, so both layers
     * close.
     */
    public void clearOverlayFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (animPaintFragment != null) {
            ft.remove(animPaintFragment);
            ft.commitAllowingStateLoss();
            animPaintFragment = null;
        }
        if (pendingFragment != null) {
            pendingFragment.onBackPressed();
            pendingFragment = null;
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Boolean isStickerLocked() {
        return dragPipHandler.deleteSelected();
    }

    /**
     * The sticker in progress is removed before the panel handles back.
     */
    public void cancelStickerEdit() {
        StickerBaseFragment fragment = stickerFragment;
        if (fragment != null) {
            fragment.removeSticker();
            stickerFragment.onBackPressed();
        }
    }

    public EditMenuFragment getEditMenuFragment() {
        return editMenuFragment;
    }

    /**
     * The word being edited is discarded before the panel handles back.
     */
    public void cancelSubtitleEdit() {
        if (subtitleNewFragment != null) {
            subtitleNewFragment.discardWord();
            subtitleNewFragment.onBackPressed();
        }
    }

    public TrackView getTrackView() {
        if (trackFragment != null && trackFragment.isVisible()) {
            return trackFragment.getTrackView();
        }
        return null;
    }

    /**
     * Step 3 maps menu types 31, 3002 and 3001 to sticker, style and template editing. Step 9
     * matches onEdit but reads getCurrent. Step 6 opens effects. Step 7 opens toning for type 35
     * and filters for anything else.
     */
    public void handleMenuSelection(int type) {
        int step = paramHandler.getStep();
        if (step == 3) {
            if (type == 31) {
                editSticker();
            } else if (type == 3002) {
                showFragmentByType(1);
            } else if (type == 3001) {
                showSubtitleTemplate(false);
            }
        } else if (step == 9) {
            if (osdFragment == null) {
                osdFragment = OSDFragment.newInstance();
            }
            MOInfo moInfo = (MOInfo) editorController.getCurrent();
            paramHandler.setStep(9);
            // As in onEdit, overlays named with the OSD string do not open the panel.
            if (moInfo.getName().contains(context.getString(R.string.osd_rb_osd))) return;
            osdFragment.setMosaicTitle(moInfo.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
            osdFragment.setMoInfo(moInfo);
            changeFragment(osdFragment);
        } else if (step == 6) {
            if (effectsFragment == null) {
                effectsFragment = EffectsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
            }
            effectsFragment.setEffect((ExtEffectInfo) editorController.getCurrent());
            changeFragment(effectsFragment);
        } else if (step == 7) {
            // Only the step 7 inner branch can run here, so a missing current item returns without
            // opening.
            if (type == 35) {
                if (toningFragment == null) {
                    toningFragment = ToningFragment.newInstance(false);
                    toningFragment.setFilterSelectListener(new FilterFragment.FilterSelectListener() {
                        @Override
                        public void onFilterSelected(FilterInfo filterInfo) {
                            if (currentFragment instanceof FilterFragment)
                                return;
                            showFilterFragment(filterInfo);
                        }

                        @Override
                        public void onToningSelected(FilterInfo filterInfo) {
                            if (currentFragment instanceof ToningFragment)
                                return;
                            showToningFragment(filterInfo);
                        }
                    });
                }
                if (paramHandler.getStep() == 5) {
                    if (editorController.getCurrent() == null) return;
                    toningFragment.setMediaObject(((CollageInfo) editorController.getCurrent()).getMediaObject());
                } else if (paramHandler.getStep() == 7) {
                    if (editorController.getCurrent() == null) return;
                    FilterInfo currentItem = (FilterInfo) editorController.getCurrent();
                    if (currentItem.getMediaParamImp() != null)
                        toningFragment.setFilterInfo(currentItem);
                } else if (paramHandler.getStep() == 1) {
                    editorController.saveState();
                    toningFragment.refreshFromScene();
                }
                changeFragment(toningFragment);
            } else {
                if (filterFragment == null) {
                    filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
                    filterFragment.setSelectListener(new FilterFragment.FilterSelectListener() {
                        @Override
                        public void onToningSelected(FilterInfo filterInfo) {
                            showToningFragment(filterInfo);
                        }

                        @Override
                        public void onFilterSelected(FilterInfo filterInfo) {
                        }
                    });
                }
                // Reached only in step 7. The panel is bound to the current FilterInfo before it
                // opens.
                filterFragment.setFilterInfo((FilterInfo) editorController.getCurrent());
                changeFragment(filterFragment);
            }
        }
    }

    public RectF getTrackRect() {
        if (trackFragment != null && trackFragment.isVisible()) {
            return trackFragment.getTrackRect();
        }
        return null;
    }

    /**
     * Returns early when the sticker panel is already added and not hidden, so a second tap does
     * not rebind it mid-edit.
     */
    public void editSticker() {
        if (stickerFragment != null && !stickerFragment.isHidden() && stickerFragment.isAdded()) {
            LogUtil.w("EditMenuHandler", "onEditSticker: doing");
            return;
        }

        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(false);
        }
        stickerFragment.editSticker((StickerInfo) editorController.getCurrent());
        stickerFragment.setCallback(editorController.getStickerHandler());
        editorController.resetSelection();
        changeFragment(stickerFragment);
    }

    /**
     * Hides the panel in its own transaction, pauses it on tablets, clears currentFragment and
     * hides the container. The next changeFragment call will therefore show any panel, even the
     * same one.
     */
    public void hideMenuFragment() {
        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (isPad && currentFragment != null)
            currentFragment.onPause();
        currentFragment = null;
        rootView.findViewById(R.id.ll_menu_fragment).setVisibility(View.GONE);
    }

    /**
     * Sets step 3 before anything else, so later callbacks treat the template as a step 3 item.
     */
    public void showSubtitleTemplate(boolean add) {
        paramHandler.setStep(3);
        if (subtitleTemplateFragment == null) {
            subtitleTemplateFragment = SubtitleTemplateFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
            subtitleTemplateFragment.setPreviewController(editorController.getStickerHandler());
        }
        Object current = editorController.getCurrent();
        // When adding, or when the current item is not a template, the panel keeps its earlier
        // template binding and the selection is not reset.
        if (!add && current instanceof WordTemplateInfo) {
            subtitleTemplateFragment.setTemplate((WordTemplateInfo) current);
            editorController.resetSelection();
        }
        changeFragment(subtitleTemplateFragment);
    }

    /**
     * With the panel row visible this only hides the keyboard, and only when the subtitle panel is
     * current. Otherwise it opens the subtitle menu in mode 2.
     */
    public void toggleSubtitle(boolean newSubtitleEnabled) {
        if (rootView.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (currentFragment != null && currentFragment instanceof SubtitleNewFragment) {
                subtitleNewFragment.hideKeyboardDelayedAction();
            }
        } else {
            showSubtitleMenu(2, newSubtitleEnabled);
        }
    }

    // 调节面板
    public void showAdjustEffect() {
        // Only an EffectInfo opens the panel, and a new controller is built on every call. The
        // height is set before the controller takes over. When adjusting is done, onAdjustDone
        // hides the panel and saves draft 6.
        Object current = editorController.getCurrent();
        if (current instanceof EffectInfo) {
            if (adjustFragment == null) {
                adjustFragment = AdjustFragment.newInstance(true);
            }
            EffectInfo effectInfo = (EffectInfo) current;
            adjustEditMenuHeight(effectInfo);
            EffectAdjustController controller = new EffectAdjustController(context, effectInfo, adjustFragment, editorHost, dataGroupView);
            controller.showAdjustPanel(() -> onAdjustDone());
            adjustFragment.setAdHelper(controller);
            changeFragment(adjustFragment);
        }
    }

    public boolean isTrackVisible() {
        return trackFragment != null && trackFragment.isVisible();
    }

    /**
     * Runs recognition on copies of the scenes only, with no pips, sounds, blank-first flag or
     * language.
     */
    public void identifyScenes() {
        ArrayList<Scene> scenes = new ArrayList<>();
        for (Scene scene : editorHost.getSceneList()) {
            scenes.add(scene.copy());
        }
        int width = editorHost.getEditor().getVideoWidth();
        int height = editorHost.getEditor().getVideoHeight();
        subtitleIdentifier.startIdentify(scenes, null, null, false, null, width * 1.0f / height);
    }

    /**
     * Commits open subtitle edits first. A muted project shows a prompt instead of the recognition
     * panel, and a null scene list shows an error.
     */
    public void startSubtitleIdentify() {
        confirmCurrentFragment();
        if (editorHost.getSceneList() != null) {
            if (paramHandler.isMute()) {
                showToast(context.getString(R.string.auto_prompt));
            } else {
                showIdentifySubtitles();
            }
        } else {
            showToast(context.getString(R.string.error_scene_none));
        }
    }

    public void selectMenu(int menu) {
        editMenuFragment.dispatchMenuClick(menu);
    }

    public void copyPip() {
        if (!dragPipHandler.copyCollage()) {
            showToast(context.getString(R.string.error_copy_no));
        }
    }

    public void showMorphBoundary() {
        dragPipHandler.toggleMorph();
    }

    public void splitPip() {
        if (!dragPipHandler.splitCollage()) {
            showToast(context.getString(R.string.error_split_no));
        }
    }

    public void showProportionFragment() {
        if (proportionFragment == null) {
            proportionFragment = ProportionFragment.newInstance();
        }
        changeFragment(proportionFragment);
    }

    public void confirmPip() {
        dragPipHandler.resetTransform();
    }

    /**
     * -1 deselects, the same value the step 5 cancel paths use.
     */
    public void setEditorDragPipMode(int pipMode) {
        if (dragPipHandler != null) {
            dragPipHandler.select(pipMode);
        }
    }

    /**
     * The menu stays visible during the slide and becomes GONE only when the animation ends.
     */
    public void hideMenuAnimated() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left);
        rootView.findViewById(R.id.ll_menu).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Step 5 updates which pips are selectable at this position. In steps 1 and 5, any movement
     * closes an open cutout picker and disables editor operations.
     */
    @Override
    public void onGetPosition(int position) {
        int step = paramHandler.getStep();
        if (step == 5) {
            if (dragPipHandler != null) {
                dragPipHandler.updateSelectionVisibility(position);
                if (cutoutVisible) {
                    colorPickerView.setVisibility(View.GONE);
                    cutoutVisible = false;
                    editorHost.setOperationEnabled(false);
                }
            }
        } else if (step == 1) {
            if (cutoutVisible) {
                colorPickerView.setVisibility(View.GONE);
                cutoutVisible = false;
                editorHost.setOperationEnabled(false);
            }
        } else {
            // Other steps only hide a visible picker and leave cutoutVisible and the operation
            // flag as they are.
            if (colorPickerView.getVisibility() == View.VISIBLE) {
                colorPickerView.setVisibility(View.GONE);
            }
        }
    }

    public void showMenuAnimated() {
        rootView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_from_right);
        rootView.findViewById(R.id.ll_menu).startAnimation(animation);
    }

    public void stopAudioPlayback() {
        if (audioFragment != null) {
            audioFragment.forceStopRecording();
        }
    }

    public void setMorphEnabled(boolean enabled) {
        dragPipHandler.getDragView().setMorphEnabled(enabled);
    }

    /**
     * Opens the toning panel without binding by step; the listener switches to filters unless that
     * panel is already current.
     */
    public void showToningFragmentDefault() {
        if (toningFragment == null) {
            toningFragment = ToningFragment.newInstance(false);

            toningFragment.setFilterSelectListener(new FilterFragment.FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterInfo filterInfo) {
                    if (currentFragment instanceof FilterFragment)
                        return;
                    showFilterFragment(filterInfo);
                }

                @Override
                public void onToningSelected(FilterInfo filterInfo) {
                    if (currentFragment instanceof ToningFragment)
                        return;
                    showToningFragment(filterInfo);
                }
            });
        }
        changeFragment(toningFragment);
    }

    /**
     * Releases the helpers and unregisters the position listener before dropping panel references.
     * Removing all handler messages stops a pending margin reset or SRT apply from running
     * afterwards.
     */
    public void release() {
        dragPipHandler.release();
        cutoutHandler.release();
        subtitleIdentifier.release();
        editorHost.unregisterPositionListener(this);
        currentFragment = null;
        editMenuFragment = null;
        alphaFragment = null;
        backgroundCanvasFragment = null;
        canvasFragment = null;
        secondCanvasFragment = null;
        transitionFragment = null;
        watermarkAddFragment = null;
        soundFragment = null;
        sortApis.clear();
        sortApis = null;
        volumeFragment = null;
        voiceChangerFragment = null;
        audioFragment = null;
        filterFragment = null;
        speedFragment = null;
        beautyFragment = null;
        toningFragment = null;
        kadianFragment = null;
        osdFragment = null;
        effectsFragment = null;
        doodleFragment = null;
        stickerFragment = null;
        mixedModeFragment = null;
        cutoutFragment = null;
        audioDiluteFragment = null;
        animPaintFragment = null;
        pendingFragment = null;
        // Nulling the handler sends onCancelLevelThree to its direct margin reset and stops the
        // SRT import from posting its words.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showBooksStyle() {
        if (booksStyleFragment == null) {
            booksStyleFragment = BooksStyleFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
        }
        changeFragment(booksStyleFragment);
    }

    public void setCanvasBackground(String filePath) {
        if (secondCanvasFragment != null) {
            secondCanvasFragment.applyLocalImage(filePath);
        }
    }

    public void showDoodle() {
        if (doodleFragment == null) {
            doodleFragment = DoodleFragment.newInstance();
        }
        doodleFragment.setDoodleView(rootView.findViewById(R.id.doodleView));
        changeFragment(doodleFragment);
    }

    /**
     * onMask passes this view to the mask panel, so it must be set before the mask menu is used or
     * the panel gets null.
     */
    public void setDragBorderLineView(DragBorderLineView dragBorderLineView) {
        this.dragBorderLineView = dragBorderLineView;
    }

    public void showEffects() {
        if (effectsFragment == null) {
            effectsFragment = EffectsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
        }
        changeFragment(effectsFragment);
    }

    /**
     * Only in step 4: rebinds the open sound panel (speed, beat points, volume, equalizer, voice
     * or fade) to the newly current sound. Other panels and steps are left alone.
     */
    public void refreshCurrentFragment() {
        if (paramHandler.getStep() == 4) {
            if (currentFragment instanceof SpeedFragment && speedFragment != null) {
                speedFragment.setSound((SoundInfo) editorController.getCurrent());
            } else if (currentFragment instanceof KadianFragment && kadianFragment != null) {
                kadianFragment.setTimeDataInfo((TimeDataInfo) editorController.getTimeData());
            } else if (currentFragment instanceof VolumeFragment && volumeFragment != null) {
                volumeFragment.bindSound(paramHandler.getStep(), (SoundInfo) editorController.getCurrent());
            } else if (currentFragment instanceof EqualizerFragment && equalizerFragment != null) {
                equalizerFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            } else if (currentFragment instanceof VoiceChangerFragment && voiceChangerFragment != null) {
                voiceChangerFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            } else if (currentFragment instanceof AudioDiluteFragment && audioDiluteFragment != null) {
                audioDiluteFragment.setSoundInfo((SoundInfo) editorController.getCurrent());
            }
        }
    }

    /**
     * A second call while the filter panel is current and visible closes its inner panel instead
     * of reopening it.
     */
    public void showFilter() {
        if (currentFragment != null && currentFragment == filterFragment && filterFragment.isVisible()) {
            filterFragment.hidePanel();
            return;
        }
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
            filterFragment.setSelectListener(new FilterFragment.FilterSelectListener() {
                @Override
                public void onToningSelected(FilterInfo filterInfo) {
                    showToningFragment(filterInfo);
                }

                @Override
                public void onFilterSelected(FilterInfo filterInfo) {
                }
            });
        }
        changeFragment(filterFragment);
    }

    public void showFreeze() {
        if (freezeFragment == null) {
            freezeFragment = FreezeFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.getEffectUrl());
        }
        editorController.stopPreview();
        changeFragment(freezeFragment);
    }

    /**
     * Acts only while the panel row is visible, and then expects currentFragment to be set. Step 1
     * resets both the panel and the edit menu, step 8 resets only the panel.
     */
    public void resetCurrentFragment() {
        if (rootView.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (paramHandler.getStep() == 1) {
                currentFragment.resetView();
                editMenuFragment.resetView();
            } else if (paramHandler.getStep() == 8) {
                currentFragment.resetView();
            }
        }
    }

    /**
     * Callbacks into the editor screen. This class reads the selection through them and leaves
     * playback, cropping, splitting and deletion of main clips to the host.
     */
    public interface EditMenuHost {
        void restartPlayback();

        void onMorphOption(int type);

        void applyCurrent();

        void undoLast();

        DataGroupView getDataGroupView();

        /**
         * onAdd passes true and every other caller passes false.
         */
        Object getSelectedItem(boolean deleteRequest);

        void setLocked(boolean lock);

        OverlayEditController getStickerHandler();

        void setTimelineEnabled(boolean enabled);

        void clearSelectionAll();

        void hideMenuPanel();

        void prepareForMenu();

        void openCrop(Scene scene, boolean isAngleLocked, int requestCode);

        void stopPreview();

        float getCurrentDuration();

        void saveState();

        Object getTimeData();

        void clearOverlay();

        boolean hasSelection();

        void addMedia();

        void onCancelEdit();

        void undoAction();

        void copyCurrent();

        void setHandleVisible(boolean visible);

        Object getCurrent();

        void cropCurrent();

        void splitCurrent();

        void onDelete();

        void resetSelection();

        CollageInfo getCollage();

        void reloadMedia();

        void setPreviewScale(float scale);

        void segmentPerson();

        void toggleMute();

        void setSpeedRatio(float ratio);
    }
}

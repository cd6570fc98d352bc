/*
 * Drives an audio editing panel with one mix-factor bar and two fade bars that change the volume
 * of whichever item is bound: the scene's first media object, a collage media object, a sound
 * track or MV music, or a sticker's audio list. The host activity supplies EditorHost callbacks,
 * and a bind method sets editMode and the target; it loads the bars at once, or leaves that to
 * initView when the view is not built yet. Dragging writes values straight into the target, and
 * the first touch of a session saves an undo step. onBackPressed writes back the values taken at
 * bind time, while the confirm button keeps the live ones. The pad layout adds text readouts and
 * shows the fade bars beside the volume bar, while the phone layout switches between them with two
 * tabs.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.Music;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * Holds one bound target at a time; editMode decides which of scene, soundInfo,
 * mediaObject/collageInfo or stickerInfo the listeners read, and the others are nulled by the bind
 * methods.
 */
public class VolumeFragment extends BaseFragment {

    /**
     * Fade value reached at full bar travel; the fade listeners compute progress * 10 / 100, so
     * progress 35 becomes a fade of 3.5.
     */
    private static final float MAX_FADE_TIME = 10f;

    // edit modes
    private static final int MODE_VIDEO = 1;
    /**
     * Values of editMode chosen by the caller of a bind method; 0, the initial value, matches no
     * branch, so the listeners do nothing until a bind sets a real mode.
     */
    private static final int MODE_STICKER = 3;
    private static final int MODE_MUSIC = 4;
    private static final int MODE_COLLAGE = 5;

    /**
     * Top of the mix-factor range for video, collage, sound and sticker targets: progress 50 on a
     * bar with max 100 gives 50 / 100 * 200 = 100.
     */
    private static final float MAX_VOLUME_VIDEO = 200f;
    /**
     * Wider range used only for MV music, when MODE_MUSIC is bound with a null soundInfo; progress
     * 20 of 100 gives 20 / 100 * 500 = 100.
     */
    private static final float MAX_VOLUME_MV_MUSIC = 500f;
    /**
     * Proportion values handed to ExtSeekBar2.setProportion; the MV music case uses the smaller
     * one together with the 500 range, and every other mode uses 1.0.
     */
    private static final float MAX_PROPORTION = 1.0f;
    private static final float MV_MUSIC_PROPORTION = 0.2f;

    /**
     * Fetched lazily from listener.getCurrentScene() in video mode; only its first media object is
     * edited.
     */
    private Scene scene;
    private SoundInfo soundInfo;

    private MediaObject mediaObject;
    private CollageInfo collageInfo;
    private StickerInfo stickerInfo;

    /**
     * Set in onAttach from the host context, so it is available before onCreateView and every
     * later callback.
     */
    private EditorHost listener;

    // volumes
    private ExtSeekBar2 factorSeekBar;
    private ExtSeekBar2 fadeInSeekBar;
    private ExtSeekBar2 fadeOutSeekBar;

    /**
     * Phone-layout tabs that switch between the volume and fade panels; setTabHighlight keeps
     * their look in step with the visible panel.
     */
    private ExtButton volumeButton;
    private ExtButton fadeButton;
    private View maskView;

    /**
     * Used only by bindCollage and bindSticker for the fade-to-progress mapping; it equals
     * MAX_FADE_TIME, so both paths map a fade of 5 to half the bar.
     */
    private final float seekBarScale = 10; // 最大0-10
    /**
     * True once an undo step has been saved for the current session; it also gates the write-back
     * in onBackPressed, and resetView and onHiddenChanged clear it.
     */
    private boolean promptShown = false;
    private int editMode = 0;
    /**
     * Created in onCreateView with the host listener; the stop-drag handler uses it to push
     * keyframe mix points for sound and sticker audio.
     */
    private EditAnimationSync soundEditor;

    /**
     * Text readouts exist only in the pad layout; they are looked up only when isPad is true, so
     * every write to them sits behind an isPad check.
     */
    private TextView factorText;
    private TextView fadeInText;
    private TextView fadeOutText;
    private boolean isPad = false;
    private LinearLayout volumeLayout;
    private LinearLayout fadeLayout;
    /**
     * Snapshot of the target's values taken at bind or init time; the bars change the target
     * directly, and onBackPressed writes this snapshot back when an edit happened.
     */
    private int mixFactor;
    private float fadeInValue;
    private float fadeOutValue;

    /**
     * true shows the volume tab as selected (dark text on the highlighted drawable) and the fade
     * tab as plain; false swaps the two looks.
     */
    private void setTabHighlight(boolean isVolume) {
        if (isVolume) {
            volumeButton.setBackgroundResource(R.drawable.cover_head_p);
            volumeButton.setTextColor(Color.BLACK);
            fadeButton.setBackgroundResource(R.drawable.rb_menu_right_n);
            fadeButton.setTextColor(Color.WHITE);
        } else {
            volumeButton.setBackgroundResource(R.drawable.rb_menu_left_n);
            volumeButton.setTextColor(Color.WHITE);
            fadeButton.setBackgroundResource(R.drawable.cover_tail_p);
            fadeButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * Looks up views, wires the three bar listeners, then loads the bars from whichever target
     * editMode names. It runs from onCreateView, so a bind call made before the view exists is
     * picked up here.
     */
    private void initView() {

        volumeLayout = $(R.id.ll_volume);
        fadeLayout = $(R.id.fade_in_out);
        factorSeekBar = $(R.id.sb_factor);
        fadeInSeekBar = $(R.id.sb_volume_in);
        fadeOutSeekBar = $(R.id.sb_volume_out);
        // The pad layout hides the bars' own prompt, since it shows values in separate text views
        // instead.
        if (isPad) {
            factorSeekBar.setHidePrompt();
            fadeInSeekBar.setHidePrompt();
            fadeOutSeekBar.setHidePrompt();
        }
        volumeButton = $(R.id.btn_volume);
        fadeButton = $(R.id.btn_fade_in_out);
        maskView = $(R.id.mask);
        if (isPad) {
            factorText = $(R.id.tv_position_volume);
            fadeInText = $(R.id.tv_position_volume_in);
            fadeOutText = $(R.id.tv_position_volume_out);
        }

        volumeButton.setOnClickListener(this::onVolumeTab);
        fadeButton.setOnClickListener(this::onFadeTab);

        // Mix-factor bar: progress changes write the volume live, and releasing the bar commits
        // keyframe or collage updates for the modes that need them.
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saves an undo step on the first touch only; showAdjustPrompt returns early after
                // that.
                showAdjustPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sound tracks push their mix points through soundEditor and then tell the host
                // that editing has ended.
                if (editMode == MODE_MUSIC) {
                    if (soundInfo != null) {
                        soundEditor.updateSoundMixPoints(soundInfo, true);
                        listener.setEditing(false);
                    }
                } else if (editMode == MODE_COLLAGE) {
                    // The check is on mediaObject, but the refresh range comes from collageInfo;
                    // bindCollage sets both together.
                    if (mediaObject != null) {
                        listener.refreshCollage(-1, collageInfo.getStart(), collageInfo.getEnd());
                    }
                } else if (editMode == MODE_STICKER) {
                    // Pauses playback before the sticker's audio is updated.
                    listener.onVideoPause();
                    if (stickerInfo != null) {
                        List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList()
                                .get(0)).getAudioList();
                        if (null != musicList && musicList.size() > 0) {
                            Music music;
                            // Each music item gets the sticker's timeline range converted by
                            // MiscUtils.ms2s, and its mix points are copied to stickerInfo, so
                            // after the loop stickerInfo holds the last item's points.
                            for (int i = 0; i < musicList.size(); i++) {
                                music = musicList.get(i);
                                int startin = stickerInfo.getTimeLineFrom();
                                int fromin = stickerInfo.getTimeLineTo();
                                music.setTimelineRange(MiscUtils.ms2s(startin),
                                        MiscUtils.ms2s(fromin));
                                List<Music.MixFactorPoint> mixFactorPoints = music.getMixFactorPoints();
                                stickerInfo.setPoints(mixFactorPoints);
                                soundEditor.updateMusicMixPoints(music, true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Ignores progress set by code, such as setProgress during binding, so loading a
                // target never writes back into it.
                if (fromUser) {
                    if (editMode == MODE_VIDEO) {
                        // The scene may still be null when the bar is dragged before any bind
                        // fetched it.
                        if (scene == null)
                            scene = listener.getCurrentScene();
                        int volume = (int) (progress * 1.0f / seekBar.getMax()
                                * MAX_VOLUME_VIDEO);
                        // A VideoOb tag is created from the media path on first use and stored
                        // back on the media object, so later drags reuse it; the volume goes to
                        // both the tag and the media object.
                        MediaObject mediaObject = scene.getAllMedia().get(0);
                        VideoOb video = (VideoOb) mediaObject.getTag();
                        if (video == null) {
                            video = VideoOb.createVideoOb(mediaObject
                                    .getMediaPath());
                            mediaObject.setTag(video);
                        }
                        video.setMixFactor(volume);
                        mediaObject.setMixFactor(volume);
                        // Raising the volume clears a mute flag, which would otherwise silence the
                        // change.
                        if (listener.getParamHandler().isMute()) {
                            listener.getParamHandler().setMute(false);
                        }
                        listener.refreshAudio();
                        if (isPad) {
                            factorText.setText(Integer.toString(volume));
                        }
                    } else if (editMode == MODE_MUSIC) {
                        if (soundInfo != null) {
                            int volume = (int) (progress * 1.0f / seekBar.getMax()
                                    * MAX_VOLUME_VIDEO);
                            soundInfo.setMixFactor(volume);
                            if (isPad) {
                                factorText.setText(Integer.toString(volume));
                            }
                        } else {
                            // MV music maps the bar onto 0..500 and stores it as the original
                            // volume; volume 0 counts as mute, so dragging to the left end mutes
                            // and any other value unmutes.
                            int volume = (int) (progress * 1.0f / seekBar.getMax()
                                    * MAX_VOLUME_MV_MUSIC);
                            listener.getParamHandler().setOriginalVolume(volume);
                            listener.getParamHandler().setMute(volume == 0);
                            listener.refreshAudio();
                            if (isPad) {
                                factorText.setText(Integer.toString(volume));
                            }
                        }
                    } else if (editMode == MODE_COLLAGE) {
                        // 0~200
                        int volume = (int) (progress * 1.0f / seekBar.getMax()
                                * MAX_VOLUME_VIDEO);
                        // Collage edits call refresh on the media object instead of the host
                        // refreshAudio used by video mode.
                        if (mediaObject != null) {
                            VideoOb video = (VideoOb) mediaObject.getTag();
                            if (video == null) {
                                video = VideoOb.createVideoOb(mediaObject
                                        .getMediaPath());
                                mediaObject.setTag(video);
                            }
                            video.setMixFactor(volume);
                            mediaObject.setMixFactor(volume);
                            mediaObject.refresh();
                        }
                        if (isPad) {
                            factorText.setText(Integer.toString(volume));
                        }
                    } else if (editMode == MODE_STICKER) {
                        int volume = (int) (progress * 1.0f / seekBar.getMax()
                                * MAX_VOLUME_VIDEO);
                        // The sticker's own factor and each music item's factor all get the same
                        // value, so every item in the list plays at one level.
                        if (stickerInfo != null) {
                            stickerInfo.setMixFactor(volume);
                            List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList().get(0)).getAudioList();
                            if (null != musicList && musicList.size() > 0) {
                                Music music;
                                for (int i = 0; i < musicList.size(); i++) {
                                    music = musicList.get(i);
                                    music.setMixFactor(volume);
                                }
                            }
                        }
                        if (isPad) {
                            factorText.setText(Integer.toString(volume));
                        }
                    }
                }
            }
        });

        // Both fade bars get proportion 10 here, once, before any mode branch runs.
        fadeInSeekBar.setProportion(10f);
        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Progress 100 gives 100 * 10 / 100 = 10, the full MAX_FADE_TIME.
                    float fadeTime = progress * MAX_FADE_TIME / 100.0f;

                    // Collage fades go through collageInfo's media object; video fades go to the
                    // scene's first media object, which this branch expects to be set already.
                    if (editMode == MODE_COLLAGE) {
                        collageInfo.getMediaObject().setAudioFadeIn(fadeTime);
                    } else if (editMode == MODE_VIDEO) {
                        scene.getAllMedia().get(0).setAudioFadeIn(fadeTime);
                    } else if (editMode == MODE_STICKER) {
                        if (stickerInfo != null) {
                            List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList()
                                    .get(0)).getAudioList();
                            if (null != musicList && musicList.size() > 0) {
                                Music music;
                                for (int i = 0; i < musicList.size(); i++) {
                                    music = musicList.get(i);
                                    // Keeps each item's current fade-out and replaces only the
                                    // fade-in.
                                    music.setFadeInOut(fadeTime, music.getFadeOutTime());
                                }
                            }
                        }
                    }
                    if (isPad) {
                        // Float.toString prints 3.5 as "3.5" and 3 as "3.0".
                        fadeInText.setText(Float.toString(fadeTime));
                    }
                }
            }
        });

        fadeOutSeekBar.setProportion(10f);
        fadeOutSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        showAdjustPrompt();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser) {
                            // Same mapping as the fade-in bar: progress times 10, divided by 100.
                            float fadeTime = progress * MAX_FADE_TIME / 100.0f;
                            if (editMode == MODE_COLLAGE) {
                                collageInfo.getMediaObject().setAudioFadeOut(
                                        fadeTime);
                            } else if (editMode == MODE_VIDEO) {
                                scene.getAllMedia().get(0)
                                        .setAudioFadeOut(fadeTime);
                            } else if (editMode == MODE_STICKER) {
                                if (stickerInfo != null) {
                                    List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList()
                                            .get(0)).getAudioList();
                                    if (null != musicList && musicList.size() > 0) {
                                        Music music;
                                        for (int i = 0; i < musicList.size(); i++) {
                                            music = musicList.get(i);
                                            // Keeps each item's current fade-in and replaces only
                                            // the fade-out.
                                            music.setFadeInOut(music.getFadeInTime(),
                                                    fadeTime);
                                        }
                                    }
                                }
                            }
                            if (isPad) {
                                fadeOutText.setText(Float.toString(fadeTime));
                            }
                        }
                    }
                });

        // Loads the bars from the bound target; the stored values double as the snapshot that
        // onBackPressed restores.
        if (editMode == MODE_MUSIC) {
            if (soundInfo == null) {
                // MV music: an effective volume of 100 with a bar max of 100 gives progress 100 /
                // 500 * 100 = 20, the inverse of the mapping in onProgressChanged.
                mixFactor = listener.getParamHandler().getEffectiveVolume();
                factorSeekBar.setProportion(MV_MUSIC_PROPORTION);
                factorSeekBar.setProgress((int) (listener.getParamHandler()
                        .getEffectiveVolume() / MAX_VOLUME_MV_MUSIC * factorSeekBar
                        .getMax()));
                if (isPad) {
                    factorText.setText(Integer.toString(mixFactor));
                }
            } else {
                factorSeekBar.setProportion(MAX_PROPORTION);
                mixFactor = soundInfo.getMixFactor();
                // The sound's factor is used as progress directly, so it stays on the 0..200 scale
                // only when the bar's max equals MAX_VOLUME_VIDEO.
                factorSeekBar.setProgress(soundInfo.getMixFactor());
                if (isPad) {
                    factorText.setText(Integer.toString((soundInfo.getMixFactor())));
                }
            }
            // Sound editing has no fade controls.
            fadeLayout.setVisibility(View.GONE);
        } else if (editMode == MODE_COLLAGE) {
            if (mediaObject != null) {
                factorSeekBar.setProportion(MAX_PROPORTION);
                mixFactor = mediaObject.getMixFactor();
                fadeInValue = mediaObject.getAudioFadeIn();
                fadeOutValue = mediaObject.getAudioFadeOut();
                factorSeekBar.setProgress((int) (mixFactor));
                // A fade of 2.5 with a bar max of 100 gives progress 2.5 / 10 * 100 = 25, which
                // the listener turns back into 2.5.
                fadeInSeekBar
                        .setProgress((int) (fadeInValue
                                / MAX_FADE_TIME * fadeInSeekBar
                                .getMax()));
                fadeOutSeekBar.setProgress((int) (fadeOutValue
                        / MAX_FADE_TIME * fadeOutSeekBar
                        .getMax()));
                if (isPad) {
                    factorText.setText(Integer.toString((int) (mixFactor)));
                    fadeInText.setText(Float.toString(fadeInValue));
                    fadeOutText.setText(Float.toString(fadeOutValue));
                }
                // On pad the block after this chain sets the fade panel back to visible for
                // collage mode.
                fadeLayout.setVisibility(View.GONE);
            }
        } else if (editMode == MODE_VIDEO) {
            if (scene == null)
                scene = listener.getCurrentScene();
            // The local mediaObject shadows the field; video mode never sets the field and reads
            // from the scene instead.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            factorSeekBar.setProportion(MAX_PROPORTION);
            mixFactor = mediaObject.getMixFactor();
            fadeInValue = mediaObject.getAudioFadeIn();
            fadeOutValue = mediaObject.getAudioFadeOut();
            factorSeekBar.setProgress(mediaObject.getMixFactor());
            fadeInSeekBar
                    .setProgress((int) (mediaObject.getAudioFadeIn()
                            / MAX_FADE_TIME * fadeInSeekBar.getMax()));
            fadeOutSeekBar.setProgress((int) (mediaObject.getAudioFadeOut()
                    / MAX_FADE_TIME * fadeOutSeekBar.getMax()));
            if (isPad) {
                factorText.setText(Integer.toString(mediaObject.getMixFactor()));
                fadeInText.setText(Float.toString(mediaObject.getAudioFadeIn()));
                fadeOutText.setText(Float.toString(mediaObject.getAudioFadeOut()));
            }
        } else if (editMode == MODE_STICKER) {
            if (stickerInfo != null) {
                List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList()
                        .get(0)).getAudioList();
                if (null != musicList && musicList.size() > 0) {
                    // Only the first music item seeds the bars, while the listeners later write to
                    // every item.
                    Music music = musicList.get(0);
                    factorSeekBar.setProportion(MAX_PROPORTION);
                    mixFactor = (int) (music.getMixFactor());
                    fadeInValue = music.getFadeInTime();
                    fadeOutValue = music.getFadeOutTime();
                    factorSeekBar.setProgress((int) (music.getMixFactor()));
                    fadeInSeekBar.setProgress((int) (music.getFadeInTime()
                            / MAX_FADE_TIME * fadeInSeekBar.getMax()));
                    fadeOutSeekBar.setProgress((int) (music.getFadeOutTime()
                            / MAX_FADE_TIME * fadeOutSeekBar.getMax()));
                    if (isPad) {
                        factorText.setText(Integer.toString((int) (music.getMixFactor())));
                        fadeInText.setText(Float.toString(music.getFadeInTime()));
                        fadeOutText.setText(Float.toString(music.getFadeOutTime()));
                    }
                }
            }
        }
        // Only video and collage targets have fades: pad shows the fade panel inline, and phone
        // shows the tab menu; other modes hide the menu.
        if (editMode == MODE_VIDEO || editMode == MODE_COLLAGE) {
            if (isPad) {
                fadeLayout.setVisibility(View.VISIBLE);
            } else {
                $(R.id.menu).setVisibility(View.VISIBLE);
            }
        } else {
            $(R.id.menu).setVisibility(View.GONE);
        }
        // Phone layout always opens on the volume tab.
        if (!isPad) {
            volumeLayout.setVisibility(View.VISIBLE);
            fadeLayout.setVisibility(View.GONE);
            setTabHighlight(true);
        }
    }


    /**
     * Confirm button: drops the target references and exits without writing the snapshot back, so
     * the values set by dragging stay.
     */
    private void onSure() {
        scene = null;
        mediaObject = null;
        soundInfo = null;
        stickerInfo = null;
        listener.exitEdit(false);
    }

    /**
     * Click handlers for the phone tabs; they show one panel, hide the other and update the tab
     * look.
     */
    private void onVolumeTab(View v) {
        volumeLayout.setVisibility(View.VISIBLE);
        fadeLayout.setVisibility(View.GONE);
        setTabHighlight(true);
    }

    private void onFadeTab(View v) {
        volumeLayout.setVisibility(View.GONE);
        fadeLayout.setVisibility(View.VISIBLE);
        setTabHighlight(false);
    }

    /**
     * Creates the fragment with no arguments; its target comes later through bindCollage,
     * bindSound or bindSticker.
     */
    public static VolumeFragment newInstance() {
        VolumeFragment fragment = new VolumeFragment();
        return fragment;
    }

    /**
     * Saves one undo step per edit session, labelled with a prompt string and a step code that
     * depends on the mode.
     */
    private void showAdjustPrompt() {
        if (promptShown) {
            return;
        }
        if (editMode == MODE_VIDEO) {
            listener.getParamHandler().saveStep(
                    getString(R.string.prompt_adjust_volume),
                    MODE_VIDEO);
        } else if (editMode == MODE_MUSIC) {
            // The step code is the sound's own mode when it is 32, 33 or 34; any other mode saves
            // no step, yet promptShown is still set below.
            if (soundInfo != null) {
                // the step type follows the sound track's mode
                if (soundInfo.getMode() == 32) {
                    listener.getParamHandler().saveStep(
                            getString(R.string.prompt_adjust_volume),
                            32);
                } else if (soundInfo.getMode() == 33) {
                    listener.getParamHandler().saveStep(
                            getString(R.string.prompt_adjust_volume),
                            33);
                } else if (soundInfo.getMode() == 34) {
                    listener.getParamHandler().saveStep(
                            getString(R.string.prompt_adjust_volume),
                            34);
                }
            } else {
                // MV music uses a different prompt string and the fixed step code 60.
                listener.getParamHandler().saveStep(
                        getString(R.string.prompt_adjust),
                        60);
            }
        } else if (editMode == MODE_COLLAGE) {
            if (mediaObject != null) {
                listener.getParamHandler().saveStep(
                        getString(R.string.prompt_adjust_volume), MODE_COLLAGE);
            }
        } else if (editMode == MODE_STICKER) {
            if (stickerInfo != null) {
                listener.getParamHandler().saveStep(
                        getString(R.string.prompt_adjust_volume), MODE_STICKER);
            }
        }
        // Set even when no branch saved a step, so later drags in this session never try again.
        promptShown = true;
    }

    /**
     * Defaults used when a target has no readable values: factor 100 and no fades.
     */
    private void resetVolumeValues() {
        mixFactor = 100;
        fadeInValue = 0;
        fadeOutValue = 0;
    }

    /**
     * Reloads video mode from the current scene; it does nothing for other modes, or before the
     * view exists, apart from clearing the scene and sticker references.
     */
    @Override
    public void resetView() {
        scene = null;
        stickerInfo = null;
        if (factorSeekBar == null || editMode != MODE_VIDEO)
            return;
        // Clearing the flag makes the next drag save a fresh undo step for the new scene.
        promptShown = false;
        scene = listener.getCurrentScene();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // An image has no audio, so the mask is shown and the snapshot falls back to the defaults,
        // while the bars keep their old positions.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            maskView.setVisibility(View.VISIBLE);
            resetVolumeValues();
        } else {
            mixFactor = mediaObject.getMixFactor();
            fadeInValue = mediaObject.getAudioFadeIn();
            fadeOutValue = mediaObject.getAudioFadeOut();
            factorSeekBar.setProportion(MAX_PROPORTION);
            factorSeekBar.setProgress(mixFactor);
            fadeInSeekBar.setProgress((int) (fadeInValue
                    / MAX_FADE_TIME * fadeInSeekBar.getMax()));
            fadeOutSeekBar.setProgress((int) (fadeOutValue
                    / MAX_FADE_TIME * fadeOutSeekBar.getMax()));
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement EditorHost.
        listener = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // The write-back runs only after a drag saved a step; otherwise back just exits.
        if (promptShown) {
            listener.getParamHandler().commitEditor();

            if (editMode == MODE_VIDEO) {
                if (scene != null) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    // Restores the values taken at bind time over whatever the drag wrote, then
                    // refreshes audio.
                    mediaObject.setMixFactor(mixFactor);
                    mediaObject.setAudioFadeIn(fadeInValue);
                    mediaObject.setAudioFadeOut(fadeOutValue);
                }
                listener.refreshAudio();
            } else if (editMode == MODE_MUSIC) {
                if (soundInfo != null) {
                    soundInfo.setMixFactor(mixFactor);
                } else {
                    // MV music gets its factor back, and its mute flag follows it as the bar sets
                    // it.
                    listener.getParamHandler().setOriginalVolume(mixFactor);
                    listener.getParamHandler().setMute(mixFactor == 0);
                    listener.refreshAudio();
                }
            } else if (editMode == MODE_COLLAGE) {
                if (mediaObject != null) {
                    // Collage restores only the mix factor; fades set during the session stay on
                    // the media object.
                    mediaObject.setMixFactor(mixFactor);
                    mediaObject.refresh();
                }
            } else if (editMode == MODE_STICKER) {
                if (stickerInfo != null) {
                    List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList()
                            .get(0)).getAudioList();
                    if (null != musicList && musicList.size() > 0) {
                        Music music;
                        for (int i = 0; i < musicList.size(); i++) {
                            music = musicList.get(i);
                            // Every music item gets the snapshot factor, which was read from the
                            // first item.
                            music.setMixFactor(mixFactor);
                        }
                    }
                }
            }
        }
        // Drops all target references so a later bind starts clean; the host then leaves edit
        // mode.
        scene = null;
        mediaObject = null;
        soundInfo = null;
        stickerInfo = null;
        listener.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad picks the layout and controls whether the text readouts and inline fade panel
        // exist.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_volume, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_volume, container, false);
        }
        $(R.id.btnSure).setOnClickListener(v -> onSure());

        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_volume);
        // Must exist before initView wires the listeners that use it; listener is already set
        // because onAttach runs before onCreateView.
        soundEditor = new EditAnimationSync(listener);
        initView();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel again starts a new session: the next drag saves a new undo step and
        // the mask is hidden.
        if (!hidden) {
            promptShown = false;
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a collage media object. If the bars exist they are loaded now; otherwise initView
     * loads them when the view is built.
     */
    public void bindCollage(int editMode, CollageInfo collageInfo) {
        soundInfo = null;
        this.editMode = editMode;
        mediaObject = null;
        stickerInfo = null;
        this.collageInfo = collageInfo;
        mediaObject = this.collageInfo.getMediaObject();
        if (factorSeekBar != null && fadeInSeekBar != null
                && fadeOutSeekBar != null) {
            resetVolumeValues();
            // Overwrites the defaults set just above with the media object's own values.
            mixFactor = mediaObject.getMixFactor();
            fadeInValue = mediaObject.getAudioFadeIn();
            fadeOutValue = mediaObject.getAudioFadeOut();
            factorSeekBar.setProportion(MAX_PROPORTION);
            factorSeekBar.setProgress((mixFactor));
            // fadeTime除以seekBarScale
            fadeInSeekBar.setProgress((int) (fadeInValue
                    / seekBarScale * fadeInSeekBar.getMax()));
            fadeOutSeekBar.setProgress((int) (fadeOutValue
                    / seekBarScale * fadeOutSeekBar.getMax()));
        }
        if (isPad) {
            factorText.setText(Integer.toString((int) (mixFactor)));
            fadeInText.setText(Float.toString(fadeInValue));
            fadeOutText.setText(Float.toString(fadeOutValue));
        }
    }

    /**
     * Binds a sound track, or MV music when soundInfo is null. Values are reset first, and the
     * method returns early before the view exists, leaving initView to load the bars.
     */
    public void bindSound(int editMode, SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        this.editMode = editMode;
        List<Music.MixFactorPoint> mixFactorPoints;
        mediaObject = null;
        stickerInfo = null;
        resetVolumeValues();
        if (factorSeekBar == null)
            return;

        if (this.editMode == MODE_MUSIC) {
            if (this.soundInfo == null) {
                mixFactor = listener.getParamHandler().getEffectiveVolume();
                factorSeekBar.setProportion(MV_MUSIC_PROPORTION);
                factorSeekBar.setProgress((int) (mixFactor
                        / MAX_VOLUME_MV_MUSIC * factorSeekBar.getMax()));
            } else {
                // With keyframe points, the factor shown is the one in effect at the playhead, not
                // the sound's base factor.
                mixFactorPoints = this.soundInfo.getMixFactorPoints();// 关键帧mix
                float currentPosition = TimeUtils.msToSeconds(listener.getCurrentPosition());

                if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
                    Music.MixFactorPoint temp;
                    Music.MixFactorPoint previous = null;
                    Music.MixFactorPoint startTemp = null;
                    Music.MixFactorPoint endTemp = null;

                    // Point times are relative to the sound's start, so each is shifted by the
                    // start before it is compared with the playhead. The loop stops at the first
                    // point after the playhead, keeping the one before it as the start of the
                    // segment.
                    for (int i = 0; i < mixFactorPoints.size(); i++) {
                        if (currentPosition < (mixFactorPoints.get(i).time + TimeUtils.msToSeconds(this.soundInfo.getStart()))) {
                            // 大于当前时间第一个
                            endTemp = mixFactorPoints.get(i);
                            startTemp = previous;
                            break;
                        } else {
                            // 小于当前时间
                            previous = mixFactorPoints.get(i);
                            startTemp = previous;
                        }
                    }
                    // Linear interpolation between the two surrounding points. Example: points (0,
                    // 50) and (4, 100), start 2, playhead 4; shifted times are 2 and 6, so the
                    // segment is those two points, the relative playhead is 2, per = 2 / 4 = 0.5,
                    // and mixFactor = 50 + 50 * 0.5 = 75.
                    if (startTemp != null && endTemp != null) {
                        temp = startTemp;
                        int startFactor = temp.factor;
                        int endFactor = endTemp.factor;
                        currentPosition = currentPosition
                                - TimeUtils.msToSeconds(this.soundInfo.getStart());
                        float per = (currentPosition - temp.time)
                                / (endTemp.time - temp.time);
                        mixFactor = (int) (startFactor + (endFactor - startFactor)
                                * per);
                    } else if (startTemp != null) {
                        temp = startTemp;
                        mixFactor = temp.factor;
                    } else if (endTemp != null) {
                        temp = endTemp;
                        mixFactor = temp.factor;
                    } else {
                        // 从正常的值起
                        mixFactor = this.soundInfo.getMixFactor();
                    }
                } else if (mixFactorPoints != null
                        && mixFactorPoints.size() > 0) {
                    // A single point gives a constant factor.
                    mixFactor = mixFactorPoints.get(0).factor;
                } else {
                    mixFactor = this.soundInfo.getMixFactor();
                }
                factorSeekBar.setProportion(MAX_PROPORTION);
                factorSeekBar.setProgress(mixFactor);
                if (isPad) {
                    factorText.setText(Integer.toString(mixFactor));
                }
            }
        } else if (this.editMode == MODE_VIDEO) {
            // Video mode loads from the scene's first media object, just as initView does,
            // including the fades.
            if (scene == null)
                scene = listener.getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mixFactor = mediaObject.getMixFactor();
            fadeInValue = mediaObject.getAudioFadeIn();
            fadeOutValue = mediaObject.getAudioFadeOut();
            factorSeekBar.setProportion(MAX_PROPORTION);
            factorSeekBar.setProgress(mixFactor);
            fadeInSeekBar
                    .setProgress((int) (fadeInValue
                            / MAX_FADE_TIME * fadeInSeekBar.getMax()));
            fadeOutSeekBar.setProgress((int) (fadeOutValue
                    / MAX_FADE_TIME * fadeOutSeekBar.getMax()));
            if (isPad) {
                factorText.setText(Integer.toString(mixFactor));
                fadeInText.setText(Float.toString(fadeInValue));
                fadeOutText.setText(Float.toString(fadeOutValue));
            }
        } else if (this.editMode == MODE_STICKER) {
            if (stickerInfo != null) {
                List<Music> musicList = ((CaptionLiteObject) stickerInfo.getList()
                        .get(0)).getAudioList();
                if (null != musicList && musicList.size() > 0) {
                    Music music = musicList.get(0);
                    mixFactorPoints = music.getMixFactorPoints();
                    float currentPosition = TimeUtils.msToSeconds(listener.getCurrentPosition());

                    if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
                        Music.MixFactorPoint temp;
                        Music.MixFactorPoint previous = null;
                        Music.MixFactorPoint startTemp = null;
                        Music.MixFactorPoint endTemp = null;

                        // Same segment search as for sound tracks, with the point times shifted by
                        // the sticker's start instead.
                        for (int i = 0; i < mixFactorPoints.size(); i++) {
                            if (currentPosition < (mixFactorPoints.get(i).time + TimeUtils.msToSeconds(stickerInfo.getStart()))) {
                                // 大于当前时间第一个
                                endTemp = mixFactorPoints.get(i);
                                startTemp = previous;
                                break;
                            } else {
                                // 小于当前时间
                                previous = mixFactorPoints.get(i);
                                startTemp = previous;
                            }
                        }
                        if (startTemp != null && endTemp != null) {
                            temp = startTemp;
                            int startFactor = temp.factor;
                            int endFactor = endTemp.factor;
                            currentPosition = currentPosition
                                    - TimeUtils.msToSeconds(stickerInfo.getStart());
                            float per = (currentPosition - temp.time)
                                    / (endTemp.time - temp.time);
                            mixFactor = (int) (startFactor + (endFactor - startFactor)
                                    * per);
                        } else if (startTemp != null) {
                            temp = startTemp;
                            mixFactor = temp.factor;
                        } else if (endTemp != null) {
                            temp = endTemp;
                            mixFactor = temp.factor;
                        } else {
                            // 从正常的值起
                            mixFactor = music.getMixFactor();
                        }
                    } else if (mixFactorPoints != null
                            && mixFactorPoints.size() > 0) {
                        mixFactor = mixFactorPoints.get(0).factor;
                    } else {
                        mixFactor = music.getMixFactor();
                    }
                    factorSeekBar.setProportion(MAX_PROPORTION);
                    factorSeekBar.setProgress(mixFactor);

                    if (isPad) {
                        factorText.setText(Integer.toString(mixFactor));
                    }
                }
            }
        }
        // On phone, video and collage keep whichever tab is currently visible and only refresh the
        // tab look; other modes force the volume panel.
        if (this.editMode == MODE_VIDEO || this.editMode == MODE_COLLAGE) {
            if (isPad) {
                fadeLayout.setVisibility(View.VISIBLE);
            } else {
                $(R.id.menu).setVisibility(View.VISIBLE);
                setTabHighlight(volumeLayout.getVisibility() == View.VISIBLE);
            }
        } else {
            $(R.id.menu).setVisibility(View.GONE);
            volumeLayout.setVisibility(View.VISIBLE);
            fadeLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Binds a sticker and reads its first music item into the snapshot and the bars when the view
     * exists; a sticker without audio keeps the defaults from resetVolumeValues.
     */
    public void bindSticker(int editMode, StickerInfo stickerInfo) {
        soundInfo = null;
        this.editMode = editMode;
        mediaObject = null;
        collageInfo = null;
        this.stickerInfo = stickerInfo;
        if (factorSeekBar != null && fadeInSeekBar != null
                && fadeOutSeekBar != null) {
            resetVolumeValues();
            // Assumes the sticker's first list entry is a CaptionLiteObject; any other type makes
            // the cast throw.
            List<Music> musicList = ((CaptionLiteObject) this.stickerInfo.getList().get(0)).getAudioList();
            if (null != musicList && musicList.size() > 0) {
                Music music = musicList.get(0);
                mixFactor = (int) (music.getMixFactor());
                fadeInValue = music.getFadeInTime();
                fadeOutValue = music.getFadeOutTime();
                factorSeekBar.setProportion(MAX_PROPORTION);
                factorSeekBar.setProgress(mixFactor);
                // fadeTime除以seekBarScale
                fadeInSeekBar.setProgress((int) (fadeInValue
                        / seekBarScale * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) (fadeOutValue
                        / seekBarScale * fadeOutSeekBar.getMax()));
            }
        }
        // On pad the readouts show the snapshot values, which are still the previous target's
        // values when the bars did not exist yet.
        if (isPad) {
            factorText.setText(Integer.toString(mixFactor));
            fadeInText.setText(Float.toString(fadeInValue));
            fadeOutText.setText(Float.toString(fadeOutValue));
        }
    }
}

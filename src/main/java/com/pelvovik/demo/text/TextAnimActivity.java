/*
 * An Android screen that previews a text-animation video and lets the user edit its captions,
 * music, volumes, background and aspect ratio before exporting it. Intent extras seed the view
 * models. Once the player first prepares, each TextNode is turned into a WordInfoExt and measured
 * one at a time. A LabelStatusReceiver collects each measured word into wordAnims and asks for the
 * next one. When every node is done, buildAnimations chains the per-word animations into
 * editViewModel.wordInfos and rebuilds the preview. The flags firstLoad, needsRebuild and
 * hasSavedState, read in the player's prepared callback, decide whether that callback loads texts,
 * snapshots them or restarts the animation pass; export draws a cover snapshot before handing the
 * scene to ShortVideoExporter.
 */
package com.pelvovik.demo.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.text.bean.CaptionItem2;
import com.pelvovik.demo.text.bean.BackgroundBean;
import com.pelvovik.demo.text.fragment.CanvasFragment;
import com.pelvovik.demo.text.fragment.MusicFragment;
import com.pelvovik.demo.text.fragment.ProportionFragment;
import com.pelvovik.demo.text.fragment.SubtitleListFragment;
import com.pelvovik.demo.text.fragment.VolumeFragment;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.listener.VideoCallback;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.ShortVideoExporter;
import com.tradplus.ads.ExportSettingsPanel;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextAnimActivity extends BaseActivity implements TimelineProvider, SimpleActionListener
{
    private static final int _MUSIC = 1;
    private final int mode = _MUSIC;
    private View maskView;
    private TextColorpickerView colorPicker;

    private CheckBox zoomCheckBox;
    private ImageView playIcon;
    private ExtSeekBar2 progressBar;
    private TextView curTimeView;
    private TextView totalTimeView;

    private RadioGroup menuGroup;
    private ExportSettingsPanel menuController;

    /**
     * Passed to exporter.exportVideo; it starts true and is overwritten by the
     * "msg_export_watermark" extra when the custom export broadcast arrives.
     */
    private boolean watermarkEnabled = true;

    private VirtualVideoView videoView;
    private LoadingDialog loadingDialog;
    private PreviewFrameLayout previewFrame;

    /**
     * Holds one CaptionItem2 per measured word, added in the order the measuring callbacks arrive;
     * buildAnimations sorts it, and it is cleared before each new measuring pass so stale items
     * are not mixed in.
     */
    private final ArrayList<CaptionItem2> wordAnims = new ArrayList<>();
    /**
     * Index of the next entry of editViewModel.textNodes to measure; it is reset to 0 before each
     * pass, and reaching the list size ends the pass.
     */
    private int wordIndex = 0;
    /**
     * Only fragments shown through showFragment, in R.id.flContainer, are tracked here; the
     * subtitle list and the library music picker use R.id.editFragment and leave this unchanged.
     */
    private BaseFragment currentFragment;
    private SubtitleListFragment subtitleListFragment;
    private MusicFragment musicFragment;
    private CanvasFragment canvasFragment;
    private VirtualVideo virtualVideo;
    /**
     * Scene last built by fillScene for this activity's own virtualVideo; background and colour
     * edits change it through applyScene and push it with updateScene instead of a full rebuild.
     */
    private Scene currentScene;

    private SubtitleColorFragment subtitleColorFragment;
    /**
     * Library music picker opened from the music panel; it is set to null on cancel or when its
     * back handling consumes the press, and onActivityResult forwards request codes 100 and 101 to
     * it.
     */
    private com.pelvovik.fragment.edit.MusicFragment editMusicFragment;
    private ProportionFragmentViewModel proportionViewModel;
    private CanvasFragmentViewModel canvasViewModel;
    private TTSViewModel ttsViewModel;
    private TextAnimActivityViewModel editViewModel;

    private FrameLayout wordsContainer;

    /**
     * Cyclic table read by getPatternValue and by the look-ahead in buildAnimations; the
     * look-ahead searches for entries other than 1, so the table must keep at least one such entry
     * or that search cannot end.
     */
    private final int[] animPattern = new int[] { 1, 1, 1, 2, 1, 1, 1, 3 };

    /**
     * Observer of the canvas view model's label; the string itself is ignored. Because
     * refreshPreview inverts its flag, passing true here rebuilds the whole video rather than only
     * the music.
     */
    private void onPreviewSourceChanged(String source)
    {
        showLoading();
        refreshPreview(true);
    }

    /**
     * Runs after the new preview size is known. Each word gets the new parent size and preview
     * aspect, and fixAsp receives both the old ratio, still stored in editViewModel.aspectRatio,
     * and the new one.
     */
    private void applyAspect(BaseVirtual.Size size, float aspect)
    {
        var items = editViewModel.wordInfos;
        if (items != null && items.size() > 0)
        {
            for (WordInfoExt item : items)
            {
                item.setParentSize(size.width, size.height);
                item.setPreviewAsp(aspect);
                item.fixAsp(editViewModel.aspectRatio, aspect);
            }
        }
        // Updated only after the loop, so every fixAsp call above still sees the previous ratio.
        editViewModel.aspectRatio = aspect;
        // A full rebuild, then the playhead and time display go back to the start.
        rebuildVideo(false);
        seekTo(0);
        updateTimeUi(0);
    }

    /**
     * Observer of the ratio type; the Integer is ignored and the ratio is read from the view
     * model, so nothing happens when it equals the current ratio.
     */
    private void onAspectChanged(Integer integer)
    {
        var newAspect = proportionViewModel.getAspectRatio();
        if (editViewModel.aspectRatio != newAspect)
        {
            pausePlayback();
            showLoading();
            var maxWH = videoView.getPreviewMaxWH();
            // The longer side gets the preview maximum. With maxWH 1080, ratio 1.778 gives
            // 1080x607, ratio 0.5625 gives 607x1080, and ratio 1 falls to the second branch and
            // gives 1080x1080.
            final BaseVirtual.Size size = newAspect > 1.f
                    ? new BaseVirtual.Size(maxWH, (int) (maxWH / newAspect))
                    : new BaseVirtual.Size((int) (maxWH * newAspect), maxWH);

            // Makes the next onPlayerPrepared keep the loading UI up and lets onPlaybackReady call
            // restartAnimations, so every word is measured again at the new size.
            needsRebuild = true;
            wordAnims.clear();
            previewFrame.setAspectRatio(newAspect);
            // applyAspect runs 200 ms later on the UI thread through the words container's
            // handler, after the frame's new ratio has been set.
            wordsContainer.postDelayed(() -> applyAspect(size, newAspect), 200);
        }
    }

    /**
     * Turns the measured words into animation timelines. It first gives all items one shared
     * bottom edge, then for each word builds a chain of animations through up to four following
     * words, and finally stores each word's timeline in editViewModel.wordInfos in sorted order.
     */
    private void buildAnimations()
    {
        // Uses CaptionItem2's natural ordering; the resulting order is also the order of
        // editViewModel.wordInfos.
        Collections.sort(wordAnims);
        editViewModel.wordInfos.clear();
        float maxBottom = 0.5f;
        for (CaptionItem2 item : wordAnims)
        {
            maxBottom = Math.max(item.getRect().bottom, maxBottom);
        }
        // The shared bottom is at least 0.5 and at most 0.85: bottoms of 0.3 and 0.6 give 0.6, a
        // bottom of 0.9 gives 0.85, and all bottoms at 0.4 give 0.5.
        maxBottom = Math.min(0.85f, maxBottom);
        for (CaptionItem2 item : wordAnims)
        {
            item.resetRect(maxBottom);
        }
        for (int i = 0; i < wordAnims.size(); i++)
        {
            List<AnimationObject> animations = new ArrayList<>();
            CaptionItem2 current = wordAnims.get(i);
            // Starts as the word's own end and is pushed later by the begin times of the words its
            // chain reaches.
            float lastTime = current.getEndTime();
            if (!current.isTextEmpty())
            {
                var firstAnim = current.createAnimation();
                animations.add(firstAnim);
                // offset counts every following word, empty ones included, so the pattern position
                // keeps moving even when an empty word adds no animation.
                int offset = -1;
                int lastType = -1;
                for (int j = i + 1; j < wordAnims.size(); j++)
                {
                    // Limits the window to the four words after i: for i = 3 the loop visits j =
                    // 4..7 and stops at 8.
                    if (i + 5 <= j) break;
                    CaptionItem2 item = wordAnims.get(j);
                    offset++;
                    if (item.isTextEmpty()) continue;
                    // The previous animation in the chain is copied so it can be retimed without
                    // changing the object it came from.
                    var sourceAnim = firstAnim.copy();
                    // For i = 2 and offset 1 this reads animPattern[3], which is 2; for i = 0 and
                    // offset 0 it reads animPattern[0], which is 1.
                    var type = getPatternValue(i, offset);
                    if (lastType == type || lastType == -1)
                    {
                        // look ahead (wrapping around) for the next non-default pattern entry
                        int size = animPattern.length;
                        // Example: i = 0, offset 0 starts at index 1; entries 1 and 2 hold 1, so
                        // the search stops at index 3 and lastType becomes 2. The modulo keeps
                        // index below size, so the loop ends only through the break.
                        int index = (i + offset + 1) % size;
                        while (index < size)
                        {
                            if (animPattern[index] != 1)
                            {
                                lastType = animPattern[index];
                                break;
                            }
                            index++;
                            index %= size;
                        }
                    }
                    // The new animation becomes firstAnim, so the next follower is built from a
                    // copy of it and each step continues the chain; the flag is true only when the
                    // looked-ahead type is 2.
                    firstAnim = item.buildAnimation(sourceAnim, type, lastType == 2,
                            current.getBeginTime(), editViewModel.aspectRatio);
                    // The copied animation is placed 0.2 before the new one unless that would move
                    // it earlier than its own time: new 3.0 and copy 2.5 give 2.8, while new 3.0
                    // and copy 2.9 give 3.0.
                    var atTime = firstAnim.getAtTime() - 0.2f;
                    if (atTime < sourceAnim.getAtTime()) atTime = firstAnim.getAtTime();
                    sourceAnim.setAtTime(atTime);
                    // Delays the new animation by 90 percent of the follower's duration, capped at
                    // 0.4: a duration of 0.3 adds 0.27 and a duration of 1 adds 0.4.
                    firstAnim.setAtTime(firstAnim.getAtTime() + Math.min(item.getDuration() * 0.9f, 0.4f));
                    animations.add(sourceAnim);
                    animations.add(firstAnim);
                    lastTime = Math.max(lastTime, item.getBeginTime());
                }
                // For the last five words the timeline lasts to the end of the final word; with
                // seven words this holds for i = 2 through 6.
                if (i + 5 >= wordAnims.size())
                    lastTime = Math.max(lastTime,
                            wordAnims.get(wordAnims.size() - 1).getEndTime());
            }
            // Runs for empty words too, which get their own end time and an empty animation list.
            editViewModel.wordInfos.add(current.updateTimeline(lastTime, animations));
        }
        // True here means a full rebuild, so the preview picks up the new timelines.
        refreshPreview(true);
    }

    /**
     * With true, only the music tracks of the existing video are replaced and pushed to the view.
     * With false, the video and view are reset, background colour and ratio are reapplied, and the
     * scene is built on a pool thread, so its result arrives later through the player callbacks.
     */
    private void rebuildVideo(boolean isAudio)
    {
        if (isAudio)
        {
            virtualVideo.clearMusic();
            editViewModel.addAudioTracks(virtualVideo);
            virtualVideo.updateMusic(videoView);
        }
        else
        {
            virtualVideo.reset();
            videoView.reset();
            videoView.setViewBackgroundColor(
                    ContextCompat.getColor(this, R.color.vemultitrack_main_bg_color));
            videoView.setPreviewAspectRatio(editViewModel.aspectRatio);
            previewFrame.setAspectRatio(editViewModel.aspectRatio);
            ThreadPoolUtils.executeEx(() -> buildVideo());
        }
    }

    /**
     * Wraps around the table: index 6 and step 3 read animPattern[9 % 8], which is animPattern[1].
     */
    private int getPatternValue(int index, int i)
    {
        return animPattern[(index + i) % animPattern.length];
    }

    /**
     * One step of the measuring chain. It creates the word for wordIndex and starts measuring it;
     * the word's LabelStatusReceiver calls this method again once measuring reports back. When
     * wordIndex reaches the end, or the list is empty, it builds the animations instead.
     */
    private void processNextWord()
    {
        if (wordIndex >= editViewModel.textNodes.size())
        {
            buildAnimations();
            return;
        }
        TextNode node = editViewModel.textNodes.get(wordIndex);
        WordInfoExt item = createWordExt(node);
        // When a word already exists at this position, its settings are copied onto the new one
        // through setWordInfoExt.
        if (editViewModel.wordInfos != null
                && wordIndex < editViewModel.wordInfos.size())
        {
            item.setWordInfoExt(editViewModel.wordInfos.get(wordIndex));
        }
        item.refreshMeasuring();
        wordIndex++;
    }

    /**
     * Builds a word for a node with default style, a starting show rect of 0.1, 0.45, 0.6, 0.55
     * and a timeline of 0 to 1000.
     */
    private WordInfoExt createWordExt(TextNode node)
    {
        WordInfoExt item = new WordInfoExt();
        item.setVirtualVideo(virtualVideo, videoView);
        item.initDefault(node.getText());
        item.setText(node.getText());
        item.refreshShow(new RectF(0.1f, 0.45f, 0.6f, 0.55f));
        item.setTimeline(0, 1000);
        // One receiver per word, registered on its caption and bound to both the word and the
        // node, so the measuring result can be matched back to them.
        LabelStatusReceiver receiver = new LabelStatusReceiver();
        item.getCaption().registered(receiver);
        receiver.bind(item, node);
        // Links the node back to its word so later edits, removals and sorts can reach it through
        // getWordExt.
        node.setWord(item);
        return item;
    }

    /**
     * The flag is inverted on the way down: true requests a full rebuild and false requests a
     * music-only update. The position is read before the rebuild, clamped to zero or more, and
     * restored afterwards.
     */
    private void refreshPreview(boolean isAudio)
    {
        pausePlayback();
        var position = Math.max(0, TimeUtils.s2ms(videoView.getCurrentPosition()));
        rebuildVideo(!isAudio);
        seekTo(position);
        updateTimeUi(position);
    }

    /**
     * The canvas fragment is created once and reused, but its listener is replaced each time the
     * panel opens.
     */
    private void showCanvasPanel()
    {
        if (currentFragment == null || !(currentFragment instanceof CanvasFragment))
        {
            if (canvasFragment == null) canvasFragment = CanvasFragment.newInstance();
            canvasFragment.setListener(new CanvasFragment.OnCanvasListener()
            {
                @Override
                public void onColorSelected(int color)
                {
                    showSubtitleColor(color);
                }

                @Override
                public void onStrawOpened()
                {
                    showColorPicker();
                }

                @Override
                public void onBackgroundChanged(String mediaId, int color)
                {
                    // Stores the new background and applies it to the current scene in place, then
                    // refreshes the view without rebuilding the video.
                    setTextColor(color, mediaId);
                    applyScene(currentScene);
                    virtualVideo.updateScene(currentScene);
                    videoView.refresh();
                }

                @Override
                public BackgroundBean getBackground()
                {
                    return editViewModel.background;
                }

                @Override
                public void onClickSure()
                {
                    dismissFragment();
                }
            });
            showFragment(canvasFragment);
        }
    }

    /**
     * The subtitle list is created lazily, and playback is paused only when it is created. It
     * replaces whatever is in R.id.editFragment.
     */
    private void showSubtitlePanel()
    {
        if (subtitleListFragment == null)
        {
            subtitleListFragment = SubtitleListFragment.newInstance();
            subtitleListFragment.setCallback(new SubtitleListFragment.SubtitleListCallback()
            {
                @Override
                public float getPixelScale()
                {
                    // Returns the current aspect ratio as the pixel scale.
                    return editViewModel.aspectRatio;
                }

                // Creates a hint caption that lasts 3000 from the given position, appends it to
                // both word and node lists, and gives the node times of getStart()/1000f and
                // getEnd()/1000f.
                @Override
                public TextNode getNodeAt(int position)
                {
                    WordInfoExt item = new WordInfoExt();
                    item.setVirtualVideo(virtualVideo, videoView);
                    item.initDefault(getString(R.string.sub_hint));
                    item.setTimeline(position, position + 3000);
                    editViewModel.wordInfos.add(item);
                    TextNode node = new TextNode(item.getStart() / 1000f, item.getEnd() / 1000f,
                            item.getText());
                    node.setWord(item);
                    editViewModel.textNodes.add(node);
                    return node;
                }

                @Override
                public void clearAll()
                {
                    editViewModel.textNodes.clear();
                    editViewModel.wordInfos.clear();
                }

                @Override
                public void removeNode(TextNode node)
                {
                    // The caption object is taken out of the preview before the word and node are
                    // dropped from both lists.
                    node.getWordExt().getCaption().removeListLiteObject();
                    editViewModel.wordInfos.remove(node.getWordExt());
                    editViewModel.textNodes.remove(node);
                    videoView.refresh();
                }

                @Override
                public float getDuration()
                {
                    return videoView.getDuration();
                }

                @Override
                public void onClickSure()
                {
                    // Both lists are put in ascending start order so the indexes of textNodes and
                    // wordInfos line up again for the next measuring pass.
                    Collections.sort(editViewModel.textNodes, (o1, o2) ->
                            o1.getWordExt().getStart() > o2.getWordExt().getStart() ? 1 : -1);
                    Collections.sort(editViewModel.wordInfos, (o1, o2) ->
                            o1.getStart() > o2.getStart() ? 1 : -1);
                    // Together with the cleared wordAnims, this makes the next prepared callback
                    // measure every word again; after the rebuild the radio button matching the
                    // bottom panel is checked and the subtitle list is removed.
                    needsRebuild = true;
                    wordAnims.clear();
                    showLoading();
                    rebuildVideo(false);
                    seekTo(0);
                    updateTimeUi(0);
                    if (currentFragment instanceof MusicFragment)
                    {
                        menuGroup.check(R.id.btnMusic);
                    }
                    else if (currentFragment instanceof VolumeFragment)
                    {
                        menuGroup.check(R.id.btnVolume);
                    }
                    else if (currentFragment instanceof CanvasFragment)
                    {
                        menuGroup.check(R.id.btnBackground);
                    }
                    else if (currentFragment instanceof ProportionFragment)
                    {
                        menuGroup.check(R.id.btnProportion);
                    }
                    if (subtitleListFragment != null)
                    {
                        getSupportFragmentManager().beginTransaction().remove(subtitleListFragment)
                                .commitAllowingStateLoss();
                        subtitleListFragment = null;
                    }
                }

                // Replaces the nodes with copies of the snapshot taken by saveTextSnapshot, so
                // later edits do not change the snapshot itself.
                @Override
                public void restore()
                {
                    editViewModel.textNodes.clear();
                    for (TextNode node : editViewModel.pendingNodes)
                    {
                        editViewModel.textNodes.add(node.copy());
                    }
                }
            });
            pausePlayback();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.editFragment, subtitleListFragment).commitAllowingStateLoss();
    }

    /**
     * A new MusicFragment is created each time the panel opens.
     */
    private void showMusicPanel()
    {
        if (currentFragment == null || !(currentFragment instanceof MusicFragment))
        {
            musicFragment = MusicFragment.newInstance();
            musicFragment.setCallback(new MusicFragment.MusicCallback()
            {
                @Override
                public MusicInfo getMusicInfo()
                {
                    return editViewModel.musicInfo;
                }

                @Override
                public boolean isPlaying()
                {
                    return videoView.isPlaying();
                }

                @Override
                public void onSelectSource(MusicInfo.MusicType type)
                {
                    // Network and local sources open the library picker with the sound URLs from
                    // the SDK UI config; a chosen sound is passed back to the music panel with the
                    // same type.
                    if (type == MusicInfo.MusicType.NETWORK ||
                            type == MusicInfo.MusicType.LOCAL)
                    {
                        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
                        String soundTypeUrl = config.soundTypeUrl;
                        String soundUrl = config.soundUrl;

                        editMusicFragment = com.pelvovik.fragment.edit.MusicFragment
                                .newInstance(soundTypeUrl, soundUrl, config.mCloudAuthorizationInfo);

                        editMusicFragment.setMusicListener(new com.pelvovik.fragment.edit.MusicFragment.MusicListener()
                        {
                            @Override
                            public void onMusicSelected(SoundInfo info)
                            {
                                musicFragment.setSound(info, type);
                            }

                            @Override
                            public void onCancel()
                            {
                                if (editMusicFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .remove(editMusicFragment).commitAllowingStateLoss();
                                    editMusicFragment = null;
                                }
                            }
                        });
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.editFragment, editMusicFragment).commitAllowingStateLoss();
                    }
                    else if (type == MusicInfo.MusicType.VIDEO)
                    {
                        // Request code 201 is handled in onActivityResult, which continues to
                        // ExtractAudioActivity.
                        SdkEntry.extractMusic(TextAnimActivity.this, 201);
                    }
                }

                @Override
                public void onMusicChanged(MusicInfo info)
                {
                    editViewModel.musicInfo = info;
                    // False means only the music is rebuilt.
                    refreshPreview(false);
                }

                @Override
                public void onClickSure()
                {
                    dismissFragment();
                }
            });
            showFragment(musicFragment);
        }
    }

    private void showProportionPanel()
    {
        if (currentFragment == null || !(currentFragment instanceof ProportionFragment))
        {
            showFragment(ProportionFragment.newInstance());
        }
    }

    private void showVolumePanel()
    {
        if (currentFragment == null || !(currentFragment instanceof VolumeFragment))
        {
            VolumeFragment fragment = VolumeFragment.newInstance();
            fragment.setCallback(new VolumeFragment.VolumeCallback()
            {
                @Override
                public int[] getVolumes()
                {
                    // Both volume getters and setters go straight to the view model's mix factors.
                    return editViewModel.getMixFactors();
                }

                @Override
                public void setOriginalVolume(int volume)
                {
                    editViewModel.setMixFactors(volume);
                }

                @Override
                public void setMusicVolume(int volume)
                {
                    editViewModel.setMusicMixFactor(volume);
                }

                @Override
                public void onClickSure()
                {
                    dismissFragment();
                }
            });
            showFragment(fragment);
        }
    }

    /**
     * The exporter builds its own VirtualVideo through fillScene. A cover bitmap is rendered on a
     * pool thread at the video's size, and the export starts only after that, in onEnd, with the
     * current watermark setting.
     */
    private void exportVideo(final VideoConfig config)
    {
        pausePlayback();
        final ShortVideoExporter exporter = new ShortVideoExporter(this, new ShortVideoExporter.ExportSuccessListener()
        {
            float loadingProgress = 0f;

            @Override
            public void configure(VirtualVideo video)
            {
                fillScene(video);
            }

            @Override
            public void onCancel()
            {
                onToast(getString(R.string.export_canceled));
                if (loadingProgress > 0)
                    loadingProgress = 0f;
                // A full rebuild restores the preview after a cancelled export.
                refreshPreview(true);
            }

            @Override
            public void onSuccess(String path)
            {
                ShortVideoExporter.finishWithResult(TextAnimActivity.this, path);
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable()
        {
            Bitmap snapshot = null;

            @Override
            public void onBackground()
            {
                snapshot = SnapshotUtils.createSnapshot(TextAnimActivity.this,
                        videoView.getVideoWidth(), videoView.getVideoHeight(), new VideoCallback()
                        {
                            @Override
                            public void onVideo(VirtualVideo video)
                            {
                                fillScene(video);
                            }
                        });
            }

            @Override
            public void onEnd()
            {
                super.onEnd();
                exporter.setCoverBitmap(snapshot);
                exporter.exportVideo(watermarkEnabled, config, false, 0);
            }
        });
    }

    /**
     * Renders the current frame into a temporary VirtualVideo on a pool thread, sized to the words
     * container and taken at the current position in seconds, clamped to zero or more. It then
     * shows the picker over that bitmap. The picker's listener is set immediately, before the
     * bitmap is ready.
     */
    private void showColorPicker()
    {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable()
        {
            Bitmap bitmap;

            @Override
            public void onBackground()
            {
                VirtualVideo virtualVideo = new VirtualVideo();
                fillScene(virtualVideo);
                virtualVideo.setPreviewAspectRatio(editViewModel.aspectRatio);
                bitmap = Bitmap.createBitmap(wordsContainer.getWidth(), wordsContainer.getHeight(),
                        Bitmap.Config.ARGB_8888);
                float time = Math.max(0, TimeUtils.ms2s(getCurrentPosition()));
                virtualVideo.getSnapshot(TextAnimActivity.this, time, bitmap, true);
                // The temporary video is released once its snapshot is taken; it does not touch
                // the preview's own video.
                virtualVideo.release();
            }

            @Override
            public void onEnd()
            {
                super.onEnd();
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setOriginalDrawable(bitmap, 0,
                        new RectF(0, 0, 1, 1),
                        wordsContainer.getWidth(), wordsContainer.getHeight());
                canvasFragment.showColorPanel(true, colorPicker.getColor());
            }
        });
        colorPicker.setListener(new TextColorpickerView.ColorListener()
        {
            @Override
            public void onColorSelected(int color)
            {
                // Each picked colour is written to the background and pushed into the current
                // scene while the user drags.
                setTextColor(color, null);
                applyScene(currentScene);
                virtualVideo.updateScene(currentScene);
                canvasFragment.showColorPanel(true, color);
            }

            @Override
            public void onUp()
            {
                // On release the picker hides and its final colour goes to the canvas panel.
                colorPicker.setVisibility(View.GONE);
                int color = colorPicker.getColor();
                canvasFragment.showColorPanel(true, color);
            }

            @Override
            public void onDown()
            {

            }
        });
    }

    /**
     * Shows the R.id.ll_fragment overlay. The colour fragment is added only once, but its colour
     * and listener are updated on every call.
     */
    private void showSubtitleColor(int defaultColor)
    {
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
        if (subtitleColorFragment == null)
        {
            subtitleColorFragment = SubtitleColorFragment.newInstance(defaultColor);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, subtitleColorFragment)
                    .show(subtitleColorFragment).commitAllowingStateLoss();
        }
        subtitleColorFragment.applyColor(defaultColor);
        subtitleColorFragment.setColorListener(new SubtitleColorFragment.ColorListener()
        {
            @Override
            public void onColorConfirmed(boolean isColorful, int color)
            {
                canvasFragment.showColorPanel(isColorful, color);
                // The overlay is visible at this point, so onBackPressed only hides it.
                onBackPressed();
            }

            @Override
            public void onColorPreview(int color)
            {
                // Previews the colour live by updating the scene and refreshing the view.
                setTextColor(color, null);
                applyScene(currentScene);
                virtualVideo.updateScene(currentScene);
                videoView.refresh();
            }
        });
    }

    /**
     * Position is in milliseconds. With 5000 ms, a 20 s duration and a maximum of 1000, the
     * progress is 250.
     */
    private void updateTimeUi(int position)
    {
        curTimeView.setText(formatTime(position));
        progressBar.setProgress((int) (TimeUtils.ms2s(position)
                / videoView.getDuration() * progressBar.getMax()));
    }

    private void fillScene(VirtualVideo virtualVideo)
    {
        var scene = editViewModel.buildScene(virtualVideo, canvasViewModel, true);
        // Only a scene built for this activity's own video is remembered, so export and snapshot
        // builds do not replace currentScene.
        if (virtualVideo == this.virtualVideo) this.currentScene = scene;
    }

    private void applyScene(Scene scene)
    {
        editViewModel.applyBackground(scene);
    }

    /**
     * Starts a fresh measuring pass from the first node, with the playhead at 0.
     */
    private void restartAnimations()
    {
        wordAnims.clear();
        wordIndex = 0;
        seekTo(0);
        processNextWord();
    }

    private void pausePlayback()
    {
        videoView.pause();
        playIcon.setImageResource(R.drawable.btn_edit_play);
        // Keeps the music panel's play button in step with the player.
        if (musicFragment != null) musicFragment.refreshPlayState();
    }

    /**
     * Copies every node into pendingNodes, which the subtitle list's restore reads, and records
     * the current duration as startTime.
     */
    private void saveTextSnapshot()
    {
        List<TextNode> backup = new ArrayList<>();
        if (editViewModel.textNodes.size() > 0)
        {
            for (TextNode item : editViewModel.textNodes)
            {
                backup.add(item.copy());
            }
        }
        editViewModel.pendingNodes.clear();
        editViewModel.pendingNodes.addAll(backup);
        editViewModel.startTime = videoView.getDuration();
    }

    private void startPlayback()
    {
        videoView.start();
        playIcon.setImageResource(R.drawable.btn_edit_pause);
        if (musicFragment != null) musicFragment.refreshPlayState();
    }

    private void setTextColor(int color, String resourcePath)
    {
        editViewModel.updateBackground(color, resourcePath);
    }

    private void showFragment(BaseFragment fragment)
    {
        this.currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The extra keys here are the ones read back in onCreate and loadTextsFromIntent.
     */
    public static Intent createIntent(Context context, float duration, ItemVoice voice, ArrayList<Music> audioTracks,
                                      ArrayList<TextNode> textNodes, String videoPath, MusicInfo musicInfo)
    {
        Intent intent = new Intent(context, TextAnimActivity.class);
        intent.putExtra("_anchor", voice);
        intent.putExtra("_duration", duration);
        intent.putExtra("_audio_list", audioTracks);
        intent.putExtra("_text_list", textNodes);
        intent.putExtra("_video_path", videoPath);
        intent.putExtra("_music", musicInfo);
        return intent;
    }

    private void exportWithConfig(VideoConfig config)
    {
        pausePlayback();
        exportVideo(config);
    }

    /**
     * Registered only for the custom export guide. It unregisters itself on the first "msg_export"
     * broadcast, so one click leads to at most one export.
     */
    private BroadcastReceiver exportReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent result)
        {
            if (TextUtils.equals(result.getAction(), "msg_export"))
            {
                watermarkEnabled = result.getBooleanExtra("msg_export_watermark", true);
                boolean hasConfig = result.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(TextAnimActivity.this)
                        .unregisterReceiver(exportReceiver);

                VideoConfig config;

                if (hasConfig)
                {
                    // When the broadcast reports its own config, the settings panel's config is
                    // used; otherwise one is built from the SDK export config with the current
                    // ratio and a black background.
                    config = menuController.getExportVideoConfig();
                }
                else
                {
                    config = new VideoConfig();
                    ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                    float aspect = editViewModel.aspectRatio;
                    // The export's shorter side comes from the SDK config and the other side
                    // follows the editor's current ratio.
                    config.setAspectRatio(exportConfig.getVideoMinSide(), aspect);
                    config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                    config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLACK);
                }

                exportWithConfig(config);
            }
        }
    };

    /**
     * Called once, from the first onPlaybackReady. Without the "_text_list" extra no measuring
     * pass starts.
     */
    private void loadTextsFromIntent()
    {
        ArrayList<TextNode> nodes = getIntent().getParcelableArrayListExtra("_text_list");
        if (nodes != null)
        {
            wordIndex = 0;
            editViewModel.textNodes.clear();
            editViewModel.textNodes.addAll(nodes);
            processNextWord();
        }
    }

    /**
     * True until the first onPlaybackReady, which uses it to load the intent's texts once.
     */
    private boolean firstLoad = true;
    /**
     * Set by an aspect change or a confirmed subtitle edit; it keeps the loading UI up in
     * onPlayerPrepared and makes onPlaybackReady restart the animation pass.
     */
    private boolean needsRebuild = false;
    /**
     * Becomes true once texts are snapshotted, on the first onPlaybackReady after the initial
     * load.
     */
    private boolean hasSavedState = false;

    private void setupPlayer()
    {
        videoView = $(R.id.epvPreview);
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener()
        {
            @Override
            public void onGetCurrentPosition(float time)
            {
                // The player reports seconds; the UI works in milliseconds.
                updateTimeUi(TimeUtils.s2ms(time));
            }

            @Override
            public void onPlayerCompletion()
            {
                pausePlayback();
            }

            // Stores the duration. On the first prepare the loading stays up; buildAnimations then
            // triggers a full rebuild, and its prepare hides the loading because firstLoad is
            // false and no rebuild is pending.
            @Override
            public void onPlayerPrepared()
            {
                editViewModel.sceneDuration = videoView.getDuration();
                Log.e("TextAnimActivity", "onPlayerPrepared: " + firstLoad + " " + hasSavedState + " " + this + " " + editViewModel.sceneDuration);
                if (!firstLoad && !needsRebuild)
                {
                    hideLoading();
                    maskView.setVisibility(View.GONE);
                }
                // Posted to the preview frame's queue, so it runs after this callback returns and
                // can read the container's laid-out size.
                previewFrame.post(() -> onPlaybackReady());
                totalTimeView.setText(formatTime(TimeUtils.s2ms(editViewModel.sceneDuration)));
            }

            // Passes the words container size to CommonStyleUtils. The first call loads texts, the
            // next call takes the text snapshot, and any call with needsRebuild set starts a new
            // measuring pass.
            private void onPlaybackReady()
            {
                CommonStyleUtils.setPreviewSize(wordsContainer.getWidth(), wordsContainer.getHeight());
                if (firstLoad)
                {
                    firstLoad = false;
                    loadTextsFromIntent();
                }
                else if (!hasSavedState)
                {
                    hasSavedState = true;
                    saveTextSnapshot();
                }
                if (needsRebuild)
                {
                    needsRebuild = false;
                    restartAnimations();
                }
            }
        });

    }

    private String formatTime(int time)
    {
        // Takes milliseconds, as all callers pass.
        return TimeFormatter.format(time, true, true);
    }

    /**
     * Removes only the fragment in R.id.flContainer; subtitle and library music fragments are not
     * affected.
     */
    private void dismissFragment()
    {
        if (currentFragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(currentFragment)
                    .commitAllowingStateLoss();
        }
        currentFragment = null;
    }

    private void onEditClick(View view)
    {
        showSubtitlePanel();
    }

    private void onBackgroundClick(View view)
    {
        showCanvasPanel();
    }

    /**
     * Runs once storage access is settled: shows loading and starts the first full build, whose
     * prepare callback drives text loading.
     */
    private void init()
    {
        showLoading();
        rebuildVideo(false);
    }


    private void initView()
    {
        menuGroup = $(R.id.rgMenu);

        previewFrame = $(R.id.rlPreview);
        wordsContainer = $(R.id.linearWords);

        $(R.id.btnClose).setOnClickListener(this::onCloseClick);

        $(R.id.btnExport).setOnClickListener(this::onExportClick);

        maskView = $(R.id.mask);
        zoomCheckBox = $(R.id.zoom);
        playIcon = $(R.id.ivPlayer);
        curTimeView = $(R.id.tvCurTime);
        totalTimeView = $(R.id.tvTotalTime);
        progressBar = $(R.id.sbProgress);
        // The seek math in this class divides by this maximum.
        progressBar.setMax(1000);
        progressBar.setHidePrompt();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    // Maps progress to seconds: 500 out of 1000 on a 12 s video gives 6 s, which
                    // is sent as 6000 ms.
                    float time = 1 * (progress) * 1.0f / seekBar.getMax()
                            * videoView.getDuration();
                    seekTo(TimeUtils.s2ms(time));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        playIcon.setOnClickListener(this::onPlayClick);

        $(R.id.btnMusic).setOnClickListener(this::onMusicClick);
        $(R.id.btnVolume).setOnClickListener(this::onVolumeClick);
        $(R.id.btnEdit).setOnClickListener(this::onEditClick);
        $(R.id.btnBackground).setOnClickListener(this::onBackgroundClick);
        $(R.id.btnProportion).setOnClickListener(this::onProportionClick);

        // Opens the music panel by default.
        showMusicPanel();
    }

    private void onProportionClick(View view)
    {
        showProportionPanel();
    }

    private void onCloseClick(View view)
    {
        onBackPressed();
    }

    /**
     * With the custom export guide, the receiver is unregistered before being registered, so
     * repeated clicks leave one registration; without it, the settings panel's config is exported
     * at once.
     */
    private void onExportClick(View view)
    {
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide())
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(exportReceiver,
                            new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        }
        else
        {
            exportWithConfig(menuController.getExportVideoConfig());
        }
    }

    private void onPlayClick(View view)
    {
        if (videoView.isPlaying())
            pausePlayback();
        else
            startPlayback();
    }

    private void onMusicClick(View view)
    {
        showMusicPanel();
    }

    /**
     * Takes milliseconds. The duration check keeps the progress division away from zero before the
     * video is prepared, and the player itself seeks in seconds.
     */
    private void seekTo(int position)
    {
        curTimeView.setText(formatTime(position));

        if (videoView.getDuration() > 0)
        {
            progressBar.setProgress((int) (TimeUtils.ms2s(position) / videoView.getDuration() * progressBar.getMax()));
        }

        videoView.seekTo(TimeUtils.ms2s(position));
    }

    private void onVolumeClick(View view)
    {
        showVolumePanel();
    }

    /**
     * Runs on a pool thread from rebuildVideo. The scene is built first so currentScene is set,
     * and a build failure is shown as a toast.
     */
    private void buildVideo()
    {
        fillScene(virtualVideo);
        try
        {
            virtualVideo.build(videoView);
        }
        catch (InvalidStateException e)
        {
            onToast(e.toString());
        }
    }

    private void onConfirmExit(DialogInterface dialog, int id)
    {
        finish();
    }

    @Override
    public void showLoading()
    {
        showLoading(getString(R.string.loading));
    }

    /**
     * Closes both the shared progress dialog and this activity's own dialog, then hides the mask.
     */
    @Override
    public void hideLoading()
    {
        DialogToastUtils.dismissProgress();
        if (null != loadingDialog && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (maskView != null) maskView.setVisibility(View.GONE);
    }

    @Override
    public float getAspectRatio()
    {
        return editViewModel.aspectRatio;
    }

    /**
     * The dialog is created once, cannot be cancelled and is reused; each call updates its text
     * and shows the mask.
     */
    @Override
    public void showLoading(String text)
    {
        {
            if (null == loadingDialog)
            {
                loadingDialog = new LoadingDialog.Builder(this)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create();
            }
            if (!loadingDialog.isShowing()) loadingDialog.show();
            loadingDialog.setProgress(text);
            if (maskView != null) maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Player time in seconds converted to milliseconds.
     */
    public int getCurrentPosition()
    {
        return TimeUtils.s2ms(videoView.getCurrentPosition());
    }

    /**
     * Player duration in seconds converted to milliseconds.
     */
    @Override
    public int getDuration()
    {
        return TimeUtils.s2ms(videoView.getDuration());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 100 || requestCode == 101) && editMusicFragment != null)
        {
            editMusicFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 201)
        {
            if (resultCode == RESULT_OK)
            {
                // Only the first picked path is used; it is passed to ExtractAudioActivity, whose
                // result returns as request 202.
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                if (paths.size() > 0)
                {
                    String path = paths.get(0);
                    Intent intent = new Intent(this, ExtractAudioActivity.class);
                    intent.putExtra("album_result", path);
                    startActivityForResult(intent, 202);
                }
            }
        }
        else if (requestCode == 202)
        {
            if (resultCode == RESULT_OK)
            {
                String soundPath = data.getStringExtra("album_result");
                SoundInfo info = new SoundInfo();
                info.setPath(soundPath);
                // The extracted audio path becomes the music panel's sound with the VIDEO type.
                musicFragment.setSound(info, MusicInfo.MusicType.VIDEO);
            }
        }
    }

    /**
     * Checks run in a fixed order: the colour overlay, the library music picker, the subtitle list
     * and the export panel. A non-zero result means that part consumed the press; only when none
     * does is the exit confirmation shown, whose cancel button does nothing.
     */
    @Override
    public void onBackPressed()
    {
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE)
        {
            $(R.id.ll_fragment).setVisibility(View.GONE);
            return;
        }
        else if (editMusicFragment != null && editMusicFragment.onBackPressed() != 0)
        {
            editMusicFragment = null;
            return;
        }
        else if (subtitleListFragment != null && subtitleListFragment.onBackPressed() != 0)
        {
            subtitleListFragment = null;
            return;
        }
        else if (menuController != null && menuController.closeIfShowing() != 0)
        {
            return;
        }

        Dialog dialog = DialogToastUtils.showAlertDialog(this, getString(R.string.cancel_all_changed),
                getString(R.string.cancel), (dialog1, which) ->
                {
                }, getString(R.string.sure), (dialog2, which) ->
                {
                    onConfirmExit(dialog2, which);
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * View models are fetched before initView and setupPlayer, and videoView exists before init
     * starts a build. The export panel is created last and is used only on export and back.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vemultitrack_text_anim_layout);

        colorPicker = $(R.id.text_color_picker);

        // Reset together because the prepared callbacks read them to decide between loading,
        // snapshotting and rebuilding.
        hasSavedState = false;
        firstLoad = true;
        needsRebuild = false;

        canvasViewModel = new ViewModelProvider(TextAnimActivity.this)
                .get(CanvasFragmentViewModel.class);

        editViewModel = new ViewModelProvider(TextAnimActivity.this)
                .get(TextAnimActivityViewModel.class);

        ttsViewModel = new ViewModelProvider(TextAnimActivity.this)
                .get(TTSViewModel.class);

        ItemVoice voice = getIntent().getParcelableExtra("_anchor");
        if (voice != null)
        {
            // A voice from the intent is used directly; otherwise the voice list is loaded.
            ttsViewModel.getSelectedVoice().setValue(voice);
        }
        else
        {
            ttsViewModel.loadVoices(this);
        }
        canvasViewModel.videoPath = getIntent().getStringExtra("_video_path");
        canvasViewModel.getLabel().observe(this, this::onPreviewSourceChanged);
        proportionViewModel = new ViewModelProvider(TextAnimActivity.this)
                .get(ProportionFragmentViewModel.class);
        proportionViewModel.getRatioType().observe(this, this::onAspectChanged);
        initView();
        setupPlayer();

        editViewModel.sceneDuration = getIntent().getFloatExtra("_duration", 0f);
        editViewModel.musicInfo = getIntent().getParcelableExtra("_music");
        ArrayList<Music> audioTracks = getIntent().getParcelableArrayListExtra("_audio_list");
        if (audioTracks != null) editViewModel.musics.addAll(audioTracks);

        // Below Android 6 the build starts at once. Up to Android 9 it needs write access; from
        // Android 10 it needs read access, unless both the device and the app's target API are
        // Android 13 or newer, when nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> perms = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {

                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    perms.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU)
            {
                // no storage permission is requested here
            }
            else
            {
                if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    perms.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            if (!perms.isEmpty())
            {
                // With permissions pending, init waits for onRequestPermissionsResult.
                requestPermissions(perms.toArray(new String[0]), 1);
            }
            else
            {
                init();
            }
        }
        else
        {
            init();
        }

        menuController = new ExportSettingsPanel(this, getSupportFragmentManager(),
                $(R.id.ll_root), false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering here covers an export receiver still waiting for its broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (virtualVideo != null) virtualVideo.release();
        if (editViewModel != null) editViewModel.deleteTempFiles();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // init runs for each granted permission; the request here holds at most one. A denial
        // shows a toast and closes the screen.
        if (requestCode == 1)
        {
            for (int index = 0; index < permissions.length; ++index)
            {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                {
                    init();
                }
                else
                {
                    DialogToastUtils.showToast(this, null, getString(R.string.un_allow_video_photo), Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }
    }

    @Override
    public void onVideoPause()
    {
        pausePlayback();
    }

    /**
     * Returns null.
     */
    @Override
    public List<Scene> getSceneList()
    {
        return null;
    }

    /**
     * One receiver per word. It handles only the first LabelStatusUpdatedIntent, unregistering
     * itself from the caption, then records the measured word and moves the chain to the next
     * word.
     */
    class LabelStatusReceiver extends BroadcastReceiver
    {
        WordInfoExt wordExt;
        TextNode textNode;

        // scales the rect to 0.8 width around its center, then aligns it back to the original left edge
        private RectF shrinkRect(RectF rect)
        {
            // Width 0.5 gives scale 1.6. The rect 0.1, 0.45, 0.6, 0.55 maps to -0.05, 0.42, 0.75,
            // 0.58, and the offset of 0.15 moves it to 0.1, 0.42, 0.9, 0.58.
            float scale = 0.8f / rect.width();
            Matrix matrix = new Matrix();
            RectF f = new RectF();
            matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
            matrix.mapRect(f, rect);
            f.offset(rect.left - f.left, 0);
            return f;
        }

        public void bind(WordInfoExt wordInfoExt, TextNode textNode)
        {
            this.wordExt = wordInfoExt;
            this.textNode = textNode;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Other intents and an unbound receiver are ignored.
            if (intent instanceof LabelStatusUpdatedIntent)
            {
                if (wordExt != null)
                {
                    CaptionExtObject captionExtObject = wordExt.getCaption();
                    captionExtObject.unRegistered(this);
                    // The caption is resized before its show rect is read, so the rect reflects
                    // the measured text.
                    captionExtObject.refreshSize(false);
                    RectF rect = wordExt.getShowRectF();
                    if (zoomCheckBox.isChecked())
                    {
                        // With zoom checked, the shown caption is widened to 0.8 while the
                        // CaptionItem2 below still receives the rect read before the change.
                        RectF shrunk = shrinkRect(rect);
                        wordExt.refreshShow(shrunk);
                    }
                    wordAnims.add(new CaptionItem2(textNode, wordExt, rect));
                    // The measuring caption is taken out of the preview; the word's real
                    // appearance comes from the animations built later.
                    wordExt.getCaption().removeListLiteObject();
                    processNextWord();
                }
            }
        }
    }

    ;
}

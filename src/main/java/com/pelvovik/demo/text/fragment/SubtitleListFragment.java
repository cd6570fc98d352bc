/*
 * Drives a subtitle-timeline editor screen: a preview player built from the shared scene, a seek
 * bar, and a vertical scrolling list where each second of timeline takes 200 pixels. Playback, the
 * seek bar and scrolling are kept in step through seekToPosition, positionToScroll and the shared
 * duration field, which the player's prepared event refreshes. Adding or tapping a caption opens
 * SubtitleEditActivity through editLauncher. onEditResult then applies, drops or voices the
 * result, using the node remembered in editingNode, editingWord and editPending. The callback must
 * be set before onCreateView, which reads its duration, and the hosting activity must implement
 * SimpleActionListener.
 */
package com.pelvovik.demo.text.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.SubtitleEditActivity;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.text.widget.ObservableScrollView;
import com.pelvovik.demo.text.widget.SubtitleListView;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TtsSynthesizer;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用字幕列表
 *
 */
public class SubtitleListFragment extends BaseFragment {

    private SubtitleListView subtitleList;
    private ExtSeekBar2 positionBar;
    private ObservableScrollView scrollView;
    private VirtualVideo virtualVideo = null;
    private VirtualVideoView previewView;
    /**
     * Scene length in seconds. It divides every position-to-proportion and position-to-scroll
     * conversion, so it must be nonzero once the list is used. It is set from the callback at
     * creation, then from the player when it is prepared.
     */
    private float duration;
    /**
     * Mirrors the play state for the scroll listener. The listener only seeks while this is true,
     * so the smooth scrolling caused by playback does not feed back into seeks.
     */
    private boolean paused = true;
    private ImageView playButton;
    private TextView progressText;
    private TextView durationText;
    private TextAnimActivityViewModel textAnimViewModel;
    private CanvasFragmentViewModel canvasViewModel;
    private LinearLayout listContainer;
    private SubtitleListCallback callback;
    /**
     * True only while the open edit is for a node just added by onAddClicked. A cancelled edit
     * then removes that node, while a cancelled edit of an existing caption leaves it in place.
     */
    private boolean editPending;
    /**
     * The word and node the edit activity is working on; applyEditedWord and the TTS callbacks
     * write the result into them.
     */
    private WordInfoExt editingWord;
    private TextNode editingNode;
    private ActivityResultLauncher editLauncher;
    private SimpleActionListener hostListener;
    private TTSViewModel ttsViewModel;

    /**
     * The views are wired first. The list listener is posted so that it binds, and sizes the list,
     * after the container has been laid out.
     */
    private void initAndBindList(){
        initView();
        listContainer.post(() -> bindListListener());
    }

    /**
     * Progress is posted because the seek bar may not be laid out yet. Both labels take
     * milliseconds, hence the factor of 1000 on second values.
     */
    private void updateTimeLabels(){
        positionBar.post(() -> updateProgressFromPosition());
        progressText.setText(TimeFormatter.format(previewView.getCurrentPosition() * 1000.0f));
        durationText.setText("/" + TimeFormatter.format(duration * 1000.0f));
    }

    /**
     * Reports whether a millisecond time is more than 100 ms away from every caption's start. For
     * example, a caption at 2000 blocks 1900 through 2100. An empty node list leaves every time
     * free.
     */
    private boolean isTimeFree(int time){
        ArrayList<TextNode> nodes = textAnimViewModel.textNodes;
        for (int i = 0, n = nodes.size(); i < n; i++) {
            WordInfoExt wi = nodes.get(i).getWordExt();
            if (Math.abs(wi.getStart() - time) <= 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the player position onto the bar: 5 s into a 20 s scene with a max of 100 gives 25.
     */
    private void updateProgressFromPosition(){
        float p = previewView.getCurrentPosition();
        int pct = (int) ((p * 1.0f / duration) * positionBar.getMax());
        positionBar.setProportion(pct);
    }

    /**
     * Sure and Cancel both go through onBackPressed, which hands control to callback.onClickSure
     * when a callback is set.
     */
    private void onSureClicked(View view){
        onBackPressed();
    }

    private void onCancelClicked(View view){
        onBackPressed();
    }

    private void onReductionClicked(View view){
        callback.restore();
        rebuildPreview();
        refreshSubtitleList(textAnimViewModel.startTime, textAnimViewModel.textNodes);
    }

    /**
     * Only the list is refreshed here; the preview keeps its current scene.
     */
    private void onClearClicked(View view){
        callback.clearAll();
        subtitleList.setWordInfoList(textAnimViewModel.textNodes);
    }

    /**
     * Turns the bar proportion into a millisecond time: a 10 s duration at progress 30 of 100
     * gives 3000. The editor then opens on a copy of the node the callback returns for that time.
     * editPending is set before the free-time check, and the activity result decides whether the
     * new node stays.
     */
    private void onAddClicked(View view){
        if (previewView.isPlaying()) {
            pausePlayback();
        }
        int addTime = TimeUtils.toTimeMs(duration * positionBar.getProgress() * 1.0f
                / positionBar.getMax());
        editPending = true;
        if (isTimeFree(addTime)) {
            editingNode = callback.getNodeAt(addTime);
            editingWord = editingNode.getWordExt();
            Intent intent = SubtitleEditActivity.createIntent(requireContext(),
                    editingWord.copy(), callback.getPixelScale());
            editLauncher.launch(intent);
        } else{
            onToast(getResources().getString(R.string.vemultitrack_unable_to_add));
        }
    }

    /**
     * Cancel drops a just-added node. On OK, a missing word or node changes nothing, empty text
     * removes the node, changed text is voiced first, and unchanged text is applied directly.
     */
    private void onEditResult(ActivityResult result){
        int rc = result.getResultCode();
        if (rc == Activity.RESULT_CANCELED) {
            if (editPending) {
                editPending = false;
                removeNode(editingNode);
                editingNode = null;
            }
            return;
        }
        if (rc == Activity.RESULT_OK) {
            Intent data = result.getData();
            WordInfoExt edited = data.getParcelableExtra("wordInfo");
            if (edited == null || editingNode == null){
                return;
            }
            String newText = edited.getText();
            if (TextUtils.isEmpty(newText)) {
                removeNode(editingNode);
                return;
            }
            if (!TextUtils.equals(editingWord.getText(), newText)) {
                // Both success and onFailed hide the loading view and apply the edit, so the text
                // change is kept even when synthesis fails.
                hostListener.showLoading(getString(R.string.loading));
                // The selected voice value must be an ItemVoice; its short name picks the
                // synthesis voice.
                ItemVoice v = (ItemVoice) ttsViewModel.getSelectedVoice().getValue();
                new TtsSynthesizer(v.getShortName(),
                        new TtsSynthesizer.SynthesisCallback(){
                            @Override
                            public void start() {

                            }

                            @Override
                            public void success(String wavFile) {
                                // The cast drops any fractional part of the reported length before
                                // it is stored as a float. A length of 0 or less adds no music,
                                // but the edit is still applied.
                                float position = (int) VirtualAudio.getMediaInfo(wavFile, null);
                                if (position > 0) {
                                    Music music = BaseVirtual.createMusic(wavFile);
                                    // The clip is trimmed by 0.4 s and placed from the node's
                                    // begin, capped at its end. A 3 s file on a node spanning 1 to
                                    // 5 gives a source range of 0 to 2.6 and a timeline range of 1
                                    // to 3.6.
                                    music.setTimeRange(0, position - 4 * 0.1f);
                                    music.setTimelineRange(editingNode.getBegin(), Math.min(position - 4 * 0.1f +
                                            editingNode.getBegin(), editingNode.getEnd()));
                                    editingNode.setTTSMusic(music);
                                }
                                hostListener.hideLoading();
                                applyEditedWord(edited, newText);
                            }

                            @Override
                            public void onFailed(com.alvaza.tts.constant.Error error) {
                                Log.e("SubtitleListFragment", "failed: " + error);
                                hostListener.hideLoading();
                                applyEditedWord(edited, newText);
                            }
                        }).synthesize(requireContext(), newText);
            } else{
                applyEditedWord(edited, newText);
            }
        }
    }

    /**
     * Starting always re-seeks to the bar's position. A position within 0.1 s of the end restarts
     * from 0, so play does not stop at once.
     */
    private void onPlayClicked(View view){
        if (previewView.isPlaying()) {
            pausePlayback();
        } else {
            float pos = previewView.getDuration() * positionBar.getProgress()
                    * 1.0f / positionBar.getMax();
            if (pos >= previewView.getDuration() - 0.1f) {
                pos = 0;
            }
            previewView.seekTo(pos);
            startPlayback();
        }
    }

    public static SubtitleListFragment newInstance(){
        return new SubtitleListFragment();
    }

    /**
     * 切分显示的文字
     * @param src 字符串
     * @return 返回已经格式化好的内容
     */
    private String wrapText(String src) {
        StringBuilder sb = new StringBuilder();
        // Inserts a line break after every 8 characters, so "abcdefghij" becomes "abcdefgh\nij".
        // Strings of 8 or fewer characters, including empty ones, pass through unchanged.
        while (src.length() > 8) {
            sb.append(src.substring(0, 8)).append("\n");
            src = src.substring(8);
        }
        sb.append(src);
        return sb.toString();
    }

    /**
     * Tears down the player and scene and rebuilds them from the view model, so every caption
     * change must pass through here to show in the preview. A build failure is only printed, and
     * the listener is still attached.
     */
    private void rebuildPreview() {
        previewView.pause();
        previewView.reset();
        virtualVideo.reset();
        textAnimViewModel.buildScene(virtualVideo, canvasViewModel, false);
        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Last duration this listener saw. It starts at 0, so the first prepare after each
            // rebuild resizes the list unless the duration is 0.
            float lastPosition = 0;

            @Override
            public void onPlayerPrepared() {
                // 获取视频总时长
                duration = previewView.getDuration();
                textAnimViewModel.sceneDuration = duration;
                updateTimeLabels();

                if (duration != lastPosition) {
                    lastPosition = duration;
                    refreshSubtitleList(duration, textAnimViewModel.textNodes);
                }
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onGetCurrentPosition(float currentPosition) {
                // Playback drives the bar and the list together. The scroll this causes is ignored
                // by onScrolled because paused is false.
                positionBar.setProgress((int) (1.0f* currentPosition / duration * positionBar.getMax()));
                seekToPosition(currentPosition);
            }
        });
    }

    /**
     * Does nothing without a callback, so the list stays unbound if the callback is still missing
     * when this posted call runs.
     */
    private void bindListListener() {
        if (callback != null) {
            refreshSubtitleList(duration, textAnimViewModel.textNodes);

            subtitleList.setListener(new SubtitleListView.Listener() {
                @Override
                public int computeScrollPx(float seconds) {
                    return positionToScroll(seconds);
                }

                @Override
                public void onTouchLineChanged(boolean disable) {
                    // A drag on the list's time line pauses playback and, while disable is true,
                    // stops the scroll view from taking the touch.
                    if (previewView.isPlaying()) {
                        pausePlayback();
                    }
                    scrollView.requestDisallowInterceptTouchEvent(disable);
                }

                @Override
                public void onWordSelected(TextNode node) {
                    if (callback != null) {
                        editingNode = node;
                        editingWord = editingNode.getWordExt();
                        // Editing an existing caption clears editPending, so a cancel keeps the
                        // node.
                        editPending = false;
                        Intent intent = SubtitleEditActivity.createIntent(requireContext(),
                                editingNode.getWordExt().copy(), callback.getPixelScale());
                        editLauncher.launch(intent);
                    }
                }

                @Override
                public void onWordRemoved(TextNode node) {
                    removeNode(node);
                }
            });
        }
    }

    /**
     * Central sync point. It moves the list's progress mark, scrolls to the matching offset when
     * that offset is not negative, and shows the time.
     */
    private void seekToPosition(float pos) {
        subtitleList.setProgress(pos);
        int scroll = positionToScroll(pos);
        if (scroll >= 0) {
            scrollView.smoothScrollTo(0, scroll);
        }
        progressText.setText(TimeFormatter.format(pos * 1000));
    }

    /**
     * Sizes the container at 200 pixels per second plus 120, so 10 s gives 2120 pixels, and gives
     * the list the same scale.
     */
    private void refreshSubtitleList(float duration, List<TextNode> nodes) {
        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
        contentLp.height = (int) (duration * 200f) + 120;
        listContainer.setLayoutParams(contentLp);
        subtitleList.setItemTime(duration, 200f);
        subtitleList.setWordInfoList(nodes);
    }

    private void pausePlayback() {
        // The paused flag, the player and the button icon change together, so the scroll
        // listener's check matches what is shown.
        paused = true;
        previewView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void startPlayback() {
        paused = false;
        previewView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void initView(){
        $(R.id.ivSure).setOnClickListener(v -> onSureClicked(v));
        $(R.id.btn_cancel).setOnClickListener(v -> onCancelClicked(v));
        $(R.id.btnReduction).setOnClickListener(v -> onReductionClicked(v));
        $(R.id.btnClear).setOnClickListener(v -> onClearClicked(v));
        $(R.id.btnAdd).setOnClickListener(v -> onAddClicked(v));
        listContainer = $(R.id.llContent);
        subtitleList = $(R.id.list);
        positionBar = $(R.id.bar_position);
        scrollView = $(R.id.scroll);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrolled(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                // The scroll offset becomes a fraction of the scroll range and then a time. It is
                // acted on only while paused, and a negative fraction is ignored.
                float p = scrollView.getScrollY() * 1.0f / (float)scrollRange();
                if (p < 0 || !paused)
                    return;
                positionBar.setProgress((int)(p*positionBar.getMax()));
                float pos = p*duration;
                seekToPosition(pos);
            }

            @Override
            public void onDragDelta(float seconds) {
                seekToPosition(seconds);
                positionBar.setProgress((int) ((seconds * 1.0f / duration) * positionBar.getMax()));
            }
        });
        scrollView.setSubtitleListView(subtitleList);

        positionBar.setHidePrompt();
        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set in code, by playback or scrolling, is ignored
                // here, which avoids seek loops.
                if (fromUser) {
                    float seconds = duration * (progress * 1.0f / seekBar.getMax());
                    seekToPosition(seconds);
                    previewView.seekTo(seconds);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Grabbing the bar pauses playback, so the player does not move the bar under the
                // finger.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateTimeLabels();
    }

    private void applyEditedWord(WordInfoExt wordInfoExt, String newText){
        // The node keeps the unwrapped text, while the word gets the 8-character wrapped text. The
        // caption is re-registered, measured and refreshed before the preview is rebuilt. The word
        // keeps its own time: the editor returns it on its 0-3 s preview timeline.
        int start = editingWord.getStart(), end = editingWord.getEnd();
        editingWord.setWordInfoExt(wordInfoExt);
        editingWord.setTimeline(start, end);
        editingNode.setText(newText);
        editingWord.setText(wrapText(newText));
        editingWord.registeredCaption();
        editingWord.refreshMeasuring();
        editingWord.refresh(false);
        subtitleList.setWordInfoList(textAnimViewModel.textNodes);
        rebuildPreview();
    }

    private void removeNode(TextNode node){
        // A null callback or node does nothing. Otherwise the callback removes the node, and the
        // list and preview are rebuilt from the view model.
        if (callback == null || node == null)
            return;
        callback.removeNode(node);
        subtitleList.setWordInfoList(textAnimViewModel.textNodes);
        rebuildPreview();
    }

    /**
     * Scrollable distance in pixels: a 2120-pixel list in an 800-pixel viewport gives 1320.
     */
    private int scrollRange(){
        return subtitleList.getHeight() - scrollView.getHeight();
    }

    /**
     * Converts seconds to a scroll offset: 5 s of 10 with a range of 1320 gives 660. The result is
     * negative when the list is shorter than the viewport, and seekToPosition skips it then.
     */
    private int positionToScroll(float seconds) {
        return (int) ((seconds / duration) * scrollRange());
    }

    /**
     * Must be called before the view is created, since onCreateView reads callback.getDuration()
     * without a null check.
     */
    public void setCallback(SubtitleListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SimpleActionListener, or this cast throws
        // ClassCastException.
        hostListener = (SimpleActionListener) context;
    }

    @Override
    public int onBackPressed() {
        // Returns -1 when the callback takes over closing; otherwise the base behaviour applies.
        if (callback!=null) {
            callback.onClickSure();
            return -1;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_subtitle,
                container, false);
        textAnimViewModel = new ViewModelProvider(requireActivity()).get(TextAnimActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(requireActivity()).get(TTSViewModel.class);
        canvasViewModel = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);
        virtualVideo = new VirtualVideo();
        previewView = $(R.id.preview);
        // Registered during view creation, before the fragment starts, so the list and the add
        // button have a launcher to use.
        editLauncher = registerForActivityResult(new ActivityResultContracts
                .StartActivityForResult(), this::onEditResult);
        playButton = $(R.id.ivPlayer);
        playButton.setOnClickListener(v -> onPlayClicked(v));
        progressText = $(R.id.tvProgressValue);
        durationText = $(R.id.tvDurationValue);

        // Initial duration, replaced with the player's own once it is prepared.
        duration = callback.getDuration();

        rebuildPreview();
        initAndBindList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player and scene are stopped, reset and released, then nulled so that onDestroyView
        // and later checks skip them.
        if (previewView != null){
            previewView.stop();
            previewView.reset();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.reset();
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only pauses; the player itself is released in onDestroy.
        if (previewView!=null){
            pausePlayback();
        }
    }

    /**
     * Host-side operations the fragment relies on. getNodeAt supplies the node for a new caption
     * at a millisecond time, and getPixelScale is passed on to the editor.
     */
    public interface SubtitleListCallback{
        void removeNode(TextNode node);

        void restore();
        float getPixelScale();
        void clearAll();
        void onClickSure();
        TextNode getNodeAt(int time);
        float getDuration();
    }
}

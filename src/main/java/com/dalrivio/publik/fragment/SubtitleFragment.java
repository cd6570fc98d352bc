package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.CaptionLabelHelper;
import com.dalrivio.publik.cache.ImageCache2;
import com.tradplus.ads.CaptionUtils;
import com.tradplus.ads.EditHistory;
import com.tradplus.ads.SubtitleRecognitionModel;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SubtitleAdapter;
import com.dalrivio.publik.fragment.subtitle.FlowerFragment;
import com.dalrivio.publik.fragment.subtitle.FontFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleAnimFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleBubbleFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitlePositionFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleStyleFragment;
import com.dalrivio.publik.fragment.subtitle.bean.SubtitleLayoutInfo;
import com.dalrivio.publik.listener.KeyboardListener;
import com.dalrivio.publik.listener.ResultListener;
import com.dalrivio.publik.listener.SoftKeyboardWatcher;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.bean.FindText;
import com.dalrivio.publik.model.flower.Flower;
import com.dalrivio.publik.tts.AudioPlayer;
import com.dalrivio.publik.tts.OnPlayListener;
import com.dalrivio.publik.tts.SpeakerAdapter;
import com.dalrivio.publik.tts.SpeakerList;
import com.dalrivio.publik.tts.TtsListener;
import com.dalrivio.publik.tts.TtsManager;
import com.dalrivio.publik.ui.CaptionDrawRect;
import com.dalrivio.publik.ui.TipPopupHelper;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.CaptionBatchLoader;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 字幕
 */
public class SubtitleFragment extends SSBaseFragment<WordInfoExt, SubtitleAdapter, SubtitleRecognitionModel> {

    /**
     * Static, so it is shared by every instance of this fragment in the process: once a
     * recognition run returns the server-error message, canUseAi stays false for later instances
     * too.
     */
    private static boolean aiServerError;

    /**
     * Message codes for mainHandler; handleMessage switches on msg.what, so every code must be
     * distinct. MSG_RENDER_WAIT is only removed in releaseEditorState and MSG_HIDE_PANEL only in
     * resetInput.
     */
    private final int MSG_RENDER_WAIT = 5665;
    private final int MSG_TIMEOUT = 5701;
    private final int MSG_HIDE_PANEL = 5691;
    private final int MSG_NOTIFY_ADAPTER = 5693;
    private final int MSG_CONFIRM_INPUT = 100;
    private final int MSG_LEAVE_EDIT = 101;
    private final int MSG_SAVE_INPUT = 198;
    private final int MSG_DELETE_ITEM = 200;
    /**
     * MSG_DUBBING shows the loading dialog and then falls through to the MSG_DUB_RETRY case, so
     * both codes mark the speaker list as playing.
     */
    private final int MSG_DUBBED = 71357;
    private final int MSG_DUBBING = 52701;
    private final int MSG_DUB_DONE = 315310;
    private final int MSG_DUB_RETRY = 71358;
    private final int MSG_SPEAKER_STOP = 71359;
    private final int MSG_REFRESH_MUSIC = 71360;

    private LinearLayout speakerLayout;
    private SpeakerAdapter speakerAdapter;
    private RecyclerView speakerRecyclerView;
    private SubtitleBubbleFragment bubbleFragment;
    private TtsManager ttsController;
    private AudioPlayer audioPlayer;
    private CaptionBatchLoader recognitionTask;
    private TextView speakerTitleText;
    private ImageView cancelIcon;
    private ImageView sureIcon;
    private LinearLayout tmpBar;
    private SubtitleAnimFragment animFragment;
    private EditPanelListener bottomBarCallback;
    private FlowerFragment flowerFragment;
    private CaptionLabelHelper captionHelper;
    private SubtitlePositionFragment positionFragment;
    private FontFragment fontFragment;
    private SubtitleStyleFragment styleFragment;
    private RadioButton keyboardRadio;
    private RadioButton fontRadio;
    private RadioButton styleRadio;
    private RadioButton flowerRadio;
    private RadioButton bubbleRadio;
    private RadioButton positionRadio;
    private RadioButton animRadio;
    private DisplayMetrics displayMetrics;
    /**
     * 播放器容器画笔绘制区域高度
     */
    private int anchorHeight;
    /**
     * Dubbing tracks taken from TimelineStore in onCreate. Each entry is matched to a caption by
     * id, and rebuildMusicTrack pushes every entry's audio into virtualVideo. saveSubtitles,
     * restoreAndExit and rebuildMusicTrack loop over it without a null check.
     */
    private ArrayList<AudioInfo> audioInfoList;
    private View contentView;
    private View menu;
    /**
     * Copy taken in beginEdit before an existing caption is edited. When that edit is cancelled,
     * hideSpecialMenu puts it back through updateSubtitle.
     */
    private WordInfoExt backupItem;
    /**
     * True while the timeline is being moved by hand: its progress, not the player, is the
     * position then.
     */
    private boolean editing = false;
    private VirtualVideo virtualVideo;
    private EditText inputEdit;
    private RadioGroup menuGroup;
    private FrameLayout playerContainer;
    private VirtualVideoView virtualVideoView;
    private ImageView clearIcon;
    private int speakerId;
    private View saveButton;
    private CaptionDrawRect captionDrawRect;
    private View anchorView;
    private View inputContainer;
    /**
     * Non-null only between openKeyboardPanel and closeKeyboardPanel. It is registered as a global
     * layout listener on contentView and must be removed from there before it is dropped.
     */
    private SoftKeyboardWatcher keyboardPanel;
    private SceneProvider sceneProvider;
    /**
     * When set, releaseEditorState returns at once and does no cleanup, and discardChanges reports
     * result 1 to it.
     */
    private ResultListener changeListener;

    private String coverPath = null;
    /**
     * Set when a caption's time range is dragged on the timeline and cleared in
     * releaseEditorState. handleBackNavigation asks before leaving when this is set, even if the
     * caption lists match.
     */
    private boolean subtitleChanged = false;
    /**
     * Both defaults are replaced by the player container's size in initEditor; they size the draw
     * rectangle's show area.
     */
    private int canvasWidth = 1024;
    private int canvasHeight = 1024;
    private boolean showPlayButton = false;
    /**
     * Set when an add is asked for before the timeline is filled. commitAll then runs addItem once
     * the thumbnail entries exist.
     */
    private boolean pendingRecover = false;
    private List<Scene> sceneList = null;
    /**
     * Copy of the last confirmed caption with its text replaced by the hint. addItem passes it to
     * startNewSubtitle, which only checks whether it is null: null opens the edit menu as a new
     * caption.
     */
    private WordInfoExt pendingInfo = null;
    /**
     * Id of the caption that syncSelectionWithPlayhead last put into edit, or -1 for none.
     * onMenuSureClick, confirmEdit and most exits reset it to -1.
     */
    private int lastEditedId = -1;
    /**
     * Id of the highlighted caption, or -1. highlightSubtitle restyles and reselects only when the
     * caption under the playhead has a different id, so setting this to -1 forces the next
     * highlight to apply again.
     */
    private int selectedId = -1;
    /**
     * When true, the next resetDrawRect(false) sets the angle but skips syncDrawRect, and then
     * clears the flag.
     */
    private boolean skipDrawRectSync = false;
    /**
     * Set false when the timeline is touched and true when the finger lifts.
     */
    private boolean dragging = false;
    /**
     * Set by onRightClicked so that committing an existing caption during save does not write one
     * more history update.
     */
    private boolean skipSave = false;
    /**
     * True from the first onProgress of a timeline range drag until onStart. highlightSubtitle
     * returns early while it is set, so the selection does not jump during the drag.
     */
    private boolean seekLocked = false;
    /**
     * True from beginEdit until the edit is confirmed, deleted or cancelled. While it is set,
     * highlightSubtitle changes nothing unless the draw rectangle reports inEdit.
     */
    private boolean editingMode = false;

    /**
     * Lets the font tab read and set the font file of currentItem's caption; markCaptionChanged
     * then re-renders the caption with the new font.
     */
    private FontFragment.FontListener fontCallback = new FontFragment.FontListener() {
        @Override
        public String getSelectedFont() {
            return currentItem.getCaptionItem().getFontFile();
        }

        @Override
        public void onFontSelected(String fontFile) {
            currentItem.getCaptionItem().setFontFile(fontFile);
            markCaptionChanged();
        }
    };

    /**
     * Video length in ms from editorHost, read in initEditor. timeToPixel divides by it, and
     * moveToEnd and onToEndClick use it as the end time.
     */
    private int durationMs = 1000;
    /**
     * Set in initEditor when autoStartAdd is on and no caption covers startPosition.
     * startNewSubtitle then clears it and swaps the add bar for the menu.
     */
    private boolean pendingAddMode = false;
    /**
     * While true, player callbacks do not move the timeline and onBackPressed returns -1 without
     * leaving.
     */
    private boolean editLocked = false;
    /**
     * True once commitAll has filled the thumbnail lines. Scroll callbacks seek only when it is
     * set, startNewSubtitle defers until it is set, and releaseEditorState and onDestroy clear it.
     */
    private boolean timelineReady = false;
    private boolean useVideoSource = false;
    /**
     * Last list index that updateProgress highlighted. The list is scrolled to centre only when
     * the index changes, so scrolling inside one caption does not keep re-centring it.
     */
    private int lastScrollPos = 0;
    /**
     * True from startNewSubtitle until the new caption is committed or cancelled. During that time
     * the caption has a timeline entry but may not be in itemList yet.
     */
    private boolean addingNew = false;
    /**
     * addItem starts a new caption only while this is true. A seek at scroll begin and the play
     * button clear it; scroll progress sets it when userPaused is false, and pausing from the play
     * button sets it.
     */
    private boolean resumeAfterSeek = true;
    /**
     * Set true when playback is started from the play button and false when it is paused there or
     * a scroll begins. While it is true, highlightSubtitle leaves the add button alone and scroll
     * progress does not set resumeAfterSeek.
     */
    private boolean userPaused = false;
    /**
     * True when no scene starts with a video media object, or when recognition reports that there
     * is no audio. onResume then turns aiEnabled back on.
     */
    private boolean noVideoScene = false;
    /**
     * Starts as whether recognition keys exist. It is cleared after a successful run and after
     * most failures, and finishEditing restores it when no AI caption is left.
     */
    private boolean aiEnabled = SubtitleRecognitionModel.hasKeys();
    private boolean aiDisabled = false;
    /**
     * Speaker name picked in the speaker list. It is passed to every synthesize call and compared
     * with a caption's existing audio in onSpeakerSure.
     */
    private String fontName = "";
    private View.OnClickListener playClickListener = view -> onPlayClick(view);
    /**
     * True from openEditMenu until confirmEdit; the text watcher copies typing into the caption
     * only while it is set.
     */
    private boolean textEditing = false;
    /**
     * Gates the text watcher; bindInput turns it off and on around loading text, and the keyboard
     * callback turns it on when the keyboard shows and off when it hides.
     */
    private boolean textWatchEnabled = true;

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputEdit.setText("");
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text reaches the caption only while editing, while watching is enabled and while the
            // keyboard panel is showing.
            if (textEditing && textWatchEnabled && currentItem != null) {
                if (keyboardPanel != null && keyboardPanel.isKeyboardShown()) {
                    // An emptied field puts the hint text into the caption, so the caption on
                    // screen never renders blank while typing.
                    if (s.length() <= 0) {
                        currentItem.setText(inputEdit.getHint().toString());
                    } else {
                        String s_Text = s.toString();
                        currentItem.setText(s_Text);
                    }
                    // update re-renders the caption with the text just set.
                    currentItem.update();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Grows or shrinks the input area as the text wraps; the resize itself is posted 10 ms
            // later by adjustInputLayout.
            if (textWatchEnabled) {
                adjustInputLayout(true);
            }
        }
    };

    /**
     * Posted by scheduleShowKeyboard. It binds the watcher before showing the keyboard so the
     * first keystrokes already reach the caption.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            bindTextWatcher();
            InputUtls.showInput(inputEdit);
            String inputValue = inputEdit.getText().toString();
            // The cursor moves to the end only for real text; when the field holds the hint string
            // its position is left as it is.
            if (!getString(R.string.sub_hint).equals(inputValue)) {
                inputEdit.setSelection(inputValue.length());
            }
        }
    };

    /**
     * Passed to thumbNailLines.setMoveItem in initEditor, so it must be set before the view is
     * created.
     */
    private boolean moveItem = true;
    /**
     * Editor position when the view is created. initEditor seeks back to it, and commitAll and
     * resetToInitialPosition use it for the first selection.
     */
    private int startPosition = 0;
    /**
     * When true and no caption covers startPosition, initEditor sets pendingAddMode; otherwise
     * initEditor clears it.
     */
    private boolean autoStartAdd = false;

    /**
     * A tap on the preview opens the keyboard only while the edit menu is shown and the draw
     * rectangle shows both its controls and its frame.
     */
    private CaptionDrawRect.OnCaptionClickListener captionClickListener = new CaptionDrawRect.OnCaptionClickListener() {
        @Override
        public void onClick(float x, float y) {
            if (menu.getVisibility() == View.VISIBLE && captionDrawRect.isControlShowing()
                    && captionDrawRect.isUIVisible()) {
                bindTextWatcher();
                InputUtls.showInput(inputEdit);
            }
        }
    };

    /**
     * Read from the "video" argument, which is false when absent. When it is false and the cover
     * file exists, the timeline shows the cover as a single scene instead of the real scenes.
     */
    private boolean fromVideoSource = true;
    /**
     * False hides the AI recognition button in onViewCreated.
     */
    private boolean identify = true;
    /**
     * Set by enableTimelineMode; onViewCreated hides the animation tab when it is set.
     */
    private boolean hideAnimTab = false;
    /**
     * Set by enableTimelineMode. New captions then span the whole video, the timeline shows a
     * single frame, and cancelling or going back leaves the fragment at once.
     */
    private boolean fromTimeline = false;
    /**
     * Set when the recognition loading dialog is cancelled; onRecognitionResult then ignores any
     * late result.
     */
    private boolean recognitionCancelled = false;
    /**
     * Set when playback passes over the caption that is already selected. Once playback stops,
     * highlightSubtitle clears selectedId so that caption is selected again.
     */
    private boolean playingSameItem = false;

    private TimelineScrollListener thumbScrollListener = new TimelineScrollListener() {

        // While the timeline is dragged by hand its progress is the position; otherwise the
        // player's position is used.
        private int getCurrentPlayerPos() {
            return editing ? subtitleScrollView.getProgress() : editorHost.getCurrentPosition();
        }

        @Override
        public void onScrollBegin(View v, int position, int type, boolean byUser) {
            final int cur = getCurrentPlayerPos();
            thumbNailLines.setDuration(cur);
            if (fromTimeline) {
                thumbNailLines.invalidate();
            }
            // Clamped to the video: with a 10000 ms duration, 12000 becomes 10000 and -5 becomes
            // 0.
            int seekTo = Math.max(0, Math.min(editorHost.getDuration(), cur));
            // A seek happens only for scrolls made by code, or when the user holds the cursor
            // thumb while paused, so a scroll during playback does not fight the player.
            if (timelineReady
                    && (!byUser || thumbNailLines.isThumbPressed() && !editorHost.isPlaying())) {
                editorHost.seekTo(seekTo);
                updateProgress(seekTo, false);
                updateSelectionAt(seekTo);
                // After this seek, addItem will not start a caption until a scroll progress event
                // or a pause sets resumeAfterSeek again.
                resumeAfterSeek = false;
                userPaused = false;
            }
        }

        @Override
        public void onScrollProgress(View v, int position, int action, boolean byUser) {
            final int pos = getCurrentPlayerPos();
            thumbNailLines.setDuration(pos);
            if (!userPaused) {
                resumeAfterSeek = true;
            }
            int seekTo = Math.max(0, Math.min(editorHost.getDuration(), pos));
            if (timelineReady) {
                // 0: 当前光标被按下
                if (!byUser || thumbNailLines.getPressedThumb() == 0 && !editorHost.isPlaying()) {
                    editorHost.seekTo(seekTo);
                    updateSelectionAt(seekTo);
                }
                updateProgress(seekTo, false);
                thumbNailLines.invalidate();
            }
            // The first progress event switches getCurrentPlayerPos to read the timeline, and
            // later events keep reading it until the view is recreated.
            if (!editing) {
                editing = true;
            }
            if (dragging) {
            }
        }

        @Override
        public void onScrollEnd(View v, int position, int action, boolean byUser) {
            final int pos = getCurrentPlayerPos();
            // At the end of a scroll made by code, or a cursor drag while paused, playback is
            // paused and the player is seeked to the final position.
            if (timelineReady && (!byUser
                    || thumbNailLines.getPressedThumb() == 0 && !editorHost.isPlaying())) {
                pausePreview();
                editorHost.seekTo(pos);
                updateProgress(pos, false);
            }
        }
    };

    private TimelineTouchListener touchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            dragging = false;
            editing = true;
            pausePreview();
            // Touching the timeline while a new caption is open commits that caption before
            // anything else; otherwise the player is seeked to where the timeline stands.
            if (addingNew) {
                addButton.setText(R.string.add_text);
                commitNewSubtitle();
                resetAddState();
            } else {
                int pos = subtitleScrollView.getProgress();
                editorHost.seekTo(pos);
                updateProgress(pos, false);
            }
        }

        @Override
        public void onActionMove() {
            final int curPos = subtitleScrollView.getProgress();
            final int seekTo = Math.max(0, Math.min(editorHost.getDuration(), curPos));
            editorHost.seekTo(seekTo);
            updateProgress(seekTo, false);
            updateSelectionAt(seekTo);
        }

        @Override
        public void onActionUp() {
            // On release the scroll view's drag is ended and the clamped position is shown.
            dragging = true;
            subtitleScrollView.endDrag();
            final int pos = subtitleScrollView.getProgress();
            final int clampedPos = Math.max(0, Math.min(editorHost.getDuration(), pos));
            updateProgress(clampedPos, false);
            // The selection is updated only when the draw rectangle is not in edit, so a caption
            // being edited stays current.
            if (!captionDrawRect.inEdit) {
                updateSelectionAt(clampedPos);
            }
        }
    };

    private SubtitlePositionFragment.PositionListener positionListener = new SubtitlePositionFragment.PositionListener() {
        @Override
        public void moveBy(float dx, float dy) {
            // The stored show rectangle is offset by dx and dy as given, then the label helper
            // lays it out again at the current position.
            RectF r = currentItem.getShowRectF();
            r.offset(dx, dy);
            currentItem.setShowRectF(r);
            markCaptionChanged();
            captionHelper.relayout(editorHost.getCurrentPosition());
        }

        @Override
        public void onAnchorSelected(int alignType) {
            RectF r = currentItem.getShowRectF();
            // computeAnchorRect gets the current rectangle and the align type and returns the
            // rectangle to store.
            currentItem.setShowRectF(SubtitlePositionFragment.computeAnchorRect(r, alignType));
            markCaptionChanged();
            captionHelper.relayout(editorHost.getCurrentPosition());
        }
    };

    /**
     * Each style change below edits currentItem's caption, re-renders it with markCaptionChanged,
     * and then redraws the frame from the new caption bounds with resetDrawRect(true).
     */
    private SubtitleStyleFragment.StyleListener styleListener = new SubtitleStyleFragment.StyleListener() {
        @Override
        public void onAlpha(float alpha) {
            if (currentItem != null) {
                currentItem.getCaptionItem().setAlpha(alpha);
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onShadowProgress(int color, float radius, float distance, float angle, float alpha) {
            if (currentItem != null) {
                // Colour 0 turns the shadow off; any other colour turns it on with the given
                // radius, distance, angle and alpha.
                if (color == 0) {
                    currentItem.getCaptionItem().setShadow(false);
                } else {
                    currentItem.getCaptionItem().setShadow(color, radius, distance, angle);
                    currentItem.getCaptionItem().setShadowAlpha(alpha);
                }
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onBoldChanged(boolean bold) {
            if (currentItem != null) {
                currentItem.getCaptionItem().setBold(bold);
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onLabelColorChanged(int backgroundColor) {
            if (currentItem != null) {
                currentItem.getCaptionItem().setBackgroundColor(backgroundColor);
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onPresetApplied(SubtitleLayoutInfo info) {
            if (currentItem != null) {
                // A preset overwrites style id, bold, italic, colours and alpha at once. A zero
                // stroke or shadow colour turns that effect off.
                currentItem.setStyleId(info.getStyleId());
                CaptionItem captionItem = currentItem.getCaptionItem();
                captionItem.setBold(info.isBold());
                captionItem.setItalic(info.isItalic());
                captionItem.setTextColor(info.getTextColor());
                captionItem.setAlpha(info.getAlpha());
                captionItem.setBackgroundColor(info.getLabelColor());
                if (info.getStrokeColor() == 0) {
                    captionItem.setOutline(false);
                } else {
                    captionItem.setOutline(true);
                    captionItem.setOutlineColor(info.getStrokeColor());
                    // The preset's stroke width is divided by 5: a preset width of 10 becomes an
                    // outline width of 2.0.
                    captionItem.setOutlineWidth(info.getStrokeWidth() / 5.0F);
                }
                if (info.getShadowColor() == 0) {
                    captionItem.setShadow(false);
                } else {
                    // The preset's shadow radius is passed both as the radius and as the distance,
                    // with angle 0.
                    captionItem.setShadow(info.getShadowColor(), info.getShadowRadius(), info.getShadowRadius(), 0.0F);
                }
                captionItem.refreshEffect();
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onSpacingChanged(float kerning, float spacing) {
            // The caption is unregistered and registered again with the label helper before the
            // spacing changes. Unlike the other callbacks this one calls update and does not
            // redraw the frame, and it has no null check.
            captionHelper.unregister(currentItem);
            captionHelper.register(currentItem);
            CaptionItem item = currentItem.getCaptionItem();
            item.setLineSpacing(spacing);
            item.setWordKerning(kerning);
            currentItem.update();
        }

        @Override
        public void onStroke(int outlineColor, float outlineWidth) {
            if (currentItem != null) {
                // Colour 0 turns the outline off; otherwise the outline gets the colour and width.
                if (outlineColor == 0) {
                    currentItem.getCaptionItem().setOutline(false);
                } else {
                    currentItem.getCaptionItem().setOutline(true);
                    currentItem.getCaptionItem().setOutlineColor(outlineColor);
                    currentItem.getCaptionItem().setOutlineWidth(outlineWidth);
                }
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public boolean needLock() {
            // Asks for a lock when the current caption has a flower style; with no caption there
            // is nothing to lock.
            if (currentItem == null) {
                return false;
            }
            return currentItem.getFlower() != null;
        }

        @Override
        public void onUnderlineChanged(boolean underline) {
            currentItem.getCaptionItem().setUnderline(underline);
            markCaptionChanged();
            resetDrawRect(true);
        }

        @Override
        public void onItalicChanged(boolean italic) {
            if (currentItem != null) {
                currentItem.getCaptionItem().setItalic(italic);
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onAlignChanged(int horizontal, int vertical) {
            if (currentItem != null) {
                currentItem.getCaptionItem().setAlignment(horizontal, vertical);
                markCaptionChanged();
                resetDrawRect(true);
            }
        }

        @Override
        public void onColor(int color) {
            if (currentItem != null) {
                currentItem.getCaptionItem().setTextColor(color);
                markCaptionChanged();
                resetDrawRect(true);
            }
        }
    };

    /**
     * True while the keyboard watcher is attached; an edit click on the frame is ignored while it
     * is set.
     */
    private boolean menuOpen = false;
    /**
     * Caption that syncSelectionWithPlayhead opened for edit. Once the playhead leaves its range
     * the edit is confirmed and this is cleared.
     */
    private WordInfoExt editingCopyInfo = null;
    /**
     * Set by beginEdit and addItem. syncSelectionWithPlayhead then uses the list's checked row
     * instead of the playhead once, and applyEdit asks about re-dubbing only while it is set.
     */
    private boolean editPending = false;

    private EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {
        @Override
        public void onEditorReady() {
            // When the editor is ready, the timeline jumps to its end unless editing is locked.
            if (!editLocked) {
                moveToEnd();
            }
        }

        @Override
        public void onEditorDone() {
            EditorHost host = editorHost;
            if (host != null) {
                host.onPlayerPrepared();
            }
            // When the editor is done and the timeline has not been filled yet, the timeline is
            // moved back to startPosition and filled.
            if (!editLocked && !timelineReady) {
                resetToInitialPosition();
            }
        }

        @Override
        public void onEditorChange(int position, int duration) {
            // Every player position change moves the selection and the timeline along with
            // playback.
            if (!editLocked) {
                seekAndHighlight(position);
            }
        }
    };

    /**
     * Caption text saved by beginEdit. applyEdit compares it with the new text, newlines removed,
     * to decide whether to offer re-dubbing.
     */
    private String originalText = null;
    /**
     * Posted 60 ms after hideSpecialMenu so the selection is synced with the playhead after the
     * menu is gone.
     */
    private Runnable scheduleCloseEdit = () -> syncSelectionWithPlayhead();

    private Handler mainHandler = new Handler(new Handler.Callback() {

        private void onDubbingCancel(View view) {
            // Cancelling the dubbing dialog clears the manager's dubbing flag, closes the speaker
            // panel and dismisses the loading dialog.
            ttsController.dubbing = false;
            exitEditMode();
            DialogUtils.dismissLoading();
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONFIRM_INPUT:
                    onMenuSureClick();
                    break;
                // An empty caption left after editing is deleted when it is an existing caption; a
                // caption still being added is cancelled instead.
                case MSG_LEAVE_EDIT:
                    if (!addingNew) {
                        deleteItem();
                    } else {
                        hideSpecialMenu();
                    }
                    break;
                case MSG_SAVE_INPUT:
                    onSaveInput();
                    break;
                case MSG_DELETE_ITEM:
                    deleteItem();
                    break;
                case MSG_NOTIFY_ADAPTER:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_TIMEOUT:
                    showToastRes(R.string.timeout);
                    break;
                case MSG_DUB_DONE:
                    DialogUtils.dismissLoading();
                    exitEditMode();
                    break;
                case MSG_DUBBED:
                    DialogUtils.dismissLoading();
                    textToMusicButton.setText(R.string.dubbed);
                    exitEditMode();
                    break;
                case MSG_DUBBING:
                    DialogUtils.showLoadingWithCancel(getContext(), R.string.dubbing_txt,
                            view -> onDubbingCancel(view));
                    // fall through
                case MSG_DUB_RETRY:
                    speakerAdapter.setPlaying(true);
                    break;
                case MSG_SPEAKER_STOP:
                    speakerAdapter.setPlaying(false);
                    break;
                case MSG_REFRESH_MUSIC:
                    rebuildMusicTrack();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    private View.OnClickListener saveClickListener = view -> onSaveClick(view);

    /**
     * Handles dragging a caption's block or edges on the timeline: onProgress follows the drag and
     * onStart applies the final range at touch-up. xDown and xUp keep the range in ms, and event
     * keeps the previous start, which sets the direction arrows.
     */
    private ProgressCallback thumbNailListener = new ProgressCallback() {
        boolean isDown;
        private int curId;
        private int xDown;
        private int xUp;
        private int event;
        private boolean click_timeline;

        @Override
        public void onProgress(int id, int start, int end) {
            timeLayout.setVisibility(View.GONE);
            event = xDown;
            isDown = false;
            subtitleChanged = true;
            // The dragged start is passed through the editor's getCorrectTimeStamp before it is
            // stored as xDown.
            int pos = editorHost.getEditor().getCorrectTimeStamp(start);
            if (editorHost != null) {
                int progress = subtitleScrollView.getProgress();
                int pressedThumb = thumbNailLines.getPressedThumb();
                // 1、2: 拖动左右边界
                if (pressedThumb != 1 && pressedThumb != 2) {
                    seekLocked = true;
                    // Thumb 0 is the cursor: the player follows it, and isDown stays true so the
                    // arrows track the direction of the drag. Edge drags with thumbs 1 and 2
                    // always seek.
                    if (pressedThumb == 0) {
                        editorHost.seekTo(progress);
                        updateTimeText(progress);
                    }
                    isDown = true;
                } else {
                    seekLocked = true;
                    editorHost.seekTo(progress);
                    updateTimeText(progress);
                }
            }
            this.curId = id;
            this.xDown = pos;
            this.xUp = end;
            int indexOfSubtitle = indexOfSubtitle(id);
            if (indexOfSubtitle >= 0) {
                WordInfoExt wi = itemList.get(indexOfSubtitle);
                // On the first progress event for a caption it becomes current and is stretched
                // over the whole video, so it stays visible while its block is dragged;
                // click_timeline stops this from repeating.
                if (wi != null && curId == wi.getId() && !click_timeline) {
                    currentItem = wi;
                    wi.getCaption().setTimelineRange(TimeUtils.ms2s(0), TimeUtils.ms2s(editorHost.getDuration()));
                    wi.update();
                    virtualVideoView.refresh();
                    itemList.set(indexOfSubtitle, wi);
                    click_timeline = true;
                }
            }
            // Arrows show the drag direction against the previous start: a start that moves from
            // 2000 to 2500 shows only the right arrow, and no movement changes nothing.
            if (isDown) {
                int last = event;
                if (pos > last) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (pos < last) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFinish() {
            // The end of the drag pauses playback and keeps the timeline as the position source.
            editing = true;
            pausePreview();
        }

        @Override
        public void onStart() {
            Log.e(tag, "onTouchUp: xxx");
            timeLayout.setVisibility(View.VISIBLE);
            if (isDown) {
                editorHost.seekTo(subtitleScrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            seekLocked = false;
            final int cur = editorHost.getCurrentPosition();
            int indexOfSubtitle = indexOfSubtitle(curId);
            Log.e(tag, "onTouchUp: " + curId + " " + indexOfSubtitle + " >" + itemList);
            if (indexOfSubtitle >= 0) {
                WordInfoExt wi = itemList.get(indexOfSubtitle);
                if (wi != null && curId == wi.getId()) {
                    editorHost.pause();
                    // At touch-up the dragged range in ms is converted to seconds and set on the
                    // caption, which is re-rendered and made current.
                    wi.getCaption().setTimelineRange(TimeUtils.ms2s(xDown), TimeUtils.ms2s(xUp));
                    wi.update();
                    virtualVideoView.refresh();
                    currentItem = wi;
                    itemList.set(indexOfSubtitle, wi);
                    seekAndHighlight(cur);
                }
            }
            // Any dubbing audio of the current caption is moved to the new range and the music
            // track is rebuilt.
            if (audioInfoList != null) {
                for (int i = 0; i < audioInfoList.size(); i++) {
                    AudioInfo audioInfo = audioInfoList.get(i);
                    if (audioInfo.getId() == currentItem.getId()) {
                        audioInfo.setStartRecordTime(xDown);
                        audioInfo.setEndRecordTime(xUp);
                        audioInfo.syncMusicLine();
                        rebuildMusicTrack();
                    }
                }
            }
            // itemList is sorted and the caption's index looked up again, because sorting can move
            // it.
            Collections.sort(itemList);
            int index = indexOfSubtitle(curId);
            if (index >= 0) {
                WordInfoExt wi = itemList.get(index);
                //当前位置的字幕 与拖动位置字幕不一致时，则清除下之前的选中
                if (wi.getStart() > cur || cur > wi.getEnd()) {
                    index = -1;
                }
            }
            ((SubtitleAdapter) adapter).updateData(itemList, index);
            // Resetting the drag state here means the next drag starts fresh and reapplies the
            // whole-video stretch.
            curId = 0;
            click_timeline = false;
            if (index >= 0) {
                highlightSubtitle(cur, index);
            } else {
                resetSelectionUI();
            }
        }
    };

    /**
     * Y of the input anchor before the keyboard moved it. The first openKeyboardPanel records it,
     * later opens reuse it, and adjustInputLayout(false) moves the anchor back to it.
     */
    private int anchorOriginY = 0;
    /**
     * Offset reported by the keyboard watcher when the keyboard shows; resizeInputArea places the
     * anchor relative to it.
     */
    private int anchorKeyboardY = 0;

    private void selectPositionTab() {
        positionRadio.setChecked(true);
        switchMenuTab(positionRadio.getId());
    }

    private void startSpeakerDubbing() {
        pausePreview();
        // Without an initialized TTS manager the speaker panel is closed again and a failure toast
        // is shown.
        if (!ttsController.isInitialized()) {
            exitEditMode();
            showToastRes(R.string.vepub_tts_init_failed);
            return;
        }
        speakerTitleText.setText(R.string.speaker_bar_txt);
        tmpBar.setVisibility(View.GONE);
        speakerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        speakerAdapter.setSpeakers(SpeakerList.load(getContext()));
        if (bottomBarCallback != null) {
            // 4 is View.INVISIBLE; exitEditMode and other places pass 0, View.VISIBLE, to show the
            // bottom menu again.
            bottomBarCallback.setBottomMenuVisibility(4);
        }
        // The button text reads "dubbed" when the caption has audio. In that case its speaker is
        // preselected and preview is turned off; in every other case no speaker is checked (-1).
        if (textToMusicButton.getText().equals(getString(R.string.dubbed))) {
            if (audioInfoList != null && currentItem != null) {
                for (int i = 0; i < audioInfoList.size(); i++) {
                    if (audioInfoList.get(i).getId() == currentItem.getId()) {
                        fontName = audioInfoList.get(i).getFontName();
                        speakerAdapter.setChecked(audioInfoList.get(i).getSepakerId());
                        speakerAdapter.setPreviewEnabled(false);
                        return;
                    }
                }
                speakerAdapter.setChecked(-1);
            }
        } else {
            speakerAdapter.setChecked(-1);
        }
    }

    private void rebuildDubbing(boolean isRebuild) {
        // When rebuilding, the caption's old audio entries are removed first. Any speech in
        // progress is then stopped and synthesis runs on a pool thread, not on the UI thread.
        if (isRebuild) {
            for (int i = 0; i < audioInfoList.size(); i++) {
                if (audioInfoList.get(i).getId() == currentItem.getId()) {
                    audioInfoList.remove(i);
                }
            }
        }
        if (ttsController.speaking) {
            ttsController.stop();
        }
        ThreadPoolUtils.executeEx(() -> requestDubbing());
    }

    private void onPositionRadioClick(View view) {
        switchMenuTab(view.getId());
    }

    /**
     * The edit is prepared now and the tab is selected in a post, after the menu views made
     * visible by beginEdit have been laid out.
     */
    private void onPositionClicked(View view) {
        prepareMenuEdit();
        view.post(() -> selectPositionTab());
    }

    private void commitNewSubtitle() {
        if (currentItem == null) {
            return;
        }
        addingNew = false;
        pausePreview();
        // The range shown on the timeline, if any, overrides the caption's own range before the
        // commit.
        int[] range = thumbNailLines.getSubInfoBounds(currentItem.getId());
        if (range != null) {
            currentItem.setTimelineRange(range[0], range[1]);
        }
        commitWithRefresh(false, false);
        int end = currentItem.getEnd();
        thumbNailLines.updateSubInfo(currentItem.getId(), currentItem.getStart(), end);
        // The timeline entry keeps its text only when the commit put the caption into itemList;
        // otherwise the entry is removed.
        if (hasSubtitleId(currentItem.getId())) {
            thumbNailLines.setSubInfoText(currentItem.getId(), currentItem.getText());
        } else {
            thumbNailLines.removeSubInfo(currentItem.getId());
        }
    }

    private void onAnimRadioClick(View view) {
        switchMenuTab(view.getId());
    }

    private void pausePreview() {
        editorHost.pause();
        resetPlayIcon();
    }

    private void selectAnimTab() {
        animRadio.setChecked(true);
        switchMenuTab(animRadio.getId());
    }

    private void startPreview() {
        editorHost.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
        // While a caption is shown and no add is in progress, starting playback only resets the
        // add state and leaves the list data as it is.
        if (currentItem != null && !addingNew) {
            resetAddState();
            return;
        }
        ((SubtitleAdapter) adapter).setData(itemList, adapter.getChecked());
    }

    private void rebuildMusicTrack() {
        try {
            // The whole music track is rebuilt from audioInfoList each time: it is cleared, every
            // audio is added, and the player view is updated. An invalid argument is only printed.
            virtualVideo.clearMusic();
            for (int i = 0; i < audioInfoList.size(); i++) {
                virtualVideo.addMusic(audioInfoList.get(i).getAudio());
            }
            virtualVideo.updateMusic(virtualVideoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void onAutoRecognizeClick(View v) {
        startAutoRecognition();
    }

    private void scheduleShowKeyboard() {
        // The pending post is removed first, so many calls in a row show the keyboard once, 100 ms
        // after the last one.
        mainHandler.removeCallbacks(showKeyboardRunnable);
        mainHandler.postDelayed(showKeyboardRunnable, 100L);
    }

    private void restoreAndExit() {
        releaseEditorState(false);
        playerContainer.removeAllViews();
        // Used when nothing changed: the store gets the copies taken at load time, not the objects
        // edited here.
        List<WordInfoExt> originals = secondaryList;
        if (originals != null) {
            int size = originals.size();
            for (int i = 0; i < size; i++) {
            }
        }
        TimelineStore.getInstance().setWordInfos(secondaryList);
        for (int i = 0; i < audioInfoList.size(); i++) {
            AudioInfo info = audioInfoList.get(i);
            // Each audio's end is its start plus the clip's own length in ms: a start of 1000 ms
            // and a 2.5 s clip give an end of 3500 ms.
            info.setEndRecordTime(TimeUtils.s2ms(info.getmMusic().getIntrinsicDuration()) + info.getStartRecordTime());
        }
        TimelineStore.getInstance().setAudioInfos(audioInfoList);
        editorHost.applyChanges();
    }

    private void exitEditMode() {
        // Closes the speaker panel, stops any TTS preview, clears the speaker selection and shows
        // the bottom menu again.
        tmpBar.setVisibility(View.VISIBLE);
        speakerLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        ttsController.stopPreview();
        speakerAdapter.reset();
        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomMenuVisibility(0);
        }
    }

    private void bindTextWatcher() {
        // The watcher is removed before it is added, so repeated binding never leaves it
        // registered twice.
        inputEdit.removeTextChangedListener(textWatcher);
        inputEdit.addTextChangedListener(textWatcher);
    }

    private void resetTimelineView() {
        wordHintView.setVisibility(View.GONE);
        // Posted from onViewCreated so the timeline is filled after its first layout.
        commitAll();
    }

    private void markCaptionChanged() {
        if (currentItem != null) {
            // refresh(false) re-renders the caption on the player after any style change.
            currentItem.refresh(false);
        }
    }

    private void refreshAiButton() {
        // This method only disables the AI button when AI cannot be used; it never enables it.
        if (!canUseAi()) {
            aiDistinguishButton.setEnabled(false);
        }
    }

    private void onAnimClicked(View view) {
        prepareMenuEdit();
        view.post(() -> selectAnimTab());
    }

    private void bindDrawRectListeners() {
        captionDrawRect.setOnEditListener(new CaptionDrawRect.OnEditListener() {
            @Override
            public void onEditClick() {
                // An edit click from the frame is ignored while the keyboard panel is open.
                if (!menuOpen) {
                    editItem();
                } else {
                    LogUtil.i(tag, "onEditClick: state error ");
                }
            }

            @Override
            public void onAlignClick(int type) {
                if (currentItem != null) {
                    // Alignment from the frame's button sets the same type for both axes.
                    currentItem.getCaptionItem().setAlignment(type, type);
                    markCaptionChanged();
                    resetDrawRect(true);
                }
            }

            @Override
            public void onDeleteClick() {
                InputUtls.hideKeyboard(inputEdit);
                if (keyboardPanel != null) {
                    keyboardPanel.restoreIfNeeded();
                }
                // The keyboard is hidden first and the delete runs 100 ms later through
                // MSG_DELETE_ITEM; earlier queued deletes are dropped.
                mainHandler.removeMessages(MSG_DELETE_ITEM);
                mainHandler.sendEmptyMessageDelayed(MSG_DELETE_ITEM, 100L);
            }
        });
        captionDrawRect.setOnRectChangeListener(new CaptionDrawRect.OnRectChangeListener() {
            public float containerHeight() {
                return playerContainer.getHeight();
            }

            public float containerWidth() {
                return playerContainer.getWidth();
            }

            @Override
            public void onEndTouch() {
                if (currentItem != null) {
                    currentItem.refresh(false);
                }
            }

            @Override
            public boolean onRectChange(RectF showArea, float rotate) {
                // The frame reports pixels; the rectangle is stored as fractions of the player
                // container: a left edge at 270 px in a 1080 px wide container becomes 0.25.
                if (currentItem != null) {
                    // 转换为相对播放器容器的比例
                    showArea.left /= containerWidth();
                    showArea.top /= containerHeight();
                    showArea.right /= containerWidth();
                    showArea.bottom /= containerHeight();
                    currentItem.setAngle(rotate);
                    currentItem.setShowRectF(showArea);
                    List<AnimationObject> list = currentItem.getCaption().getKeyFrameAnimateList();
                    // The caption is re-rendered right away only when it has no keyframe
                    // animation.
                    if (list == null || list.size() <= 0) {
                        currentItem.refresh(false);
                    }
                }
                // Always returns false after handling the change.
                return false;
            }

            @Override
            public void onTouchCancel() {
            }

            @Override
            public void onBeginTouch() {
            }
        });
    }

    private boolean hasSubtitleId(int id) {
        boolean hasId = false;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getId() == id) {
                hasId = true;
                break;
            }
        }
        return hasId;
    }

    private void resizeInputArea(int lineHeight, int baseHeight) {
        int lineCount = inputEdit.getLineCount();
        int height;
        // Input height grows one line per wrapped line, up to two extra lines: with 54 px lines
        // and a 150 px base, one line gives 150, two give 204, and three or more give 258.
        if (lineCount > 2) {
            height = lineHeight * 2 + baseHeight;
        } else if (lineCount <= 1) {
            height = baseHeight;
        } else {
            height = lineHeight * (lineCount - 1) + baseHeight;
        }
        ViewGroup.LayoutParams lp = inputContainer.getLayoutParams();
        // Layout params are set only when the height really changes, so repeated text changes do
        // not trigger needless layouts.
        if (lp.height != height) {
            lp.height = height;
            inputContainer.setLayoutParams(lp);
        }
        // The anchor moves up by the growth above the base, measured from the keyboard Y recorded
        // in onKeyboardVisibilityChanged.
        int y = anchorKeyboardY - height + baseHeight;
        // With anchorKeyboardY at 900, a height of 204 and a base of 150, the anchor is placed at
        // 846.
        anchorView.setY(y);
    }

    private int removeSubtitleById(int id) {
        // Returns the index the caption had, or a negative index when the id was not found, in
        // which case nothing is removed.
        int x = indexOfSubtitle(id);
        if (x > -1 && x <= itemList.size() - 1) {
            itemList.remove(x);
        }
        return x;
    }

    private void updateButtonsForSelection(WordInfoExt info) {
        // Does nothing while a new caption is being added. With a caption, every tool is enabled
        // and the dub button shows "dubbed" if currentItem has audio; without one, the tools are
        // disabled.
        if (!addingNew) {
            if (info != null) {
                deleteButton.setEnabled(true);
                editButton.setEnabled(true);
                setToolsEnabled(true);
                textToMusicButton.setEnabled(true);
                if (audioInfoList != null) {
                    for (int i = 0; i < audioInfoList.size(); i++) {
                        if (audioInfoList.get(i).getId() == currentItem.getId()) {
                            textToMusicButton.setText(R.string.dubbed);
                        }
                    }
                }
                thumbNailLines.selectSubInfo(info.getId());
            } else {
                refreshAiButton();
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
                setToolsEnabled(false);
                textToMusicButton.setEnabled(false);
            }
        }
    }

    private void releaseCaption(CaptionExtObject cap) {
        // Detaches the caption's objects from the player and refreshes the view; null is ignored.
        if (cap != null) {
            cap.removeListLiteObject();
            virtualVideoView.refresh();
        }
    }

    private void openKeyboardPanel() {
        // Any previous watcher is closed first, so only one is ever attached to contentView.
        closeKeyboardPanel();
        if (contentView != null && anchorView != null && inputContainer != null) {
            // Whether the activity window is fullscreen is passed to the watcher.
            boolean isFullScreen = (getActivity().getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            SoftKeyboardWatcher helper = new SoftKeyboardWatcher(context, contentView, anchorView, inputContainer,
                    findView(R.id.ivAddSubSure), anchorHeight, (RadioGroup) findView(R.id.subtitle_menu_group),
                    isFullScreen, new KeyboardListener() {
                int checkRadioId;

                @Override
                public void onKeyboardVisibilityChanged(boolean isShow) {
                    // When the keyboard shows, the offset and the checked tab are remembered, the
                    // keyboard tab is selected, the input grows, watching is turned on and the
                    // caption is registered with the label helper.
                    if (isShow) {
                        anchorKeyboardY = keyboardPanel.getOffset();
                        checkRadioId = menuGroup.getCheckedRadioButtonId();
                        keyboardRadio.setChecked(true);
                        adjustInputLayout(true);
                        setTextWatchEnabled(true);
                        captionHelper.register(currentItem);
                    } else {
                        // When the keyboard hides, the remembered tab is shown again; if it was
                        // the keyboard tab or nothing (-1), the style tab is shown instead.
                        int id = checkRadioId;
                        if (id == R.id.menu_keyboard || id == -1) {
                            // 默认选中样式菜单
                            id = R.id.subtitle_style;
                        }
                        menuGroup.check(id);
                        showMenuFragment(id);
                        adjustInputLayout(false);
                        setTextWatchEnabled(false);
                    }
                }
            });
            keyboardPanel = helper;
            int originY = anchorOriginY;
            // The first open records the available space as the anchor origin; later opens hand
            // that value back, so a layout already moved by the keyboard is not taken as the
            // origin.
            if (originY <= 0) {
                anchorOriginY = helper.getAvailableSpace();
            } else {
                helper.setAvailableSpace(originY);
            }
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardPanel);
            menuOpen = true;
        }
    }

    private void selectFontTab() {
        fontRadio.setChecked(true);
        switchMenuTab(fontRadio.getId());
    }

    private void onDeleteConfirmed(boolean isUpdate, int id, DialogInterface dialog, int which) {
        // Confirming an update re-synthesizes the caption's audio. Confirming a delete removes
        // that caption's audio entries and rebuilds the music track 1 s later.
        if (isUpdate) {
            rebuildDubbing(false);
        } else {
            if (audioInfoList != null && audioInfoList.size() > 0) {
                for (int i = 0; i < audioInfoList.size(); i++) {
                    if (audioInfoList.get(i).getId() == id) {
                        audioInfoList.remove(i);
                    }
                }
                mainHandler.sendEmptyMessageDelayed(MSG_REFRESH_MUSIC, 1000L);
            }
        }
    }

    private void closeKeyboardPanel() {
        View content = this.contentView;
        if (content != null && keyboardPanel != null) {
            // The watcher must be removed from the tree observer before it is dropped, or it would
            // keep getting layout events.
            content.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardPanel);
            keyboardPanel.restoreIfNeeded();
            keyboardPanel = null;
        }
        // Cleared even when no watcher was open.
        menuOpen = false;
    }

    private WordInfoExt addRecognizedText(FindText.TextInfo info) {
        // Each recognized text becomes a caption that is added to itemList, to the timeline and to
        // the edit history.
        WordInfoExt ext = CaptionUtils.createWordInfo(info, virtualVideo, virtualVideoView);
        itemList.add(ext);
        thumbNailLines.addSubInfo(ext.getStart(), ext.getEnd(), ext.getText(), ext.getId());
        EditHistory.getInstance(getContext()).saveWord(ext);
        return ext;
    }

    private void hideKeyboardAndUnbind() {
        InputUtls.hideKeyboard(inputEdit);
        inputEdit.removeTextChangedListener(textWatcher);
    }

    private void syncSelectionWithPlayhead() {
        final int pos = editorHost.getCurrentPosition();
        WordInfoExt wi;
        // Right after an edit has started, the list's checked row is used once instead of the
        // playhead; with an empty list or no checked row nothing happens.
        if (editPending) {
            editPending = false;
            if (itemList.size() < 1 || adapter.getChecked() < 0) {
                return;
            }
            wi = itemList.get(adapter.getChecked());
        } else {
            wi = (WordInfoExt) TimeUtils.findItemAt(itemList, pos, -1);
        }
        if (adapter.getChecked() < 0 && wi != null) {
            ((SubtitleAdapter) adapter).checkItem(wi);
        }
        if (wi != null) {
            // A caption other than the last edited one, with the frame not in edit, is opened for
            // edit with the menu hidden and the add bar shown.
            if (lastEditedId != wi.getId() && !captionDrawRect.inEdit) {
                editingCopyInfo = wi;
                currentItem = wi;
                beginEdit(false, wi);
                menu.setVisibility(View.GONE);
                subtitleAddLayout.setVisibility(View.VISIBLE);
                captionDrawRect.setIsCanvasEditBtn(true);
                hideKeyboardAndUnbind();
            } else if (editingCopyInfo != null
                    && (editingCopyInfo.getStart() > pos || pos >= editingCopyInfo.getEnd())) {
                captionDrawRect.setIsCanvasEditBtn(false);
                lastEditedId = -1;
                editingCopyInfo = null;
                onMenuSureClick();
                return;
            }
            selectedId = wi.getId();
            lastEditedId = wi.getId();
        } else {
            // With no caption under the playhead, any pending edit is confirmed and the frame's
            // edit button is hidden.
            if (lastEditedId != -1) {
                onMenuSureClick();
            }
            lastEditedId = -1;
            captionDrawRect.setIsCanvasEditBtn(false);
        }
    }

    private void clearSelection() {
        selectedId = -1;
        // The frame is hidden only when no caption is being edited.
        if (lastEditedId == -1) {
            captionDrawRect.setShowControl(false);
            captionDrawRect.setVisibleUI(false);
        }
    }

    private void finishEditing(boolean record) {
        if (currentItem != null) {
            // With record true the caption is also removed from the edit history before it is
            // deleted.
            if (record) {
                EditHistory.getInstance(getContext()).removeWord(currentItem);
            }
            deleteSubtitle(currentItem);
        }
        int siz = itemList.size();
        boolean bool = false;
        // Looks for any caption that came from AI recognition.
        for (int i = 0; i < siz; i++) {
            if (itemList.get(i).isTencentAI()) {
                bool = true;
                break;
            }
        }
        //如果没有了ai字幕 将 ai复位
        if (!bool) {
            aiEnabled = SubtitleRecognitionModel.hasKeys();
            refreshAiButton();
        }
        resetAddState();
        clearSelection();
        updateSelectionAt(editorHost.getCurrentPosition());
        // The caption list is shown only when more than one caption covers the playhead.
        if (adapter.countItemsAt(editorHost.getCurrentPosition()) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void onFontClicked(View view) {
        prepareMenuEdit();
        view.post(() -> selectFontTab());
    }

    /**
     * Sets identify to true and does not set "video", so onCreate reads fromVideoSource as false.
     * musicUrl is not stored.
     */
    public static SubtitleFragment newInstanceWithUrl(String subUrl, String musicUrl, boolean goneBottomMenu,
                                                      boolean smallFunction, int type, String coverPath) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle b = new Bundle();
        b.putString("param_subUrl", subUrl);
        b.putBoolean("identify", true);
        b.putString("cover_path", coverPath);
        b.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        b.putBoolean("Small_function", smallFunction);
        b.putInt("TYPE_function", type);
        fragment.setArguments(b);
        return fragment;
    }

    private void showEditorFor(WordInfoExt info, int position, boolean visible) {
        syncDrawRect(info, position);
        captionDrawRect.setIsCanvasEditBtn(visible);
        captionDrawRect.setShowControl(true);
        captionDrawRect.setVisibleUI(true);
    }

    /**
     * Same as newInstanceWithUrl except that the caller chooses whether the AI button is shown.
     */
    public static SubtitleFragment newInstanceWithCover(String subUrl, String musicUrl, boolean goneBottomMenu,
                                                        boolean smallFunction, int type, String coverPath,
                                                        boolean identify) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle b = new Bundle();
        b.putString("param_subUrl", subUrl);
        b.putString("cover_path", coverPath);
        b.putBoolean("identify", identify);
        b.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        b.putBoolean("Small_function", smallFunction);
        b.putInt("TYPE_function", type);
        fragment.setArguments(b);
        return fragment;
    }

    private void syncDrawRect(WordInfoExt info, int position) {
        float angle = info.getCaption().getRotateCaption();
        // The frame takes the caption's rotation and corner points, so it matches the rendered
        // caption.
        captionDrawRect.setAngle(angle);
        captionDrawRect.setDrawRect(getDrawPoints(info.getCaption()));
    }

    private void setToolsEnabled(boolean attrState) {
        findView(R.id.btn_font).setEnabled(attrState);
        findView(R.id.btn_style).setEnabled(attrState);
        findView(R.id.btn_flower).setEnabled(attrState);
        findView(R.id.btn_bubble).setEnabled(attrState);
        findView(R.id.btn_location).setEnabled(attrState);
        findView(R.id.btn_anim).setEnabled(attrState);
    }

    /**
     * The only factory that stores "video", so videoMode decides whether the cover image or the
     * real scenes fill the timeline.
     */
    public static SubtitleFragment newInstanceForVideo(boolean videoMode, String subUrl, String musicUrl,
                                                       boolean goneBottomMenu, boolean smallFunction, int type,
                                                       String coverPath) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle b = new Bundle();
        b.putString("param_subUrl", subUrl);
        b.putBoolean("identify", true);
        b.putBoolean("video", videoMode);
        b.putString("cover_path", coverPath);
        b.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        b.putBoolean("Small_function", smallFunction);
        b.putInt("TYPE_function", type);
        fragment.setArguments(b);
        return fragment;
    }

    private void restoreInputHeight() {
        if (inputContainer != null) {
            int base = getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
            ViewGroup.LayoutParams lp = inputContainer.getLayoutParams();
            // Puts the input container back to its one-line base height.
            lp.height = base;
            inputContainer.setLayoutParams(lp);
        }
    }

    private int indexOfSubtitle(int id) {
        // Returns the index of the caption with this id in itemList; callers treat a negative
        // result as absent.
        return TimeUtils.indexOfId(itemList, id);
    }

    private void selectStyleTab() {
        styleRadio.setChecked(true);
        switchMenuTab(styleRadio.getId());
    }

    private List<PointF> getDrawPoints(CaptionExtObject info) {
        // Corner points of the caption in the frame's coordinates, as computed by CaptionUtils.
        return CaptionUtils.computeCornerPoints(info, captionDrawRect);
    }

    private void handleBackNavigation() {
        lastEditedId = -1;
        captionDrawRect.inEdit = false;
        // The fragment is left directly only when the captions match the store and no range was
        // dragged; otherwise a discard dialog asks first.
        if (CommonStyleUtils.isSameList(itemList, TimelineStore.getInstance().getWordInfos()) && !subtitleChanged) {
            restoreAndExit();
        } else {
            showDiscardDialog();
        }
    }

    private void discardChanges() {
        // Discarding turns AI recognition back on.
        aiEnabled = true;
        if (currentItem != null) {
            releaseCaption(currentItem.getCaption());
            currentItem = null;
        }
        releaseEditorState(false);
        // Every edited caption is detached from the player, then the copies taken at load are
        // re-rendered and given back to the store.
        for (WordInfoExt item : itemList) {
            releaseCaption(item.getCaption());
        }
        List<WordInfoExt> releaseList = secondaryList;
        if (releaseList != null) {
            int size = releaseList.size();
            for (int i = 0; i < size; i++) {
                secondaryList.get(i).refresh(false);
            }
            virtualVideoView.refresh();
        }
        TimelineStore.getInstance().setWordInfos(secondaryList);
        ResultListener listener = this.changeListener;
        if (listener != null) {
            listener.onResult(1);
        }
        editorHost.applyChanges();
    }

    private int timeToPixel(long time) {
        // Converts ms to a timeline x position by scaling with the strip width over the video
        // duration: a 3000 px strip over 10000 ms puts 5000 ms at 1500 px.
        return (int) (time * (thumbNailLines.getThumbWidth() / durationMs));
    }

    private void onStyleClicked(View view) {
        prepareMenuEdit();
        view.post(() -> selectStyleTab());
    }

    private void startNewSubtitle(WordInfoExt pendingRef) {
        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomMenuVisibility(8);
        }
        // Before the timeline is filled the add is only remembered; commitAll runs it later.
        if (!timelineReady) {
            Log.e(tag, "onAddListener: recovering sub data ...");
            pendingRecover = true;
            return;
        }
        DialogUtils.dismissLoading();
        pendingRecover = false;
        if (editorHost != null && editorHost.isPlaying()) {
            pausePreview();
        }
        TipPopupHelper.dismiss();
        int pos = editorHost.getCurrentPosition();
        int head = TimelineStore.getInstance().getMusicStartTime();
        int tail = TimelineStore.getInstance().getMusicTrimTime();
        int duration = durationMs;
        // Usable length after the music head and trim: 10000 ms with a 1000 ms head and a 500 ms
        // tail leaves 8500 ms.
        int available = duration - tail - head;
        if (!fromTimeline) {
            OSDThumbNailLines lines = thumbNailLines;
            if (!lines.canAddItem(pos, duration, lines.getWidth(), head, tail)) {
                showToastRes(R.string.addsub_video_between_failed);
                return;
            }
        }
        // canAddAt shows its own toast for each rejection.
        if (!canAddAt(pos, true)) {
            Log.e(tag, "onAddImp: isCanAdd failed , " + pos);
            return;
        }
        if (pendingAddMode) {
            pendingAddMode = false;
            subtitleAddLayout.setVisibility(View.GONE);
            menu.setVisibility(View.VISIBLE);
        }
        addingNew = true;
        String hint = getString(R.string.sub_hint);
        currentItem = new WordInfoExt();
        currentItem.initDefault(hint);
        currentItem.getCaption().setCenter(new PointF(0.5F, 0.5F));
        currentItem.setVirtualVideo(virtualVideo, virtualVideoView);
        // A start below 50 ms is raised to 50, so the 50 ms shift below never goes negative.
        if (pos < 50) {
            pos = 50;
        }
        currentItem.setId(TimeUtils.nextId());
        int end;
        // In timeline mode a new caption covers the whole video. Otherwise it lasts up to 3 s,
        // capped at the usable end: at 2000 ms with 10000 ms usable it spans 1950 to 4950 ms, 50
        // ms earlier than its timeline block at 2000 to 5000.
        if (fromTimeline) {
            end = editorHost.getDuration();
            currentItem.setTimelineRange(0, end);
        } else {
            end = Math.min(pos + 3000, head + available);
            currentItem.setTimelineRange(pos - 50, end - 50);
        }
        thumbNailLines.addSubInfo(pos, end, "", currentItem.getId());
        currentItem.setText(hint);
        currentItem.prepare();
        currentItem.refresh(false);
        // The caption starts as the hint text, is rendered at once and opens the edit menu with
        // the keyboard.
        openEditMenu(pendingRef == null, true);
    }

    private void commitAll() {
        // The timeline blocks are rebuilt from itemList, each carrying its caption's text.
        ArrayList<SubInfo> subList = new ArrayList<>();
        int siz = itemList.size();
        for (int i = 0; i < siz; i++) {
            WordInfoExt info = itemList.get(i);
            SubInfo subInfo = new SubInfo(info);
            subInfo.setStr(info.getText());
            subList.add(subInfo);
        }
        thumbNailLines.setSubInfos(subList);
        if (currentItem != null) {
            thumbNailLines.selectSubInfo(currentItem.getId());
        }
        thumbNailLines.setDuration(editorHost.getCurrentPosition());
        // From here scroll callbacks may seek; the selection starts empty and is set from
        // startPosition.
        timelineReady = true;
        selectedId = -1;
        updateSelectionAt(startPosition);
        if (pendingRecover) {
            addItem();
        }
    }

    private void refreshThumbnails() {
        // Used for an empty save: the keyboard is hidden and the edit is left 150 ms later, which
        // deletes the caption or cancels the add.
        hideKeyboardAndUnbind();
        mainHandler.removeMessages(MSG_LEAVE_EDIT);
        mainHandler.sendEmptyMessageDelayed(MSG_LEAVE_EDIT, 150L);
        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomMenuVisibility(0);
        }
    }

    private void startAutoRecognition() {
        TipPopupHelper.dismiss();
        // Recognition needs a network, a scene provider and at least one scene; any other case
        // shows a failure toast.
        if (CoreUtils.checkNetworkInfo(getContext()) == CoreUtils.UNCONNECTED) {
            showToastRes(R.string.please_check_network);
            return;
        }
        if (sceneProvider != null) {
            List<Scene> scenes = this.sceneList;
            if (scenes != null && scenes.size() > 0) {
                recognitionCancelled = false;
                DialogUtils.showLoading(getContext(), R.string.auto_recognition_ing)
                        .setOnCancelListener(dialog -> onRecognizeCancel(dialog));
                pausePreview();
                model.recognize(getContext(), this.sceneList, (list, message) -> onRecognitionResult(list, message));
                return;
            }
        }
        showToastRes(R.string.auto_recognition_failed);
    }

    private void saveSubtitles() {
        // Editing state is torn down with the current caption committed before the lists are
        // written to the store.
        releaseEditorState(true);
        TimelineStore.getInstance().setWordInfos(itemList);
        for (int i = 0; i < audioInfoList.size(); i++) {
            AudioInfo info = audioInfoList.get(i);
            // Each audio's end is recomputed from its start and the clip's length before the store
            // gets the list.
            info.setEndRecordTime(TimeUtils.s2ms(info.getmMusic().getIntrinsicDuration()) + info.getStartRecordTime());
        }
        TimelineStore.getInstance().setAudioInfos(audioInfoList);
        lastEditedId = -1;
        editorHost.onSure();
        EditHistory.getInstance(getContext()).setWords((ArrayList) itemList);
    }

    private boolean isOutOfRange(int currentPosition) {
        // Same checks as adding, but without toasts.
        return !canAddAt(currentPosition, false);
    }

    private void selectFlowerTab() {
        flowerRadio.setChecked(true);
        switchMenuTab(flowerRadio.getId());
    }

    private void releaseEditorState(boolean confirm) {
        if (changeListener != null) {
            return;
        }
        subtitleChanged = false;
        // A caption still being added is committed rather than dropped.
        if (addingNew) {
            commitNewSubtitle();
        }
        if (confirm) {
            commitWithRefresh(true, false);
        }
        mainHandler.removeMessages(MSG_RENDER_WAIT);
        subtitleAddLayout.setVisibility(View.GONE);
        OSDThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.deselect();
        }
        clearSelection();
        // The player listener is removed, so the timeline no longer follows playback.
        editorHost.removeEditorListener(playerListener);
        thumbNailLines.deselect();
        timelineReady = false;
        captionDrawRect.recycle();
        if (bottomBarCallback != null) {
            bottomBarCallback.onEditFinished();
        }
        // Turns off history recording once editing has ended.
        EditHistory.getInstance(getContext()).setSuppressRecord(true);
    }

    private void commitCurrentSubtitle(boolean isUpdate) {
        // Nothing is committed unless the frame has a point list. An existing caption replaces its
        // slot and updates history unless skipSave is set; a new one is appended and saved to
        // history.
        if (currentItem != null && captionDrawRect.getList() != null) {
            hideCanvasControls();
            int index = indexOfSubtitle(currentItem.getId());
            if (index > -1) {
                itemList.set(index, currentItem);
                if (!skipSave) {
                    EditHistory.getInstance(getContext()).updateWord(currentItem);
                }
            } else {
                itemList.add(currentItem);
                index = itemList.size() - 1;
                EditHistory.getInstance(getContext()).saveWord(currentItem);
            }
            ((SubtitleAdapter) adapter).setData(itemList, index);
            updateButtonsForSelection(currentItem);
        }
    }

    private void hideInputKeyboard() {
        InputUtls.hideKeyboard(inputEdit);
    }

    private void updateSubtitleStyle(WordInfoExt info) {
        ((SubtitleAdapter) adapter).checkItem(info);
        currentItem = info;
        thumbNailLines.selectSubInfo(info.getId());
        deleteButton.setEnabled(true);
        editButton.setEnabled(true);
        setToolsEnabled(true);
        textToMusicButton.setEnabled(true);
        // The dub button is reset to "dubbing" and set to "dubbed" only if this caption has audio.
        textToMusicButton.setText(R.string.dubbing);
        if (audioInfoList != null) {
            for (int i = 0; i < audioInfoList.size(); i++) {
                if (audioInfoList.get(i).getId() == currentItem.getId()) {
                    textToMusicButton.setText(R.string.dubbed);
                }
            }
        }
        resetDrawRect(false);
        bindDrawRectListeners();
        // During playback the frame is hidden; when paused it shows with its edit button and
        // controls.
        if (virtualVideoView.isPlaying()) {
            captionDrawRect.setVisibleUI(false);
        } else {
            captionDrawRect.setIsCanvasEditBtn(true);
            captionDrawRect.setVisibleUI(true);
            captionDrawRect.setShowControl(true);
        }
        selectedId = info.getId();
        if (!virtualVideoView.isPlaying()) {
            // When paused, the selected caption is drawn on top of the others and the editor is
            // refreshed.
            info.applyZOrderOnTop(virtualVideo);
            editorHost.getEditor().refresh();
        }
        Log.e(tag, "onCheckItem: " + info);
    }

    private void setInputText(String text) {
        inputEdit.setText(text);
        // The cursor is placed at the end of the text.
        inputEdit.setSelection(text.length());
    }

    private void initEditor() {
        virtualVideo = editorHost.getEditorVideo();
        playerContainer = editorHost.getPreviewContainer();
        virtualVideoView = editorHost.getEditor();
        durationMs = editorHost.getDuration();
        addingNew = false;
        // The player container must already be laid out here, since its size becomes the frame's
        // show area.
        canvasWidth = playerContainer.getWidth();
        canvasHeight = playerContainer.getHeight();
        captionDrawRect = new CaptionDrawRect(context, null);
        captionDrawRect.setShowRect(new RectF(0.0F, 0.0F, canvasWidth, canvasHeight));
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        captionDrawRect.setLayoutParams(l);
        captionDrawRect.initView();
        captionDrawRect.setClickListener(captionClickListener);
        // The frame is added over the player and removed again by restoreAndExit.
        playerContainer.addView(captionDrawRect);
        menu.setVisibility(View.GONE);
        subtitleAddLayout.setVisibility(View.VISIBLE);
        captionHelper.setDrawRect(captionDrawRect);
        // Clears the image cache before captions are loaded.
        ImageCache2.getInstance().recycle();
        reloadSubtitles();
        initThumbnails();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        editorHost.addEditorListener(playerListener);
        // Playback starts back at the position the editor had when the view was created.
        editorHost.seekTo(startPosition);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setMoveItem(moveItem);
        playerStateView.setOnClickListener(playClickListener);
        ((SubtitleAdapter) adapter).setData(itemList, -1);
        captionDrawRect.setVisibleUI(false);
        subtitleAddLayout.setVisibility(View.VISIBLE);
        menu.setVisibility(View.GONE);
        // Checks whether a caption covers startPosition, to decide whether the add starts on its
        // own.
        boolean hasSubtitle = TimeUtils.findItemAt(itemList, startPosition, -1) != null;
        pendingAddMode = false;
        if (autoStartAdd && !hasSubtitle) {
            pendingAddMode = true;
        } else {
            autoStartAdd = false;
        }
        noVideoScene = false;
        List<Scene> scenes = this.sceneList;
        // AI depends on audio: when none of the scenes starts with a video, noVideoScene is set.
        if (scenes != null && scenes.size() > 0) {
            boolean hasVideo = false;
            for (Scene scene : this.sceneList) {
                if (scene == null || scene.getAllMedia().size() <= 0
                        || ((MediaObject) scene.getAllMedia().get(0)).getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                    continue;
                }
                hasVideo = true;
                break;
            }
            noVideoScene = !hasVideo;
        }
        aiDistinguishButton.setVisibility(!SubtitleRecognitionModel.hasKeys() ? View.GONE : View.VISIBLE);
    }

    private void onFlowerClicked(View view) {
        prepareMenuEdit();
        view.post(() -> selectFlowerTab());
    }

    private void deleteSubtitle(WordInfoExt info) {
        pausePreview();
        if (audioInfoList != null) {
            for (int i = 0; i < audioInfoList.size(); i++) {
                // A caption with audio shows a dialog about also deleting that audio; the dialog
                // does not block, and the caption is deleted now either way.
                if (audioInfoList.get(i).getId() == info.getId()) {
                    showAudioDialog(getString(R.string.text_delete_txt), getString(R.string.not_delete_content),
                            getString(R.string.delete_content), false, info.getId());
                    break;
                }
            }
        }
        thumbNailLines.removeSubInfo(info.getId());
        removeSubtitleById(info.getId());
        thumbNailLines.setHideCurrent();
        // Detaches currentItem's caption from the player before it is cleared.
        releaseCaption(currentItem.getCaption());
        currentItem = null;
        hideCanvasControls();
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }
        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
        editingMode = false;
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        addingNew = false;
        ((SubtitleAdapter) adapter).setData(itemList, -1);
        updateButtonsForSelection(null);
    }

    private void prepareMenuEdit() {
        inputContainer.setVisibility(View.VISIBLE);
        // A caption with keyframes is seeked to its middle first, so the frame matches its
        // animation there.
        seekToMiddle(currentItem);
        beginEdit(false, currentItem);
        bindTextWatcher();
    }

    private void bindCurrentToInput() {
        bindInput(currentItem);
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private void beginEdit(boolean showKeyboard, WordInfoExt info) {
        // Set before the null check, so the next sync uses the checked row even when there is no
        // caption.
        editPending = true;
        addingNew = false;
        pausePreview();
        if (info == null) {
            Log.e(tag, "onEditWordImp:  is null ");
            return;
        }
        originalText = info.getText();
        info.setVirtualVideo(virtualVideo, virtualVideoView);
        // Saves the caption before editing so a cancel can restore it.
        backupItem = info.copy();
        int pos = editorHost.getCurrentPosition();
        // Clearing selectedId makes the next highlight apply again after the edit.
        selectedId = -1;
        editingMode = true;
        updatePosition(pos, false);
        currentItem = info;
        addingNew = false;
        showEditorFor(info, pos, false);
        openEditMenu(false, showKeyboard);
    }

    private void bindInput(WordInfoExt info) {
        captionHelper.register(info);
        captionHelper.select(info);
        String text = info.getText();
        // The hint text is shown as an empty field, so the user types over nothing.
        if (TextUtils.equals(text, getString(R.string.sub_hint))) {
            setInputText("");
        } else {
            setInputText(text);
        }
        setTextWatchEnabled(false);
        // Saves a history snapshot with watching turned off, then rebinds the frame listeners and
        // turns watching back on.
        EditHistory.getInstance(getContext()).saveWordSnapshot();
        bindDrawRectListeners();
        setTextWatchEnabled(true);
    }

    private void onSaveInput() {
        // An empty field leaves the edit, which deletes the caption; otherwise the input is
        // confirmed 150 ms after the keyboard is hidden.
        if (TextUtils.isEmpty(inputEdit.getText().toString())) {
            refreshThumbnails();
        } else {
            hideKeyboardAndUnbind();
            mainHandler.removeMessages(MSG_CONFIRM_INPUT);
            mainHandler.sendEmptyMessageDelayed(MSG_CONFIRM_INPUT, 150L);
        }
    }

    private void initSpeakerPanel() {
        speakerAdapter = new SpeakerAdapter();
        speakerRecyclerView = (RecyclerView) findView(R.id.speaker_rv);
        speakerRecyclerView.setAdapter(speakerAdapter);
        tmpBar = (LinearLayout) findView(R.id.tmpBar);
        speakerTitleText = (TextView) findView(R.id.tvBottomTitle);
        cancelIcon = (ImageView) findView(R.id.ivCancel);
        sureIcon = (ImageView) findView(R.id.ivSure);
        speakerLayout = (LinearLayout) findView(R.id.speaker_layout);
        audioPlayer = new AudioPlayer(new OnPlayListener() {
            @Override
            public void onCompletion() {
                // Playback end is passed through mainHandler, so the speaker adapter is changed on
                // the handler's thread.
                mainHandler.sendEmptyMessage(MSG_SPEAKER_STOP);
            }
        });
        ttsController = new TtsManager(getContext(), audioPlayer, new TtsListener() {
        });
        speakerAdapter.setOnItemClickListener((position, item) -> onSpeakerClick(position, item));
        textToMusicButton.setOnClickListener(view -> onDubClick(view));
        sureIcon.setOnClickListener(view -> onSpeakerSure(view));
        cancelIcon.setOnClickListener(view -> onSpeakerCancel(view));
    }

    private void onAddSubSureClick(View view) {
        onSubtitleSure();
    }

    private void switchMenuTab(int id) {
        SoftKeyboardWatcher helper = this.keyboardPanel;
        if (helper != null) {
            // The keyboard's coming hide is not reported: the tab chosen here stays shown.
            helper.setNotifyEnabled(false);
        }
        adjustInputLayout(false);
        showMenuFragment(id);
    }

    private void reloadSubtitles() {
        itemList.clear();
        secondaryList.clear();
        // itemList holds the store's own objects, and secondaryList holds copies of them that back
        // discard and unchanged exit.
        ArrayList<WordInfoExt> list = TimelineStore.getInstance().getWordInfos();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt item = list.get(i);
            item.setVirtualVideo(virtualVideo, virtualVideoView);
            itemList.add(item);
            secondaryList.add(item.copy());
        }
        virtualVideoView.refresh();
    }

    private void bindMenuButtons() {
        findView(R.id.ll_subtitle).setVisibility(View.VISIBLE);
        findView(R.id.btn_font).setOnClickListener(view -> onFontClicked(view));
        findView(R.id.btn_style).setOnClickListener(view -> onStyleClicked(view));
        findView(R.id.btn_flower).setOnClickListener(view -> onFlowerClicked(view));
        findView(R.id.btn_bubble).setOnClickListener(view -> onBubbleClicked(view));
        findView(R.id.btn_location).setOnClickListener(view -> onPositionClicked(view));
        findView(R.id.btn_anim).setOnClickListener(view -> onAnimClicked(view));
    }

    private void resetInputState() {
        resetInput();
        clearSelection();
        closeKeyboardPanel();
        touchListener.onActionUp();
    }

    private void adjustInputLayout(boolean expand) {
        int baseHeight = getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        int lineHeight = CoreUtils.dip2px(context, 18.0F);
        if (expand) {
            // Growth is posted 10 ms later, so getLineCount already reflects the new text.
            inputEdit.postDelayed(() -> resizeInputArea(lineHeight, baseHeight), 10L);
        } else {
            restoreInputHeight();
            float y = anchorView.getY();
            int originY = anchorOriginY;
            // Shrinking puts the anchor back at its recorded origin, but only when an origin has
            // been recorded.
            if (y != originY && originY != 0) {
                anchorView.setY(originY);
            }
        }
    }

    private void initThumbnails() {
        // Sets up the timeline with half the screen width, the video duration and the scroll view.
        setupThumbNailLines(displayMetrics.widthPixels / 2, thumbNailLines, durationMs, subtitleScrollView);
    }

    private void onToStartClick(View view) {
        pausePreview();
        // Jumps the timeline and time text to the start.
        scrollTimelineTo(0);
        updateProgress(0, false);
    }

    private void finishInputSession() {
        hideInputKeyboard();
    }

    private void updateProgress(int position, boolean skipScroll) {
        if (position < 0) {
            // Negative positions are shown as 0.
            position = 0;
        }
        updateTimeText(position);
        thumbNailLines.setDuration(position);
        int index = adapter.refreshHighlight(position);
        // The list is scrolled only when the highlighted index changes, and not at all when
        // skipScroll is set.
        if (index != lastScrollPos) {
            if (!skipScroll) {
                BaseFragment.scrollToCenter(index, recyclerView);
            }
            lastScrollPos = index;
        }
    }

    private void resetToInitialPosition() {
        // Moves back to the start position and fills the timeline.
        updatePosition(startPosition, false);
        commitAll();
    }

    private void updateTimeText(int position) {
        addProgressText.setText(TimeFormatUtils.format(position, true, true));
        // Also updates whether the caption list is shown at this position.
        refreshListVisibility();
    }

    private boolean canAddAt(int position, boolean showToast) {
        int max = Math.max(position, 0);
        int head = TimelineStore.getInstance().getMusicStartTime();
        if (max < head) {
            if (showToast) {
                showToastRes(R.string.addsub_video_head_failed);
            }
            return false;
        }
        int tail = TimelineStore.getInstance().getMusicTrimTime();
        // Usable end is the duration minus 10 ms, the music tail and the head. With 10000 ms, a
        // 1000 ms head and a 500 ms tail, available is 8490, so 500 fails the head check and
        // anything above 9490 fails the end check.
        int available = editorHost.getDuration() - 10 - tail - head;
        if (max > head + available) {
            if (showToast) {
                showToastRes(R.string.addsub_video_end_failed);
            }
            return false;
        }
        // A final margin of a twentieth of the usable length, at most 500 ms: in the same example
        // it is 424, so anything above 9066 is refused and adding works from 1000 to 9066.
        if (max > head + available - Math.min(available / 20, 500)) {
            if (showToast) {
                showToastRes(R.string.addsub_video_between_failed);
            }
            return false;
        }
        return true;
    }

    private void onToEndClick(View view) {
        pausePreview();
        scrollTimelineTo(timeToPixel(durationMs));
        updateProgress(durationMs, false);
    }

    private void onMenuSureClick() {
        lastEditedId = -1;
        editingMode = false;
        inputContainer.setVisibility(View.GONE);
        if (currentItem != null) {
            confirmEdit();
        } else {
            Log.e(tag, "onMenuSureClick: mCurrentInfo is null");
        }
        captionDrawRect.setIsCanvasEditBtn(true);
        captionDrawRect.setShowControl(true);
        if (currentItem != null) {
            // Keeps a copy of the confirmed caption with hint text; its presence later makes
            // addItem open the menu as a continued edit.
            pendingInfo = currentItem.copy();
            pendingInfo.setText(getString(R.string.sub_hint));
        }
        refreshListVisibility();
        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomMenuVisibility(0);
        }
    }

    private void resetInput() {
        // Drops any pending hide, closes the keyboard, empties the field, and swaps the menu back
        // for the add bar.
        mainHandler.removeMessages(MSG_HIDE_PANEL);
        hideKeyboardAndUnbind();
        inputEdit.setText("");
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }
        if (subtitleAddLayout.getVisibility() != View.VISIBLE) {
            subtitleAddLayout.setVisibility(View.VISIBLE);
        }
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
    }

    private void requestDubbing() {
        // Synthesizes the current caption's text with the chosen speaker as mp3 at 44100, in
        // dubbing mode.
        ttsController.synthesize(currentItem.getText(), true, fontName, "mp3", "44100");
    }

    private void onPlayClick(View view) {
        // While adding, the play button commits the new caption instead of playing.
        if (addingNew) {
            commitNewSubtitle();
            thumbNailLines.setHideCurrent();
        } else if (editorHost.isPlaying()) {
            // Pausing re-enables adding and lets the next add start a caption.
            resumeAfterSeek = true;
            addButton.setEnabled(true);
            userPaused = false;
            pausePreview();
        } else {
            // 接近结尾时从头播放
            if (Math.abs(editorHost.getCurrentPosition() - editorHost.getDuration()) < 300) {
                // Within 300 ms of the end, playback restarts from 0.
                editorHost.seekTo(0);
            }
            userPaused = true;
            resumeAfterSeek = false;
            // Adding is disabled during playback, and the frame of a caption in edit is hidden.
            addButton.setEnabled(false);
            hideDrawRectWhileEditing();
            startPreview();
        }
    }

    private void resetSelectionUI() {
        // Clears the selection everywhere and disables every caption tool.
        lastEditedId = -1;
        clearSelection();
        thumbNailLines.setShowCurrentFalse();
        adapter.setChecked(-1);
        refreshAiButton();
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        setToolsEnabled(false);
        textToMusicButton.setEnabled(false);
        textToMusicButton.setText(R.string.dubbing);
    }

    private void refreshListVisibility() {
        int currentPosition = editorHost.getCurrentPosition();
        // The caption list is shown only when more than one caption covers the playhead and the
        // speaker panel is not showing.
        if (adapter.countItemsAt(currentPosition) > 1) {
            LinearLayout layout = speakerLayout;
            if (layout == null || layout.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                return;
            }
        }
        recyclerView.setVisibility(View.GONE);
    }

    private void initView() {
        inputContainer = findView(R.id.thelocation);
        findView(R.id.ivAddSubCancel).setOnClickListener(view -> onCancelClick(view));
        findView(R.id.ivAddSubSure).setOnClickListener(view -> onAddSubSureClick(view));
        menu = findView(R.id.subtitle_menu_layout);
        menu.setOnClickListener(view -> {
        });
        clearIcon = (ImageView) findView(R.id.ivClear);
        saveButton = findView(R.id.subtitle_save);
        saveButton.setOnClickListener(saveClickListener);
        inputEdit = (EditText) findView(R.id.subtitle_et);
        menuGroup = (RadioGroup) findView(R.id.subtitle_menu_group);
        clearIcon.setOnClickListener(clearClickListener);
        contentView = getActivity().findViewById(android.R.id.content);
        displayMetrics = CoreUtils.getMetrics();
        // With a video source the timeline gets the host's video; otherwise it gets a cover image
        // or the scene list.
        if (useVideoSource) {
            thumbNailLines.setVirtualVideo(editorHost.getVideo());
            setPlayButtonVisible(showPlayButton);
        } else {
            if (FileUtils.isExist(coverPath) && !fromVideoSource) {
                List<Scene> list = new ArrayList<>();
                try {
                    Scene scene = new Scene(coverPath);
                    ((MediaObject) scene.getAllMedia().get(0)).setIntrinsicDuration(1.0F);
                    list.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                thumbNailLines.setSceneList(list);
            } else {
                thumbNailLines.setSceneList(selectionListener.getSceneList());
            }
            if (fromTimeline) {
                thumbNailLines.enableSingleFrame();
                playerStateView.setVisibility(View.VISIBLE);
            }
        }
        totalDurationText.setText(TimeFormatUtils.format(editorHost.getDuration(), true, true));
        fastStartButton.setOnClickListener(view -> onToStartClick(view));
        fastEndButton.setOnClickListener(view -> onToEndClick(view));
        if (showPlayButton) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            findView(R.id.llPlay).setVisibility(View.GONE);
        }
    }

    private boolean canUseAi() {
        // AI needs recognition keys, no earlier server error, no use since the last reset, and no
        // outside disable.
        return SubtitleRecognitionModel.hasKeys() && !aiServerError && aiEnabled && !aiDisabled;
    }

    private void onSpeakerClick(int position, Object item) {
        previewSpeaker(position, item);
    }

    private void onSaveClick(View view) {
        // The save runs 100 ms later; repeated taps within that time save once.
        mainHandler.removeMessages(MSG_SAVE_INPUT);
        mainHandler.sendEmptyMessageDelayed(MSG_SAVE_INPUT, 100L);
    }

    private void resetDrawRect(boolean full) {
        if (currentItem != null) {
            // The full form always recomputes the frame; the short form may skip the recomputation
            // once when skipDrawRectSync is set.
            if (full) {
                captionDrawRect.setAngle(currentItem.getCaption().getRotateCaption());
                captionDrawRect.setDrawRect(getDrawPoints(currentItem.getCaption()));
            } else {
                captionDrawRect.setAngle(currentItem.getCaption().getRotateCaption());
                if (!skipDrawRectSync) {
                    syncDrawRect(currentItem, editorHost.getCurrentPosition());
                }
                skipDrawRectSync = false;
            }
        } else {
            Log.e(tag, "onResetDrawRect: mCurrentInfo is null ... ");
        }
    }

    private void showAudioDialog(String tipTitle, String cancelTxt, String confirmTxt, boolean isUpdate, int id) {
        // Update and delete dialogs use different gravities; only confirming runs
        // onDeleteConfirmed.
        int gravity = isUpdate ? 17 : 19;
        DialogUtils.createMessageDialog(getContext(), "", tipTitle, "", cancelTxt, null, confirmTxt,
                (dialog, which) -> onDeleteConfirmed(isUpdate, id, dialog, which), false, null, gravity).show();
    }

    private void onDubClick(View view) {
        startSpeakerDubbing();
    }

    private void onRecognizeCancel(DialogInterface dialog) {
        recognitionCancelled = true;
        model.stopRecognition();
    }

    private void showMenuFragment(int id) {
        // Each tab switch creates a fresh child fragment and wires its callbacks to currentItem;
        // the keyboard input session is closed for every tab.
        if (id == R.id.subtitle_font) {
            finishInputSession();
            fontFragment = FontFragment.newInstance();
            fontFragment.setListener(fontCallback);
            replaceChildFragment(R.id.fragment, fontFragment);
        } else if (id == R.id.subtitle_flower) {
            flowerFragment = FlowerFragment.newInstance();
            flowerFragment.setListener(new FlowerFragment.FlowerListener() {
                @Override
                public Flower getSelectedFlower() {
                    return currentItem.getFlower();
                }

                @Override
                public void onFlowerSelected(Flower flower) {
                    currentItem.setFlower(flower);
                    markCaptionChanged();
                }
            });
            replaceChildFragment(R.id.fragment, flowerFragment);
            finishInputSession();
        } else if (id == R.id.subtitle_bubble) {
            finishInputSession();
            bubbleFragment = SubtitleBubbleFragment.newInstance();
            bubbleFragment.setStyleListener(new SubtitleBubbleFragment.StyleCallback() {
                @Override
                public void onStyleSelected(int position, StyleInfo info, String path) {
                    pausePreview();
                    captionHelper.unregister(currentItem);
                    currentItem.setBubble(info, true);
                    // An auto-sized caption is re-rendered and laid out again; a fixed-size one is
                    // switched to the new bubble through the label receiver.
                    if (currentItem.getCaption().isAutoSize()) {
                        currentItem.refresh(false);
                        captionHelper.relayout(editorHost.getCurrentPosition());
                    } else {
                        currentItem.getCaption().cutoverCaption(captionHelper.getLabelReceiver());
                    }
                    selectionListener.getEditor().refresh();
                }
            });
            replaceChildFragment(R.id.fragment, bubbleFragment);
        } else if (id == R.id.subtitle_anim) {
            animFragment = SubtitleAnimFragment.newInstance();
            animFragment.setListener(new SubtitleAnimFragment.AnimCallback() {
                @Override
                public void onColorSelected(int color) {
                    currentItem.setKokColor(color);
                    markCaptionChanged();
                    // A new colour of the animation previews the whole caption except its last 50 ms.
                    editorHost.previewRange(-1, currentItem.getStart(), currentItem.getEnd() - 50);
                }

                @Override
                public void onAnimChanged(int type, AnimInfo inAnim, AnimInfo outAnim, AnimInfo loopAnim) {
                    // The animation tab can report after the caption is gone; then nothing
                    // happens.
                    if (currentItem == null) {
                        return;
                    }
                    editorHost.getEditor().pause();
                    currentItem.setAnim(inAnim, outAnim, loopAnim);
                    markCaptionChanged();
                    int start = editorHost.getCurrentPosition();
                    int end;
                    // 1: 入场 2: 出场 3: 循环
                    if (type == 1) {
                        start = currentItem.getStart();
                        if (inAnim == null) {
                            end = start - 50;
                        } else {
                            // Entry animation previews from the caption start to its end: a 0.5 s
                            // entry on a caption starting at 2000 ms previews 2000 to 2450. With
                            // no entry animation, the end lands 50 ms before the start.
                            end = TimeUtils.s2ms(inAnim.getAnimDuration()) + start;
                            end -= 50;
                        }
                    } else if (type == 2) {
                        // Exit previews the exit's length up to 50 ms before the caption end; with
                        // no exit it starts 50 ms after the caption start.
                        end = currentItem.getEnd() - 50;
                        start = outAnim == null ? currentItem.getStart() + 50
                                : end - TimeUtils.s2ms(outAnim.getAnimDuration());
                    } else if (type != 3) {
                        // A type other than 1 to 3 previews only the current position; a loop
                        // previews the whole caption except its last 50 ms.
                        end = start;
                    } else {
                        start = currentItem.getStart();
                        end = currentItem.getEnd();
                        end -= 50;
                    }
                    editorHost.previewRange(-1, start, end);
                }

                @Override
                public void onVideoPause() {
                    pausePreview();
                }
            });
            if (currentItem != null) {
                // The tab opens with the caption's current entry, exit and loop animations.
                animFragment.setPresetInfos(currentItem.getAnimIn(), currentItem.getAnimOut(),
                        currentItem.getAnimGroup());
            }
            replaceChildFragment(R.id.fragment, animFragment);
            finishInputSession();
        } else if (id == R.id.subtitle_position) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setPositionListener(positionListener);
            replaceChildFragment(R.id.fragment, positionFragment);
            finishInputSession();
        } else if (id == R.id.subtitle_style) {
            styleFragment = SubtitleStyleFragment.newInstance();
            styleFragment.setStyleListener(styleListener);
            // The style tab is loaded with the current caption's style before it is shown.
            styleFragment.loadCaptionStyle(currentItem);
            replaceChildFragment(R.id.fragment, styleFragment);
            finishInputSession();
        }
    }

    private void confirmEdit() {
        DialogUtils.showLoading(context, R.string.isloading);
        textEditing = false;
        // The timeline block takes the final text before the keyboard closes and the edit is
        // applied.
        thumbNailLines.setSubInfoText(currentItem.getId(), currentItem.getText());
        closeKeyboardPanel();
        InputUtls.hideKeyboard(inputEdit);
        applyEdit();
        // The edited caption becomes the selected one at the current position.
        selectedId = currentItem.getId();
        updateSelectionAt(editorHost.getCurrentPosition());
        lastEditedId = -1;
    }

    private void hideCanvasControls() {
        captionDrawRect.setShowControl(false);
        captionDrawRect.setVisibleUI(false);
    }

    private void onRecognitionResult(List list, String message) {
        // Results that arrive after the view is gone, or after the user cancelled, are ignored.
        if (active && !recognitionCancelled) {
            if (list != null && list.size() > 0) {
                // A successful run turns AI off until every AI caption is deleted.
                aiEnabled = false;
                refreshAiButton();
                long startTime = System.currentTimeMillis();
                int size = list.size();
                ArrayList<WordInfoExt> added = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    added.add(addRecognizedText((FindText.TextInfo) list.get(i)));
                }
                // The new captions are loaded as a batch; the editor, dialog and list are updated
                // when the loader reports back.
                recognitionTask = new CaptionBatchLoader(new ResultListener() {
                    @Override
                    public void onResult(int result) {
                        Log.e(tag, "onSuccess: " + this);
                        editorHost.getEditor().refresh();
                        DialogUtils.dismissLoading();
                        ((SubtitleAdapter) adapter).setData(itemList, -1);
                    }
                });
                recognitionTask.load(added);
                LogUtil.i(tag, "onBackground: " + size + "   > " + (System.currentTimeMillis() - startTime));
            } else {
                DialogUtils.dismissLoading();
                if (!TextUtils.isEmpty(message)) {
                    // The server-error message disables AI for the rest of the process through the
                    // static flag.
                    if (TextUtils.equals(context.getString(R.string.auto_server_error), message)) {
                        aiServerError = true;
                    }
                    showToast(message);
                    // A cancel message leaves AI available; a no-audio message marks the project
                    // as having no video scene; any other message turns AI off.
                    if (!"Cancel AI".equals(message)) {
                        if (getString(R.string.prompt_none_audio).equals(message)) {
                            noVideoScene = true;
                        } else {
                            aiEnabled = false;
                        }
                    }
                    refreshAiButton();
                } else {
                    showToastRes(R.string.auto_recognition_failed);
                }
                editorHost.getEditor().refresh();
            }
        }
    }

    private void applyEdit() {
        boolean adding = this.addingNew;
        if (adding) {
            // A new caption is committed and then played from 50 ms after its start, which lines
            // up with its 50 ms earlier shift.
            int seekPos = currentItem.getStart() + 50;
            this.addingNew = false;
            pausePreview();
            commitWithRefresh(false, true);
            thumbNailLines.updateSubInfo(currentItem.getId(), currentItem.getStart(), currentItem.getEnd());
            if (hasSubtitleId(currentItem.getId())) {
                thumbNailLines.setSubInfoText(currentItem.getId(), currentItem.getText());
            } else {
                thumbNailLines.removeSubInfo(currentItem.getId());
            }
            resetAddState();
            editorHost.seekTo(seekPos);
            seekAndHighlight(seekPos);
        } else {
            commitWithRefresh(false, true);
            virtualVideoView.refresh();
            updateTimeText(editorHost.getCurrentPosition());
            // For an existing caption with audio whose text changed, a dialog offers to re-dub it.
            if (editPending && audioInfoList != null
                    && !TextUtils.equals(originalText, currentItem.getText().replace("\n", ""))) {
                for (int i = 0; i < audioInfoList.size(); i++) {
                    if (audioInfoList.get(i).getId() == currentItem.getId()) {
                        showAudioDialog(getString(R.string.text_update_txt), getString(R.string.not_update_content),
                                getString(R.string.update_content), true, currentItem.getId());
                    }
                }
            }
        }
        resetInput();
        DialogUtils.dismissLoading();
    }

    private void onSpeakerSure(View view) {
        // With no speaker checked the panel just closes.
        if (speakerAdapter.getCheckedId() == -1) {
            exitEditMode();
            return;
        }
        for (int i = 0; i < audioInfoList.size(); i++) {
            AudioInfo info = audioInfoList.get(i);
            if (info.getId() == currentItem.getId()) {
                // Same speaker as the existing audio: nothing to redo. Different speaker: the
                // audio is rebuilt.
                if (info.getFontName().equals(fontName)) {
                    exitEditMode();
                } else {
                    rebuildDubbing(true);
                }
                return;
            }
        }
        // A caption without audio gets new dubbing.
        rebuildDubbing(false);
        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomMenuVisibility(0);
        }
    }

    private void commitWithRefresh(boolean cancelAdding, boolean isUpdate) {
        hideCanvasControls();
        commitCurrentSubtitle(isUpdate);
        if (cancelAdding) {
            // When cancelling an add, the current timeline block is hidden after the commit.
            thumbNailLines.setHideCurrent();
        }
    }

    private void moveToEnd() {
        // Scrolls to the end of the strip, shows the play icon and disables adding there.
        scrollTimelineTo((int) thumbNailLines.getThumbWidth());
        updateProgress(durationMs, false);
        playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
        addButton.setEnabled(false);
    }

    private void onSpeakerCancel(View view) {
        exitEditMode();
    }

    private void onDiscardConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        discardChanges();
    }

    private void updateSelectionAt(int position) {
        // Highlights the caption at this position, starting the search from the selected caption's
        // index.
        highlightSubtitle(position, indexOfSubtitle(selectedId));
    }

    private void onFontRadioClick(View view) {
        switchMenuTab(view.getId());
    }

    private void highlightSubtitle(int position, int index) {
        // The lookup runs before the lock check, but nothing changes while a range drag is in
        // progress.
        WordInfoExt item = (WordInfoExt) TimeUtils.findItemAt(itemList, position, index);
        if (seekLocked) {
            return;
        }
        if (!userPaused) {
            // When not in play-button playback, adding is allowed only where canAddAt would accept
            // it.
            addButton.setEnabled(!isOutOfRange(position));
        }
        if (editingMode && !captionDrawRect.inEdit) {
            return;
        }
        if (item != null) {
            // After playback stops over the selected caption, selectedId is cleared so the caption
            // is selected and styled again.
            if (playingSameItem && !editorHost.isPlaying()) {
                playingSameItem = false;
                selectedId = -1;
            }
            if (item.getId() != selectedId) {
                updateSubtitleStyle(item);
            } else if (editorHost.isPlaying()) {
                playingSameItem = true;
                return;
            }
            // The frame is redrawn only when it is hidden or missing its controls.
            if (!captionDrawRect.isControlShowing() || !captionDrawRect.isUIVisible()) {
                resetDrawRect(true);
                captionDrawRect.setShowControl(true);
                captionDrawRect.setVisibleUI(true);
            }
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            setToolsEnabled(true);
            textToMusicButton.setEnabled(true);
            // The dub button reads "dubbed" when currentItem has audio.
            if (audioInfoList != null && currentItem != null) {
                for (int i = 0; i < audioInfoList.size(); i++) {
                    if (audioInfoList.get(i).getId() == currentItem.getId()) {
                        textToMusicButton.setText(R.string.dubbed);
                    }
                }
            }
        } else {
            resetSelectionUI();
        }
    }

    private void scrollTimelineTo(int scrollX) {
        // Scrolls the timeline to the x position without smooth scrolling.
        subtitleScrollView.scrollToX(scrollX, false);
    }

    private void selectBubbleTab() {
        bubbleRadio.setChecked(true);
        switchMenuTab(bubbleRadio.getId());
    }

    private void onStyleRadioClick(View view) {
        switchMenuTab(view.getId());
    }

    private int seekToMiddle(WordInfoExt info) {
        if (editorHost.isPlaying()) {
            pausePreview();
        }
        // Only captions with keyframes are seeked, to their midpoint: 2000 to 6000 ms seeks to
        // 4000. Otherwise -1 is returned and the position is kept.
        if (info != null && info.getKeyFrames() != null && info.getKeyFrames().size() > 0) {
            int middle = info.getStart() + (info.getEnd() - info.getStart()) / 2;
            editorHost.seekTo(middle);
            return middle;
        }
        return -1;
    }

    private void showDiscardDialog() {
        DialogUtils.createAlertDialog(getActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel),
                (dialog, which) -> {
                }, context.getString(R.string.sure), (dialog, which) -> onDiscardConfirm(dialog, which), false,
                null).show();
    }

    private void onBubbleClicked(View view) {
        prepareMenuEdit();
        view.post(() -> selectBubbleTab());
    }

    private void onFlowerRadioClick(View view) {
        switchMenuTab(view.getId());
    }

    private void previewSpeaker(int speakerId, Object item) {
        // The clicked item is the speaker name; any speech in progress is stopped and the current
        // caption is synthesized as a preview.
        fontName = (String) item;
        this.speakerId = speakerId;
        if (ttsController.speaking) {
            ttsController.stop();
        }
        ttsController.synthesize(currentItem.getText(), false, fontName, "", "");
    }

    private void openEditMenu(boolean isNew, boolean showKeyboard) {
        // The keyboard watcher is attached before the text is bound, so the keyboard callbacks can
        // switch tabs.
        openKeyboardPanel();
        textEditing = true;
        // Playback is paused only when no caption is in playhead edit.
        if (editorHost != null && lastEditedId == -1) {
            pausePreview();
        }
        fontRadio.setOnClickListener(view -> onFontRadioClick(view));
        styleRadio.setOnClickListener(view -> onStyleRadioClick(view));
        flowerRadio.setOnClickListener(view -> onFlowerRadioClick(view));
        bubbleRadio.setOnClickListener(view -> onBubbleRadioClick(view));
        positionRadio.setOnClickListener(view -> onPositionRadioClick(view));
        animRadio.setOnClickListener(view -> onAnimRadioClick(view));
        if (toggleListener != null) {
            toggleListener.onToggled(false);
        }
        subtitleAddLayout.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            scheduleShowKeyboard();
        }
        bindCurrentToInput();
        resetDrawRect(true);
        captionDrawRect.setShowControl(true);
        captionDrawRect.setVisibleUI(true);
        // The menu always opens on the style tab.
        showMenuFragment(R.id.subtitle_style);
    }

    private void onBubbleRadioClick(View view) {
        switchMenuTab(view.getId());
    }

    private void onSubtitleSure() {
        // Confirming an empty field leaves the edit, which deletes the caption; otherwise the edit
        // is confirmed.
        if (TextUtils.isEmpty(inputEdit.getText().toString())) {
            refreshThumbnails();
        } else {
            onMenuSureClick();
        }
    }

    public void onPlayStateChange(boolean playing) {
        // Only a playing report is handled: the icon follows the host's real state, and a stopped
        // report is ignored.
        if (playing) {
            if (editorHost.isPlaying()) {
                startPreview();
            } else {
                pausePreview();
            }
        }
    }

    public void enableTimelineMode() {
        // Must be called before the view is created, since onViewCreated reads hideAnimTab.
        hideAnimTab = true;
        fromTimeline = true;
    }

    @Override
    void selectItem(int position, WordInfoExt info) {
        // Picking a row pauses playback and highlights that row's caption at the current position.
        pausePreview();
        highlightSubtitle(editorHost.getCurrentPosition(), position);
    }

    void resetAddState() {
        // Shows the add controls again and refreshes the list, keeping its checked row.
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        addButton.setText(R.string.add_text);
        refreshAiButton();
        ((SubtitleAdapter) adapter).setData(itemList, adapter.getChecked());
    }

    @Override
    boolean isAiEnabled() {
        // AI is offered only when it is allowed and at least one scene has audio.
        if (canUseAi()) {
            List<Scene> scenes = this.sceneList;
            if (scenes != null && scenes.size() > 0) {
                return ((SubtitleRecognitionModel) model).hasAudio(this.sceneList);
            }
        }
        return false;
    }

    public void setUseVideoSource(boolean useVideoSource) {
        this.useVideoSource = useVideoSource;
    }

    @Override
    SubtitleAdapter createAdapter() {
        return new SubtitleAdapter(Glide.with(this));
    }

    public void setOnChangeListener(ResultListener listener) {
        this.changeListener = listener;
    }

    public void setSceneProvider(@NonNull SceneProvider provider) {
        this.sceneProvider = provider;
        // The scene list is read once here; later changes in the provider are not seen.
        sceneList = provider.getScenes();
    }

    public SubtitleFragment setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        // The height is read now, so it is 0 if the anchor has not been laid out yet.
        anchorHeight = anchorView.getHeight();
        return this;
    }

    @Override
    void loadData() {
        // Registers the timeline listeners; onDestroyView removes the scroll and touch ones.
        subtitleScrollView.addScrollListener(thumbScrollListener);
        subtitleScrollView.setViewTouchListener(touchListener);
        thumbNailLines.setSubtitleThumbNailListener(thumbNailListener);
    }

    public void disableAiRecognition() {
        aiDisabled = true;
    }

    public void setPlayIcon(int playIcon) {
        ImageView view = playerStateView;
        if (view != null) {
            view.setImageResource(playIcon);
        }
    }

    public void onSureClick() {
        SoftKeyboardWatcher helper = this.keyboardPanel;
        // With the keyboard up the typed input is saved; otherwise the edit is confirmed.
        if (helper != null && helper.isKeyboardShown()) {
            onSaveInput();
        } else {
            onSubtitleSure();
        }
    }

    public void setTextWatchEnabled(boolean enabled) {
        this.textWatchEnabled = enabled;
    }

    public void setMoveItem(boolean moveItem) {
        this.moveItem = moveItem;
    }

    public void hideDrawRectWhileEditing() {
        CaptionDrawRect drawRect = this.captionDrawRect;
        if (drawRect.inEdit) {
            drawRect.setVisibleUI(false);
        }
    }

    public void resetPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    public void setPlayButtonVisible(boolean visible) {
        this.showPlayButton = visible;
        ImageView view = playerStateView;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    void updateSubtitle(WordInfoExt cur) {
        OSDThumbNailLines lines = thumbNailLines;
        int id = cur.getId();
        TextUtils.isEmpty(cur.getText());
        lines.setSubInfoText(id, cur.getText());
        if (currentItem != null) {
            // The caption being replaced is detached from the player before the restored one is
            // prepared and rendered.
            releaseCaption(currentItem.getCaption());
        }
        resetInputState();
        cur.setVirtualVideo(virtualVideo, virtualVideoView);
        cur.prepare();
        cur.refresh(false);
        virtualVideoView.refresh();
        currentItem = cur;
        int index = indexOfSubtitle(cur.getId());
        // The list is updated only when the restored caption's id is still in it.
        if (index >= 0) {
            itemList.set(index, cur);
            ((SubtitleAdapter) adapter).setData(itemList, index);
            updateButtonsForSelection(cur);
        }
        resetDrawRect(true);
        thumbNailLines.selectSubInfo(cur.getId());
    }

    @Override
    public int onBackPressed() {
        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomMenuVisibility(0);
        }
        // Returns -1 when the fragment stays open and 0 after it exits.
        if (editLocked) {
            return -1;
        }
        View menuView = menu;
        // With the edit menu open, back cancels the edit; timeline mode then leaves too.
        if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
            hideSpecialMenu();
            if (fromTimeline) {
                exit();
                return 0;
            }
            return -1;
        }
        exit();
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "SubtitleFragment";
        Bundle args = getArguments();
        // Arguments must be set by one of the factories; a missing "video" key reads as false.
        coverPath = args.getString("cover_path");
        ImageCache2.getInstance().init(getContext());
        // Audio entries come from the store, so dubbing edits change the store's list directly.
        audioInfoList = TimelineStore.getInstance().getAudioInfos();
        identify = args.getBoolean("identify");
        fromVideoSource = args.getBoolean("video");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A new view starts with the player, not the timeline, as the position source.
        editing = false;
        captionHelper = new CaptionLabelHelper(getActivity(), new CaptionLabelHelper.PositionProvider() {
            @Override
            public int getCurrentPosition() {
                return editorHost.getCurrentPosition();
            }
        });
        skipSave = false;
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_layout, container, false);
        model = new SubtitleRecognitionModel(getContext());
        // Records where the editor stood when the view is created.
        startPosition = editorHost.getCurrentPosition();
        currentItem = null;
        keyboardRadio = (RadioButton) findView(R.id.menu_keyboard);
        fontRadio = (RadioButton) findView(R.id.subtitle_font);
        styleRadio = (RadioButton) findView(R.id.subtitle_style);
        flowerRadio = (RadioButton) findView(R.id.subtitle_flower);
        bubbleRadio = (RadioButton) findView(R.id.subtitle_bubble);
        positionRadio = (RadioButton) findView(R.id.subtitle_position);
        animRadio = (RadioButton) findView(R.id.subtitle_anim);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timelineReady = false;
        OSDThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.releaseResources(true);
        }
        // Every pending delayed message and runnable is dropped, so none runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        if (textToMusicButton != null) {
            textToMusicButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed and the keyboard watcher closed, so none outlives the view.
        menuGroup.setOnCheckedChangeListener(null);
        subtitleScrollView.removeScrollListener(thumbScrollListener);
        subtitleScrollView.setViewTouchListener(null);
        super.onDestroyView();
        closeKeyboardPanel();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the project has no video scene, AI is offered again on resume.
        if (noVideoScene) {
            aiEnabled = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (aiDistinguishButton != null) {
            aiDistinguishButton.setOnClickListener(v -> onAutoRecognizeClick(v));
        }
        // initView must run before initEditor, which needs the menu and timeline views that
        // initView finds.
        findView(R.id.subtitle_anim).setVisibility(hideAnimTab ? View.GONE : View.VISIBLE);
        initView();
        initEditor();
        // The caption list is shown only when more than one caption covers the start position.
        if (adapter.countItemsAt(editorHost.getCurrentPosition()) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        addButton.setText(R.string.add_text);
        subtitleScrollView.setPreScrollX(timeToPixel(startPosition));
        updateProgress(startPosition, false);
        subtitleScrollView.post(() -> resetTimelineView());
        // The dub button and speaker panel are set up only for fragment type 1002 on devices that
        // support TTS.
        if (fragmentType == 1002 && TtsManager.isSupported()) {
            textToMusicButton.setVisibility(View.VISIBLE);
            TtsManager.init(getContext());
            initSpeakerPanel();
        }
        // In timeline mode with no captions, adding starts right away.
        if (fromTimeline && TimelineStore.getInstance().getWordInfos().size() == 0) {
            addItem();
        }
        if (!showPlayButton) {
            findView(R.id.llPlay).setVisibility(View.GONE);
        }
        bindMenuButtons();
        if (!identify) {
            aiDistinguishButton.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动字幕过程中，自动更新实现位置
     */
    void seekAndHighlight(int curTime) {
        updateSelectionAt(curTime);
        updatePosition(curTime, false);
    }

    @Override
    void addItem() {
        inputContainer.setVisibility(View.VISIBLE);
        // The frame leaves edit and no caption stays in playhead edit; a new caption is started
        // only when resumeAfterSeek allows it.
        captionDrawRect.inEdit = false;
        lastEditedId = -1;
        editPending = true;
        if (resumeAfterSeek) {
            startNewSubtitle(pendingInfo);
        }
        menuGroup.clearCheck();
    }

    @Override
    protected void exit() {
        // A checked row is cleared and playback paused before the back logic decides between
        // leaving and the discard dialog.
        if (adapter.getChecked() >= 0) {
            resetAddState();
            clearSelection();
            pausePreview();
        }
        handleBackNavigation();
    }

    @Override
    public void onRightClicked() {
        pausePreview();
        // Skips one history update on commit, then confirms any edit in progress and saves
        // everything.
        skipSave = true;
        if (captionDrawRect.inEdit) {
            editPending = false;
            onMenuSureClick();
        }
        if (adapter.getChecked() >= 0) {
            resetAddState();
            adapter.setChecked(-1);
        }
        saveSubtitles();
    }

    @Override
    void deleteItem() {
        // Deletes the current caption and removes it from the history.
        finishEditing(true);
    }

    @Override
    void editItem() {
        inputContainer.setVisibility(View.VISIBLE);
        seekToMiddle(currentItem);
        // Unlike the menu shortcuts, editing opens with the keyboard shown.
        beginEdit(true, currentItem);
        menuGroup.clearCheck();
    }

    @Override
    public void hideSpecialMenu() {
        editingMode = false;
        // A caption being added is removed from the timeline and the player; an existing caption
        // is restored from its backup.
        if (addingNew) {
            if (currentItem != null) {
                thumbNailLines.removeSubInfo(currentItem.getId());
                releaseCaption(currentItem.getCaption());
            }
            resetInputState();
            editPending = false;
            captionDrawRect.inEdit = false;
            currentItem = null;
        } else {
            WordInfoExt backup = backupItem;
            if (backup != null) {
                updateSubtitle(backup);
            }
        }
        addingNew = false;
        menu.setVisibility(View.GONE);
        mainHandler.removeCallbacks(scheduleCloseEdit);
        // The playhead sync runs 60 ms later, after the menu is gone, and timeline mode leaves at
        // once.
        mainHandler.postDelayed(scheduleCloseEdit, 60L);
        if (fromTimeline) {
            exit();
        }
    }

    @Override
    void updatePosition(int position, boolean skipScroll) {
        // Scrolls the timeline to the position and updates the time text and list highlight.
        scrollTimelineTo(timeToPixel(position));
        updateProgress(position, skipScroll);
    }

    /**
     * Supplies the scenes that recognition and the AI check run on.
     */
    public interface SceneProvider {
        List<Scene> getScenes();
    }
}

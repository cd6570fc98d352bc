/*
 * Runs the editing session for one subtitle caption (a WordInfoExt). It either takes a word handed
 * in through setEditingWord or builds a default one in initWord. It mirrors the EditText into that
 * word, and turns every change from the child panels (style, bubble, flower, font, animation,
 * position, mask, color) into edits on the word's CaptionItem, followed by a refresh and a
 * throttled draft save. Host objects come from the setters, or, outside cover mode, from onAttach
 * casting the context; initWord and most panel callbacks use them without null checks. A
 * KeyboardLayoutListener tracks the soft keyboard and moves the edit container, while uiHandler
 * carries delayed keyboard shows, height updates and the snapshot bitmap that captureSnapshot
 * posts from a worker thread. onBackPressed, which the save and complete buttons also reach,
 * decides whether to keep, add or discard the word, then returns control to the host and clears
 * per-session state.
 */
package com.pelvovik.fragment.subtitle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.KeyboardLayoutListener;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.VisibilityListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.model.flower.FlowerManager;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.ScreenUtils;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.PaintCallback;
import com.tradplus.ads.AnimInfoListener;
import com.tradplus.ads.SubtitleTextChangeListener;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.EditAnimationSync;
import com.tradplus.ads.SubtitleStyleManager;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class SubtitleNewFragment extends BaseFragment implements PaintCallback {

    /**
     * Read from the "param_min_ver" argument and passed on to the bubble and font panel factories.
     */
    private int minVersion;
    /**
     * Set through setCaptionController. initWord checks it for null, but discardWord, the keyboard
     * onShow callback and the bubble, spacing, font and position handlers call it directly, so it
     * must be set before those run.
     */
    private OverlayEditController captionController;
    /**
     * The caption under edit, or null between sessions. onBackPressed, onSure and discardWord set
     * it back to null, and initWord creates a fresh default word whenever it is null.
     */
    private WordInfoExt editingWord;
    /**
     * Recreated by each initKeyboardWatcher call and set to null by removeKeyboardListener, so a
     * non-null value means a listener is currently registered on the content view's tree observer.
     */
    private KeyboardLayoutListener keyboardWatcher;
    /**
     * keyboardHasShown makes onShow and onHide act once per keyboard transition. keepKeyboard is
     * handed to the KeyboardLayoutListener constructor: it is always true on phones and equals
     * completeMode on pads.
     */
    private boolean keyboardHasShown, keepKeyboard = true;
    /**
     * bottomOffset is the measured keyboard height minus the subtitle layout height; originalY is
     * the edit container's resting Y taken from the first watcher; savedY is the visible bottom
     * recorded when the keyboard appeared and is the base for adjustInputLayout.
     */
    private int bottomOffset, originalY, savedY;
    private View contentView;
    /**
     * Its height is compared with the keyboard height in onAction and in the MSG_UPDATE_HEIGHT
     * handler.
     */
    private RelativeLayout subtitleLayout;
    /**
     * The input area whose height grows with the number of text lines and is reset by
     * resetInputHeight.
     */
    private View locationView;
    /**
     * Handed to the animation panel as its paint listener each time that panel is shown.
     */
    private AnimInfoListener wordListener;
    private EditorHost playerHost;
    private SubtitleTextChangeListener changeListener;
    /**
     * Caption text captured when the word was handed in. onBackPressed compares the final text
     * with it to decide whether changeListener is told about a change.
     */
    private String originalText;

    /**
     * Moved vertically by adjustInputLayout to sit above the keyboard, and moved back to originalY
     * when the keyboard closes.
     */
    private ViewGroup editContainer;
    /**
     * Its bottom margin is set to bottomOffset plus 20 while the keyboard is up, and back to 0 on
     * phones when the session closes.
     */
    private LinearLayout bottomLayout;
    /**
     * When finishOnClose is set, it is called instead of playerHost.exitEdit; onBackPressed clears
     * it after every close.
     */
    private CloseListener closeListener;

    public interface CloseListener {
        void onClose();
    }

    /**
     * Begins editing an existing or just-added word: it stores the word, a snapshot of its text
     * and the menu to restore, and sets wordEdited so onBackPressed takes the edited branch. On
     * pads it also writes the text into subtitleEditText, so the view must already exist. If the
     * panels are not yet loaded, it runs the same sync, init and restore sequence as
     * onHiddenChanged, after first clearing the once-per-session flags.
     */
    public void setEditingWord(WordInfoExt word, MenuType menuType, boolean fromAdd) {
        this.editingWord = word;
        // With a null word, originalText is null, so in onBackPressed any later non-empty text
        // counts as different.
        this.originalText = word != null ? word.getCaption().getText() : null;
        this.currentMenu = menuType;
        this.isNewWord = fromAdd;
        this.wordEdited = true;
        if (this.editingWord != null && isPad) {
            this.subtitleEditText.setText(this.editingWord.getText());
            // isLoaded is set to true by syncFragments and to false by startEditing, onBackPressed
            // and onSure; while it is true the panels are taken to already reflect a word.
            if (!this.isLoaded) {
                this.coverPromptShown = false;
                this.hintShown = false;
                syncFragments();
                initWord();
                restoreMenu();
            }
        }
    }

    public void setWordListener(AnimInfoListener listener) {
        this.wordListener = listener;
    }

    public void discardWord() {
        // clearSelection runs before the word is deleted; the editor refreshes even when there is no word.
        captionController.clearSelection();
        // The word is removed from the host's list, the editor list is refreshed and a draft is
        // saved, in that order, so the save happens after the removal. The caption's list object
        // is then detached.
        if (editingWord != null) {
            playerHost.getParamHandler().removeWordExtById(editingWord);
            playerHost.getParamHandler().refreshEditor();
            playerHost.getParamHandler().saveDraft(3);
            editingWord.getCaption().removeListLiteObject();
        }
        playerHost.getEditor().refresh();
        // Clearing the field here makes the later branches of onBackPressed see no word after a
        // discard.
        editingWord = null;
    }

    /**
     * Message code for the delayed keyboard-height update that onAction schedules. It is distinct
     * from snapshotMessage, which handleMessage checks first.
     */
    private static final int MSG_UPDATE_HEIGHT = 5703;
    /**
     * Created on the looper of the thread that builds the fragment. It dispatches the two message
     * codes below and also runs the posted keyboard runnables. onDestroy sets it to null, and
     * every caller that checks for null then skips posting.
     */
    private Handler uiHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            int what = msg.what;
            if (what == snapshotMessage) {
                // The captured frame is ready: show the color picker on top of it
                if (playerHost != null) {
                    // The bitmap rendered by captureSnapshot and attached as the message object.
                    Bitmap snapshot = (Bitmap) msg.obj;
                    colorPicker.setVisibility(View.VISIBLE);
                    colorPicker.setOriginalDrawable(snapshot, 0.0F, new RectF(0.0F, 0.0F, 1.0F, 1.0F),
                            playerHost.getContainer().getWidth(),
                            playerHost.getContainer().getHeight());
                    // The picker's starting color is applied at once, so the caption and the
                    // swatches preview it before the user drags.
                    applyColor(colorPicker.getColor());
                    styleFragment.setSwatchesState(true, colorPicker.getColor());
                }
            } else if (what == MSG_UPDATE_HEIGHT) {
                ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
                // A visible bottom of 0 means the watcher has not measured yet, and the update is
                // skipped.
                if (keyboardWatcher != null && keyboardWatcher.getLastVisibleBottom() != 0) {
                    // For example, a 2400 px screen with a visible bottom of 1500 gives a keyboard
                    // height of 900; with a subtitle layout 300 tall, bottomOffset becomes 600 and
                    // the bottom margin becomes 620.
                    int keyboardHeight = CoreUtils.getMetrics(getContext()).heightPixels
                            - keyboardWatcher.getLastVisibleBottom();
                    bottomOffset = keyboardHeight - params.height;
                    // The watcher is switched on only once a real keyboard height is known;
                    // initKeyboardWatcher does the same for later watchers when bottomOffset is
                    // non-zero.
                    keyboardWatcher.onEnabled(true);
                    if (bottomLayout != null) {
                        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                        bottomParams.bottomMargin = bottomOffset + 20;
                        bottomLayout.setLayoutParams(bottomParams);
                    }
                    adjustKeyboardLayout(true);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; both message codes
            // are fully handled here.
            return false;
        }
    });

    /**
     * Supplied by setColorPicker. onBackPressed and closeStylePanel call setVisibility on it
     * without a null check.
     */
    private TextColorpickerView colorPicker;

    /**
     * While the user drags, each selected color is applied to the caption as a live preview. On
     * release, the picker is hidden, the eyedropper selection in the style panel is cleared, and
     * the final color is applied once more. Press-down needs no action.
     */
    public void setColorPicker(TextColorpickerView picker) {
        this.colorPicker = picker;
        this.colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyColor(color);
                styleFragment.setSwatchesState(true, color);
            }

            @Override
            public void onUp() {
                colorPicker.setVisibility(View.GONE);
                styleFragment.clearStrawSelection();
                int color = colorPicker.getColor();
                applyColor(color);
                styleFragment.setSwatchesState(true, color);
            }

            @Override
            public void onDown() {

            }
        });
    }

    private Drawable lineDrawable, lineNoneDrawable;

    public void setCaptionController(OverlayEditController controller) {
        this.captionController = controller;
    }

    /**
     * Read once by onBackPressed to choose closeListener over exitEdit, then reset to false.
     */
    private boolean finishOnClose;

    public void setFinishOnClose(boolean isFinish) {
        finishOnClose = isFinish;
    }

    /**
     * Also rebuilds keyFrameManager against the new host; onAttach does the same from the context
     * outside cover mode.
     */
    public void setPlayerHost(EditorHost host) {
        this.playerHost = host;
        keyFrameManager = new EditAnimationSync(playerHost);
    }

    /**
     * initKeyboardWatcher returns without a watcher while editContainer is null; a null
     * bottomLayout only skips the margin updates.
     */
    public void setContainers(ViewGroup container, LinearLayout bottomContainer) {
        this.editContainer = container;
        this.bottomLayout = bottomContainer;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setChangeListener(SubtitleTextChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Read by initView, so setCompleteMode must be called before onCreateView. It shows the
     * complete button instead of save, hides the animation tab, and on pads also decides
     * keepKeyboard.
     */
    private boolean completeMode;

    public void setCompleteMode() {
        this.completeMode = true;
    }

    /**
     * Packs the four construction values into the arguments Bundle, which onAttach unpacks again
     * after the fragment is recreated.
     */
    public static SubtitleNewFragment newInstance(String typeUrl, String dataUrl, int minVersion, boolean isCoverMode) {
        SubtitleNewFragment fragment = new SubtitleNewFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", minVersion);
        args.putBoolean("mode_cover", isCoverMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            typeUrl = args.getString("type_url");
            dataUrl = args.getString("data_url");
            minVersion = args.getInt("param_min_ver");
            coverMode = args.getBoolean("mode_cover");
            // Bundle.getBoolean returns false for a missing key, and newInstance never writes
            // "mode_book", so bookMode is false for fragments built that way.
            bookMode = args.getBoolean("mode_book");
            // In cover mode the host is not taken from the context and must come through
            // setPlayerHost. Otherwise the activity must implement EditorHost, or the cast throws
            // ClassCastException.
            if (!coverMode) {
                playerHost = (EditorHost) context;
                keyFrameManager = new EditAnimationSync(playerHost);
            }
        }
    }

    /**
     * Closes the edit session. It returns 1 when it only closed the color panel and the editor
     * stays open, and -1 after a full close. On a full close it decides whether to add, keep or
     * discard the word, restores the keyboard layout, hands control to closeListener or the host,
     * and clears all per-session fields.
     */
    @Override
    public int onBackPressed() {
        boolean shouldRestore = false;
        // The eyedropper picker is hidden on every back press, including one that only closes the
        // color panel.
        colorPicker.setVisibility(View.GONE);
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            // Close the color panel first and stay in the editor
            $(R.id.ll_fragment).setVisibility(View.GONE);
            $(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        // isLoaded is cleared so the next setEditingWord on a pad resyncs the panels.
        isLoaded = false;
        hideKeyboard();
        if (editingWord != null) {
            // Words that were not handed in through setEditingWord are added to the host here with
            // FALSE when animations are hidden, and with TRUE on phones. Pads already added them
            // in initWord.
            if (hideAnim) {
                if (!wordEdited) {
                    playerHost.getParamHandler().addWordExt(editingWord, Boolean.FALSE);
                }
            } else if (!isPad && !wordEdited) {
                playerHost.getParamHandler().addWordExt(editingWord, Boolean.TRUE);
            }
            // When the field is empty, the caption holds the hint string, because onTextChanged
            // copies the hint into the word; an empty string or the hint string therefore both
            // mean no real text.
            String inputText = editingWord.getCaption().getText();
            // Pads drop a placeholder-only word at once. discardWord nulls editingWord, so the
            // edited branch below is skipped.
            if (isPad && (getString(R.string.sub_hint).equals(inputText) || TextUtils.isEmpty(inputText))) {
                discardWord();
            }
            // Words handed in through setEditingWord are kept even when empty: their hint content
            // is restored so the caption still draws a placeholder. changeListener is told only
            // about isCV words whose non-empty text differs from originalText; for example "Hello"
            // changed to "Hello!" notifies, while unchanged "Hello" does not.
            if (wordEdited && editingWord != null) {
                if (TextUtils.isEmpty(inputText)) {
                    editingWord.getCaption().getCaptionItem().setHintContent(getString(R.string.sub_hint));
                    editingWord.refreshMeasuring();
                    playerHost.getEditor().refresh();
                }
                if (changeListener != null && wordEdited && editingWord.isCV() && !TextUtils.equals(inputText, originalText) && !TextUtils.isEmpty(inputText)) {
                    changeListener.onTextChanged(editingWord);
                }
            } else {
                // A newly created word with no real text is discarded. Otherwise, in scene mode,
                // it is bound to the current scene with the host's time range, and shouldRestore
                // makes the host reload after exiting.
                if (getString(R.string.sub_hint).equals(inputText) || TextUtils.isEmpty(inputText)) {
                    discardWord();
                } else {
                    if (playerHost.isSceneMode()) {
                        Scene scene = playerHost.getCurrentScene();
                        editingWord.setApplyScene(scene, true);
                        int[] times = playerHost.getTimeRange();
                        editingWord.setTimeline(times[0], times[1]);
                        shouldRestore = true;
                    }
                }
            }
        }
        // The watcher is detached and the input height reset before the host exits, so no keyboard
        // callback moves views after the editor closes.
        removeKeyboardListener();
        resetInputHeight();
        // Phones clear the stored offset and the bottom margin so the next session starts from the
        // resting layout.
        if (!isPad) {
            bottomOffset = 0;
            if (bottomLayout != null) {
                int height = 0;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                params.bottomMargin = height;
                bottomLayout.setLayoutParams(params);
            }
        }
        if (finishOnClose && closeListener != null) {
            closeListener.onClose();
        } else {
            playerHost.exitEdit(false);
        }
        // The reload runs after exitEdit, so the scene-bound word is picked up once the editor has
        // closed.
        if (shouldRestore) {
            playerHost.reload(true);
        }
        // On phones the host selects the kept word, or gets -1 when the word was discarded.
        if (!isPad) {
            if (editingWord != null) {
                playerHost.selectById(editingWord.getId());
            } else {
                playerHost.selectById(-1);
            }
        }
        // Per-session fields are cleared last, after every step above has used editingWord.
        finishOnClose = false;
        closeListener = null;
        keyboardHasShown = false;
        editingWord = null;
        return -1;
    }

    /**
     * Message code carrying the snapshot bitmap; handleMessage checks it before MSG_UPDATE_HEIGHT.
     */
    private final int snapshotMessage = 12;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The SDK's UI configuration picks the pad or phone layout and decides whether
        // keepKeyboard follows completeMode.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            keepKeyboard = completeMode;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_new, container, false);
        } else {
            keepKeyboard = true;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_new, container, false);
        }
        // initView must come first, because startEditing posts through bubbleRadio, which initView
        // assigns.
        initView();
        startEditing();
        // Cover mode hides the animation tab and book mode hides the mask tab, after initView has
        // set up their default visibility.
        if (coverMode) {
            animRadio.setVisibility(View.GONE);
        }
        if (bookMode) {
            maskRadio.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Pending keyboard runnables, height updates and snapshot messages are dropped, and uiHandler
     * is set to null. A snapshot finishing later on the worker thread sees the null handler and
     * posts nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        editingWord = null;
        styleFragment = null;
        flowerFragment = null;
        bubbleFragment = null;
        positionFragment = null;
        animFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeKeyboardListener();
    }

    /**
     * Delay in milliseconds before the rendered snapshot is delivered to the UI thread.
     */
    private static final int MASK_CHECK_DELAY = 200;

    /**
     * Runs on a worker thread started by captureAsync. It builds a temporary VirtualVideo from
     * every scene with the editor's aspect ratio and a copy of the host's parameters, renders the
     * frame at the playhead into a bitmap the size of the player container, and posts it to
     * uiHandler only when rendering succeeds. The temporary video is released in both cases.
     */
    private void captureSnapshot() {
        VirtualVideo tempVideo = new VirtualVideo();
        List<Scene> scenes = playerHost.getSceneList();
        // Multiplying by 1.0f forces float division: 1920 by 1080 gives about 1.78 rather than the
        // integer 1.
        float aspectRatio = playerHost.getEditor().getVideoWidth() * 1.0f / playerHost.getEditor().getVideoHeight();
        tempVideo.setPreviewAspectRatio(aspectRatio);
        for (Scene scene : scenes) {
            Scene copy = scene.copy();
            tempVideo.addScene(copy);
        }
        DataManager.loadPreview(tempVideo, playerHost.getParamHandler().copy(context), 0, false);
        Bitmap snapshot = Bitmap.createBitmap(
                playerHost.getContainer().getWidth(),
                playerHost.getContainer().getHeight(),
                Bitmap.Config.ARGB_8888);
        // The playhead is converted with ms2s and clamped so the render time is never negative.
        float time = Math.max(0, TimeUtils.ms2s(playerHost.getCurrentPosition()));
        boolean success = tempVideo.getSnapshot(context, time, snapshot, true);
        // The field is read once into a local, so the null check and the send use the same
        // reference even if onDestroy clears the field meanwhile.
        Handler handler = uiHandler;
        if (success && handler != null) {
            Message msg = handler.obtainMessage(snapshotMessage, snapshot);
            handler.sendMessageDelayed(msg, MASK_CHECK_DELAY);
        }
        tempVideo.release();
    }

    /**
     * When the fragment is shown again, the once-per-session prompt flags are cleared, the panels
     * are resynced, a word is initialized (a new one if none was handed in), and the last panel is
     * restored. When it is hidden, only the keyboard watcher is detached.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            coverPromptShown = false;
            hintShown = false;
            syncFragments();
            initWord();
            restoreMenu();
        } else {
            removeKeyboardListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen finalizes a pad session the same way the sure action does.
        onSure();
    }

    /**
     * On phones this only hides the keyboard. On pads with a word, a placeholder-only word is
     * discarded and the host is told to refresh; the session then ends with no word, the panels
     * marked unloaded, and the host selection cleared with -1.
     */
    public void onSure() {
        hideKeyboard();
        if (editingWord != null && isPad) {
            String inputText = editingWord.getCaption().getText();
            if (getString(R.string.sub_hint).equals(inputText) || TextUtils.isEmpty(inputText)) {
                discardWord();
                playerHost.getParamHandler().setRefreshing(true);
            }
            keyboardHasShown = false;
            editingWord = null;
            isLoaded = false;
            playerHost.selectById(-1);
        }
    }

    /**
     * Also read later by initWord and onBackPressed. The tab is hidden on the next frame if the
     * view exists, and otherwise by initView. Passing false does not make the tab visible again.
     */
    public void setAnimHidden(Boolean hide) {
        this.hideAnim = hide;
        if (animRadio != null) {
            animRadio.post(this::hideAnimRadioPost);
        }
    }

    private void hideAnimRadioPost() {
        animRadio.setVisibility(View.GONE);
    }

    /**
     * The panel fragments below are created lazily by their show methods and reused for the life
     * of this fragment.
     */
    private CustomLoadingView loadingView;
    private SubtitleStyleFragment styleFragment;
    private SubtitleFlowerFragment flowerFragment;
    private SubtitleBubbleFragment bubbleFragment;
    private SubtitlePositionFragment positionFragment;
    private SubtitleAnimFragment animFragment;
    private SubtitleFontFragment fontFragment;
    private SubtitleMaskFragment maskFragment;
    private SubtitleColorFragment colorFragment;

    private boolean isPad = false;
    private boolean hideAnim = false;

    /**
     * The panel currently shown in the panel container; switchFragment hides it before showing
     * another.
     */
    private BaseFragment currentFragment;
    /**
     * Stored by each show method and replayed by restoreMenu. The keyboard tab is never stored
     * here, so restoring returns to the last panel rather than the keyboard.
     */
    private MenuType currentMenu = MenuType.STYLE;

    private RadioButton bubbleRadio, animRadio, styleRadio, positionRadio, flowerRadio, fontRadio, keyboardRadio, maskRadio;
    private EditText subtitleEditText;

    /**
     * Turned off while initWord writes text into the EditText, so the watcher does not copy it
     * back into the word or resize the input.
     */
    private boolean textWatchEnabled = true;
    private EditAnimationSync keyFrameManager;
    private String typeUrl, dataUrl;
    private boolean coverMode = false;
    private boolean bookMode = false;
    /**
     * Set to true when a word arrives through setEditingWord; initWord sets it to false when it
     * creates a fresh word. onBackPressed branches on it.
     */
    private boolean wordEdited = false;
    /**
     * hintShown limits the apply-to-all step record, and coverPromptShown limits markEdited's step
     * record, to once per session; both are reset when the fragment is shown again.
     */
    private boolean hintShown = false;
    private boolean coverPromptShown = false;
    /**
     * Set when a word is created or added; initWord consumes it to open the keyboard tab once.
     */
    private boolean isNewWord = false;
    /**
     * Time of the last throttled draft save; 0 makes the next call save at once.
     */
    private long lastEditTime = 0;

    private void initView() {
        if (getActivity() != null) {
            // The activity's content root is observed for keyboard layout changes; without an
            // activity it stays null and no watcher is created.
            contentView = getActivity().findViewById(android.R.id.content);
        }
        subtitleLayout = $(R.id.ll_subtitle);
        locationView = $(R.id.thelocation);
        subtitleEditText = $(R.id.subtitle_et);
        $(R.id.ivClear).setOnClickListener(v -> clearText(v));
        subtitleEditText.setOnClickListener(v -> onSubtitleEditClick(v));
        $(R.id.subtitle_save).setOnClickListener(v -> onSaveClick(v));
        $(R.id.tv_complete).setOnClickListener(v -> onCompleteClick(v));
        loadingView = $(R.id.loading);
        // Bounds are set from each drawable's minimum size so the drawables can be drawn without a
        // view assigning them.
        lineDrawable = ContextCompat.getDrawable(context, R.drawable.prompt_line);
        lineNoneDrawable = ContextCompat.getDrawable(context, R.drawable.prompt_line_none);
        if (lineDrawable != null) {
            lineDrawable.setBounds(0, 0, lineDrawable.getMinimumWidth(), lineDrawable.getMinimumHeight());
        }
        if (lineNoneDrawable != null) {
            lineNoneDrawable.setBounds(0, 0, lineNoneDrawable.getMinimumWidth(), lineNoneDrawable.getMinimumHeight());
        }
        bubbleRadio = $(R.id.menu_bubble);
        animRadio = (RadioButton) $(R.id.menu_anim);
        styleRadio = (RadioButton) $(R.id.menu_style);
        positionRadio = (RadioButton) $(R.id.menu_position);
        flowerRadio = (RadioButton) $(R.id.menu_flower_text);
        fontRadio = (RadioButton) $(R.id.menu_font);
        keyboardRadio = (RadioButton) $(R.id.menu_keyboard);
        maskRadio = (RadioButton) $(R.id.menu_mask);
        styleRadio.setChecked(true);
        bubbleRadio.setOnClickListener(v -> onBubbleClick(v));
        animRadio.setOnClickListener(v -> onAnimClick(v));
        styleRadio.setOnClickListener(v -> onStyleClick(v));
        positionRadio.setOnClickListener(v -> onPositionClick(v));
        flowerRadio.setOnClickListener(v -> onFlowerClick(v));
        keyboardRadio.setOnClickListener(v -> onKeyboardClick(v));
        fontRadio.setOnClickListener(v -> onFontClick(v));
        maskRadio.setOnClickListener(v -> onMaskClick(v));
        $(R.id.btnApplyAll).setOnClickListener(v -> onApplyAllClick(v));

        // Complete mode swaps the save button for the complete button and hides the animation tab;
        // otherwise the defaults are restored explicitly.
        if (completeMode) {
            animRadio.setVisibility(View.GONE);
            $(R.id.tv_complete).setVisibility(View.VISIBLE);
            $(R.id.subtitle_save).setVisibility(View.GONE);
        } else {
            animRadio.setVisibility(View.VISIBLE);
            $(R.id.tv_complete).setVisibility(View.GONE);
            $(R.id.subtitle_save).setVisibility(View.VISIBLE);
        }
        // Posting defers the hide until after the first layout pass.
        if (hideAnim) {
            animRadio.post(() -> hideAnimRadio());
        }
    }

    private void hideKeyboard() {
        InputUtls.hideKeyboard(subtitleEditText);
    }

    /**
     * Restores the input area to the default dimension, which adjustInputLayout also treats as the
     * one-line height.
     */
    private void resetInputHeight() {
        if (locationView != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
            ViewGroup.LayoutParams params = locationView.getLayoutParams();
            params.height = height;
            locationView.setLayoutParams(params);
        }
    }

    /**
     * isLoaded ends up true because syncFragments sets it. The word setup is posted so that it
     * runs after this view is attached.
     */
    private void startEditing() {
        isLoaded = false;
        syncFragments();
        bubbleRadio.post(() -> refreshEditing());
    }

    private void refreshEditing() {
        initWord();
        restoreMenu();
    }

    /**
     * When there is no word, it creates a default word bound to the host's video: the word starts
     * 50 ms before the playhead, clamped at 0, and ends 3000 ms later, capped at the duration
     * minus getNoneIndex(). For example, a playhead at 1000 gives 950 to 3950. Otherwise it loads
     * the existing text with the cursor at the end. In both cases it then attaches a text watcher,
     * recreates the keyboard watcher and opens the keyboard for new words.
     */
    private void initWord() {
        if (editingWord == null) {
            originalText = null;
            wordEdited = false;
            editingWord = new WordInfoExt();
            editingWord.setVirtualVideo(playerHost.getEditorVideo(), playerHost.getEditor());
            int delay = 50;
            int start = Math.max(playerHost.getCurrentPosition() - delay, 0);
            int end = Math.min(start + 3000, playerHost.getDuration() - playerHost.getParamHandler().getNoneIndex());
            editingWord.initDefault(getString(R.string.sub_hint));
            // With hideAnim, the end is 3000 ms after start rather than the capped end.
            if (hideAnim) {
                editingWord.setTimeline(start, start + 3000);
            } else {
                editingWord.setTimeline(start, end);
            }
            if (isPad) {
                // Pads put the new word into the host list and select it immediately, while phones
                // add it only in onBackPressed.
                playerHost.getParamHandler().addWordExt(editingWord, Boolean.TRUE);
                playerHost.selectById(editingWord.getId());
            }
            if (captionController != null) {
                captionController.selectWordExtItem(editingWord);
            }
            if (playerHost.isSceneMode()) {
                // In scene mode new words start with the default flower style.
                editingWord.setFlower(FlowerManager.getInstance().getDefault(getContext()));
            }
            editingWord.refreshMeasuring();
            textWatchEnabled = false;
            // The field is cleared while the watcher is disabled, so the word keeps the hint text
            // set by initDefault.
            subtitleEditText.setText(null);
            isNewWord = true;
            // Resetting the timer makes the save below run without throttling.
            lastEditTime = 0L;
            saveDraftThrottled();
        } else {
            textWatchEnabled = false;
            String text = editingWord.getCaption().getText();
            subtitleEditText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                subtitleEditText.setSelection(text.length());
            }
        }
        // The style panel marks the word's preset, if the panel already exists.
        if (styleFragment != null) {
            styleFragment.setCheckedPreset(editingWord.getStyleId());
        }
        textWatchEnabled = true;
        initKeyboardWatcher();
        subtitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field writes the hint string into the word, so the caption keeps a
                // visible placeholder; every change then triggers a throttled draft save, even
                // while the watcher is disabled.
                boolean empty = s.length() <= 0;
                if (editingWord != null && textWatchEnabled) {
                    if (empty) {
                        editingWord.setText(subtitleEditText.getHint().toString());
                    } else {
                        String currentText = s.toString();
                        editingWord.setText(currentText);
                    }
                    editingWord.refreshMeasuring();
                }
                saveDraftThrottled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a real edit, the input is resized for the new line count.
                if (textWatchEnabled) {
                    adjustKeyboardLayout(true);
                }
            }
        });

        // Cleared before selecting the tab, so a later initWord for the same word does not reopen
        // the keyboard.
        if (isNewWord) {
            isNewWord = false;
            selectMenu(R.id.menu_keyboard);
        }
    }

    /**
     * Replaces any previous watcher with a new KeyboardLayoutListener, but only when the content
     * view, edit container and location view all exist. onShow records the keyboard's top edge,
     * checks the keyboard tab, registers the label receiver and lifts the input. onHide hides the
     * keyboard, resets the layout and restores the last panel. onAction schedules a height update
     * when the keyboard is taller than the subtitle layout.
     */
    private void initKeyboardWatcher() {
        removeKeyboardListener();
        if (contentView == null || editContainer == null || locationView == null) {
            return;
        }
        keyboardWatcher = new KeyboardLayoutListener(
                contentView,
                editContainer,
                locationView,
                getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height),
                keepKeyboard);
        // A keyboard height measured earlier lets the new watcher start enabled without waiting
        // for another update.
        if (bottomOffset != 0) {
            keyboardWatcher.onEnabled(true);
        }
        keyboardWatcher.setHideView(false);
        keyboardWatcher.setCallback(new VisibilityListener() {
            @Override
            public void onHide() {
                if (!keyboardHasShown) {
                    return;
                }
                hideKeyboard();
                keyboardHasShown = false;
                adjustKeyboardLayout(false);
                restoreMenu();
            }

            @Override
            public void onAction() {
                ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
                if (keyboardWatcher.getLastVisibleBottom() != 0) {
                    int keyboardHeight = CoreUtils.getMetrics(getContext()).heightPixels - keyboardWatcher.getLastVisibleBottom();
                    // Messages are debounced: each layout pass cancels the pending update, so it
                    // runs 100 ms after the last pass.
                    if (keyboardHeight > params.height) {
                        if (uiHandler != null) {
                            uiHandler.removeMessages(MSG_UPDATE_HEIGHT);
                            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_HEIGHT, 100);
                        }
                    }
                }
            }

            @Override
            public void onShow() {
                if (keyboardHasShown) {
                    return;
                }
                savedY = keyboardWatcher.getLastVisibleBottom();
                keyboardHasShown = true;
                keyboardRadio.setChecked(true);
                // registerLabelReceiver is called before the layout is adjusted for the keyboard.
                captionController.registerLabelReceiver();
                adjustKeyboardLayout(true);
            }
        });
        // The first watcher's offset is stored as originalY, and later watchers are given that
        // same value.
        if (originalY <= 0) {
            originalY = keyboardWatcher.getBottomOffset();
        } else {
            keyboardWatcher.setBottomOffset(originalY);
        }
        // Registered only after the callback and offsets are configured, so the first layout pass
        // sees the full setup.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    /**
     * Detaches the watcher, lets it restore its keyboard state, and clears the field; a second
     * call does nothing because the field is then null.
     */
    private void removeKeyboardListener() {
        if (contentView != null && keyboardWatcher != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
            keyboardWatcher.hideOnKeyboard();
            keyboardWatcher = null;
        }
    }

    /**
     * Copies the editing word's bubble style, text formatting, flower, center point and animations
     * onto every other word in the host list, skipping nulls and the word's own id. A loading
     * dialog covers the loop. The first use in a session records a step, and the toast appears
     * even when the list is empty.
     */
    private void applyStyleToAll() {
        if (editingWord == null) return;
        ArrayList<WordInfoExt> wordList = playerHost.getParamHandler().getWordExts();
        if (wordList != null && wordList.size() > 0) {
            DialogToastUtils.showLoadingDialog(getContext(), getString(R.string.isloading), false, null);
            if (!hintShown) {
                hintShown = true;
                playerHost.getParamHandler().saveStep(getString(R.string.prompt_adjust), 30);
            }
            StyleInfo styleInfo = SubtitleStyleManager.getInstance().getStyleByResourceId(editingWord.getResourceId());
            // Every target is re-centered on the source's center point; only the center is
            // changed, not the size.
            RectF baseRect = editingWord.getCaption().getShowRectF();
            CaptionItem sourceItem = editingWord.getCaptionItem();
            for (int i = 0; i < wordList.size(); i++) {
                WordInfoExt target = wordList.get(i);
                if (target == null || target.getId() == editingWord.getId()) continue;
                CaptionExtObject targetCaption = target.getCaption();
                target.setVirtualVideo(playerHost.getEditorVideo(), playerHost.getEditor());
                target.setBubble(styleInfo, true);
                CaptionItem targetItem = targetCaption.getCaptionItem();
                targetItem.setFontFile(sourceItem.getFontFile());
                targetItem.setBold(sourceItem.isBold());
                targetItem.setItalic(sourceItem.isItalic());
                targetItem.setUnderline(sourceItem.isUnderline());
                targetItem.setTextColor(sourceItem.getTextColor());
                targetItem.setOutline(sourceItem.isOutline());
                targetItem.setOutlineColor(sourceItem.getOutlineColor());
                targetItem.setOutlineWidth(sourceItem.getOutlineWidth());
                // The shadow is either copied with color, radius, distance and angle, or switched
                // off, matching the source.
                if (sourceItem.isShadow()) {
                    targetItem.setShadow(sourceItem.getShadowColor(), sourceItem.getShadowRadius(), sourceItem.getShadowDistance(), sourceItem.getAngle());
                } else {
                    targetItem.setShadow(false);
                }
                targetItem.setAlpha(sourceItem.getAlpha());
                targetItem.setBackgroundColor(sourceItem.getBackgroundColor());
                targetItem.setAlignment(sourceItem.getAlignmentHor(), sourceItem.getAlignmentVer());
                targetItem.setLineSpacing(sourceItem.getLineSpacing());
                targetItem.setWordKerning(sourceItem.getWordKerning());
                // Each target gets its own copy() of the flower, or null when the source has none.
                Flower sourceFlower = editingWord.getFlower();
                if (sourceFlower != null) {
                    target.setFlower(sourceFlower.copy());
                } else {
                    target.setFlower(null);
                }
                targetCaption.setCenter(new PointF(baseRect.centerX(), baseRect.centerY()));
                // Each animation is copied per target, and a null in the source stays null.
                AnimInfo inAnim = editingWord.getAnimIn();
                AnimInfo outAnim = editingWord.getAnimOut();
                AnimInfo groupAnim = editingWord.getAnimGroup();
                target.setAnim(
                        inAnim == null ? null : inAnim.copy(),
                        outAnim == null ? null : outAnim.copy(),
                        groupAnim == null ? null : groupAnim.copy());
                // Targets lose their key-frame animations, and their normal animation is set from
                // the source caption.
                targetCaption.setKeyAnimate(new ArrayList<>());
                targetCaption.setNormalAnimate(editingWord.getCaption().getNormalAnimate());
                target.resetAdvanceAnim();
                // Advanced animations are copied entry by entry under the same keys after
                // resetAdvanceAnim, so only the source's entries remain.
                HashMap<Integer, AnimInfo> animMap = editingWord.getAnimList();
                if (animMap.size() > 0) {
                    for (Map.Entry<Integer, AnimInfo> entry : animMap.entrySet()) {
                        AnimInfo info = entry.getValue();
                        target.setAdvanceAnim(entry.getKey(), info == null ? null : info.copy());
                    }
                }
                // Each target is registered and refreshed inside the loop, so the preview updates
                // word by word.
                target.registeredCaption();
                target.refresh(true);
            }
            DialogToastUtils.dismissProgress();
        }
        onToast(getString(R.string.set_to_all));
    }

    private void onApplyAllClick(View view) {
        applyStyleToAll();
    }

    /**
     * On phones with the keyboard shown, the resize is posted so getLineCount reflects the new
     * text, using 18 dp per extra line. In every other case, the input height is reset and the
     * container returns to originalY once that value is known.
     */
    private void adjustKeyboardLayout(boolean showKeyboard) {
        int height = getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        int textHeightOffset = CoreUtils.dip2px(context, 18);
        if (showKeyboard && !isPad) {
            subtitleEditText.post(() -> adjustInputLayout(textHeightOffset, height));
        } else {
            resetInputHeight();
            if (editContainer.getY() != originalY && originalY != 0) {
                editContainer.setY(originalY);
            }
        }
    }

    // Grows the input area by at most two extra lines and keeps it above the keyboard
    private void adjustInputLayout(int lineHeight, int defaultHeight) {
        int totalHeight;
        int lineCount = subtitleEditText.getLineCount();
        if (lineCount > 2) {
            totalHeight = defaultHeight + 2 * lineHeight;
        } else if (lineCount <= 1) {
            totalHeight = defaultHeight;
        } else {
            totalHeight = defaultHeight + (lineCount - 1) * lineHeight;
        }
        ViewGroup.LayoutParams params = locationView.getLayoutParams();
        if (params.height != totalHeight) {
            params.height = totalHeight;
            locationView.setLayoutParams(params);
        }
        // Growing the input moves the container up by the same amount: savedY 1500 with 174 total
        // and 120 default gives 1446.
        int targetY = savedY - totalHeight + defaultHeight;
        editContainer.setY(targetY);
    }

    /**
     * Without a word, it resets every existing panel to its defaults and selects the style tab.
     * With a word, it pushes the word into each panel already created; panels created later read
     * the word when first shown.
     */
    private void syncFragments() {
        isLoaded = true;
        if (editingWord == null) {
            currentMenu = MenuType.STYLE;
            if (styleFragment != null) {
                styleFragment.resetStyle();
            }
            if (bubbleFragment != null) {
                bubbleFragment.setInitialIds("", "");
            }
            if (flowerFragment != null) {
                flowerFragment.selectFlower(null);
            }
            if (animFragment != null) {
                animFragment.setWordInfo(null);
            }
            selectMenu(R.id.menu_style);
        } else {
            if (styleFragment != null) {
                styleFragment.setWordInfo(editingWord);
            }
            if (bubbleFragment != null) {
                bubbleFragment.setInitialIds(editingWord.getCategory(), editingWord.getResourceId());
            }
            if (flowerFragment != null) {
                flowerFragment.selectFlower(editingWord.getFlower());
            }
            if (animFragment != null) {
                animFragment.setWordInfo(editingWord);
            }
        }
    }

    private void clearText(View view) {
        // The empty text goes through the watcher, which writes the hint string back into the
        // word.
        subtitleEditText.setText("");
    }

    private void onSubtitleEditClick(View view) {
        // The delayed show is requested only when the keyboard is not already up.
        if (!ScreenUtils.isKeyboardShown(getActivity())) {
            showKeyboardDelayed();
        }
    }

    private void onSaveClick(View view) {
        // The save and complete buttons share the back path; the return value is not needed here.
        onBackPressed();
    }

    private void onCompleteClick(View view) {
        onBackPressed();
    }

    /**
     * Makes the field focusable before requesting focus, because Android refuses focus to a
     * non-focusable view; the input method is then asked to show.
     */
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            subtitleEditText.setFocusable(true);
            subtitleEditText.setFocusableInTouchMode(true);
            subtitleEditText.requestFocus();
            InputUtls.showInput(subtitleEditText);
        }
    };

    /**
     * Any pending show is cancelled first, so several calls within 100 ms produce a single show.
     */
    public void showKeyboardDelayed() {
        uiHandler.removeCallbacks(showKeyboardRunnable);
        uiHandler.postDelayed(showKeyboardRunnable, 100);
    }

    /**
     * Hides the keyboard a moment later (a pending show is dropped), as the show is delayed.
     */
    public void hideKeyboardDelayedAction() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(showKeyboardRunnable);
            uiHandler.postDelayed(this::hideKeyboard, 100);
        }
    }

    private void onBubbleClick(View v) {
        selectMenu(R.id.menu_bubble);
    }

    private void onAnimClick(View v) {
        selectMenu(R.id.menu_anim);
    }

    private void onStyleClick(View v) {
        selectMenu(R.id.menu_style);
    }

    private void onPositionClick(View v) {
        selectMenu(R.id.menu_position);
    }

    private void onFlowerClick(View v) {
        selectMenu(R.id.menu_flower_text);
    }

    private void onFontClick(View v) {
        selectMenu(R.id.menu_font);
    }

    private void onMaskClick(View v) {
        selectMenu(R.id.menu_mask);
    }

    private void onKeyboardClick(View v) {
        // The keyboard tab is ignored while the keyboard is already up, so it does not re-post a
        // show.
        if (!keyboardHasShown) {
            selectMenu(R.id.menu_keyboard);
        }
    }

    /**
     * Closes the eyedropper picker, hides an open keyboard, then checks the matching tab and shows
     * its panel. Without a word it always falls back to the style tab, because the other show
     * methods read the word directly while the style panel accepts null. For example, menu_bubble
     * with no word opens the style panel. The keyboard tab posts a delayed show and leaves
     * currentMenu unchanged.
     */
    private void selectMenu(int menuId) {
        closeStylePanel();
        if (keyboardHasShown) {
            hideKeyboard();
        }
        int selectedId = menuId;
        if (editingWord == null) {
            selectedId = R.id.menu_style;
        }
        if (selectedId == R.id.menu_bubble) {
            bubbleRadio.setChecked(true);
            showBubbleMenu();
        } else if (selectedId == R.id.menu_anim) {
            animRadio.setChecked(true);
            showAnimMenu();
        } else if (selectedId == R.id.menu_style) {
            styleRadio.setChecked(true);
            showStyleMenu();
        } else if (selectedId == R.id.menu_position) {
            positionRadio.setChecked(true);
            showPositionMenu();
        } else if (selectedId == R.id.menu_flower_text) {
            flowerRadio.setChecked(true);
            showFlowerMenu();
        } else if (selectedId == R.id.menu_keyboard) {
            showKeyboardDelayed();
            keyboardRadio.setChecked(true);
        } else if (selectedId == R.id.menu_font) {
            fontRadio.setChecked(true);
            showFontMenu();
        } else if (selectedId == R.id.menu_mask) {
            maskRadio.setChecked(true);
            showMaskMenu();
        }
    }

    private void restoreMenu() {
        // A menu type not listed here leaves the current panel as it is.
        if (currentMenu == MenuType.BUBBLE) {
            selectMenu(R.id.menu_bubble);
        } else if (currentMenu == MenuType.ANIM) {
            selectMenu(R.id.menu_anim);
        } else if (currentMenu == MenuType.STYLE) {
            selectMenu(R.id.menu_style);
        } else if (currentMenu == MenuType.POSITION) {
            selectMenu(R.id.menu_position);
        } else if (currentMenu == MenuType.FLOWER) {
            selectMenu(R.id.menu_flower_text);
        } else if (currentMenu == MenuType.FONT) {
            selectMenu(R.id.menu_font);
        } else if (currentMenu == MenuType.MASK) {
            selectMenu(R.id.menu_mask);
        }
    }

    private void closeStylePanel() {
        // The picker and the eyedropper selection are reset only once the style panel exists.
        if (styleFragment != null) {
            colorPicker.setVisibility(View.GONE);
            styleFragment.clearStrawSelection();
        }
    }

    // Saves a draft at most once every three seconds
    private void saveDraftThrottled() {
        // For example, with lastEditTime 0 the first call saves; further calls within 3000 ms are
        // skipped, and their edits are only captured by the next call after the window.
        if (System.currentTimeMillis() - lastEditTime > 3000) {
            lastEditTime = System.currentTimeMillis();
            playerHost.getParamHandler().saveDraft(3002);
        }
    }

    // Records the cover step only before the first change of this session
    private void markEdited() {
        // The flag is reset when the fragment is shown again, so each session records its step
        // once.
        if (coverPromptShown) return;
        coverPromptShown = true;
        playerHost.getParamHandler().saveStep(getString(R.string.prompt_cover), 3002);
    }

    /**
     * Creates the bubble panel once with loading callbacks that hide the spinner on success or
     * failure, then refreshes the panel's selected category and resource for the current word on
     * every show.
     */
    private void showBubbleMenu() {
        currentMenu = MenuType.BUBBLE;
        if (bubbleFragment == null) {
            bubbleFragment = SubtitleBubbleFragment.newInstance(typeUrl, dataUrl, minVersion);
            bubbleFragment.setBubbleListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public void onSuccess() {
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFailed() {
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onStyleSelected(StyleInfo styleInfo) {
                    if (editingWord == null) return;
                    markEdited();
                    // unregisterLabelReceiver runs before the new bubble is applied. Auto-size captions are re-laid out
                    // and repositioned; other captions are passed getLabelReceiver() through cutoverCaption.
                    captionController.unregisterLabelReceiver();
                    editingWord.setBubble(styleInfo, true);
                    if (editingWord.getCaption().isAutoSize()) {
                        editingWord.refresh(false);
                        captionController.onGetPosition(playerHost.getCurrentPosition());
                    } else {
                        editingWord.getCaption().cutoverCaption(captionController.getLabelReceiver());
                    }
                    playerHost.getEditor().refresh();
                    saveDraftThrottled();
                }
            });
        }
        bubbleFragment.setInitialIds(editingWord.getCategory(), editingWord.getResourceId());
        switchFragment(bubbleFragment);
    }

    private void hideAnimRadio() {
        animRadio.setVisibility(View.GONE);
    }

    /**
     * Creates the animation panel once. Its callbacks change the word and preview the affected
     * time range through playRange; each show re-sends the paint listener and the current word.
     */
    private void showAnimMenu() {
        currentMenu = MenuType.ANIM;
        if (animFragment == null) {
            animFragment = SubtitleAnimFragment.newInstance(typeUrl, dataUrl);
            animFragment.setCallback(new SubtitleAnimFragment.AnimCallback() {
                @Override
                public void onColorSelected(int color) {
                    editingWord.setKokColor(color);
                    refreshWord();
                    // The preview stops 50 ms before the word's end.
                    playerHost.playRange(-1, editingWord.getStart(), editingWord.getEnd() - 50);
                }

                @Override
                public void updateAnims(int mode, AnimInfo animIn, AnimInfo animOut, AnimInfo animGroup) {
                    if (editingWord == null) return;
                    markEdited();
                    editingWord.setAnim(animIn, animOut, animGroup);
                    refreshWord();
                    int seekPosition = playerHost.getCurrentPosition();
                    int endPosition;
                    // Mode 1 previews the entry animation, mode 2 the exit animation, and mode 3
                    // the whole word. With start 2000, end 5000 and s2ms of the entry duration
                    // equal to 500, mode 1 plays 2000 to 2450. With an exit duration of 800, mode
                    // 2 plays 4150 to 4950, or 2050 to 4950 when there is no exit animation.
                    if (mode == 1) {
                        seekPosition = editingWord.getStart();
                        if (animIn == null) {
                            endPosition = seekPosition - 50;
                        } else {
                            endPosition = TimeUtils.s2ms(animIn.getAnimDuration()) + seekPosition;
                            endPosition -= 50;
                        }
                    } else if (mode == 2) {
                        endPosition = editingWord.getEnd() - 50;
                        if (animOut == null) {
                            seekPosition = editingWord.getStart() + 50;
                        } else {
                            seekPosition = endPosition - TimeUtils.s2ms(animOut.getAnimDuration());
                        }
                    } else if (mode == 3) {
                        seekPosition = editingWord.getStart();
                        endPosition = editingWord.getEnd() - 50;
                    } else {
                        // Any other mode plays from the playhead to the playhead.
                        endPosition = seekPosition;
                    }
                    playerHost.playRange(editingWord.getTimeLineFrom(), seekPosition, endPosition);
                }

                @Override
                public Object getData() {
                    // The panel reads the word through this callback, so it always sees the
                    // current word.
                    return editingWord;
                }

                @Override
                public void onVideoPause() {
                    playerHost.onVideoPause();
                }
            });
        }
        animFragment.setPaintListener(wordListener);
        animFragment.setWordInfo(editingWord);
        switchFragment(animFragment);
    }

    /**
     * Creates the style panel once. Its callbacks write each property into the caption item,
     * record the cover step, and refresh the word. Color-picking requests open either the color
     * panel or an asynchronous snapshot for the eyedropper. Every show re-sends the word and its
     * preset, or -1 when there is none.
     */
    private void showStyleMenu() {
        currentMenu = MenuType.STYLE;
        if (styleFragment == null) {
            styleFragment = SubtitleStyleFragment.newInstance(false, false);
            styleFragment.setStyleListener(new SubtitleStyleFragment.StyleChangeListener() {
                @Override
                public void setTextAlpha(float alpha) {
                    markEdited();
                    editingWord.getCaptionItem().setAlpha(alpha);
                    List<AnimationObject> keyframes = editingWord.getCaption().getKeyFrameAnimateList();
                    // Key frames are updated through updateWordExtKeyFrames only when the caption already has some.
                    if (keyframes != null && keyframes.size() > 0 && keyFrameManager != null) {
                        keyFrameManager.updateWordExtKeyFrames(editingWord, true);
                    }
                    refreshWord();
                }

                @Override
                public void setShadow(int shadowColor, float shadowRadius, float shadowOffset, float angle, float shadowAlpha) {
                    markEdited();
                    // A color of 0 turns the shadow off instead of storing a transparent shadow.
                    if (shadowColor == 0) {
                        editingWord.getCaptionItem().setShadow(false);
                    } else {
                        editingWord.getCaptionItem().setShadow(shadowColor, shadowRadius, shadowOffset, angle);
                        editingWord.getCaptionItem().setShadowAlpha(shadowAlpha);
                    }
                    refreshWord();
                }

                @Override
                public void setBold(boolean bold) {
                    markEdited();
                    editingWord.getCaptionItem().setBold(bold);
                    refreshWord();
                }

                @Override
                public void setLabelColor(int color) {
                    markEdited();
                    editingWord.getCaptionItem().setBackgroundColor(color);
                    refreshWord();
                }

                @Override
                public void setSwatchColor(int placeholderColor) {
                    colorPicker.setVisibility(View.GONE);
                    showColorPicker(placeholderColor);
                }

                @Override
                public void setSpacing(float wordKerning, float lineSpacing) {
                    // Spacing changes re-register the label receiver and only re-measure the word,
                    // so this callback does not trigger a draft save.
                    markEdited();
                    captionController.unregisterLabelReceiver();
                    captionController.registerLabelReceiver();
                    CaptionItem item = editingWord.getCaptionItem();
                    item.setLineSpacing(lineSpacing);
                    item.setWordKerning(wordKerning);
                    editingWord.refreshMeasuring();
                }

                @Override
                public void setStroke(int strokeColor, float strokeWidth) {
                    markEdited();
                    // A stroke color of 0 turns the outline off; otherwise the color and width are
                    // set together.
                    if (strokeColor == 0) {
                        editingWord.getCaptionItem().setOutline(false);
                    } else {
                        editingWord.getCaptionItem().setOutline(true);
                        editingWord.getCaptionItem().setOutlineColor(strokeColor);
                        editingWord.getCaptionItem().setOutlineWidth(strokeWidth);
                    }
                    refreshWord();
                }

                @Override
                public void startColorPick() {
                    captureAsync();
                }

                @Override
                public void setUnderline(boolean underline) {
                    markEdited();
                    editingWord.getCaptionItem().setUnderline(underline);
                    refreshWord();
                }

                @Override
                public void setItalic(boolean italic) {
                    markEdited();
                    editingWord.getCaptionItem().setItalic(italic);
                    refreshWord();
                }

                @Override
                public void setAlign(int alignHorizontal, int alignVertical) {
                    markEdited();
                    editingWord.getCaptionItem().setAlignment(alignHorizontal, alignVertical);
                    refreshWord();
                }

                @Override
                public void clearState() {
                    closeStylePanel();
                }

                @Override
                public void applyPreset(PresetStyle preset) {
                    markEdited();
                    editingWord.setStyleId(preset.getId());
                    CaptionItem item = editingWord.getCaptionItem();
                    item.setBold(preset.isBold());
                    item.setItalic(preset.isItalic());
                    item.setTextColor(preset.getTextColor());
                    item.setAlpha(preset.getAlpha());
                    item.setBackgroundColor(preset.getLabel());
                    if (preset.getStrokeColor() == 0) {
                        item.setOutline(false);
                    } else {
                        item.setOutline(true);
                        item.setOutlineColor(preset.getStrokeColor());
                        item.setOutlineWidth(preset.getStrokeValue() / 5f);
                    }
                    if (preset.getShadowColor() == 0) {
                        item.setShadow(false);
                    } else {
                        item.setShadow(preset.getShadowColor(), preset.getShadowValue(), preset.getShadowValue(), 0);
                    }
                    item.refreshEffect();
                    refreshWord();
                }

                @Override
                public void onColor(int color) {
                    markEdited();
                    if (editingWord != null) {
                        editingWord.getCaptionItem().setTextColor(color);
                    }
                    refreshWord();
                }
            });
        }
        styleFragment.setWordInfo(editingWord);
        if (editingWord == null) {
            styleFragment.setCheckedPreset(-1);
        } else {
            styleFragment.setCheckedPreset(editingWord.getStyleId());
        }
        switchFragment(styleFragment);
    }

    private void showFlowerMenu() {
        currentMenu = MenuType.FLOWER;
        if (flowerFragment == null) {
            flowerFragment = SubtitleFlowerFragment.newInstance(typeUrl, dataUrl);
            // Creates the flower panel once, then marks the word's flower on every show.
            flowerFragment.setListener(flower -> applyFlower(flower));
        }
        flowerFragment.selectFlower(editingWord.getFlower());
        switchFragment(flowerFragment);
    }

    private void showFontMenu() {
        currentMenu = MenuType.FONT;
        if (fontFragment == null) {
            fontFragment = SubtitleFontFragment.newInstance(typeUrl, dataUrl, minVersion);
            // Creates the font panel once, then marks the word's current font on every show.
            fontFragment.setListener(fontInfo -> applyFont(fontInfo));
        }
        fontFragment.setSelectedFont(editingWord.getFontInfo());
        switchFragment(fontFragment);
    }

    private void showMaskMenu() {
        currentMenu = MenuType.MASK;
        if (maskFragment == null) {
            maskFragment = SubtitleMaskFragment.newInstance();
            // Mask changes refresh the word but do not record the cover step, unlike the other
            // panels.
            maskFragment.setListener(new SubtitleMaskFragment.MaskChangeListener() {
                @Override
                public void onColorChanged(int color) {
                    if (editingWord != null) {
                        editingWord.getCaption().setMaskColor(color);
                        refreshWord();
                    }
                }

                @Override
                public void onOpacityChanged(float alpha) {
                    if (editingWord != null) {
                        editingWord.getCaption().setMaskAlpha(alpha);
                        refreshWord();
                    }
                }
            });
        }
        // The panel is loaded with the word's mask color and opacity each time it is shown.
        maskFragment.updateState(editingWord.getCaption().getMaskColor(), editingWord.getCaption().getMaskAlpha());
        switchFragment(maskFragment);
    }

    private void showPositionMenu() {
        currentMenu = MenuType.POSITION;
        if (positionFragment == null) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setListener(new SubtitlePositionFragment.PositionChangeListener() {
                @Override
                public void onMove(float dx, float dy) {
                    markEdited();
                    // Shifts the display rectangle by the drag delta: (100, 100, 300, 150) moved
                    // by (10, -5) becomes (110, 95, 310, 145).
                    RectF showRect = editingWord.getShowRectF();
                    showRect.offset(dx, dy);
                    editingWord.refreshShow(showRect);
                    List<AnimationObject> keyframes = editingWord.getCaption().getKeyFrameAnimateList();
                    // Existing key frames are updated to match the new position; captions without
                    // key frames skip this.
                    if (keyframes != null && keyframes.size() > 0 && keyFrameManager != null) {
                        keyFrameManager.updateWordExtKeyFrames(editingWord, true);
                    }
                    refreshWord();
                    // The controller is told the playhead so it repositions the word's selection
                    // after the move.
                    captionController.onGetPosition(playerHost.getCurrentPosition());
                }

                @Override
                public void onPresetSelected(int quadrant) {
                    markEdited();
                    RectF base = editingWord.getShowRectF();
                    // The panel computes the target rectangle from the current one and the chosen
                    // quadrant.
                    RectF target = positionFragment.getPresetRect(base, quadrant);
                    editingWord.refreshShow(target);
                    List<AnimationObject> keyframes = editingWord.getCaption().getKeyFrameAnimateList();
                    if (keyframes != null && keyframes.size() > 0 && keyFrameManager != null) {
                        keyFrameManager.updateWordExtKeyFrames(editingWord, true);
                    }
                    refreshWord();
                    captionController.onGetPosition(playerHost.getCurrentPosition());
                }
            });
        }
        switchFragment(positionFragment);
    }

    /**
     * Hides the previous panel, adds the new one to the panel container if it has not been added
     * yet (or just shows it), makes the container visible and records the new panel.
     * commitAllowingStateLoss lets these commits run even after state has been saved.
     */
    private void switchFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentManager fm = getChildFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fm.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        rootView.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Creates the color panel once with the starting color and registers its callbacks; later
     * calls only push the new color. It then hides the subtitle edit area and shows the color
     * panel, which a confirm or a back press reverses.
     */
    private void showColorPicker(int color) {
        if (colorFragment == null) {
            colorFragment = SubtitleColorFragment.newInstance(color);
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
            colorFragment.setColorListener(new SubtitleColorFragment.ColorListener() {
                @Override
                public void onColorConfirmed(boolean fromTab, int applied) {
                    styleFragment.setSwatchesState(fromTab, applied);
                    $(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorPreview(int pickedColor) {
                    applyColor(pickedColor);
                }
            });
        } else {
            colorFragment.applyColor(color);
        }
        $(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Routes a color to whichever style sub-tab is active: text, stroke, shadow or label; any
     * other tab ignores it. Only the text branch checks editingWord for null, so the other
     * branches require a word.
     */
    private void applyColor(int color) {
        SubtitleStyleFragment.MenuType menuType = styleFragment.getCurrentMenu();
        if (menuType == SubtitleStyleFragment.MenuType.TEXT) {
            styleFragment.setTextColor(color);
            markEdited();
            if (editingWord != null) {
                editingWord.getCaptionItem().setTextColor(color);
            }
            refreshWord();
        } else if (menuType == SubtitleStyleFragment.MenuType.STROKE) {
            styleFragment.setStrokeColor(color);
            markEdited();
            // A color of 0 turns the outline off; otherwise the current width is kept and only the
            // color changes.
            if (color == 0) {
                editingWord.getCaptionItem().setOutline(false);
            } else {
                editingWord.getCaptionItem().setOutline(true);
                editingWord.getCaptionItem().setOutlineColor(color);
                editingWord.getCaptionItem().setOutlineWidth(editingWord.getCaptionItem().getOutlineWidth());
            }
            refreshWord();
        } else if (menuType == SubtitleStyleFragment.MenuType.SHADOW) {
            styleFragment.setShadowColor(color);
            markEdited();
            // A color of 0 turns the shadow off; otherwise radius, distance, angle and alpha keep
            // their current values.
            if (color == 0) {
                editingWord.getCaptionItem().setShadow(false);
            } else {
                editingWord.getCaptionItem().setShadow(color, editingWord.getCaptionItem().getShadowRadius(), editingWord.getCaptionItem().getShadowDistance(), editingWord.getCaptionItem().getShadowAngle());
                editingWord.getCaptionItem().setShadowAlpha(editingWord.getCaptionItem().getShadowAlpha());
            }
            refreshWord();
        } else if (menuType == SubtitleStyleFragment.MenuType.LABEL) {
            styleFragment.setLabelColor(color);
            markEdited();
            editingWord.getCaptionItem().setBackgroundColor(color);
            refreshWord();
        }
    }

    /**
     * A null flower is passed through unchanged to the word.
     */
    private void applyFlower(Flower flower) {
        markEdited();
        editingWord.setFlower(flower);
        refreshWord();
    }

    private void applyFont(FontInfo fontInfo) {
        markEdited();
        editingWord.setFontInfo(fontInfo);
        // Auto-size captions are re-laid out and repositioned at the playhead; other captions go
        // through cutoverCaption. The draft is saved directly rather than through refreshWord.
        if (editingWord.getCaption().isAutoSize()) {
            editingWord.refresh(false);
            captionController.onGetPosition(playerHost.getCurrentPosition());
        } else {
            editingWord.getCaption().cutoverCaption(captionController.getLabelReceiver());
        }
        saveDraftThrottled();
    }

    private void refreshWord() {
        // Without a word, neither the refresh nor the draft save runs.
        if (editingWord != null) {
            editingWord.refresh(false);
            saveDraftThrottled();
        }
    }

    private void captureAsync() {
        // The snapshot is rendered off the UI thread; its result comes back through uiHandler.
        ThreadPoolUtils.executeEx(() -> captureSnapshot());
    }

    @Override
    public void onPaintResult(AnimPaint animPaint) {
        // A paint result arriving before the animation panel exists is dropped.
        if (animFragment != null) {
            animFragment.onPaintResult(animPaint);
        }
    }
}

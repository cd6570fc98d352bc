/*
 * Runs a screen where the user types or imports text, picks a voice, sound settings and background
 * music, then previews the synthesized speech or turns it into an exported audio file or into
 * input for a text-animation screen. Text edits, voice changes and setting changes set
 * needsResynthesis. The audition button and onSure then either call synthesize, which hands the
 * text and selected voice to the view model, or toggle playback on the existing player. While
 * playing, the player reports positions to updateHighlight, which colours the already spoken
 * prefix; suppressTextWatcher keeps that rewrite from marking the text as changed. A keyboard
 * listener resizes the editor and moves the bottom container as the soft keyboard opens and
 * closes, and it also runs any file import that was put off until the keyboard closed.
 */
package com.pelvovik.demo.textToSpeech.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.fragment.CopywritingMaterialsFragment;
import com.pelvovik.demo.textToSpeech.fragment.SoundSettingFragment;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.demo.textToSpeech.vm.SynthesisListener;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.fragment.subtitle.tts.VoiceMediaItem;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.ScreenUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.TtsVoiceUtils;
import com.tradplus.ads.KeyboardVisibilityHelper;
import com.pelvovik.demo.textToSpeech.fragment.SpeechSettingsHost;
import com.tradplus.ads.GlideImageLoader;
import com.tradplus.ads.MusicTrackPlayer;
import com.tradplus.ads.ViewMetrics;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.synerel.ChangeLanguageHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the SpeechSettingsHost for its panels: they push copywriting text, voices and speech
 * parameters back through the overridden methods, and onSure runs when a panel is confirmed.
 */
public class TextToSpeechActivity extends BaseActivity implements SpeechSettingsHost {

    /**
     * Runs synthesis, export progress, the chosen background sound and saving; ttsViewModel below
     * holds the voice list and the selected voice as LiveData.
     */
    private TextToSpeechActivityViewModel viewModel;
    private TTSViewModel ttsViewModel;

    /**
     * Created once at the end of onCreate; onBackPressed stops it and sets it to null before
     * finishing, so most uses check for null first.
     */
    private MusicTrackPlayer player;
    /**
     * Sound-setting values start here and are replaced in setSpeechParams; the callbacks passed
     * with the player in onCreate return these fields, so changes apply without rebuilding the
     * player.
     */
    private int speechRate = 10;
    private float speechVolume = 1.0f;

    private float speechPitch = 0.5f;
    private int speechTone = 10;
    private int speechTempo = 0;
    private int speechMixLevel = 0;

    private ShapeableImageView voiceIcon;
    private TextView singerNameText;
    private TextView singerDetailsText;
    private EditText textEditor;
    private RelativeLayout emptyContainer;
    private RelativeLayout textContainer;
    private TextView backButton;
    private LoadingDialog loadingDialog;

    /**
     * Both positions are captured in initLayoutPositions after the first layout and are used to
     * size the editor and place emptyContainer around the keyboard.
     */
    private float emptyContainerY;
    private float topOffset;

    private TextView textNumberText;
    private TextView auditionButton;
    private TextView importCopyButton;
    private TextView synthesisButton;

    private LinearLayout pauseSettingLayout;
    private TextView pauseTimeText;
    private ExtSeekBar2 pauseTimeSeekBar;

    /**
     * Pixel value of 4dp, used for the rounded voice icon in both the cover and the fallback case.
     */
    private int cornerRadius;

    /**
     * Null while no panel is open; showFragment sets it and closeFragment clears it, and
     * onBackPressed relies on it being set whenever the panel container is visible.
     */
    private BaseFragment currentFragment;
    private AnchorListFragment anchorFragment;
    private CopywritingMaterialsFragment copywritingFragment;
    private SoundSettingFragment soundSettingFragment;
    private MusicFragment musicFragment;

    private ActivityResultLauncher exportResultLauncher;
    private ActivityResultLauncher textAnimLauncher;
    /**
     * Written by exportAudio and read later by onSaveResult, once the user has picked the folder
     * to copy the file into.
     */
    private String exportPath;
    /**
     * Read from the "_text_anim" intent extra; when set, the final step opens the text animation
     * screen instead of exporting, and onImmediateSynthesis always synthesizes again.
     */
    private boolean textAnimMode;
    private UIConfiguration uiConfig;

    private int highlightColor;

    /**
     * Whether the audio needs to be resynthesized.
     */
    private boolean needsResynthesis = true;

    /**
     * Whether the background music has been changed.
     */
    private boolean backgroundMusicChanged = false;

    /**
     * Suppress text changes to avoid triggering resynthesis caused by highlighting.
     */
    private boolean suppressTextWatcher = false;

    private boolean keyboardVisible = false;
    /**
     * Recorded only from the first onKeyboardShown; later keyboard openings reuse it through
     * showInputKeyboard.
     */
    private int keyboardHeight = 0;

    private ActivityResultLauncher<SafParams> importLauncher;

    /**
     * Keeps the editor and the bottom container clear of the soft keyboard, and hands off a
     * deferred import once the keyboard is gone.
     */
    private KeyboardVisibilityHelper.KeyboardListener keyboardListener = new KeyboardVisibilityHelper.KeyboardListener() {
        @Override
        public void onKeyboardHidden() {
            // Ignores repeated hidden callbacks so the layout is restored only once for each time
            // the keyboard is shown.
            if (!keyboardVisible) return;
            keyboardVisible = false;
            emptyContainer.setY(emptyContainerY);
            // The hint comes back only for empty text, undoing the blank hint set by
            // showInputKeyboard.
            if (textEditor.getText().length() < 1) {
                textEditor.setHint(R.string.vemultitrack_tts_edit_text);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
            // -1 is MATCH_PARENT, returning the editor to full height.
            layoutParams.height = -1;
            textEditor.setLayoutParams(layoutParams);
            // Set by onClick when import is tapped while the keyboard is up; the file picker opens
            // only here, after the keyboard has closed.
            if (pendingImport) {
                importLauncher.launch(new SafParams(new String[]{"text/*"}, false));
                pendingImport = false;
            }
        }

        @Override
        public void onKeyboardShown(int h) {
            // The pause comes before the visibility guard, so every shown callback stops playback,
            // even when the keyboard was already marked visible.
            if (player != null && player.isPlaying()) pause();
            if (keyboardVisible) return;
            // The editor height is derived only on the first show: with h 900, topOffset 200 and a
            // 120-pixel container, it becomes 900 - 200 - 120 - 20 = 560.
            if (keyboardHeight == 0) {
                keyboardHeight = h;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
                layoutParams.height = (int) (keyboardHeight - topOffset - emptyContainer.getHeight() - 20.0f);
                textEditor.setLayoutParams(layoutParams);
            }
            keyboardVisible = true;
            // With the same numbers, the container's top moves to 900 - 200 - 120 = 580.
            emptyContainer.setY(h - topOffset - emptyContainer.getHeight());
        }
    };
    private boolean pendingImport = false;

    /**
     * Show the specified fragment.
     */
    private void showFragment(BaseFragment fragment) {
        // A null fragment is ignored, leaving the current panel as it is.
        if (fragment == null) {
            return;
        }
        // Hides the previously shown panel so that only one panel stays visible in the shared
        // container; passing the same fragment again hides it and then shows it.
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        // A fragment not yet added is first removed in its own transaction, then added to
        // ll_tts_fragment and shown.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_tts_fragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        // The container is made visible and slides in from the bottom on every call, including
        // when a panel is shown again.
        $(R.id.ll_tts_fragment).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        $(R.id.ll_tts_fragment).startAnimation(animation);
        currentFragment = fragment;
    }

    /**
     * Rounds to the nearest hundredth by scaling by 100, e.g. 0.70000005 becomes 70 and then 0.7.
     */
    private float roundToOneDecimal(float value) {
        return ((long) Math.round(value * 100)) / 100f;
    }

    /**
     * Update the highlight based on the current playback position.
     */
    private void updateHighlight(float currentPosition) {
        // The view model converts the playback position into a count of spoken characters, using
        // the full text and speechVolume; that count is how many characters get coloured.
        String fullText = textEditor.getText().toString();
        int matched = viewModel.countMatchedChars(currentPosition, fullText, speechVolume);
        highlightText(matched, fullText);
    }

    private void highlightText(int highlightLength, String fullText) {
        // The flag stays on while setText runs, so onTextChanged does not count the highlight
        // rewrite as an edit that needs resynthesis.
        suppressTextWatcher = true;
        SpannableString spannable = new SpannableString(fullText);
        // Colours the range [0, highlightLength); setSpan throws if that length is above the text
        // length, so callers pass a count within the text.
        spannable.setSpan(new ForegroundColorSpan(highlightColor), 0, highlightLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textEditor.setText(spannable);
        textEditor.setMovementMethod(LinkMovementMethod.getInstance());
        // Moves the cursor to the end of the coloured part, so it follows playback.
        textEditor.setSelection(highlightLength);
        suppressTextWatcher = false;
    }

    /**
     * Export the generated audio.
     */
    private void exportAudio(float exportShare) {
        // exportShare is the part of the progress bar given to export; the rest is treated as
        // already used by synthesis. With 0.3 the bar starts at 70%, and export progress 50 of 100
        // gives 0.7 + 0.3 * 0.5 = 0.85. With 1.0 it starts at 0%.
        float startProgress = 1 - exportShare;
        showLoading(getString(R.string.vemultitrack_tts_loading_progress, (int) (startProgress * 100) + "%"));
        // The temporary mp3 path is kept in a field because the copy to the chosen folder happens
        // later, in onSaveResult.
        exportPath = StoragePaths.getTempFilePath("tts_export", "mp3");
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128000);
        VirtualAudio virtualAudio = new VirtualAudio(this);
        // The player adds its music tracks to the VirtualAudio that is exported.
        player.addMusicsTo(virtualAudio);
        virtualAudio.export(this, exportPath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                // do nothing if export start
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // postValue can be called from any thread; the observer set in initViewModel turns
                // the value into dialog text.
                viewModel.getProgress().postValue(startProgress + exportShare * progress / max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int exception, String outPath) {
                dismissLoading();
                // On success, asks the user to pick a folder; the result goes to onSaveResult,
                // which saves exportPath there.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    exportResultLauncher.launch(intent);
                } else {
                    onToast(R.string.export_failed);
                }
            }
        });
    }

    private void openTextAnim() {
        ArrayList<TextNode> nodes = new ArrayList<>();
        // The player fills nodes and returns the music; both are passed, with the selected voice,
        // to TextAnimActivity, whose result goes to onTextAnimResult.
        MusicInfo music = player.buildTtsNodes(nodes);
        dismissLoading();
        Intent intent = TextAnimActivity.createIntent(this, 0.0f, ttsViewModel.getSelectedVoice().getValue(), null, nodes, null, music);
        textAnimLauncher.launch(intent);
    }


    private void dismissLoading() {
        // The dialog is dropped after dismissal so the next showLoading builds a new one; a dialog
        // that is not showing is kept.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showInputKeyboard() {
        // A single-space hint hides the placeholder while typing; onKeyboardHidden puts the real
        // hint back when the text is empty.
        textEditor.setHint(" ");
        // Before the first keyboard measurement keyboardHeight is 0 and the height is left to
        // onKeyboardShown.
        if (keyboardHeight != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
            layoutParams.height = (int) (keyboardHeight - topOffset - emptyContainer.getHeight() - 20.0f);
            textEditor.setLayoutParams(layoutParams);
        }
        InputUtls.showInput(textEditor);
    }

    private void onBackClick(View v) {
        InputUtls.hideKeyboard(textEditor);
        onBackPressed();
    }

    private boolean onTextTouch(View v, MotionEvent event) {
        // Opens the keyboard on finger lift only when it is not already shown.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!ScreenUtils.isKeyboardShown(this)) {
                showInputKeyboard();
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        return false;
    }

    private void initLayoutPositions() {
        // Runs from the post in initView, after layout, so the Y positions are measured; the
        // editor's starting height equals emptyContainer's Y.
        emptyContainerY = emptyContainer.getY();
        topOffset = textContainer.getY();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
        layoutParams.height = (int) (emptyContainerY);
        textEditor.setLayoutParams(layoutParams);
    }

    private void updateVoiceInfo(ItemVoice voice) {
        // Observer for the selected voice; any change, including a change to null, marks the audio
        // for resynthesis.
        needsResynthesis = true;
        String cover;
        if (voice == null) {
            cover = "";
            singerNameText.setText("");
            singerDetailsText.setText("");
        } else {
            singerNameText.setText(voice.getTitle());
            // Expects short names of at least six characters; the first six are dropped from the
            // details text.
            singerDetailsText.setText(voice.getShortName().substring(6));
            cover = voice.getCover();
        }
        // A null voice or a voice without a cover shows the default drawable instead.
        if (!TextUtils.isEmpty(cover)) {
            GlideImageLoader.loadRoundedImage(Glide.with(this), voiceIcon, cover, cornerRadius);
        } else {
            GlideImageLoader.loadRoundedResource(Glide.with(this), voiceIcon, R.drawable.vemultitrack_ic_tts_gender_nan, cornerRadius);
        }
    }

    private void updateProgress(Float progress) {
        // Null values are skipped, and only a dialog that already exists is updated: 0.42 becomes
        // "42%".
        if (progress == null) return;
        if (loadingDialog != null) {
            int progressValue = (int) (progress * 100);
            String progressText = getString(R.string.vemultitrack_tts_loading_progress, progressValue + "%");
            loadingDialog.setProgress(progressText);
        }
    }

    private void onSaveResult(ActivityResult result) {
        // A cancelled folder pick leaves the screen open; on success the audio is saved, text
        // files are collected and the screen finishes.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri treeUri = result.getData().getData();
            viewModel.saveAudio(this, treeUri, exportPath);
            viewModel.collectTextFiles();
            Toast.makeText(this, getString(R.string.vemultitrack_tts_save_success), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void onTextAnimResult(ActivityResult result) {
        // The screen always finishes after the animation screen returns, and forwards its data
        // only on RESULT_OK.
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK, result.getData());
        }
        finish();
    }

    private void showLoading(String progress) {
        if (loadingDialog == null) {
            // Non-cancelable, so the user cannot close it while synthesis or export is running; an
            // existing dialog is reused.
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(progress);
    }

    private void onFileImported(SafResult safResult) {
        // A null result (picker cancelled) does nothing; only the first returned URI is read.
        if (safResult != null) {
            Uri uri = (Uri) safResult.getUris().get(0);
            // Keeps only the read and write grant bits that the picker returned, then persists
            // them so access to the URI lasts beyond this session.
            int modeFlags = safResult.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(getPackageName(), uri, modeFlags);
            getContentResolver().takePersistableUriPermission(uri, modeFlags);
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                String text = TtsVoiceUtils.readStreamToString(inputStream);
                // Setting the text runs the watcher, so imported text marks resynthesis, updates
                // the counter and is cut to 5000 characters.
                textEditor.setText(text);
                textEditor.setSelection(text.length());
            } catch (FileNotFoundException e) {
                // A missing file is only logged, and the editor keeps its current text.
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        backButton = $(R.id.tv_back);
        backButton.setOnClickListener(this::onBackClick);

        importCopyButton = $(R.id.tv_import_copy);
        importCopyButton.setVisibility(View.VISIBLE);

        voiceIcon = $(R.id.iv_icon);
        singerNameText = $(R.id.tv_singer_name);
        singerDetailsText = $(R.id.tv_singer_details);
        textEditor = $(R.id.ed_text);
        emptyContainer = $(R.id.rl_empty);
        textContainer = $(R.id.rl_text);

        // Cleared before the watcher is attached; the watcher uses textNumberText and
        // auditionButton, which are assigned below before any later text change.
        textEditor.setText(null);
        textEditor.setOnTouchListener(this::onTextTouch);

        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only real edits (characters removed or added) outside a highlight rewrite mark
                // the audio dirty, reset the button label and clear the highlight colour.
                if (!suppressTextWatcher && (before > 0 || count > 0)) {
                    needsResynthesis = true;
                    auditionButton.setText(R.string.vemultitrack_tts_audition);
                    // Restore the original text color to white.
                    textEditor.setTextColor(Color.WHITE);
                }
                // Over 5000 characters the text is cut back: pasting 5200 leaves 5000. The inner
                // setText runs this method again at 5000 characters, which does not hit the cap.
                if (s.toString().length() > 5000) {
                    onToast(getResources().getString(R.string.vemultitrack_max_text));
                    String ss = s.toString().substring(0, 5000);
                    textEditor.setText(ss);
                    textEditor.setSelection(ss.length());
                    textNumberText.setText(getString(R.string.vemultitrack_tts_text_num, ss.length()));
                    return;
                }
                textNumberText.setText(getString(R.string.vemultitrack_tts_text_num, s.toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textNumberText = $(R.id.tv_number);
        textNumberText.setText(getString(R.string.vemultitrack_tts_text_num, 0));

        auditionButton = $(R.id.tv_audition);
        // Adds 4dp of left padding when the language is English.
        if (ChangeLanguageHelper.isEn(this)) {
            auditionButton.setPadding(CoreUtils.dpToPixel(4), 0, 0, 0);
        }

        cornerRadius = CoreUtils.dip2px(this, 4);

        pauseSettingLayout = $(R.id.ll_show_set_pause);
        pauseSettingLayout.setVisibility(View.GONE);
        pauseTimeText = $(R.id.tv_pause_time);
        pauseTimeSeekBar = $(R.id.sb_pause_time);

        pauseTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label: progress 5 gives 5 / 10 = 0.5 and shows
                // "0.5s". The setProgress(5) below is not from the user, so it leaves the label as
                // it is.
                if (fromUser) {
                    float value = roundToOneDecimal((progress * 1.0f) / 10);
                    pauseTimeText.setText(value + "s");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        pauseTimeSeekBar.setProgress(5);

        // Posting waits for layout, so initLayoutPositions reads measured positions.
        emptyContainer.post(() -> {
            initLayoutPositions();
        });
    }

    private void initViewModel() {
        // Both observers follow the activity lifecycle; voice changes go to updateVoiceInfo and
        // progress values go to updateProgress.
        ttsViewModel.getSelectedVoice().observe(this, this::updateVoiceInfo);
        viewModel.getProgress().observe(this, this::updateProgress);
    }

    private void resetPlayer() {
        player.reset();
    }

    private void insertPauseTag() {
        // Inserts the label text in brackets at the cursor, e.g. "[0.5s]"; the insert also runs
        // the text watcher.
        needsResynthesis = true;
        pauseSettingLayout.setVisibility(View.GONE);
        int selectionStart = textEditor.getSelectionStart();
        Editable editable = textEditor.getText();
        editable.insert(selectionStart, "[" + pauseTimeText.getText().toString() + "]");
    }

    private void showAnchorList() {
        // Hides the keyboard before opening the voice list, which is created once and then reused.
        InputUtls.hideKeyboard(textEditor);
        if (anchorFragment == null) {
            anchorFragment = AnchorListFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        showFragment(anchorFragment);
    }

    private void showMusicPanel() {
        // Created on first use and then reused; picking music stores a copy in the view model and
        // sets backgroundMusicChanged, so the next audition calls resetPlayer instead of toggling
        // playback.
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(uiConfig.soundTypeUrl, uiConfig.soundUrl, uiConfig.mCloudAuthorizationInfo);
            musicFragment.setMusicListener(new MusicFragment.MusicListener() {
                @Override
                public void onMusicSelected(SoundInfo soundInfo) {
                    backgroundMusicChanged = true;
                    viewModel.setSoundInfo(soundInfo.copy());
                }

                @Override
                public void onCancel() {
                    closeFragment();
                }
            });
        }
        showFragment(musicFragment);
    }

    private void showCopywriting() {
        // Created on first use and then reused; its picks come back through setCopywriting.
        if (copywritingFragment == null) {
            copywritingFragment = CopywritingMaterialsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        showFragment(copywritingFragment);
    }

    private void startPreview() {
        if (player != null) {
            // Toggles rather than starts playback, so callers call it only while the player is not
            // playing; the button then shows the preview label.
            player.togglePlayPause();
            auditionButton.setSelected(true);
            auditionButton.setText(R.string.vemultitrack_tts_preview);
        }
    }

    private void onComplete() {
        // At the end of playback, the whole text is coloured as spoken.
        String fullText = textEditor.getText().toString();
        highlightText(fullText.length(), fullText);
    }

    /**
     * Immediate synthesis: synthesizes if needed, then opens the text animation
     * screen or exports the audio.
     */
    private void onImmediateSynthesis() {
        // Stops any preview first; with empty text nothing more happens.
        if (player != null && player.isPlaying()) {
            pause();
        }
        if (textEditor.getText().length() == 0) {
            return;
        }
        // Text-animation mode always synthesizes again; otherwise audio that is already
        // synthesized is exported, with the bar starting at 0%.
        if ((needsResynthesis || textAnimMode) && textEditor.getText().length() > 0) {
            synthesize(true);
        } else {
            if (textAnimMode) {
                openTextAnim();
            } else {
                exportAudio(1.0f);
            }
        }
    }

    private void pause() {
        // Pauses and switches the audition button to its paused label and state.
        if (player != null) {
            player.pause();
            auditionButton.setSelected(false);
            auditionButton.setText(R.string.vemultitrack_tts_paused);
        }
    }


    private void showSoundSettings() {
        // Also shows the setting_bg overlay, which closeFragment hides again.
        if (soundSettingFragment == null) {
            soundSettingFragment = SoundSettingFragment.newInstance();
        }
        $(R.id.setting_bg).setVisibility(View.VISIBLE);
        showFragment(soundSettingFragment);
    }

    private void synthesize(boolean immediate) {
        // Without a selected voice it returns silently; without a network it shows a message and
        // returns before the loading dialog appears.
        ItemVoice itemVoice = ttsViewModel.getSelectedVoice().getValue();
        if (itemVoice == null) {
            return;
        }
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            onToast(R.string.vecamera_please_check_network);
            return;
        }
        // Immediate runs show a percentage starting at "0%"; preview runs show a plain loading
        // text.
        showLoading(immediate ? getString(R.string.vemultitrack_tts_loading_progress, "0%") : getString(R.string.vemultitrack_tts_loading));
        // The second flag is true only for an immediate run in text-animation mode.
        viewModel.start(immediate, immediate && textAnimMode, textEditor.getText().toString(), ttsViewModel.getSelectedVoice().getValue(), new SynthesisListener() {
            @Override
            public void onSynthesisDone() {
                // Marks the text as synthesized and resets the player with the new audio.
                needsResynthesis = false;
                resetPlayer();
                suppressTextWatcher = false;
            }

            @Override
            public void onAllSynthesized() {
                if (textAnimMode) {
                    openTextAnim();
                } else {
                    // Export takes the part of the bar that synthesis did not use: with audioRatio
                    // 0.8, exportShare is 0.2 and the bar starts at 80%.
                    exportAudio(1 - viewModel.audioRatio);
                }
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error, String msg) {
                // Closes the dialog, shows a general failure message, then the error detail.
                dismissLoading();
                onToast(getResources().getString(R.string.vemultitrack_tts_failed_to_generate_audio));
                TTSHelper.showTtsError(TextToSpeechActivity.this, error);
            }
        });
    }

    @Override
    public void setCopywriting(VoiceMediaItem voiceMediaItem) {
        // Despite its name, the variable holds the material's text; it replaces the editor text,
        // moves the cursor to the end and marks the audio for resynthesis.
        String localPath = voiceMediaItem.getText();
        textEditor.setText(localPath);
        textEditor.setSelection(localPath.length());
        needsResynthesis = true;
        auditionButton.setText(R.string.vemultitrack_tts_audition);
        textNumberText.setText(getString(R.string.vemultitrack_tts_text_num, localPath.length()));
    }

    @Override
    public ItemVoice getSelectedVoice() {
        return ttsViewModel.getSelectedVoice().getValue();
    }

    public void closeFragment() {
        // Hides the overlay and the panel container; the fragments are kept for reuse.
        $(R.id.setting_bg).setVisibility(View.GONE);
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        $(R.id.ll_tts_fragment).setVisibility(View.GONE);
        currentFragment = null;
    }

    @Override
    public void setSpeechParams(int speechRate, float speechVolume, float speechPitch, int speechTone, int speechTempo, int speechMixLevel) {
        // The player reads these fields through the ViewMetrics callbacks given in onCreate, and
        // the new values apply from the next synthesis.
        needsResynthesis = true;
        this.speechRate = speechRate;
        this.speechVolume = speechVolume;
        this.speechPitch = speechPitch;
        this.speechTone = speechTone;
        this.speechTempo = speechTempo;
        this.speechMixLevel = speechMixLevel;
    }

    @Override
    public String getPreviewText() {
        return textEditor.getText().toString();
    }

    @Override
    public boolean isBackground() {
        // True when no background sound has been chosen in the view model.
        return viewModel.getSoundInfo() == null;
    }

    @Override
    public void selectVoice(ItemVoice voice) {
        // postValue delivers the voice later on the main thread, where updateVoiceInfo runs.
        ttsViewModel.getSelectedVoice().postValue(voice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with these two request codes are forwarded to the music panel, if it exists.
        if (requestCode == 100 || requestCode == 101) {
            if (musicFragment != null)
                musicFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a panel open, back goes to that panel; otherwise playback stops, the player is
        // dropped, text files are collected and the screen finishes.
        if (findViewById(R.id.ll_tts_fragment).getVisibility() == View.VISIBLE) {
            currentFragment.onBackPressed();
        } else {
            pause();
            if (player != null) {
                player.stop();
            }
            player = null;
            viewModel.collectTextFiles();
            finish();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // Every click except audition first pauses playback when player.isPlaying() returns true.
        if (player != null && player.isPlaying() && id != R.id.tv_audition) {
            pause();
        }
        if (id == R.id.tv_import_copy) {

            // With the keyboard up, the import waits in pendingImport until onKeyboardHidden opens
            // the picker.
            if (keyboardVisible) {
                pendingImport = true;
                InputUtls.hideKeyboard(textEditor);
            } else {
                importLauncher.launch(new SafParams(new String[]{"text/*"}, false));
            }

        } else if (id == R.id.tv_more_anchors) {
            showAnchorList();
        } else if (id == R.id.tv_empty) {
            // Clearing runs the watcher, which sets needsResynthesis to true; the next line sets
            // it back to false because there is nothing left to synthesize.
            textEditor.setText("");
            needsResynthesis = false;
            auditionButton.setText(getResources().getString(R.string.vemultitrack_tts_audition));
            if (!ScreenUtils.isKeyboardShown(this)) {
                textEditor.setHint(getResources().getString(R.string.vemultitrack_tts_edit_text));
            }
        } else if (id == R.id.tv_set_pause_time) {
            // The pause-time panel opens only when there is text to insert a pause into.
            if (textEditor.getText().length() > 0) {
                InputUtls.hideKeyboard(textEditor);
                pauseSettingLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_close_set_pause) {
            pauseSettingLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_copywriting_materials) {
            showCopywriting();
        } else if (id == R.id.tv_sound_settings) {
            showSoundSettings();
        } else if (id == R.id.tv_background_music) {
            showMusicPanel();
        } else if (id == R.id.tv_audition) {
            // Changed text is synthesized first; otherwise new background music calls resetPlayer,
            // and in all other cases playback is toggled. Empty text only shows a message.
            if (needsResynthesis && textEditor.getText().length() > 0) {
                synthesize(false);
            } else {
                if (textEditor.getText().length() > 0) {
                    if (backgroundMusicChanged) {
                        resetPlayer();
                    } else {
                        if (player.isPlaying()) {
                            pause();
                        } else {
                            startPreview();
                        }
                    }
                } else {
                    onToast(getResources().getString(R.string.vemultitrack_asr_please_enter_text));
                }
            }
        } else if (id == R.id.tv_immediate_synthesis) {
            // Empty text shows a message and stops before any synthesis or export.
            if (textEditor.getText().length() < 1) {
                onToast(getResources().getString(R.string.vemultitrack_asr_please_enter_text));
                return;
            }
            onImmediateSynthesis();
        } else if (id == R.id.tv_add_pause_time) {
            insertPauseTag();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        // Keeps the screen on during long synthesis or export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The view models are created before initViewModel registers observers on them.
        viewModel = new ViewModelProvider(this).get(TextToSpeechActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadVoices(this);
        initViewModel();

        // Activity-result launchers are registered here in onCreate, before the activity starts,
        // as registerForActivityResult requires.
        exportResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSaveResult);
        textAnimLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTextAnimResult);
        textAnimMode = getIntent().getBooleanExtra("_text_anim", false);
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        initView();

        // Looked up after initView; in text-animation mode the button reads as the next step.
        synthesisButton = $(R.id.tv_immediate_synthesis);
        if (textAnimMode) {
            synthesisButton.setText(R.string.next_step);
        }

        importLauncher = registerForActivityResult(new SAFContract(), this::onFileImported);
        highlightColor = ContextCompat.getColor(this, R.color.vemultitrack_tts_synthesis_text_color);
        // Attaches keyboardListener, which uses the views found in initView.
        KeyboardVisibilityHelper.attach(this, keyboardListener);

        player = new MusicTrackPlayer(this, new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                // Each position report recolours the spoken part of the text.
                updateHighlight(position);
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of playback the button shows paused and the full text is coloured.
                pause();
                onComplete();
            }

            @Override
            public void onPlayerPrepared() {
                // Clears the music flag set by showMusicPanel, closes the loading dialog and
                // starts playback.
                backgroundMusicChanged = false;
                dismissLoading();
                startPreview();
            }
        }, viewModel, new ViewMetrics() {
            @Override
            public float getScale() {
                // Each getter returns a sound-setting field read live: getScale gives speechTempo,
                // getRotation speechTone, getAlpha speechVolume, getType speechRate, getPivotX
                // speechMixLevel and getPivotY speechPitch.
                return speechTempo;
            }

            @Override
            public float getRotation() {
                return speechTone;
            }

            @Override
            public float getAlpha() {
                return speechVolume;
            }

            @Override
            public int getType() {
                return speechRate;
            }

            @Override
            public float getPivotX() {
                return speechMixLevel;
            }

            @Override
            public float getPivotY() {
                return speechPitch;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is already null after a back exit; otherwise it is stopped here, and the view
        // model is always cleaned up.
        if (player != null) {
            player.stop();
        }
        viewModel.cleanup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground, which also updates the button.
        if (player != null && player.isPlaying()) {
            pause();
        }
    }

    @Override
    public void onSure() {
        // Only confirming the sound settings triggers the audition logic from onClick:
        // resynthesize, reset for new music, or toggle playback. Every confirm closes the panel.
        if (currentFragment instanceof SoundSettingFragment) {
            if (needsResynthesis && textEditor.getText().length() > 0) {
                synthesize(false);
            } else {
                if (textEditor.getText().length() > 0) {
                    if (backgroundMusicChanged) {
                        resetPlayer();
                    } else {
                        if (player.isPlaying()) {
                            pause();
                        } else {
                            startPreview();
                        }
                    }
                } else {
                    onToast(getResources().getString(R.string.vemultitrack_asr_please_enter_text));
                }
            }
        }
        closeFragment();
    }


}

/*
 * Turns caption text into speech audio and attaches it to the editor timeline as a speech sound.
 * The text comes from either one word item or all of a template's captions joined together. The
 * screen shows an Edge voice panel from a view stub, or a system TTS panel when Edge is disabled
 * or reports no voices. Confirming exports or synthesizes a file into speechPath, then posts
 * MESSAGE_CLOSE. That message runs onBackPressed, which measures the file and adds a sound,
 * replaces the bound one, or asks the user. With apply-all checked, applyNextItem and
 * synthesizeItem first walk every other item one callback at a time, sharing currentIndex and
 * itemCount. bindItem must run before confirming.
 */
package com.pelvovik.fragment.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSHandler;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSViewModel;
import com.pelvovik.fragment.subtitle.tts.SysTtsHandler;
import com.pelvovik.fragment.subtitle.tts.TTSController;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.ui.dialog.DubbingDialog;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TtsSynthesizer;
import com.tradplus.ads.SoundInfoUtils;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.tts.constant.Error;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextToSpeechFragment extends BaseFragment implements View.OnClickListener, TTSController {
    /**
     * Host activity, cast in onAttach. It supplies the param handler, the editor duration,
     * selection and exitEdit.
     */
    private EditorHost editorProvider;
    private SimpleActionListener toolbarListener;
    private EdgeTTSViewModel ttsViewModel;
    /**
     * Current voice settings. bindItem replaces them, and synthesizeItem copies them for each
     * batch item.
     */
    private TTSItem ttsItem = new TTSItem();

    /**
     * Bound sound being re-edited. It is null when the item has no speech yet, and after an apply
     * it holds the applied sound.
     */
    private SoundInfo soundInfo;
    /**
     * A non-null word item selects word mode in bindItem; otherwise the template item is used.
     */
    private WordInfoExt wordInfo;
    private WordTemplateInfo templateInfo;
    private ViewStub systemStub, edgeStub;
    private CheckBox applyAllCheckBox;
    private ViewGroup containerView;
    /**
     * Used only by the system-TTS path; dismissLoading clears it again.
     */
    private Dialog loadingDialog;

    private boolean isWordMode;
    private EdgeTTSHandler edgeController;
    private SysTtsHandler systemController;
    /**
     * Audio file for the bound item. When it is non-empty, onBackPressed applies it instead of
     * just exiting.
     */
    private String speechPath;
    /**
     * Spoken text for the bound item, also used as the sound's name.
     */
    private String speechText;
    /**
     * Applied length in milliseconds, measured from speechPath in onBackPressed.
     */
    private int duration = 0;
    /**
     * Subtracted from the measured length in Edge mode, and from the line end of each batch item.
     */
    private static final int MIN_DURATION_MS = 500;

    public static TextToSpeechFragment newInstance() {
        return new TextToSpeechFragment();
    }

    private final int MESSAGE_CLOSE = 1;
    /**
     * Set in onCreateView from the UI config to pick the pad or phone layout.
     */
    private boolean isPad = false;
    /**
     * Starts true; fallbackToSystem clears it for good, and reset branches on it.
     */
    private boolean useEdge = true;
    /**
     * Posted messages are handled by handleMessage, which turns MESSAGE_CLOSE into the final
     * apply.
     */
    private Handler mHandler = new Handler(this::handleMessage);
    /**
     * Position in the apply-all walk; applyToExisting also reads it to decide when to notify the
     * editor.
     */
    private int currentIndex;
    /**
     * Refreshed from the current list size on every applyNextItem call.
     */
    private int itemCount = 0;

    @Override
    public void setLanguageType(String sortId) {
        ttsItem.setTtsType(sortId);
    }

    @Override
    public String getSelectedLanguageId() {
        return ttsItem.getSortId();
    }

    @Override
    public TTSItem getTtsItem() {
        return ttsItem;
    }

    public void setContainer(ViewGroup container) {
        containerView = container;
    }

    public void bindItem(WordTemplateInfo templateInfo, WordInfoExt wordInfo, SoundInfo soundInfo) {
        // Clears any earlier result so a previous file is not applied to the new item.
        duration = 0;
        speechPath = null;
        this.templateInfo = templateInfo;
        this.wordInfo = wordInfo;
        this.soundInfo = soundInfo;

        if (wordInfo != null) {
            isWordMode = true;
            speechText = wordInfo.getText();
            if (speechText == null) {
                // A word with no text falls back to its hint.
                speechText = this.wordInfo.getHintText();
            }

        } else if (templateInfo != null) {
            isWordMode = false;
            // Each caption contributes its text, or its hint when the text is null, followed by a
            // comma. For example, text "Hi" and hint "there" give "Hi,there,". A null or empty
            // caption list gives an empty string.
            ArrayList<CaptionItem> captions = templateInfo.getCaption().getCaptionAll();
            StringBuilder sb = new StringBuilder();
            if (captions != null && captions.size() > 0) {
                for (CaptionItem caption : captions) {
                    if (caption.getTextContent() == null) {
                        sb.append(caption.getHintContent());
                    } else {
                        sb.append(caption.getTextContent());
                    }
                    sb.append(",");
                }
            }
            speechText = sb.toString();
        }

        // Settings start fresh for a new item, or from the bound sound's TTS item via copy().
        if (soundInfo == null) {
            ttsItem = new TTSItem();
        } else {
            ttsItem = soundInfo.getTTSItem().copy();
        }
        if (systemController != null) {
            // System-TTS mode.
            systemController.syncBarsFromSession();
        } else if (edgeController != null) {
            edgeController.syncBarsFromSession();
            // The Edge panel is pointed at the bound sound's path, or given no keyword when there
            // is none. With no bound sound, its checked voice is also cleared.
            edgeController.setSearchKeyword(soundInfo == null ? null : soundInfo.getPath());
            if (soundInfo == null) {
                edgeController.clearChecked();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The assignment stores isPad and picks the layout in one step.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_text_to_speech, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_text_to_speech, container, false);
        }
        // initView must run before showSystemView, which hides applyAllCheckBox.
        initView();
        // get the view model for TTS languages.
        ttsViewModel = new ViewModelProvider(this).get(EdgeTTSViewModel.class);
        // On first creation useEdge is true, so only the Edge stub is inflated. The system stub
        // waits for a fallback.
        if (useEdge) {
            edgeStub = (ViewStub) $(R.id.vStubEdge);
            edgeStub.inflate();
            // init edge view.
            initEdgeView();
        } else {
            showSystemView();
        }
        return rootView;
    }

    @Override
    public String getSortId() {
        // Returns the spoken text; applyTextSpeech passes it to the synthesizer.
        return speechText;
    }

    /**
     * Audition action. Edge refreshes its preview audio, and the system path speaks the text.
     */
    @Override
    public void reset() {
        if (useEdge) {
            if (edgeController != null) {
                edgeController.refreshAudio();
            }
        } else {
            if (systemController != null) {
                systemController.speak();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement both interfaces, or these casts throw.
        editorProvider = (EditorHost) context;
        toolbarListener = (SimpleActionListener) context;
    }

    /**
     * Shared by both apply paths: the item gets the current file and voice settings.
     */
    private void fillSoundInfo(SoundInfo item) {
        item.setPath(speechPath);
        item.updateTTS(ttsItem);
    }

    @Override
    public int onBackPressed() {
        // While the Edge view has a panel open, back only closes it. The method always
        // returns -1, so the host never gets a default back action.
        if (edgeController != null && edgeController.hideAllPanels() != 0) {
            return -1;
        }
        if (!TextUtils.isEmpty(speechPath)) {
            // The media length is scaled by 1000 to milliseconds, and Edge files lose 500 ms. For
            // example, 2.4 becomes 2400, then 1900. A 0.4 s Edge file gives -100 and exits without
            // applying.
            duration = (int) (VirtualAudio.getMediaInfo(speechPath, null) * 1000f);
            if (useEdge) {
                duration -= MIN_DURATION_MS;
            }
            dismissLoading();
            if (duration > 0) {
                // A bound sound leads to replace or ask; otherwise a new sound is added at the
                // item's start.
                if (soundInfo != null) {
                    confirmApply();
                } else {
                    applyToExisting();
                }
            } else {
                editorProvider.exitEdit(false);
            }
        } else {
            editorProvider.exitEdit(false);
        }
        return -1;
    }

    private void onDubbingConfirmed(DialogInterface dialog, int which) {
        DubbingDialog dubbingDialog = (DubbingDialog) dialog;
        boolean isChecked = dubbingDialog.isChecked();
        // Checked replaces the bound sound, keeping its id and start. Unchecked adds a new sound
        // at the word or template start.
        if (isChecked) {
            applyAsNewSound();
        } else {
            applyToExisting();
        }
        dialog.dismiss();

    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // Leaves without applying and deletes the synthesized file, if it exists.
        dialog.dismiss();
        editorProvider.exitEdit(false);
        if (FileUtils.isExist(speechPath)) {
            File file = new File(speechPath);
            file.delete();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnApplyAll) {
            reset();
        } else if (id == R.id.btnSure) {
            onSureClick();
        }
    }

    private void onSureClick() {
        // Read now because the export callback runs later.
        boolean isApplyAll = applyAllCheckBox.isChecked();
        if (edgeController != null) {
            if(edgeController.hideAllPanels() != 0){
                return ;
            }
            // The export runs only when no Edge panel was open (a tap first closes it). An empty path makes
            // applyTextSpeech synthesize the current text itself.
            edgeController.exportAudio(path -> {
                applyTextSpeech(isApplyAll, path);
            });
        } else {
            // Speed, pitch and name all match the bound sound, so nothing changed and no new audio
            // is made.
            if (soundInfo != null
                    && soundInfo.getTTSItem().getSpeed() == ttsItem.getSpeed() && soundInfo.getTTSItem().getPitch() == ttsItem.getPitch()
                    && speechText.equals(soundInfo.getName())
            ) {
                editorProvider.exitEdit(false);
            } else {
                showLoading();
                // Temp file name built from the text's hash code and the current time.
                speechPath = StoragePaths.joinPath(StoragePaths.getTempDir(), speechText.hashCode() + TimeUtils.getTime() + ".mp3");
                if (systemController != null) {
                    systemController.synthesizeToFile(speechPath, new SysTtsHandler.TtsCallback() {

                        @Override
                        public void onFailed(String error) {
                            // Clearing the path makes a later back press exit without applying.
                            speechPath = null;
                            dismissLoading();
                            onToast(R.string.vemultitrack_tts_save_error);
                        }

                        @Override
                        public void onSuccess() {
                            // Any pending close is removed first, so only one apply runs. It fires
                            // one second later.
                            mHandler.removeMessages(MESSAGE_CLOSE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE, 1000);
                        }
                    });
                } else {
                    // Without a system controller nothing is synthesized.
                    speechPath = null;
                }
            }
        }
    }

    private void initView() {
        TextView btnApplyAll = $(R.id.btnApplyAll);
        Drawable drawableTop = ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.ic_audition, null);
        if (drawableTop != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so these are set to its
            // minimum size first.
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        }
        btnApplyAll.setCompoundDrawables(drawableTop, null, null, null);
        btnApplyAll.setText(R.string.audition);
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.sub_menu_text_to_speech);

        btnApplyAll.setOnClickListener(this);
        // The audition button is wired up but starts hidden.
        btnApplyAll.setVisibility(View.GONE);

        $(R.id.btnSure).setOnClickListener(this);
        applyAllCheckBox = $(R.id.cbApplyAll);
        applyAllCheckBox.setText(R.string.apply_all_text);
        applyAllCheckBox.setVisibility(View.VISIBLE);
    }

    private void applyToExisting() {
        int startTime;
        if (isWordMode) {
            // The start comes from the bound word or template item. For example, start 2000 and
            // duration 1900 give end 3900 and trim end 1900.
            startTime = wordInfo.getStart();
        } else {
            startTime = templateInfo.getStart();
        }
        SoundInfo item = new SoundInfo();
        item.setStart(startTime);
        item.setEnd(startTime + duration);
        item.setTrimEnd(duration);
        if (isWordMode) {
            item.setId(wordInfo.getId());
        } else {
            item.setId(templateInfo.getId());
        }
        item.setName(speechText);
        fillSoundInfo(item);
        if (applyAllCheckBox.isChecked()) {
            // In a batch the editor is not notified for each sound; notifyChange below does it
            // once.
            editorProvider.getParamHandler().addSpeechSound(item, false);
            // The batch opened in applyTextSpeech is closed once currentIndex has reached the
            // end of the list read in applyNextItem.
            if (currentIndex >= itemCount - 1) {
                editorProvider.getParamHandler().notifyChange(300, true);
            }
        } else {
            editorProvider.getParamHandler().addSpeechSound( item,  true);
        }
        // Keeps the applied sound so onSure can select it.
        soundInfo = new SoundInfo(item);
        onSure();
    }

    private void applyAsNewSound() {
        SoundInfo item = new SoundInfo();
        // Keeps the bound sound's id and start, so replaceSpeechSound swaps its audio and length.
        item.setStart(soundInfo.getStart());
        item.setEnd(soundInfo.getStart() + duration);
        item.setTrimEnd(duration);
        item.setId(soundInfo.getId());
        item.setName(speechText);
        fillSoundInfo(item);
        editorProvider.getParamHandler().replaceSpeechSound( item, true);
        soundInfo = new SoundInfo(item);
        onSure();
    }

    private void applyTextSpeech(boolean applyAll, String path) {
        if (!TextUtils.isEmpty(path)) {
            speechPath = path;
            if (applyAll) {
                // An undo step is saved once before the whole batch.
                editorProvider.getParamHandler().saveStep(getString(R.string.prompt_add), 300);
                toolbarListener.showLoading(getString(R.string.vemultitrack_tts_all));
                currentIndex = 0;
                // The batch skips the bound item. That item is applied last, through MESSAGE_CLOSE
                // and onBackPressed with this path.
                applyNextItem();
            } else {
                mHandler.sendEmptyMessage(MESSAGE_CLOSE);
            }
        } else {
            // An empty path means no Edge export. Only the bound item's text is synthesized here,
            // using the current settings.
            toolbarListener.showLoading(getString(R.string.vemultitrack_tts_all));
            // Synthesize the speech.
            TtsSynthesizer dubbingDemo = new TtsSynthesizer(ttsItem, new TtsSynthesizer.SynthesisCallback() {
                @Override
                public void start() {
                }

                @Override
                public void success(String audioFile) {
                    toolbarListener.hideLoading();
                    speechPath = audioFile;
                    // The close message runs onBackPressed, which measures and applies the file.
                    mHandler.sendEmptyMessage(MESSAGE_CLOSE);
                }

                // A failed synthesis shows a message and stays on the screen.
                @Override
                public void onFailed(Error error) {
                    toolbarListener.hideLoading();
                    onToast(R.string.vemultitrack_tts_save_error);
                }
            });
            dubbingDemo.synthesize(requireContext(), getSortId());
        }
    }

    /**
     * Each call handles one index. The synthesis callbacks advance currentIndex and call back here
     * until the end of the list.
     */
    private void applyNextItem() {
        if (isWordMode) {
            List<WordInfoExt> wordItems = editorProvider.getParamHandler().getWordExts();
            // The list is reread on every step, and its size is kept for applyToExisting.
            itemCount = wordItems.size();
            if (currentIndex < wordItems.size()) {
                WordInfoExt item = wordItems.get(currentIndex);
                String text = item.getText();
                if (text == null) {
                    text = item.getHintText();
                }
                synthesizeItem(item.getId(), text, item.getStart(), item, null);
            } else {
                toolbarListener.hideLoading();
                // Once the list is done, the bound item is applied through onBackPressed.
                mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE,0);
            }
        } else {
            List<WordTemplateInfo> templateItems = editorProvider.getParamHandler().getWordTemplates();
            itemCount = templateItems.size();
            if (currentIndex < templateItems.size()) {
                WordTemplateInfo item = templateItems.get(currentIndex);
                String text = item.getText();
                if (text == null) {
                    text = item.getHintText();
                }
                synthesizeItem(item.getId(), text, item.getStart(), null, item);
            } else {
                toolbarListener.hideLoading();
                mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE,0);
            }
        }
    }

    private void synthesizeItem(int id, String text, int start, WordInfoExt wordItem, WordTemplateInfo templateItem) {
        if (isWordMode) {
            // The item being edited is skipped here.
            if (id == wordInfo.getId() ) {
                Log.e(fragmentId, "applyItem: same  id:" + id );
                currentIndex++;
                applyNextItem();
                return;
            }
        } else if (id == templateInfo.getId()) {
            Log.e(fragmentId, "applyItem: same TemplateInfo id:" + id);
            currentIndex++;
            applyNextItem();
            return;
        }
        // Read before synthesis so the callback clamps against the editor length at this moment.
        int maxDuration = editorProvider.getDuration();

        // Synthesize the speech.
        TTSItem copy = ttsItem.copy();
        TtsSynthesizer dubbingDemo = new TtsSynthesizer(copy, new TtsSynthesizer.SynthesisCallback() {
            @Override
            public void start() {
            }

            @Override
            public void success(String audioFile) {
                // This local length is separate from the duration field used for the bound item.
                int duration = (int) (VirtualAudio.getMediaInfo(audioFile, null) * 1000f);
                if (duration > 0) {
                    SoundInfo soundItem;
                    ArrayList<SoundInfo> musics = editorProvider.getParamHandler().getSpeechSounds();
                    if (musics != null) {
                        // A sound already carrying this item's id is replaced instead of adding a
                        // second one.
                        soundItem = SoundInfoUtils.findSoundById(musics, id);
                    } else {
                        soundItem = null;
                    }
                    boolean hasFound = false;
                    if (soundItem == null) {
                        soundItem = new SoundInfo();
                    } else {
                        hasFound = true;
                    }
                    int startTime = start;
                    // The end is clamped to the editor duration and the line end is set 500 ms
                    // earlier, but never before the start. Example: start 1000, duration 3000,
                    // max 3500 gives end 3500 and line end 3000. The trim keeps the full 3000.
                    int endTime = Math.min(startTime + duration, maxDuration);
                    soundItem.setLineTime(startTime, Math.max(startTime, endTime - MIN_DURATION_MS));

                    // The trim covers the whole file, even when the line end is clamped shorter.
                    soundItem.setTrimTime(0, duration);
                    soundItem.setName(text);
                    if (isWordMode) {
                        // The item records the file and its CV flag, as onSure does for the bound
                        // item.
                        soundItem.setId(wordItem.getId());
                        wordItem.setSpeechPath(audioFile);
                        wordItem.setCV(true);
                    } else {
                        soundItem.setId(templateItem.getId());
                        templateItem.setSpeechPath(audioFile);
                        templateItem.setCv(true);
                    }
                    soundItem.setPath(audioFile);
                    soundItem.setMusic(null);
                    soundItem.updateTTS(copy);
                    if (hasFound) {
                        editorProvider.getParamHandler().replaceSpeechSound(soundItem, true);
                    } else {
                        // During apply-all the per-sound notify is suppressed; the notify in
                        // applyToExisting covers the batch.
                        if (applyAllCheckBox.isChecked()) {
                            editorProvider.getParamHandler().addSpeechSound(soundItem, false);
                        } else {
                            editorProvider.getParamHandler().addSpeechSound(soundItem, true);
                        }
                    }
                }
                // The walk moves on whether or not the file had a positive length.
                currentIndex++;
                applyNextItem();
            }

            @Override
            public void onFailed(Error error) {
                // Failure is non-fatal here: skip the item and continue the batch.
                Log.e(fragmentId, "failed: " + error);
                currentIndex++;
                applyNextItem();
            }
        });
        dubbingDemo.synthesize(requireContext(), text);
    }

    private void fallbackToSystem() {
        // Clearing edgeController sends bindItem, onBackPressed, onSureClick and onDestroyView
        // down the system paths.
        useEdge = false;
        edgeController =  null;
        edgeStub.setVisibility(View.GONE);
        showSystemView();
        // The Edge handler's language observer is bound to this fragment, this screen's own
        // observers to its view.
        ttsViewModel.getLanguages().removeObservers(this);
        ttsViewModel.getLanguages().removeObservers(getViewLifecycleOwner());
        ttsViewModel.getFunctionEnabled().removeObservers(getViewLifecycleOwner());
    }

    private void initEdgeView() {
        // The fragment is passed both as owner and as the TTSController whose ttsItem the panel
        // edits.
        edgeController = new EdgeTTSHandler(this, rootView, containerView, this);
        $(R.id.btnSure).setVisibility(View.VISIBLE);
        // Fall back to system TTS if Edge TTS is disabled or has no voices.
        ttsViewModel.getFunctionEnabled().observe(getViewLifecycleOwner(), this::onEdgeLoadingChanged);
        ttsViewModel.getLanguages().observe(getViewLifecycleOwner(), tTSVoiceItems -> {
            onVoiceListChanged(tTSVoiceItems);
        });
    }

    private void onVoiceListChanged(List<?> tTSVoiceItems) {
        // Any non-empty voice list keeps the Edge view.
        ttsViewModel.getFunctionEnabled().removeObservers(this);
        if (tTSVoiceItems == null || tTSVoiceItems.size() == 0) {
            fallbackToSystem();
        }
    }

    private void onEdgeLoadingChanged(Boolean aBoolean) {
        // The observer removes itself, so only the first value decides. A null or false value
        // switches to system TTS.
        ttsViewModel.getFunctionEnabled().removeObservers(getViewLifecycleOwner());
        if (aBoolean == null || !aBoolean) {
            fallbackToSystem();
        }
    }

    private void showSystemView() {
        // A ViewStub can be inflated only once, so later calls just show the inflated view again.
        if (systemStub == null) {
            systemStub = $(R.id.vStubSys);
            systemStub.inflate();
        } else {
            systemStub.setVisibility(View.VISIBLE);
        }
        // Apply-all is hidden in system mode, so the checkbox reads unchecked there.
        applyAllCheckBox.setVisibility(View.GONE);
        $(R.id.btnSure).setVisibility(View.VISIBLE);
        systemController = new SysTtsHandler(this, rootView, this);
    }

    private boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MESSAGE_CLOSE) {
            // Reuses the back-press logic as the final apply step.
            onBackPressed();
        }
        return false;
    }

    private void onSure() {
        if (isWordMode) {
            // Marks the bound item with its audio file before the editor refreshes.
            wordInfo.setSpeechPath(speechPath);
            wordInfo.setCV(true);
        } else {
            templateInfo.setSpeechPath(speechPath);
            templateInfo.setCv(true);
        }
        editorProvider.setEditing(false);
        editorProvider.getEditor().refresh();
        try {
            editorProvider.getContainer().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editorProvider.exitEdit(true);
        // Each non-null item is selected in turn, with the template item selected last.
        if (soundInfo != null) {
            editorProvider.selectById(soundInfo.getId());
        }
        if (wordInfo != null) {
            editorProvider.selectById(wordInfo.getId());
        }
        if (templateInfo != null) {
            editorProvider.selectById(templateInfo.getId());
        }
    }

    private void showLoading() {
        loadingDialog = DialogToastUtils.createThemedDialog(context, R.drawable.vemultitrack_ic_loading_black);
        // Not cancelable, so the user waits for synthesis to finish or fail.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void confirmApply() {
        // With apply-all checked, the bound sound is replaced directly without asking.
        if (applyAllCheckBox.isChecked()) {
            applyAsNewSound();
        } else {
            // Let the user choose between replacing the existing sound and adding a new one.
            Dialog dubbingDialog = DialogToastUtils.createDubbingDialog(context, this::onDubbingConfirmed, this::onDiscardConfirmed);

            dubbingDialog.setCancelable(false);
            dubbingDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound items. Only one controller is released, and the Edge one takes
        // precedence.
        soundInfo = null;
        wordInfo = null;
        templateInfo = null;
        if (edgeController != null) {
            edgeController.release();
        } else {
            if (systemController != null) {
                systemController.release();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (edgeController != null) {
                // Hiding stops Edge preview playback. Showing again unchecks apply-all, so each
                // visit starts as a single-item apply.
                edgeController.stopPreview();
            }
        } else {
            if (applyAllCheckBox != null) {
                applyAllCheckBox.setChecked(false);
            }
        }
    }
}

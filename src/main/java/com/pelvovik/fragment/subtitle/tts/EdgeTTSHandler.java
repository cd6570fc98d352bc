/*
 * Drives the Edge TTS voice panel: it picks a language, lists that language's voices, synthesizes
 * the host's text with the chosen voice to an mp3 and plays it as a preview. The language and
 * voice lists arrive from EdgeTTSViewModel LiveData, whose observers feed selectLanguage and the
 * VoiceAdapter. A voice click goes to synthesizeVoice, which either replays a cached file or calls
 * TTSService and plays the result in onSuccess. audioPath, currentVoice and the session's TTS item
 * are shared state that selection, synthesis, refreshAudio and exportAudio all read or update. The
 * owner calls release to stop playback and delete every synthesized file.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.SortController;
import com.tradplus.ads.SortPopup;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.tts.Callback;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.model.SSML;
import com.synerel.ChangeLanguageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Edge TTS 语音选择与试听面板
 */
public class EdgeTTSHandler extends TtsParamsPanel {

    //--------------视图-----------------------
    private View rootView;
    private View contentView;
    private ViewGroup parentView;
    private VirtualAudio audioPlayer;
    private RecyclerView voiceList;
    private EditText searchEdit;

    private ViewStub adjustStub, languageStub;
    private View adjustView, languageView;
    private SortPopup languagePopup;
    private TextView moreText;

    //-------------语音合成-----------------------
    private VoiceAdapter voiceAdapter;
    /**
     * Language whose voices are listed; its id is written into the session's TTS item on every
     * voice pick.
     */
    private ISortApi currentLanguage;
    private ItemVoice currentVoice;
    /**
     * Adapter position of the picked voice, -1 for none; a second click on the same position opens
     * the adjust panel instead of synthesizing again.
     */
    private int checkedIndex = -1;

    private String ttsLanguageId, ttsLocale;
    /**
     * Synthesized files keyed by cacheKey, so each text and voice pair is synthesized once while
     * its file stays on disk.
     */
    private HashMap<String, AudioCacheEntry> audioCache;
    /**
     * Every file written by synthesis, deleted in release; release sets it to null, which tells a
     * late onSuccess to delete its own file.
     */
    private List<String> tempFiles;
    private Fragment fragment;
    /**
     * Error from the last failed synthesis, kept after its toast is shown.
     */
    private com.alvaza.tts.constant.Error lastError;
    /**
     * Null means the current voice must be synthesized before it can be played or exported.
     */
    private String audioPath;//预览地址
    /**
     * Set by setSearchKeyword; attachMusic plays it only while audioPath is empty.
     */
    private String fallbackPath;//没有ttsPath 使用此地址

    private EdgeTTSViewModel viewModel;

    /**
     * Registers the LiveData observers, binds the list, then starts the feature check and the
     * language load; the loaded languages choose a default language, which in turn requests its
     * voices. The session's language type is set to the Edge TTS type.
     */
    public EdgeTTSHandler(Fragment hostFragment,
                          View rootView,
                          ViewGroup parentView,
                          TTSController controller) {
        super(hostFragment.requireContext(), controller);
        this.fragment = hostFragment; //会监听这个生命周期
        contentView = hostFragment.requireActivity().findViewById(android.R.id.content);
        this.parentView = parentView;
        audioCache = new HashMap<>();
        tempFiles = new ArrayList<>();
        this.rootView = rootView;
        viewModel = new ViewModelProvider(hostFragment).get(EdgeTTSViewModel.class);
        viewModel.getLanguages().observe(hostFragment, languages -> {
            onLanguagesLoaded(hostFragment, languages);
        });
        viewModel.getVoices().observe(hostFragment, voices -> {
            onVoicesLoaded(voices);
        });

        initViews();
        initAdapter();
        //检查开关
        viewModel.requestFunctionCheck();
        viewModel.loadLanguages(context);
        session.setLanguageType("edge_tts_language");

        moreText = rootView.findViewById(R.id.tvMore);
        moreText.setOnClickListener(this::onMoreClick);
    }

    /**
     * Linear search by id; returns -1 for a null list or no match, and selectLanguage turns -1
     * into 0.
     */
    private int indexOfLanguage(List<ISortApi> languages, String languageId) {
        if (languages != null) {
            int count = languages.size();
            for (int i = 0; i < count; i++) {
                ISortApi language = languages.get(i);
                if (TextUtils.equals(language.getId(), languageId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Key is the session's text plus the voice short name, e.g. text "hi" and voice "A" give
     * "hi_A", so changing the text misses the cache.
     */
    private String cacheKey(String shortName) {
        return session.getSortId() + "_" + shortName;
    }


    private void initAdapter() {
        voiceAdapter = new VoiceAdapter(context);
        voiceList.setAdapter(voiceAdapter);
        // Adapter clicks reach onVoiceSelected with the position and the voice.
        voiceAdapter.setOnItemClickListener((GenericCallback<ItemVoice>) this::onVoiceSelected);
    }

    private void initViews() {
        voiceList = rootView.findViewById(R.id.rvData);
        searchEdit = rootView.findViewById(R.id.etSearch);
    }

    //--------------------------语音选择及合成部分--------------
    private void onVoiceSelected(int position, ItemVoice voice) {
        // Position 0 with no locale is the placeholder row that loadData puts first; picking it
        // stops playback and clears the voice from the TTS item while keeping the language id.
        if (position == 0 && voice.getLocale() == null) { //第一个为空数据
            stopPreview();
            checkedIndex = position;
            currentVoice = null;
            audioPath = null;
            ttsLocale = null;
            session.getTtsItem().setTTS(currentLanguage != null ? currentLanguage.getId() : null, null, ttsLocale);
            return;
        }

        currentVoice = voice;
        ttsLocale = voice.getLocale();
        // The TTS item names the new voice before synthesis starts, so it holds the voice even
        // while the file is pending or if synthesis fails.
        session.getTtsItem().setTTS(currentLanguage != null ? currentLanguage.getId() : null, voice.getShortName(), ttsLocale)
        ;
        //重复点击
        if (checkedIndex == position) {
            showAdjustPanel();
        } else {
            synthesizeVoice(voice);
            hideAdjustPanel();
        }
        checkedIndex = position;

    }


    /**
     * 加载完成后默认选中与界面语言对应的项，找不到时选第一个
     */
    private void onLanguagesLoaded(Fragment hostFragment, List<ISortApi> languages) {
        // A null list is posted when the language load fails; no language is selected then.
        if (languages == null || languages.size() <= 0) {
            return;
        }
        // Picks the first language whose lowercased name contains "chinese" under a Chinese UI, or
        // "english" otherwise; index stays 0 when none matches.
        String searchLanguage = ChangeLanguageHelper.isZh(hostFragment.requireContext()) ? "chinese" : "english";
        int index = 0;
        int size = languages.size();
        for (int i = 0; i < size; i++) {
            if (languages.get(i).getName().toLowerCase().contains(searchLanguage)) {
                index = i;
                break;
            }
        }
        Log.e("EdgeTTSHandler", "EdgeTTSHandler: " + index + " " + searchLanguage);
        selectLanguage(languages, index);
    }

    private void onVoicesLoaded(List<ItemVoice> voices) {
        voiceAdapter.setVoices(voices, currentVoice != null ? currentVoice.getShortName() : null);
        // Re-read from the adapter, because setVoices re-selects by ShortName.
        checkedIndex = voiceAdapter.getChecked();
    }

    /**
     * Clamps an out-of-range index to 0, e.g. -1 from indexOfLanguage selects the first language;
     * an empty list changes nothing.
     */
    private void selectLanguage(List<ISortApi> languages, int index) {
        if (languages.size() > 0) {
            index = index < 0 || index >= languages.size() ? 0 : index;
            currentLanguage = languages.get(index);
            viewModel.requestVoices(currentLanguage, "edge_tts_language");
            moreText.setText(currentLanguage.getName());
        }
    }

    //有缓存直接播放缓存，没有缓存则在线合成后播放
    private void synthesizeVoice(ItemVoice voice) {
        // A cache hit needs a non-empty path that still exists on disk; the TTS item is refreshed
        // with the cached voice before playing.
        String key = cacheKey(voice.getShortName());
        AudioCacheEntry entry = audioCache.get(key);
        if (entry != null && !TextUtils.isEmpty(entry.getPath()) && FileUtils.isExist(entry.getPath())) {
            audioPath = entry.getPath();
            ttsLanguageId = currentLanguage != null ? currentLanguage.getId() : null;
            ttsLocale = voice.getLocale();
            session.getTtsItem().setTTS(ttsLanguageId, voice.getShortName(), ttsLocale);
            playPreview();//有缓存
            return;
        }
        // Cleared before the network check so a failed or pending synthesis leaves no stale
        // preview for refreshAudio or exportAudio.
        audioPath = null;
        // When checkNetworkInfo returns 0, a network toast is shown and nothing is synthesized.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }

        ttsLanguageId = currentLanguage != null ? currentLanguage.getId() : null;
        // Each synthesis writes a new temp mp3; its path comes back in onSuccess and is kept in
        // tempFiles.
        String ttsPath = StoragePaths.getTempFilePath("temp_tts", "mp3");

        TTSService ttsService = TTSService.builder().outPath(ttsPath).build();
        // The session's sort id is the text to synthesize, as TTSController declares.
        String text = session.getSortId();
        ttsLocale = voice.getLocale();
        SSML ssml = SSML.builder()
                .synthesisText(text)
                        .voice(voice.getShortName(), voice.getLocale())
                        .wordBoundaryEnabled(false)
                        .build();

        // The voice short name passed as the last argument comes back as info in onSuccess, where
        // it keys the cache.
        ttsService.sendText(ssml, new Callback() {
            /**
             * @param errorType    error:errorType of TTS,view{@link com.alvaza.tts.constant.Error}
             * @param errorMessage errorMessage of TTS
             */
            @Override
            public void onFailed(com.alvaza.tts.constant.Error errorType, String errorMessage) {
                Log.e("EdgeTTSHandler", "onFailed: " + errorType + " ," + errorMessage);
                // Errors are neither stored nor shown while the host fragment is hidden.
                if (fragment.isHidden()) {
                    return;
                }
                lastError = errorType;
                TTSHelper.showTtsError(context, lastError);
            }

            @Override
            public void onText(List<TextNode> nodes, String text) {
            }

            /**
             * @param path 输出地址
             * @param info 语音的简写名称
             */
            @Override
            public void onSuccess(String path, String info) {
                LogUtil.i("EdgeTTSHandler", "onSuccess: src:" + session.getTtsItem());
                // After release the list is null, so the new file is deleted at once and nothing
                // stays on disk.
                if (tempFiles == null) {
                    new File(path).delete();
                    return;
                }
                // Recorded before the hidden check so release still deletes files that arrive
                // while the fragment is hidden.
                tempFiles.add(path);
                if (fragment.isHidden()) {
                    return;
                }
                // The id stored here is the language id as it stands when this callback runs.
                AudioCacheEntry entry = new AudioCacheEntry(path,
                        ttsLanguageId,
                        info, ttsLocale);
                audioCache.put(cacheKey(info), entry);
                // Plays only if the user still has this voice selected; a result for a voice the
                // user has since left is cached but not played.
                if (currentVoice == null || !TextUtils.equals(currentVoice.getShortName(), info)) {
                    return;
                }
                session.getTtsItem().setTTS(entry.getSortId(), entry.getShortName(), entry.getLocale());
                audioPath = path;
                playPreview();
            }
        }, voice.getShortName());
    }

    private void attachMusic(VirtualAudio audio) {
        Music music;
        // fallbackPath is used only when there is no synthesized file; the TTS item's speed
        // applies only to the synthesized file.
        if (TextUtils.isEmpty(audioPath) && !TextUtils.isEmpty(fallbackPath)) {
            music = BaseVirtual.createMusic(fallbackPath);
        } else {
            music = BaseVirtual.createMusic(audioPath);
            music.setSpeed(session.getTtsItem().getSpeed(), true);
        }
        try {
            audio.addMusic(music);
        } catch (InvalidArgumentException e) {
            // A rejected music is rethrown unchecked, so playPreview and exportAudio callers see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private void playPreview() {
        // Any earlier player is stopped and dropped first, so at most one preview plays; a new
        // VirtualAudio is built each time.
        stopPreview();
        audioPlayer = new VirtualAudio(context);
        attachMusic(audioPlayer);

        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {
                // Position updates double as a check that stops playback once the host fragment is
                // hidden.
                if (fragment.isHidden() && audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
            }

            @Override
            public void onPlayerCompletion() {
                LogUtil.d("EdgeTTSHandler", "onPlayerCompletion: " + audioPlayer.getDuration());
            }

            @Override
            public void onPlayerPrepared() {
                LogUtil.d("EdgeTTSHandler", "onPlayerPrepared: " + audioPlayer.getDuration());
            }
        });
        audioPlayer.build();
        audioPlayer.start();
    }


    //--------------------------部分点击事件----------------

    private void onMoreClick(View v) {
        showLanguagePanel();
    }


    //----------------------------部分内部按钮事件处理-----------------------------------

    private void showLanguagePanel() {
        // The stub is inflated on first use; later opens only make it visible again.
        if (languageStub == null) {
            languageStub = rootView.findViewById(R.id.vStubEdgeLanguage);
            languageView = languageStub.inflate();
        } else {
            languageStub.setVisibility(View.VISIBLE);
        }
        // A new popup is made on each open from the languages the view model holds at that moment.
        languagePopup = new SortPopup(rootView, viewModel.getLanguages().getValue());
        languagePopup.show(contentView,parentView, new SortController() {
            @Override
            public void setSortItem(int position, ISortApi item) {
                // Picking a language updates the label, requests its voices and makes it current;
                // the voice list itself changes through onVoicesLoaded.
                moreText.setText(item.getName());
                viewModel.requestVoices(item, "edge_tts_language");
                currentLanguage = item;
            }

            @Override
            public void cancel() {
                hideAllPanels();
            }

            @Override
            public ISortApi getCurrent() {
                return currentLanguage;
            }
        });

    }

    private void onResetClick(View v) {
        resetVoiceParams();
    }

    private void onNextClick(View v) {
        hideAllPanels();
    }


    private void showAdjustPanel() {
        // Same stub pattern as the language panel; the pitch bar and button listeners are rebound
        // on every open.
        if (adjustStub == null) {
            adjustStub = rootView.findViewById(R.id.vStubEdgeAdjust);
            adjustView = adjustStub.inflate();
        } else {
            adjustStub.setVisibility(View.VISIBLE);
        }
        bindPitchBar(rootView, false);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this::onResetClick);
        rootView.findViewById(R.id.ivNext).setOnClickListener(this::onNextClick);
    }


    /**
     * Returns -1 when it hid the panel, 0 when the panel was not showing. After inflation
     * ViewStub.setVisibility forwards to the inflated view, so adjustView's visibility follows the
     * stub.
     */
    private int hideAdjustPanel() {
        int result = 0;
        if (adjustView != null && adjustView.getVisibility() == View.VISIBLE) {
            adjustStub.setVisibility(View.GONE);
            result = -1;
        }
        return result;
    }

    private int hideLanguagePanel() {
        int result = 0;
        if (languageView != null && languageView.getVisibility() == View.VISIBLE) {
            // The popup is hidden and released before the stub hides; showLanguagePanel builds a
            // new one next time.
            languagePopup.hide();
            languagePopup.release();
            languageStub.setVisibility(View.GONE);
            result = -1;
        }
        return result;
    }

    /**
     * Hides at most one panel per call: the language panel first, and the adjust panel only when
     * no language panel was open. Returns -1 if a panel was hidden, else 0.
     */
    public int hideAllPanels() {
        int result = 0;
        if (hideLanguagePanel() != 0) {
            result = -1;
        } else if (hideAdjustPanel() != 0) {
            result = -1;
        }
        return result;
    }


    //----------------------------页面刷新音频处理-------------------------------
    public void refreshAudio() {
        // With no file but a selected voice, synthesizeVoice replays a cached file or synthesizes;
        // otherwise the existing audioPath, or fallbackPath when that is empty, is played.
        if (TextUtils.isEmpty(audioPath)) {
            if (currentVoice != null) {
                synthesizeVoice(currentVoice);
                return;
            }
        }
        //已经存在就直接播放
        if (!TextUtils.isEmpty(fallbackPath)) {
            playPreview();
        } else {
            playPreview();
        }
    }

    //-------页面关闭释放资源---------------
    public void release() {
        // Playback stops before files are deleted; nulling tempFiles makes any later onSuccess
        // delete its own file.
        stopPreview();
        if (tempFiles != null) {
            for (String path : tempFiles) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            tempFiles.clear();
            tempFiles = null;
        }
        // The cached entries point at the files just deleted, so the cache is emptied too.
        audioCache.clear();
    }

    /**
     * Clears the selection in both the adapter and checkedIndex, so the next click on any row
     * synthesizes.
     */
    public void clearChecked() {
        if (voiceAdapter != null) {
            voiceAdapter.setChecked(-1);
        }
        checkedIndex = -1;
    }

    /**
     * The keyword is stored as fallbackPath and played as audio when non-empty; an empty one
     * resets the language type. audioPath is cleared so attachMusic picks that path.
     */
    public void setSearchKeyword(String keyword) {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        if (TextUtils.isEmpty(keyword)) {
            session.setLanguageType("edge_tts_language");
        }
        fallbackPath = keyword;
        audioPath = null;
        if (!TextUtils.isEmpty(keyword)) {
            playPreview();
        }
        // Reselects the language whose id the session reports, or the first one; voices are
        // requested by selectLanguage and, when the id was found, requested a second time.
        List<ISortApi> languages = viewModel.getLanguages().getValue();
        if (languages != null) {
            int index = indexOfLanguage(languages, session.getSelectedLanguageId());
            selectLanguage(languages, index);
            if (index >= 0 && index < languages.size()) {
                viewModel.requestVoices(languages.get(index), "edge_tts_language");
            }
        }

    }


    /**
     * Does nothing when no player exists; resetting and nulling the player makes the next
     * playPreview build a fresh one.
     */
    public void stopPreview() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer = null;
        }
    }

    public interface PathCallback {
        void onResult(String path);
    }

    /**
     * 导出当前试听的音频，原速时直接复制，变速时重新导出
     */
    public void exportAudio(PathCallback callback) {
        // Only the synthesized file is exported; with no audioPath the callback gets null even if
        // fallbackPath is set.
        if (TextUtils.isEmpty(audioPath)) {
            callback.onResult(null);
            return;
        }
        String path = StoragePaths.getTempFilePath("tts", "mp3");
        // At speed 1 the file is copied synchronously and the callback runs on the calling thread.
        if (session.getTtsItem().getSpeed() == 1) {
            FileUtils.syncCopyFile(new File(audioPath), new File(path), null);
            callback.onResult(path);
            return;
        }
        // At other speeds the preview stops and a separate VirtualAudio re-renders the file at the
        // TTS item's speed through attachMusic.
        stopPreview();
        VirtualAudio audio = new VirtualAudio(context);
        attachMusic(audio);
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128000);
        audio.export(context, path, audioConfig, new ExportListener() {

            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int percentage, int realPercentage) {
                return true;
            }

            @Override
            public void onExportEnd(int what, int extra, String string) {
                // Results at or above RESULT_SUCCESS deliver the path, any other result delivers
                // null; the export player is reset either way.
                if (what >= BaseVirtual.RESULT_SUCCESS) {
                    callback.onResult(path);
                } else {
                    Log.e("EdgeTTSHandler", "onExportEnd: " + what + " >" + extra + " >" + string);
                    callback.onResult(null);
                }
                audio.reset();
            }
        });
    }

}

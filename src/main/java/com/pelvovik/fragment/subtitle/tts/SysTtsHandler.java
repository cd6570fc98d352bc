/*
 * Wraps the platform TextToSpeech engine for a subtitle voice panel. A horizontal list of language
 * names feeds selectLanguage, which sets the engine language, records whether it is usable and
 * then speaks a preview. onInit sets a starting locale. If the engine fails to start, onInit drops
 * it and, once only, opens the engine's voice data check or a store page. Both previews and file
 * writes first apply the session item's pitch and speed. They use separate utterance ids, so the
 * progress listener reports only file writes to the TtsCallback and shows a toast for a failed
 * preview.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.vm.TtsLanguageHelper;
import com.alvaza.base.lib.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SysTtsHandler extends TtsParamsPanel implements TextToSpeech.OnInitListener {
    /**
     * Receives the outcome of synthesizeToFile: onSuccess when the written utterance finishes,
     * onFailed with the text "failed" when the write is refused up front or errors later.
     */
    public interface TtsCallback {
        void onSuccess();

        void onFailed(String errorMsg);
    }

    private final TtsLanguageHelper voiceModel;
    private final RecyclerView languageList;

    /**
     * Id of the latest preview; onError compares against it to decide whether to show the
     * speak-error toast.
     */
    private String readUtteranceId;
    private String language;
    private LanguageAdapter languageAdapter;

    private TextToSpeech tts;
    private Fragment fragment;
    private TtsCallback callback;

    /**
     * Stays true until onInit reports an engine error; after that the engine reference is null and
     * synthesizeToFile refuses to write.
     */
    private boolean needsDataCheck = true;
    /**
     * Whether the current engine language is usable; set from the result of onInit and of every
     * selectLanguage call.
     */
    private boolean supported = false;
    private String playUtteranceId;
    private boolean notified = false;


    public SysTtsHandler(Fragment fragment, View view, TTSController session) {
        super(fragment.requireContext(), session);
        this.session = session;
        this.fragment = fragment;
        voiceModel = new TtsLanguageHelper();
        languageList = view.findViewById(R.id.rv_language);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        languageList.setLayoutManager(manager);
        languageAdapter = new LanguageAdapter(context);
        // Item ids are the list indexes as strings, so the third language name gets id "2".
        List<ISortApi> datas = new ArrayList<>();
        List<String> languages = voiceModel.getLanguageNames();
        int count = languages.size();
        for (int i = 0; i < count; i++) {
            datas.add(new ISortApi(i + "", languages.get(i)));
        }
        languageAdapter.setLanguages(datas, 0);
        languageList.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener((GenericCallback<ISortApi>) this::onLanguageSelected);
        // onInit arrives later, so until the engine reports success supported stays false and
        // speak shows the not-supported toast.
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Only the file write reports completion; a finished preview is ignored.
                if (TextUtils.equals(utteranceId, playUtteranceId)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
                Log.e("SysTTSHandler", "onError: " + utteranceId);
                if (TextUtils.equals(utteranceId, playUtteranceId)) {
                    if (callback != null) {
                        callback.onFailed("failed");
                    }
                } else if (TextUtils.equals(utteranceId, readUtteranceId)) {
                    TimeUtils.showToast(context, R.string.vemultitrack_tts_speak_error);
                }
            }
        });
        // The system engine shows the pitch controls; this also binds the speed bar and loads both
        // controls from the session.
        bindPitchBar(view, true);
    }

    /**
     * Each language tap sets that language and at once speaks a preview in it.
     */
    private void onLanguageSelected(int position, ISortApi item) {
        selectLanguage(item.getName());

        speak();
    }

    /**
     * Stops any utterance in progress so the new values apply to the next one. The stored pitch is
     * a 0 to 1 fraction from the pitch bar, doubled here: the default 0.5 gives the engine's
     * normal pitch of 1.0, and a full bar gives 2.0.
     */
    private void applyVoiceParams() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        tts.setPitch(session.getTtsItem().getPitch() * 2);
        tts.setSpeechRate(session.getTtsItem().getSpeed());
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Starts with the Chinese locale; missing data or no support leaves supported false
            // until a later selectLanguage succeeds.
            int result = tts.setLanguage(Locale.CHINESE);
            supported = true;
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                supported = false;
            }
        } else if (status == TextToSpeech.ERROR && needsDataCheck) {
            // With the engine dropped, speak and release do nothing. Clearing needsDataCheck makes
            // this branch run at most once and also blocks synthesizeToFile.
            tts = null;
            needsDataCheck = false;
            // Asks the installed engine to check its voice data. If no activity handles that, it
            // opens the speech engine package in the store app, and if that also fails, the same
            // page on the web.
            try {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                fragment.startActivityForResult(checkIntent, 0);
            } catch (ActivityNotFoundException e) {//手机里面没有集成谷歌语音+包的。
                Uri uri = Uri.parse("market://details?id=" + "com.google.android.tts" + "&hl=fr");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    //应用商店下载安装包 "com.google.android.tts"
                    Uri uri2 = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.tts" + "&hl=fr");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    context.startActivity(intent2);
                }
            }
        }
    }

    public void speak() {
        if (!supported && !notified) {
            notified = false;
            TimeUtils.showToast(context, R.string.vemultitrack_tts_not_support_config);
            return;
        }
        if (tts != null) {
            applyVoiceParams();
            // The four-argument speak with an utterance id needs API 21, so older systems speak
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The timestamp gives each preview a fresh id, so callbacks from an earlier
                // preview no longer match; QUEUE_FLUSH drops anything still queued.
                readUtteranceId = "read_" + System.currentTimeMillis();
                tts.speak(session.getSortId(), TextToSpeech.QUEUE_FLUSH, null, readUtteranceId);
            }
        }
    }

    /**
     * The engine reference is not cleared after shutdown, so this object must not speak or write
     * afterwards.
     */
    public void release() {
        if (tts != null) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
            tts.shutdown();
        }
    }

    /**
     * 将TTS朗读的文字合成为音频文件保存
     */
    public void synthesizeToFile(String path, TtsCallback callback) {
        // The callback is kept for the progress listener, which reports the result after the
        // engine finishes writing.
        this.callback = callback;
        if (needsDataCheck && supported) {
            applyVoiceParams();
            session.getTtsItem().setTtsType("sys_tts");
            // With no successful language pick yet, the first listed name is recorded as the
            // language.
            if (TextUtils.isEmpty(language)) {
                language = voiceModel.getLanguageNames().get(0);
            }
            session.getTtsItem().setTTS(language, null, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playUtteranceId = "write_" + System.currentTimeMillis();
                int status = tts.synthesizeToFile(session.getSortId(), null, new File(path), playUtteranceId);
                LogUtil.i("SysTTSHandler", "save: " + status + " ," + path);
                // A non-success return means the request was not accepted, so failure is reported
                // at once; otherwise the listener reports later via playUtteranceId.
                if (status != TextToSpeech.SUCCESS && callback != null) {
                    callback.onFailed("failed");
                }
            }
        } else {
            if (callback != null) {
                callback.onFailed("failed");
            }
        }
    }

    /**
     * 设置系统TTS的朗读语言，并记录该语言是否可用
     *
     * @param language
     */
    public void selectLanguage(String language) {
        // applyLanguage returns a TextToSpeech language code, and only the available and
        // country-available codes count as usable. On failure the last accepted language stays
        // recorded for synthesizeToFile.
        int res = voiceModel.applyLanguage(language, tts);
        if (res == TextToSpeech.LANG_AVAILABLE || res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
            supported = true;
            this.language = language;
        } else {
            supported = false;
        }

        // Clearing notified lets speak show the not-supported toast again for this language.
        notified = false;
    }
}

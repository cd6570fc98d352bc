/*
 * Runs a home screen whose menu entries start editing tools from an editor SDK. Each entry resets
 * or sets a few staged fields (mode, sourceType, subType, editType, extraFlag). prepareEdit then
 * copies them into the shared ProxyConfig through saveConfig and registers the result handlers
 * before a picker, recorder or tool screen opens. Results come back through
 * dispatchActivityResult, which sends an edit result carrying a path to handleEditResult and
 * otherwise looks up a handler by request code in a SparseArray. Many tools sit behind runAfterAd,
 * which shows an interstitial at most once per ten minutes unless the user is VIP.
 */
package com.ve.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tradplus.ads.TextAnimSourceDialog;
import com.ve.proxy.core.ProxyConfig;
import com.tradplus.ads.EditorSdkAdapter;
import com.pelvovik.api.SdkEntryHandler;
import com.ve.demo.ActivityResultHandler;
import com.ve.demo.AppImpl;
import com.ve.demo.FunctionHandler;
import com.ve.demo.R;
import com.ve.demo.SettingActivity;
import com.ve.demo.XPreviewActivity;
import com.ve.demo.model.VideoInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.synerel.AppConfig;
import com.synerel.ChangeLanguageHelper;
import com.synerel.FunctionManager;
import com.synerel.ad.AdListener;
import com.synerel.ad.InterstitialManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the reactions to a new draft, a finished edit and changed settings. The
 * registered result handlers run only when a caller passes results into dispatchActivityResult.
 */
public abstract class AbsMainActivity extends BaseActivity implements com.ve.demo.Callback {

    /**
     * Request codes that key the result handlers in registerAllHandlers. The editor and most
     * pickers use the literal 102 instead of a field.
     */
    final int codeAlbumVideo = 100;
    final int codeAlbumMedia = 101;
    final int codePicture = 1018;
    final int codeLiveRoom = 107;
    final int codeBeats = 108;
    final int codeAlbumPick = 116;
    final int codeExtractMusic = 400;
    SdkConfigurator helper;
    /**
     * Static and set in onCreate to the asset URI of watermark.png. Every configure call in this
     * class passes it with the config.
     */
    static String watermarkPath;
    /**
     * Starts at 0, so the first gated action after launch shows an ad if one is ready. Only
     * onAdWatched updates it.
     */
    private long lastAdTime = 0L;
    /**
     * 600000 ms. An ad closed at minute 0 lets gated actions skip ads until minute 10, and one at
     * minute 11 shows an ad again.
     */
    private final int adIntervalMs = 10 * 60 * 1000;
    private ActivityResultHandler pictureResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0) {
                TextUtils.isEmpty(list.get(0));
            }
        }
    };

    /**
     * Handles the recorder, which is started under codeAlbumVideo. Result code 10 opens the album
     * for all media under codeAlbumPick, so that pick is handled by albumResultHandler instead.
     */
    private ActivityResultHandler videoResultHandler = new ActivityResultHandler() {
        @Override
        public void onActivityResult(Context ctx, int resultCode, Intent result) {
            if (resultCode == 10) {
                SdkEntry.openAlbum(ctx, SelectMediaActivity.TYPE_ALL, codeAlbumPick);
            } else if (resultCode == RESULT_OK) {
                // The list always holds two entries, the video path then the picture path, and
                // either extra may be null.
                ArrayList<String> list = new ArrayList<>();
                String videoPath = result.getStringExtra("intent_key_video_path");
                String pipPicturePath = result.getStringExtra("intent_key_picture_path");
                list.add(videoPath);
                list.add(pipPicturePath);
                Log.e(TAG, "Video path：" + videoPath +
                        ",Picture path：" + pipPicturePath);
                // Source type 2 with a video path, or 1 with a picture path, sends the user back
                // to media selection, and nothing is passed to the editor.
                if (editConfig.albumSupportFormat == 2) {
                    if (videoPath != null) {
                        SdkEntry.selectMedia(ctx);
                        return;
                    }
                } else if (editConfig.albumSupportFormat == 1) {
                    if (pipPicturePath != null) {
                        SdkEntry.selectMedia(ctx);
                        return;
                    }
                }
                // Either path configures the SDK before editMedia: launchEditor with the current
                // config, or saveConfig from the staged fields.
                if (result.getBooleanExtra("intent_key_use_mv_edit", false)) {
                    helper.launchEditor(editConfig);
                } else {
                    saveConfig();
                }
                try {
                    // Request code 102 sends the editor's result back to editResultHandler or,
                    // when it carries a path, straight to handleEditResult. An
                    // InvalidArgumentException is printed and nothing is opened.
                    EditorSdkAdapter.getInstance().editMedia(ctx, list, 102);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * The video picked for the text animation's "video sound": the animation opens on its sound.
     */
    private ActivityResultHandler extractMusicResultHandler = (ctx, resultCode, data) -> {
        if (resultCode == RESULT_OK && data != null) {
            // Passes the whole album_result list, and codeExtractMusic again as the request code,
            // so the text animation's result is keyed under the same handler.
            com.pelvovik.api.SdkEntry.textAnimByVideo(this, data.getStringArrayListExtra("album_result"), codeExtractMusic);
        }
    };

    /**
     * Registered under codeAlbumMedia (101).
     */
    private ActivityResultHandler mediaResultHandler = (ctx, resultCode, data) -> {
        handleMediaResult(ctx, resultCode, data);
    };

    /**
     * Registered under codeAlbumPick (116). This is where the album opened by videoResultHandler's
     * result code 10 returns.
     */
    private ActivityResultHandler albumResultHandler = (ctx, resultCode, data) -> {
        handleAlbumResult(ctx, resultCode, data);
    };

    /**
     * Registered under 102, the editor's request code. It passes the requestCode field, which
     * dispatchActivityResult sets before calling any handler.
     */
    private ActivityResultHandler editResultHandler = new ActivityResultHandler() {
        @Override
        public void onActivityResult(Context ctx, int resultCode, Intent result) {
            if (resultCode == RESULT_OK && result != null) {
                String path = result.getStringExtra("edit_result");
                if (path != null) {
                    Log.d(TAG, path);
                    handleEditResult(ctx, requestCode, resultCode, result);
                }
            }
        }
    };

    /**
     * Used only to post tokenRunnable after a delay; no message is handled.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            }

        }
    };


    /**
     * Created lazily by getEditConfig, first from onCreate. resetEditState and the menu branches
     * write mediaCountLimit on it directly, so they depend on onCreate having run.
     */
    ProxyConfig editConfig;

    /**
     * Registered with LocalBroadcastManager for the "add_draft" action in onCreate and removed in
     * onDestroy.
     */
    private BroadcastReceiver draftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("add_draft".equals(intent.getAction())) {
                onDraftAdded();
            }
        }
    };

    /**
     * The editor's Export under the launcher's own export guide (the settings'
     * useCustomExportGuide): the host answers the click by letting the export go on.
     */
    private final BroadcastReceiver exportClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets the export continue, passing false and request code 102 so the export result
            // comes back the same way as the editor's.
            EditorSdkAdapter.getInstance().continueExport(context, false, 102);
        }
    };

    private ActivityResultLauncher settingLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is created here and not when settings are opened.
        settingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onSettingResult(result);
        });
        TAG = "AbsMainActivity";
        watermarkPath = "asset://" + "watermark.png";
        // helper must exist before saveConfig runs below, because saveConfig calls
        // helper.applyUiConfiguration.
        helper = new SdkConfigurator(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(draftReceiver, new IntentFilter("add_draft"));
        LocalBroadcastManager.getInstance(this).registerReceiver(exportClickReceiver,
                new IntentFilter(SdkEntryHandler.ACTION_EXPORT_CLICK));
        // The token update runs 200 ms after creation. onDestroy removes the callback if it has
        // not run yet.
        messageHandler.postDelayed(tokenRunnable, 200);
        InterstitialManager.getInstance().preLoad(this);
        // The first configure uses a new, empty ProxyConfig. saveConfig then copies the staged
        // defaults (mode 1, all others 0) into it and configures again.
        EditorSdkAdapter.configure(this, AppImpl.SPACE_NAME, watermarkPath, getEditConfig());
        saveConfig();
    }


    @Override
    protected void onDestroy() {
        // Null when nothing has registered a handler yet, such as when no tool was started.
        if (resultHandlers != null) {
            resultHandlers.clear();
        }
        messageHandler.removeCallbacks(tokenRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(draftReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportClickReceiver);
        super.onDestroy();
    }

    abstract protected void onDraftAdded();

    /**
     * Builds a UI configuration with the common URLs and the given count limit, and initializes
     * the SDK service with it and the export configuration. It then opens the album with the tool
     * code as request code. Unlike prepareEdit, it neither saves the config nor registers
     * handlers.
     */
    private void openAlbumWithLimit(int toolCode, int limit, int mediaType) {
        UIConfiguration.Builder builder = new UIConfiguration.Builder();
        helper.applyCommonUrls(builder, editConfig);
        builder.setMediaCountLimit(limit);
        BaseSdkEntry.getSdkService().initConfiguration(helper.buildExportConfiguration(editConfig), builder.get());
        SdkEntry.openAlbum(this, mediaType, toolCode);
    }

    @Override
    public void onMenu(String string) {
        // Compares the tapped label with localized strings. Anything unmatched falls through to
        // onClickLite, so a label matched here, such as menu_sound_effect, never reaches the
        // branch of the same name in onClickLite.
        if (TextUtils.equals(getString(R.string.home_page_record_take_photos), string)
                || TextUtils.equals(getString(R.string.menu_camera), string)
        ) {
            startCamera();
        } else if (TextUtils.equals(getString(R.string.home_page_live_room), string)) {
            onEvent("LiveRoom");
            resetMode();
            resetEditState();
            // editType is set to 0 before prepareEdit, so the live room starts from a saved config
            // with no edit type.
            editType = 0;
            prepareEdit();
            com.pelvovik.api.SdkEntry.virtualLiveRoom(this, codeLiveRoom);
        } else if (TextUtils.equals(getString(R.string.home_page_kadian), string)) {
            onEvent("Kadian");
            resetMode();
            resetEditState();
            editType = 0;
            prepareEdit();
            com.pelvovik.api.SdkEntry.beats(this, codeBeats);
        } else if (TextUtils.equals(getString(R.string.textVideo4), string)) {
            onEvent("TextAnim");
            resetMode();
            resetEditState();
            // The video-sound and audio-file choices save the config and register handlers first.
            // The record choice does neither, so it runs with whatever config and handlers were
            // last saved.
            TextAnimSourceDialog.show(this, new TextAnimSourceDialog.SourceListener() {
                @Override
                public void onVideoSound() {
                    prepareEdit();
                    com.pelvovik.api.SdkEntry.extractMusic(AbsMainActivity.this, codeExtractMusic);
                }

                @Override
                public void onAudioFile() {
                    prepareEdit();
                    com.pelvovik.api.SdkEntry.textAnimBySpeech(AbsMainActivity.this, 102);
                }

                @Override
                public void onRecord() {
                    com.pelvovik.api.SdkEntry.textRecord(AbsMainActivity.this, 102);
                }
            });
        } else if (TextUtils.equals(getString(R.string.home_page_recognition_subtitles), string)) {
            onEvent("AI-Text");
            resetMode();
            resetEditState();
            editType = 18; //识别字幕
            sourceType = 1;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.home_page_watermark), string)) {
            onEvent("Add OSD");
            resetMode();
            resetEditState();
            editType = 14;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.home_page_tts), string)) {
            onEvent("Add Watermark");
            resetMode();
            resetEditState();
            com.pelvovik.api.SdkEntry.textToSpeech(this, 102);
        } else if (TextUtils.equals(getString(R.string.vemultitrack_text_image), string)) {
            onEvent("Text-Image");
            resetMode();
            resetEditState();
            editType = 0;
            prepareEdit();
            com.pelvovik.api.SdkEntry.pictureTextToVideo(this, 102);
        } else if (TextUtils.equals(getString(R.string.vemultitrack_shake), string)) {
            onEvent("Shake");
            // Unlike the other branches, this keeps the current mode and extraFlag, because
            // beginTypedEdit calls neither resetMode nor resetEditState.
            beginTypedEdit(19);
        } else if (TextUtils.equals(getString(R.string.effect), string)) {
            onEvent("Effect");
            resetMode();
            resetEditState();
            editType = 9;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.home_page_speed), string)
                || TextUtils.equals(getString(R.string.menu_speed), string)
        ) {
            onEvent("Speed");
            resetMode();
            // saveConfig later overwrites mediaCountLimit with subType. Here both are 1, so one
            // item can be picked.
            sourceType = 1;
            subType = 1;
            editType = 3;
            editConfig.mediaCountLimit = 1;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.menu_sound_effect), string)) {
            onEvent("VoiceFx");
            resetMode();
            sourceType = 1;
            subType = 1;
            editType = 17;
            editConfig.mediaCountLimit = 1;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.split), string)) {
            onEvent("Split");
            resetMode();
            sourceType = 1;
            subType = 1;
            editConfig.mediaCountLimit = 1;
            editType = 12;
            // extraFlag is cleared here but saveConfig never copies it into editConfig.
            extraFlag = 0;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.home_page_video_spilce), string) || TextUtils.equals(getString(R.string.splice), string)) {
            onEvent("Splice");
            startSplice();
        } else if (TextUtils.equals(getString(R.string.filter), string)) {
            onEvent("Filters");
            resetMode();
            resetEditState();
            editType = 8;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.home_page_toning), string)) {
            onEvent("Adjust");
            resetMode();
            resetEditState();
            editType = 2;
            selectMedia(102);
        } else {
            onClickLite(string);
        }
    }

    /**
     * Sets up a single-item video edit of the given type. subType 1 becomes mediaCountLimit 1 once
     * selectMedia runs saveConfig.
     */
    private void beginTypedEdit(int editType) {
        sourceType = 1;
        subType = 1;
        this.editType = editType;
        editConfig.mediaCountLimit = 1;
        selectMedia(102);
    }

    //拼接
    private void startSplice() {
        resetMode();
        editType = 0;
        resetEditState();
        prepareEdit();
        com.pelvovik.api.SdkEntry.spliceSelectMediaNew(this, 102);
    }

    /**
     * mode starts at 1 while defaultMode is 0, so the config from onCreate carries mode 1 until a
     * menu action calls this.
     */
    private void resetMode() {
        mode = defaultMode;
    }


    @Override
    public void onClickLite(String string) {
        if (TextUtils.equals(getString(R.string.join), string)) {
            onEvent("Transition");
            // The transition tool opens only after runAfterAd lets it through. If no ad is ready
            // and there is no network, it does not open.
            runAfterAd(() -> {
                startNormalMedia();
            });
        } else if (TextUtils.equals(getString(R.string.menu_beauty), string)) {
            onEvent("Beauty");
            resetEditState();
            editType = 15;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.videoMatting), string)) {
            onEvent("Matting");
            // Matting allows one video, the same as the tools that go through openToolWithAd.
            openToolWithAdParams(SdkEntry.ALBUM_MATTING, 1, SelectMediaActivity.TYPE_VIDEO);
        } else if (TextUtils.equals(getString(R.string.aloneVideoTranscod), string)) {
            onEvent("Transcode");
            openToolWithAd(SdkEntry.ALBUM_TRANSCODE);
        } else if (TextUtils.equals(getString(R.string.srSample3), string)) {
            onEvent("Audio Recorder");
            // Opened directly, with no ad gate and without saving the config or registering
            // handlers.
            com.pelvovik.api.SdkEntry.audioRecord(this, 102, null);
        } else if (TextUtils.equals(getString(R.string.aloneVideoCrop), string)) {
            onEvent("Crop");
            openToolWithAd(SdkEntry.ALBUM_CROP);
        } else if (TextUtils.equals(getString(R.string.aloneExtractSound), string)) {
            onEvent("Video2Audio");
            openToolWithAd(SdkEntry.ALBUM_EXTRACT_SOUND);
        } else if (TextUtils.equals(getString(R.string.aloneVideoIntercept), string)) {
            onEvent("Trim");
            openToolWithAd(SdkEntry.ALBUM_TRIM);
        } else if (TextUtils.equals(getString(R.string.dewatermark), string)) {
            onEvent("Mosaic");
            resetEditState();
            editType = 13;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.home_page_cover2), string)) {
            onEvent("Cover");
            resetMode();
            resetEditState();
            editType = 5;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.menu_gif), string)) {
            onEvent("GIF");

            // Runs only after runAfterAd lets it through. The GIF album gets limit 0 and accepts
            // all media types.
            runAfterAd(() -> {
                openGifAlbum();
            });
        } else if (TextUtils.equals(getString(R.string.home_page_dubbing), string)) {
            onEvent("dubbing");
            resetMode();
            resetEditState();
            editType = 4;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.compressionVideo), string)) {
            onEvent("Compress");
            openToolWithAd(SdkEntry.ALBUM_COMPRESS);
        } else if (TextUtils.equals(getString(R.string.menu_caption), string)) {
            onEvent("Text");
            resetMode();
            resetEditState();
            editType = 6;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.sticker), string)) {
            onEvent("Stickers");
            resetMode();
            resetEditState();
            editType = 7;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.menu_collage), string)) {
            onEvent("Overlay");
            resetMode();
            resetEditState();
            editType = 10;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.graffiti), string)) {
            onEvent("Doodle");
            resetMode();
            resetEditState();
            editType = 11;
            selectMedia(102);
        } else if (TextUtils.equals(getString(R.string.menu_reverse), string)) {
            onEvent("Reverse");
            openToolWithAd(SdkEntry.ALBUM_REVERSE);
        } else if (TextUtils.equals(getString(R.string.menu_sound_effect), string)) {
            onEvent("SoundEffect");
            openToolWithAd(SdkEntry.ALBUM_VOICE_EFFECT);
        } else if (TextUtils.equals(getString(R.string.lite_dewatermark), string)) {
            onEvent("DeWatermark");
            openToolWithAd(SdkEntry.ALBUM_DEWATERMARK);
        } else {
            Log.e(TAG, "onClickLite: " + string);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language stored by ChangeLanguageHelper, so resources and
        // getString lookups use the app's chosen language.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, ChangeLanguageHelper.getAppLanguage(newBase)));
    }

    public void openSettings() {
        // The result comes back through onSettingResult.
        settingLauncher.launch(new Intent(this, SettingActivity.class));
    }

    /**
     * Plays the recorder's results (videos or screenshots) in the preview; the context may be the
     * application's, so the preview starts in a task of its own.
     */
    public static void openPlayer(Context context, ArrayList<String> paths) {
        ArrayList<VideoInfo> list = new ArrayList<>();
        for (String path : paths) {
            // Each entry is stamped with the current time. The getMediaInfo value is scaled by
            // 1000 and truncated to an int, so 2.5 becomes 2500.
            list.add(new VideoInfo(context, path, System.currentTimeMillis(),
                    (int) (VirtualVideo.getMediaInfo(path, null) * 1000)));
        }
        Intent intent = new Intent(context, XPreviewActivity.class);
        intent.putParcelableArrayListExtra(XPreviewActivity.PARAM_LIST_PATH, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the recorder's results in the editor (its result comes back under request code 102).
     */
    public static void openEditor(Context context, ArrayList<String> paths) {
        try {
            EditorSdkAdapter.getInstance().editMedia(context, paths, 102);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The staged fields reach editConfig only when saveConfig runs. Changing them without a later
     * saveConfig has no effect on the SDK.
     */
    private int mode = 1;
    private int defaultMode = 0;
    int editType = 0;
    private int sourceType = 0;
    private int subType = 0;
    private int extraFlag = 0;
    /**
     * Last request code seen by dispatchActivityResult. editResultHandler reads it.
     */
    private int requestCode;
    private FunctionHandler functionHandler;
    private SparseArray<ActivityResultHandler> resultHandlers;


    /**
     * Runs only on RESULT_OK. All fragments are removed in one transaction before recreate, so the
     * new instance builds fresh ones under the new settings. commitAllowingStateLoss avoids an
     * exception if the state was already saved.
     */
    private void onSettingResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    beginTransaction.remove(fragment);
                }
                beginTransaction.commitAllowingStateLoss();
            }

            // Subclass hook, run after the fragments are removed and before the activity is
            // recreated.
            onSettingsChanged();

            recreate();
        }
    }

    private void updateToken() {
        FunctionManager.getInstance().updateToken(this);
    }

    /**
     * Posted once from onCreate through messageHandler.
     */
    private Runnable tokenRunnable = () -> updateToken();

    /**
     * Creates the map on first use. put replaces a handler already stored under the same code, so
     * calling this again for a code has no added effect.
     */
    private void registerResultHandler(int requestCode, ActivityResultHandler handler) {
        if (resultHandlers == null) {
            resultHandlers = new SparseArray<>();
        }
        resultHandlers.put(requestCode, handler);
    }

    /**
     * Every call re-puts the same six handlers and gives a new FunctionHandler the shared map.
     * handleEditResult is reached both from the 102 entry and straight from
     * dispatchActivityResult.
     */
    private void registerAllHandlers() {
        registerResultHandler(codeAlbumVideo, videoResultHandler);
        registerResultHandler(codeAlbumMedia, mediaResultHandler);
        registerResultHandler(codeAlbumPick, albumResultHandler);
        registerResultHandler(codePicture, pictureResultHandler);
        registerResultHandler(102, editResultHandler);
        registerResultHandler(codeExtractMusic, extractMusicResultHandler);
        functionHandler = new FunctionHandler();
        functionHandler.registerActivityResultHandler(resultHandlers);
    }

    /**
     * VIP users, and anyone within ten minutes of the last ad, get the action at once. Otherwise a
     * ready ad is shown and the action runs when it closes. With no ad and no network, only a
     * toast and a preload happen and the action does not run. With network but no ad, it runs and
     * lastAdTime stays as it was.
     */
    private void runAfterAd(AdListener listener) {
        if (AppConfig.isVip() || System.currentTimeMillis() - lastAdTime <= adIntervalMs) {
            listener.onAdClosed();
            return;
        }

        if (InterstitialManager.getInstance().isReady()) {
            InterstitialManager.getInstance().show(this, () -> {
                onAdWatched(listener);
            });
        } else {
            // A result of 0 from checkNetworkInfo is treated as no network.
            if (CoreUtils.checkNetworkInfo(this) == 0) { //no network
                Toast.makeText(this, getString(R.string.free_fun_limit), Toast.LENGTH_SHORT).show();
                InterstitialManager.getInstance().preLoad(this);
            } else {
                LogUtil.i(TAG, "watchAd: ad not prepared...");
                listener.onAdClosed();
            }
        }
    }

    private void onAdWatched(AdListener listener) {
        // The timestamp is taken before the action runs, so the action itself is already inside
        // the new ten-minute window.
        lastAdTime = System.currentTimeMillis();
        listener.onAdClosed();
        InterstitialManager.getInstance().preLoad(this);
    }

    void openToolWithAd(int toolCode) {
        openToolWithAdParams(toolCode, 1, SelectMediaActivity.TYPE_VIDEO);
    }

    /**
     * Wraps openAlbumWithLimit in the ad gate. The tool code doubles as the album request code.
     */
    void openToolWithAdParams(int toolCode, int limit, int mediaType) {
        runAfterAd(() -> {
            openAlbumAfterAd(toolCode, limit, mediaType);
        });
    }

    private void openAlbumAfterAd(int toolCode, int limit, int mediaType) {
        openAlbumWithLimit(toolCode, limit, mediaType);
    }

    /**
     * Runs openMediaPicker through the ad gate.
     */
    public void openMediaPickerWithAd() {
        runAfterAd(() -> {
            openMediaPickerAfterAd();
        });
    }

    private void openMediaPickerAfterAd() {
        openMediaPicker();
    }

    private void startCamera() {
        onEvent("Camera");
        // launchCamera(0) runs before the ad gate, so it happens even when runAfterAd does not
        // start the recording.
        helper.launchCamera(0);
        runAfterAd(() -> {
            recordAfterAd();
        });
    }

    private void recordAfterAd() {
        // Handlers are registered first so the recorder's result under codeAlbumVideo finds
        // videoResultHandler.
        registerAllHandlers();
        startRecord(codeAlbumVideo);
    }

    /**
     * Clears and saves the selection before selectMedia. It does not register handlers, so results
     * are routed by whatever prepareEdit registered last.
     */
    private void openMediaPicker() {
        resetEditState();
        saveConfig();
        helper.launchCamera(0);
        EditorSdkAdapter.getInstance().selectMedia(this, 102);
    }

    private void openGifAlbum() {
        // Passes limit 0 to setMediaCountLimit.
        openAlbumWithLimit(SdkEntry.ALBUM_GIF, 0, SelectMediaActivity.TYPE_ALL);
    }

    /**
     * Clears every staged field except mode, and sets editConfig.mediaCountLimit to 0 directly.
     * The staged fields reach the SDK only at the next saveConfig.
     */
    void resetEditState() {
        sourceType = 0;
        extraFlag = 0;
        subType = 0;
        editType = 0;
        editConfig.mediaCountLimit = 0;
    }

    /**
     * Saves the staged fields and registers handlers before opening the picker, so its result is
     * routed to the handler stored under requestCode.
     */
    void selectMedia(int requestCode) {
        prepareEdit();
        com.pelvovik.api.SdkEntry.selectMediaNew(this, requestCode);
    }

    private void startRecord(int requestCode) {
        // When isCustomMode() is true, only a toast is shown and recording does not start.
        if (EditorSdkAdapter.getInstance().isCustomMode()) {
            onToast(R.string.sr_ve_record_error);
            return;
        }
        // Starts the recorder under the given request code, which codeAlbumVideo maps to
        // videoResultHandler.
        BaseSdkEntry.record(this, requestCode);
    }

    private void startNormalMedia() {
        resetMode();
        sourceType = 0;
        // subType 2 becomes mediaCountLimit 2 in saveConfig, even though mediaCountLimit is set to
        // 0 below.
        subType = 2;
        editType = 1;
        extraFlag = 0;
        editConfig.mediaCountLimit = 0;
        selectMediaNewWith(102, false);
    }

    /**
     * Saving comes before registering handlers. Callers run this right before opening an SDK
     * screen so the screen reads the new config.
     */
    void prepareEdit() {
        saveConfig();
        registerAllHandlers();
    }

    private void selectMediaNewWith(int requestCode, boolean isNvIntent) {
        prepareEdit();
        // Passes isNvIntent before the request code, unlike the two-argument selectMediaNew used
        // by selectMedia.
        com.pelvovik.api.SdkEntry.selectMediaNew(this, isNvIntent, requestCode);
    }

    private ProxyConfig getEditConfig() {
        if (this.editConfig == null) {
            this.editConfig = new ProxyConfig();
        }
        return this.editConfig;
    }

    /**
     * Copies the pending selection fields into editConfig and pushes it to the SDK. mediaCountLimit is
     * overwritten with subType here, so a mediaCountLimit set by a caller only lasts until the next saveConfig.
     */
    private void saveConfig() {
        getEditConfig();
        // sourceType becomes albumSupportFormat, which videoResultHandler compares with 1 and 2.
        editConfig.albumSupportFormat = sourceType;
        editConfig.mode = mode;
        editConfig.editType = editType;
        editConfig.mediaCountLimit = subType;
        helper.applyUiConfiguration(editConfig);
        // configure receives the same instance that the fields were just written into.
        EditorSdkAdapter.configure(this, AppImpl.SPACE_NAME, watermarkPath, getEditConfig());
    }

    private void handleMediaResult(Context ctx, int resultCode, Intent data) {
        // Result code 11 starts the recorder under codeAlbumVideo.
        if (resultCode == 11) {
            startRecord(codeAlbumVideo);
        } else if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            // Saves the staged fields so the editor opens with the current selection before the
            // picked files are passed on with request code 102.
            saveConfig();
            try {
                EditorSdkAdapter.getInstance().editMedia(ctx, list, 102);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleAlbumResult(Context ctx, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            // Same steps as the OK branch of handleMediaResult: save the config, then open the
            // picked files in the editor under 102.
            saveConfig();
            try {
                EditorSdkAdapter.getInstance().editMedia(ctx, list, 102);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclass hook that receives an editor result. dispatchActivityResult passes the stored
     * request code.
     */
    abstract void handleEditResult(Context ctx, int requestCode, int resultCode, Intent result);

    // Called after the settings screen returned OK, before the activity is recreated
    abstract void onSettingsChanged();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the superclass has saved its state and overwrites the saved fragment state
        // with null, so a recreated activity does not restore the old fragments.
        outState.putParcelable("android:support:fragments", null);
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Stored before anything else so that editResultHandler, which reads the field, sees this
        // result's code.
        this.requestCode = requestCode;
        if (resultCode == RESULT_OK && data != null) {
            // Any OK result with a non-empty edit_result goes to handleEditResult, whatever its
            // request code, and skips the handler map.
            if (!TextUtils.isEmpty(data.getStringExtra("edit_result"))) {
                handleEditResult(this, this.requestCode, resultCode, data);
                return;
            }
        }
        // resultHandlers stays null until prepareEdit or a recording has registered the
        // handlers, so any other result that arrives before then is dropped.
        if (resultHandlers != null) {
            ActivityResultHandler handler = resultHandlers.get(requestCode);
            if (handler != null) {
                handler.onActivityResult(this, resultCode, data);
            }
        }
    }

}

package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.IShortVideoInfo;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.BasePictureText;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.SdkInitListener;
import com.tradplus.ads.ShortVideoExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The calls the host app makes to open the editor's screens and to handle its drafts. The engine
 * is started through {@link BaseSdkEntry}; the editor's own configuration is its
 * {@link SdkService}.
 */
public class SdkEntry {
    /** Album of videos and pictures. */
    public static final int ALBUM_ALL = SelectMediaActivity.TYPE_ALL;

    private static SdkService sdkService;

    private SdkEntry() {
    }

    // ---- setup

    /**
     * The configurations the editor runs with (see {@link SdkService#initConfiguration}).
     */
    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /**
     * Makes the editor's folders and starts the engine (see {@link BaseSdkEntry#initialize}); the
     * listener hears whether the engine runs.
     *
     * @param licence path of a licence file; none is needed
     */
    public static void initialize(Context context, String appId, String appKey, String accessKeyId,
                                  String accessKeySecret, String licence, SdkInitListener listener) {
        StoragePaths.initStorageDirs(context.getApplicationContext(), null);
        com.pelvovik.utils.AppPrefs.init(context.getApplicationContext());
        com.pelvovik.utils.CollectManager.init(context.getApplicationContext());
        com.pelvovik.utils.AssetTextReader.setAppKey(appId);
        BaseSdkEntry.initialize(context, appId, appKey, accessKeyId, accessKeySecret, (ctx, code) -> {
            if (listener == null) {
                return;
            }
            if (code == 0) {
                listener.onInitSuccess(ctx);
            } else {
                listener.onInitFailure(ctx);
            }
        });
    }

    /**
     * Prepares the editor's parts that need the app: its folders.
     */
    public static void initVEApi(Context context) {
        StoragePaths.initStorageDirs(context.getApplicationContext(), null);
    }

    /**
     * @return true once initialize has started the engine
     */
    public static boolean isInitialized() {
        return BaseSdkEntry.isInitialized();
    }

    /**
     * Keys of the speech recognition cloud.
     */
    public static void setTencentKey(String secretId, String secretKey) {
        BaseSdkEntry.setTencentKey(secretId, secretKey);
    }

    /**
     * Deletes the editor's temporary files and thumbnails.
     */
    public static void clearCache() {
        StoragePaths.clearTempFiles();
        clearThumbNail();
    }

    /**
     * @return the bytes the temporary files and thumbnails take
     */
    public static long getCacheSize() {
        return TimeUtils.getDirSize(StoragePaths.getTempDir()) + TimeUtils.getDirSize(StoragePaths.getThumbnailDir());
    }

    public static long getSize() {
        return getCacheSize();
    }

    /**
     * Deletes the cached thumbnails.
     */
    public static void clearThumbNail() {
        String dir = StoragePaths.getThumbnailDir();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    // ---- picking media

    /**
     * Opens the album to pick media for a new project, then the editor on them (it opens on the
     * UIConfiguration's edit mode); the edited video comes back under "edit_result" with
     * requestCode.
     */
    public static void selectMediaNew(Context context, int requestCode) {
        selectMediaNew(context, false, requestCode);
    }

    /**
     * @param videoOnly only videos are offered
     */
    public static void selectMediaNew(Context context, boolean videoOnly, int requestCode) {
        int type = videoOnly ? SelectMediaActivity.TYPE_VIDEO : getSdkService().getUIConfig().albumSupportFormat;
        int limit = getSdkService().getUIConfig().mediaCountLimit;
        if (!pickThen(context, SelectMediaActivity.createIntentWithLimit(context, true, type, limit),
                (activity, picked) -> editPicked(activity, picked.getStringArrayListExtra("album_result"), requestCode))) {
            SelectMediaActivity.startForResult(context, true, type, limit, requestCode);
        }
    }

    private interface PickListener {
        void onPicked(Activity activity, Intent picked);
    }

    private static final AtomicInteger pickCount = new AtomicInteger();

    /**
     * Opens the picker on the activity's own result registry, so that the pick goes on to the next
     * screen instead of back to the activity.
     *
     * @return false when the context has no result registry (the picker was not opened)
     */
    private static boolean pickThen(Context context, Intent picker, PickListener next) {
        if (!(context instanceof ComponentActivity)) {
            return false;
        }
        ComponentActivity activity = (ComponentActivity) context;
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("sdk_entry_pick_" + pickCount.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        next.onPicked(activity, result.getData());
                    }
                });
        launcher[0].launch(picker);
        return true;
    }

    private static void editPicked(Activity activity, ArrayList<String> paths, int requestCode) {
        try {
            editMedia(activity, paths, requestCode);
        } catch (InvalidArgumentException e) {
            Log.e("SdkEntry", "editPicked: " + e.getMessage());
        }
    }

    /**
     * Opens the album; with no request code given, its result is not waited for.
     */
    public static void selectMedia(Context context) {
        selectMedia(context, ALBUM_ALL);
    }

    /**
     * @param type {@link SelectMediaActivity#TYPE_ALL}, TYPE_VIDEO or TYPE_PHOTO
     */
    public static void selectMedia(Context context, int type) {
        SelectMediaActivity.open(context, type, true, getSdkService().getUIConfig().mediaCountLimit);
    }

    /**
     * Opens the album to pick media of the type; the paths come back under "album_result".
     */
    public static void openAlbum(Context context, int type, int requestCode) {
        SelectMediaActivity.startForResult(context, true, type,
                getSdkService().getUIConfig().mediaCountLimit, requestCode);
    }

    /**
     * Opens the album to pick the pictures and videos to splice; the splice screen
     * (demo.splice.SpliceActivity) opens with them, and its "edit_result" comes back with
     * requestCode.
     */
    public static void spliceSelectMediaNew(Activity activity, int requestCode) {
        if (!pickThen(activity, SelectMediaActivity.createIntentWithLimit(activity, false, SelectMediaActivity.TYPE_ALL, 9),
                (host, picked) -> splicePicked(host, picked.getParcelableArrayListExtra("extra_media_list"), requestCode))) {
            SelectMediaActivity.startForResult(activity, false, SelectMediaActivity.TYPE_ALL, 9, requestCode);
        }
    }

    private static void splicePicked(Activity activity, ArrayList<MediaObject> media, int requestCode) {
        if (media == null || media.isEmpty()) {
            return;
        }
        Intent intent = screen(activity, "com.pelvovik.demo.splice.SpliceActivity");
        intent.putExtra("typesetting", false);
        intent.putParcelableArrayListExtra("extra_media_list", media);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the editor on a splice (the splice screen's export): the first cell's media as the
     * scene, the others as collage items over it with their blend effects, at the splice's ratio;
     * the edited video comes back under "edit_result".
     */
    public static void editTypesetting(Context context, ArrayList<Scene> scenes, ArrayList<BasePictureText> collages,
                                       ArrayList<ExtEffectInfo> effects, float proportion, int requestCode) {
        Intent intent = screen(context, "com.pelvovik.activity.EditActivity");
        intent.putExtra("typesetting", true);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putParcelableArrayListExtra("intent_extra_collections", collages);
        intent.putParcelableArrayListExtra("intent_extra__effect", effects);
        intent.putExtra("extra_media_proportion", proportion);
        start(context, intent, requestCode);
    }

    /**
     * Opens the album to pick one video; its path comes back to the caller under requestCode
     * ("album_result"), which goes on with it (the launcher into {@link #textAnimByVideo}).
     */
    public static void extractMusic(Context context, int requestCode) {
        SelectMediaActivity.startMediaPicker(context, requestCode);
    }

    /**
     * Recognises the speech of the tracks and hands the timed lines to the callback (see
     * demo.text.helper.Audio2TextHelper).
     *
     * @param showDialog whether a progress dialog shows while it runs
     */
    public static void extractText(Context context, boolean showDialog, ArrayList<Music> musics, TextCallback callback) {
        new Audio2TextHelper(context, musics, callback).process(showDialog);
    }

    /**
     * The text animation (demo.text.TextAnimActivity) on a picked video's sound: the video under
     * "_video_path" (its background when chosen there, muted) and its sound as the one track under
     * "_audio_list"; the screen's result comes back with requestCode.
     */
    public static void textAnimByVideo(Activity activity, ArrayList<String> paths, int requestCode) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        String videoPath = paths.get(0);
        float duration = VirtualVideo.getMediaInfo(videoPath, null);
        Music sound = BaseVirtual.createMusic(videoPath);
        if (duration > 0) {
            sound.setTimelineRange(0, duration);
        }
        ArrayList<Music> tracks = new ArrayList<>();
        tracks.add(sound);
        Intent intent = screen(activity, "com.pelvovik.demo.text.TextAnimActivity");
        intent.putExtra("_duration", duration);
        intent.putExtra("_audio_list", tracks);
        intent.putExtra("_video_path", videoPath);
        // the sound's words become the lines; when they can't be recognised it starts without lines
        extractText(activity, true, tracks, new TextCallback() {
            @Override
            public void onSuccess(ArrayList<TextNode> nodes) {
                intent.putExtra("_text_list", nodes);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onFailed(String message) {
                TimeUtils.showToast(activity, message);
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    // ---- the editor

    /**
     * Lets an editor waiting on the host's own export guide go on exporting.
     *
     * @param isDraft     whether the editor works on a draft
     * @param requestCode request code of the editor's result
     */
    public static void onContinueExport(Context context, boolean isDraft, int requestCode) {
        BaseSdkEntry.onContinueExport(context, isDraft, requestCode);
    }

    // ---- the other screens

    /**
     * Opens the camera; its result comes back to the activity with requestCode.
     */
    public static void record(Activity activity, int requestCode) {
        BaseSdkEntry.record(activity, requestCode);
    }

    /**
     * Starts one of the editor's screens by its class name (the editor and the demo screens join
     * the build after the launcher); its result comes back with requestCode.
     */
    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the editor on the files.
     *
     * @param replaceable unused by the editor: any file may be replaced there
     */
    public static void editMedia(Context context, ArrayList<String> paths, boolean replaceable, int requestCode)
            throws InvalidArgumentException {
        editMedia(context, paths, requestCode);
    }

    /**
     * Opens the editor (com.pelvovik.activity.EditActivity) with one scene for each file; the
     * edited video comes back under "edit_result".
     *
     * @throws InvalidArgumentException when no file can be read as media
     */
    public static void editMedia(Context context, ArrayList<String> paths, int requestCode)
            throws InvalidArgumentException {
        ArrayList<Scene> scenes = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(new MediaObject(context, path));
                scenes.add(scene);
            }
        }
        if (scenes.isEmpty()) {
            throw new InvalidArgumentException("no media to edit");
        }
        Intent intent = screen(context, "com.pelvovik.activity.EditActivity");
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        start(context, intent, requestCode);
    }

    // ---- drafts
    // Drafts are kept by the editor's DraftManager (over the grab-bag's DraftDatabase); the editor
    // (com.pelvovik.activity.EditActivity) is opened by its class name until it joins the build.

    /**
     * @return the drafts, newest first
     */
    public static List<IShortVideoInfo> getDraftList(Context context) {
        DraftManager.getInstance().init(context);
        List<IShortVideoInfo> list = DraftManager.getInstance().getAll();
        return list == null ? new ArrayList<>() : list;
    }

    public static ShortVideoInfoImp queryOne(Context context, int id) {
        DraftManager.getInstance().init(context);
        return DraftManager.getInstance().queryOne(id);
    }

    /**
     * Deletes the draft and its folder.
     *
     * @return whether it was deleted
     */
    public static boolean deleteDraft(Context context, IShortVideoInfo draft) {
        if (draft == null) {
            return false;
        }
        DraftManager.getInstance().init(context);
        boolean deleted = DraftManager.getInstance().delete(draft.getId()) > 0;
        if (deleted && draft instanceof ShortVideoInfoImp) {
            ((ShortVideoInfoImp) draft).deleteData();
        }
        return deleted;
    }

    /**
     * Opens the draft in the editor.
     *
     * @return false when there is no such draft
     */
    public static boolean onEditDraft(Context context, int id, int requestCode) {
        if (queryOne(context, id) == null) {
            return false;
        }
        Intent intent = screen(context, "com.pelvovik.activity.EditActivity");
        intent.putExtra("intent_extra_short_id", id);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        start(context, intent, requestCode);
        return true;
    }

    public static boolean onEditDraft(Context context, IShortVideoInfo draft, int requestCode) {
        return draft != null && onEditDraft(context, draft.getId(), requestCode);
    }

    /**
     * Renames the draft.
     *
     * @return whether the draft was saved under the new name
     */
    public static boolean updateNameDraft(String name, IShortVideoInfo draft) {
        if (!(draft instanceof ShortVideoInfoImp)) {
            return false;
        }
        ((ShortVideoInfoImp) draft).setName(name);
        return DraftManager.getInstance().update((ShortVideoInfoImp) draft) > 0;
    }

    /**
     * Exports the draft as a video (see ShortVideoExporter.exportShortVideo); the listener hears
     * the export.
     *
     * @return the output's path (a file path or a media store uri)
     */
    public static String onExportDraft(Context context, IShortVideoInfo draft, ExportListener listener,
                                       boolean watermark) throws InvalidArgumentException {
        ShortVideoExporter exporter = context instanceof Activity ? new ShortVideoExporter((Activity) context)
                : new ShortVideoExporter();
        return exporter.exportShortVideo(context, draft, listener, watermark);
    }

    /**
     * Plays the draft in the editor's preview (activity.PreviewActivity, by its class name).
     */
    public static void draftPreview(Activity activity, int id) {
        Intent intent = screen(activity, "com.pelvovik.activity.PreviewActivity");
        intent.putExtra("intent_extra_short_id", id);
        activity.startActivity(intent);
    }

    // ---- the demo screens

    /**
     * Opens the voice recorder.
     *
     * @param audio a sound (content uri) to add to its file library, or null
     */
    public static void audioRecord(Activity activity, int requestCode, Uri audio) {
        Intent intent = screen(activity, "com.pelvovik.demo.recorder.activity.RecorderActivityNew");
        if (audio != null) {
            intent.putExtra("flie_audio", audio);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the beats video maker at its music choice.
     */
    public static void beats(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, "com.pelvovik.demo.beats.MusicActivity"), requestCode);
    }

    /**
     * Opens text to speech in its text animation mode: the synthesized speech and its lines go on
     * to the text animation.
     */
    public static void textAnimBySpeech(Activity activity, int requestCode) {
        Intent intent = screen(activity, "com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity");
        intent.putExtra("_text_anim", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the speech recorder whose recognized lines become a text animation.
     */
    public static void textRecord(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, "com.pelvovik.demo.text.AudioActivity"), requestCode);
    }

    /**
     * Opens text to speech; the speech is exported as a sound.
     */
    public static void textToSpeech(Activity activity, int requestCode) {
        Intent intent = screen(activity, "com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity");
        intent.putExtra("_text_anim", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the maker of a video from pictures and texts (no link to read them from).
     */
    public static void pictureTextToVideo(Activity activity, int requestCode) {
        Intent intent = screen(activity, "com.pelvovik.demo.textimage.TextImageActivity");
        intent.putExtra("link", (String) null);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the live room (camera with media, stickers and subtitles over it).
     */
    public static void virtualLiveRoom(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, "com.pelvovik.demo.live.LiveRoomActivity"), requestCode);
    }
}

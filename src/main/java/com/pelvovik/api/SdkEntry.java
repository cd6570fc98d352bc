package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.IShortVideoInfo;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.activity.PreviewActivity;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.demo.recorder.activity.RecorderActivityNew;
import com.pelvovik.demo.text.AudioActivity;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.demo.textimage.TextImageActivity;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.BasePictureText;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.SdkInitListener;
import com.tradplus.ads.ShortVideoExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls the host app makes to open the editor's screens and to handle its drafts. Its
 * initialization and configuration come from {@link BaseSdkEntry}.
 */
public class SdkEntry extends BaseSdkEntry {
    /** Album of videos and pictures. */
    public static final int ALBUM_ALL = SelectMediaActivity.TYPE_ALL;

    private SdkEntry() {
    }

    // ---- setup

    /**
     * Starts the engine (see {@link BaseSdkEntry#initialize}) and the editor's own parts; the
     * listener hears whether the engine runs.
     *
     * @param licence path of a licence file; none is needed
     */
    public static void initialize(Context context, String appId, String appKey, String accessKeyId,
                                  String accessKeySecret, String licence, SdkInitListener listener) {
        initVEApi(context);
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
     * Prepares the editor's parts that need the app: the draft store.
     */
    public static void initVEApi(Context context) {
        DraftManager.getInstance().init(context.getApplicationContext());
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
        File[] files = new File(StoragePaths.getThumbnailDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // ---- picking media

    /**
     * Opens the album to pick media for a new project; the paths come back under "album_result".
     */
    public static void selectMediaNew(Context context, int requestCode) {
        SelectMediaActivity.startForResult(context, true, SelectMediaActivity.TYPE_ALL,
                getSdkService().getUIConfig().mediaCountLimit, requestCode);
    }

    /**
     * @param videoOnly only videos are offered
     */
    public static void selectMediaNew(Context context, boolean videoOnly, int requestCode) {
        SelectMediaActivity.startForResult(context, true,
                videoOnly ? SelectMediaActivity.TYPE_VIDEO : SelectMediaActivity.TYPE_ALL,
                getSdkService().getUIConfig().mediaCountLimit, requestCode);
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
     * Opens the album to pick the pictures and videos to splice; the splice screen opens with
     * them.
     */
    public static void spliceSelectMediaNew(Activity activity, int requestCode) {
        SelectMediaActivity.startForResult(activity, false, SelectMediaActivity.TYPE_ALL, 9, requestCode);
    }

    /**
     * Opens the album to pick one video whose sound is extracted; its path comes back under
     * "album_result".
     */
    public static void extractMusic(Context context, int requestCode) {
        SelectMediaActivity.startMediaPicker(context, requestCode);
    }

    // ---- the editor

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
     * Opens the editor with one scene for each file.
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
        Intent intent = new Intent(context, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        start(context, intent, requestCode);
    }

    /**
     * Opens the editor on a laid-out picture: the first scene, the pictures over it and their
     * effects.
     */
    public static void editTypesetting(Activity activity, ArrayList<Scene> scenes, ArrayList<BasePictureText> pictures,
                                       ArrayList<ExtEffectInfo> effects, float aspectRatio, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("typesetting", true);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putParcelableArrayListExtra("intent_extra_collections", pictures);
        intent.putParcelableArrayListExtra("intent_extra__effect", effects);
        intent.putExtra("extra_media_proportion", aspectRatio);
        activity.startActivityForResult(intent, requestCode);
    }

    // ---- drafts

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
     * Renames the draft.
     */
    public static boolean updateNameDraft(String name, IShortVideoInfo draft) {
        if (!(draft instanceof ShortVideoInfoImp)) {
            return false;
        }
        ShortVideoInfoImp info = (ShortVideoInfoImp) draft;
        info.setName(name);
        return DraftManager.getInstance().update(info) > 0;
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
        Intent intent = new Intent(context, EditActivity.class);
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
     * Exports the draft without opening the editor.
     *
     * @return where the video goes, or null when the draft cannot be exported
     */
    public static String onExportDraft(Context context, IShortVideoInfo draft, ExportListener listener,
                                       boolean watermark) {
        try {
            return new ShortVideoExporter().exportShortVideo(context, draft, listener, watermark);
        } catch (InvalidArgumentException e) {
            return null;
        }
    }

    /**
     * Plays the draft.
     */
    public static void draftPreview(Activity activity, int id) {
        PreviewActivity.launch(activity, id);
    }

    // ---- the other screens

    /**
     * Opens the voice recorder.
     */
    public static void audioRecord(Activity activity, int requestCode) {
        audioRecord(activity, requestCode, null);
    }

    /**
     * @param audio a recording to go on with, or null
     */
    public static void audioRecord(Activity activity, int requestCode, Parcelable audio) {
        Intent intent = new Intent(activity, RecorderActivityNew.class);
        if (audio != null) {
            intent.putExtra("flie_audio", audio);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the beats video maker at its music choice.
     */
    public static void beats(Activity activity, int requestCode) {
        MusicActivity.start(activity, requestCode);
    }

    /**
     * Opens the text animation, which makes captions from the speech of a picked audio.
     */
    public static void textAnimBySpeech(Activity activity, int requestCode) {
        activity.startActivityForResult(
                TextAnimActivity.createIntent(activity, 0, null, null, null, null, null), requestCode);
    }

    /**
     * Opens the speech recorder whose captions become a text animation.
     */
    public static void textRecord(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AudioActivity.class), requestCode);
    }

    public static void textToSpeech(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, TextToSpeechActivity.class);
        intent.putExtra("_text_anim", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the maker of a video from a picture and a text.
     */
    public static void pictureTextToVideo(Activity activity, int requestCode) {
        TextImageActivity.start(activity, null, requestCode);
    }

    public static void virtualLiveRoom(Activity activity, int requestCode) {
        LiveRoomActivity.start(activity, requestCode);
    }

    /**
     * Recognises the speech of the sounds; the lines go to the callback.
     *
     * @param showDialog whether a progress dialog shows meanwhile
     */
    public static void extractText(Context context, boolean showDialog, ArrayList<Music> musics, TextCallback callback) {
        new Audio2TextHelper(context, musics, callback).process(showDialog);
    }
}

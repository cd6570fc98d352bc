/*
 * Produces a reversed copy of a media item or scene. The user picks a reverse type from a menu,
 * and the source is exported reversed into a temporary mp4 behind a cancellable progress dialog. A
 * new media or scene is then built that links back to the original through a VideoObjectPack.
 * Finished exports are remembered in a static map keyed by source path hash plus type, so a repeat
 * request reuses the file while it still exists. Results arrive through a callback, with null
 * reported for a cancelled menu, a failed export or an output that cannot be opened.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.ExportUtils;

import java.util.HashMap;

/**
 * 倒放处理：弹出倒放菜单选择类型，调用
 * {@link com.alvaza.utils.ExportUtils#reverseExport} 导出倒放文件（按路径与类型缓存），
 * 再生成带倒放信息的新媒体或场景。
 */
public class ReverseMediaHelper {

    /**
     * Serves as the dialog context and owns the window that gets the keep-screen-on flag; its
     * application context is handed to the exporter.
     */
    private final Activity activity;
    /**
     * Shared by all instances for the process lifetime, mapping MD5 of the path plus the type to a
     * finished reversed file. Entries are added only after a successful export. A stale entry
     * whose file is gone is simply exported again.
     */
    private static final HashMap<String, String> cache = new HashMap<>();

    public ReverseMediaHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Carries angle, show angle, mute, mix factor, speed, flip and show rect from src to des. The
     * clip rect is rescaled into des's pixel size. An all-zero clip rect stands for the whole
     * frame, so it is first widened to src's width and height before scaling.
     */
    public static void copyAttributes(MediaObject des, MediaObject src) {
        int desWidth = des.getWidth();
        int desHeight = des.getHeight();
        int width = src.getWidth();
        int height = src.getHeight();

        int rotation = src.getAngle();
        RectF clipF = src.getClipRectF();
        RectF showF = src.getShowRectF();
        if (clipF.left == 0 & clipF.right == 0 & clipF.top == 0 & clipF.bottom == 0) {
            clipF.right = width;
            clipF.bottom = height;
        }

        //!!!新旧视频宽高不同,需要转化坐标
        RectF _clip = new RectF();
        // Each edge scales by the des/src size ratio and is rounded up. For example, a 1920x1080
        // source clipped from x=480 to 1440, copied to a 1280x720 file, gives 320 to 960.
        _clip.left = (int) Math.ceil(clipF.left * desWidth / width);
        _clip.right = (int) Math.ceil(clipF.right * desWidth / width);

        _clip.top = (int) Math.ceil(clipF.top * desHeight / height);
        _clip.bottom = (int) Math.ceil(clipF.bottom * desHeight / height);


        des.setAngle(rotation);
        des.setShowAngle(src.getShowAngle());
        des.setAudioMute(src.isAudioMute());
        des.setMixFactor(src.getMixFactor());
        des.setSpeed(src.getSpeed());
        des.setFlipType(src.getFlipType());
        des.setShowRectF(showF);
        des.setClipRectF(_clip);
    }

    public interface MediaCallback {
        void onMediaReady(MediaObject mediaObject);
    }

    public interface SceneCallback {
        void onSceneReady(Scene scene);
    }

    /**
     * The type is passed unchanged to the exporter and stored on the resulting pack.
     */
    public interface ReverseMenuListener {
        void onSelected(int type);

        void onCancel();
    }

    /**
     * On the tablet UI the menu is skipped and type 2 is chosen at once. Otherwise the list
     * position maps to a type: item 0 gives 1, item 2 gives 2 and any other item gives 0.
     * Dismissing the dialog calls onCancel.
     */
    public static void showReverseMenu(Context context, final ReverseMenuListener listener) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (listener != null) {
                listener.onSelected(2);
            }
            return;
        }
        Dialog dialog = DialogToastUtils.showListDialog(context, "",
                context.getResources().getStringArray(R.array.reverse_menu),
                (d, which) -> {
                    if (listener != null) {
                        listener.onSelected(which == 0 ? 1 : (which == 2 ? 2 : 0));
                    }
                });
        dialog.setCancelable(true);
        dialog.setOnCancelListener(dialogInterface -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /**
     * Reverses one media after the menu choice; cancelling the menu still answers the callback
     * with null.
     */
    public void chooseReverseMedia(MediaObject mediaObject, MediaCallback callback) {
        showReverseMenu(activity, new ReverseMenuListener() {
            @Override
            public void onSelected(int type) {
                reverseMedia(mediaObject, type, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onMediaReady(null);
                }
            }
        });
    }

    /**
     * Same flow for a scene, where only the scene's first media is reversed.
     */
    public void chooseReverseScene(Scene scene, SceneCallback callback) {
        showReverseMenu(activity, new ReverseMenuListener() {
            @Override
            public void onSelected(int type) {
                reverseScene(scene, type, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onSceneReady(null);
                }
            }
        });
    }

    /**
     * A cached file for the same path and type skips the export entirely. Otherwise the source's
     * media info is read into the VideoConfig handed to the exporter, and the output goes to a
     * fresh temp mp4.
     */
    private void reverseMedia(MediaObject mediaObject, int type, MediaCallback callback) {
        String path = mediaObject.getMediaPath();
        String key = MD5.getMD5(path) + type;
        String cachedPath = cache.get(key);
        if (FileUtils.isExist(cachedPath)) {
            addReversedMedia(cachedPath, type, mediaObject, callback);
            return;
        }
        String outPath = StoragePaths.getTempFilePath("reverse", "mp4");
        VideoConfig video = new VideoConfig();
        VirtualVideo.getMediaInfo(path, video, true);
        ExportUtils.reverseExport(activity.getApplicationContext(), mediaObject,
                outPath, video, type, new ExportListener() {
                    // Lives inside this listener, so each reverse request owns its own dialog and
                    // cancel flag; the dialog is created on export start.
                    LoadingDialog dialog = null;
                    private boolean isCancel = false;

                    @Override
                    public void onExportStart() {
                        if (dialog == null) {
                            dialog = new LoadingDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setListener(() -> showCancelConfirm()).create();
                        }
                        dialog.show();
                        // Keeps the display on during the export; onExportEnd clears the flag.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        // Progress percent is progress/max scaled to 100. For example, 50 of 200 shows
                        // 25.0%.
                        if (dialog != null)
                            dialog.setProgress(activity.getString(R.string.template_reverse) + progress * 100.0f / max + "%");
                        // Turns false once the user confirms cancel, and every later progress call
                        // then reports cancellation to the exporter.
                        return !isCancel;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int extra, String msg) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Only a successful result is cached, so a failed or cancelled export is
                        // tried again on the next request.
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            cache.put(key, outPath);
                            addReversedMedia(outPath, type, mediaObject, callback);
                        } else if (callback != null) {
                            callback.onMediaReady(null);
                        }
                    }

                    // Hides the progress dialog at once; the export sees the cancel at its next
                    // progress callback.
                    private void onCancelConfirmed(DialogInterface dialog, int which) {
                        if (this.dialog != null) {
                            this.dialog.dismiss();
                        }
                        isCancel = true;
                    }

                    // Asks for confirmation first, and choosing no leaves the export running.
                    private void showCancelConfirm() {
                        DialogToastUtils.createAlertDialog(
                                activity, "", activity.getString(R.string.reverse_cancel),
                                activity.getString(R.string.no), null,
                                activity.getString(R.string.yes),
                                (dialog, which) -> onCancelConfirmed(dialog, which)
                        );
                    }
                });
    }

    /**
     * The scene must hold at least one media. The cache is shared with reverseMedia, so a media
     * and a scene from the same file with the same type reuse one export.
     */
    private void reverseScene(Scene scene, int type, SceneCallback callback) {
        MediaObject mediaObject = scene.getAllMedia().get(0);
        String path = mediaObject.getMediaPath();
        String key = MD5.getMD5(path) + type;
        String cachedPath = cache.get(key);
        if (FileUtils.isExist(cachedPath)) {
            addReversedScene(cachedPath, type, mediaObject, scene, callback);
            return;
        }
        String outPath = StoragePaths.getTempFilePath("reverse", "mp4");
        VideoConfig video = new VideoConfig();
        VirtualVideo.getMediaInfo(path, video, true);
        ExportUtils.reverseExport(activity.getApplicationContext(), mediaObject,
                outPath, video, type, new ExportListener() {
                    LoadingDialog dialog = null;
                    private boolean isCancel = false;

                    @Override
                    public void onExportStart() {
                        if (dialog == null) {
                            dialog = new LoadingDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setListener(() -> showCancelConfirm()).create();
                        }
                        dialog.show();
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        if (dialog != null)
                            dialog.setProgress(activity.getString(R.string.template_reverse) + progress * 100.0f / max + "%");
                        // Same cancel handling as in reverseMedia.
                        return !isCancel;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int extra, String msg) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            cache.put(key, outPath);
                            addReversedScene(outPath, type, mediaObject, scene, callback);
                        } else if (callback != null) {
                            callback.onSceneReady(null);
                        }
                    }

                    private void onCancelConfirmed(DialogInterface dialog, int which) {
                        if (this.dialog != null) {
                            this.dialog.dismiss();
                        }
                        isCancel = true;
                    }

                    private void showCancelConfirm() {
                        DialogToastUtils.createAlertDialog(
                                activity, "", activity.getString(R.string.reverse_cancel),
                                activity.getString(R.string.no), null,
                                activity.getString(R.string.yes),
                                (dialog, which) -> onCancelConfirmed(dialog, which)
                        );
                    }
                });
    }

    /**
     * Opening the exported file can throw InvalidArgumentException, which reports null. The old
     * media's VideoOb drops its own pack before it is linked. The new VideoOb spans 0 to the
     * reversed file's trim end and uses crop mode 1 when the old media has no tag.
     */
    private void addReversedMedia(String filePath, int type, MediaObject oldMediaObject, MediaCallback callback) {
        try {
            MediaObject mediaObject = new MediaObject(filePath);
            copyAttributes(mediaObject, oldMediaObject);
            final VideoOb tag = (VideoOb) oldMediaObject.getTag();
            if (tag != null) tag.setVideoObjectPack(null);// 清除
            VideoOb videoOb = new VideoOb(0, mediaObject.getTrimEnd(), 0, mediaObject.getTrimEnd(), 0, mediaObject.getTrimEnd(), 0, null,
                    tag != null ? tag.getCropMode() : 1);
            oldMediaObject.setTag(tag);
            // The pack links back to the original and records its source range. An rStart of 2
            // with a trim end of 5 gives 2 to 7; without a tag the range runs from 0 to the trim
            // end.
            VideoObjectPack pack = new VideoObjectPack(oldMediaObject, true, tag == null ? 0 : tag.rStart, tag == null ? mediaObject.getTrimEnd() : tag.rStart + mediaObject.getTrimEnd());
            pack.setType(type);
            videoOb.setVideoObjectPack(pack);
            mediaObject.setTag(videoOb);
            if (callback != null) {
                callback.onMediaReady(mediaObject);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onMediaReady(null);
            }
        }
    }

    /**
     * Scene variant of addReversedMedia: the reversed file becomes the new scene's media, and the
     * old scene's transition is kept. Here the old media must carry a VideoOb tag, because the tag
     * is used without a null check.
     */
    private void addReversedScene(String reversePath, int type, MediaObject oldMediaObject, Scene oldScene, SceneCallback callback) {
        Scene scene = VirtualVideo.createScene();
        try {
            final MediaObject mediaObject = scene.addMedia(reversePath);
            copyAttributes(mediaObject, oldMediaObject);
            final VideoOb tag = (VideoOb) oldMediaObject.getTag();
            tag.setVideoObjectPack(null);// 清除
            VideoOb videoOb = new VideoOb(0, mediaObject.getTrimEnd(), 0, mediaObject.getTrimEnd(), 0, mediaObject.getTrimEnd(), 0, null,
                    tag.getCropMode());
            oldMediaObject.setTag(tag);
            VideoObjectPack pack = new VideoObjectPack(oldMediaObject, true, tag.rStart, tag.rStart + mediaObject.getTrimEnd());
            pack.setType(type);
            videoOb.setVideoObjectPack(pack);
            mediaObject.setTag(videoOb);
            scene.setTransition(oldScene.getTransition());
            if (callback != null) {
                callback.onSceneReady(scene);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSceneReady(null);
            }
        }
    }
}

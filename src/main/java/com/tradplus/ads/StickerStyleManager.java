/*
 * Holds the in-memory sticker catalogue as a lazily created singleton with two lists: local styles
 * from the sticker database and remote styles from sticker files. reload rebuilds both lists, and
 * getStyle finds a style by pid or resource id, checking the local list first. Static helpers fill
 * a style's frame table and duration from a PNG, APNG or video in its folder and read its size
 * from the first frame. createCustomSticker copies a user's media into a new folder, writes a
 * config.json and returns a style loaded from it.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.ApngInfo;
import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TimeArray;
import com.pelvovik.utils.CommonStyleUtils;
import com.alvaza.apng.animation.apng.decode.APNGParser;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerStyleManager {
    private static StickerStyleManager instance;

    private final ArrayList<StyleInfo> localStyles = new ArrayList<>();// 本地贴纸列表
    /**
     * Filled by reload from StickerFileManager with styles marked special; addRemoteStyle appends
     * here as well.
     */
    private final ArrayList<StyleInfo> remoteStyles = new ArrayList<>();

    private StickerStyleManager() {
    }

    /**
     * Returns the first entry, in list order, that has the same pid or, when resId is non-empty,
     * the same resource id and a local path that exists. So an earlier resource-id match wins over
     * a later pid match.
     */
    private StyleInfo findStyle(ArrayList<StyleInfo> list, int pid, String resId) {
        for (int i = 0, count = list.size(); i < count; i++) {
            StyleInfo info = list.get(i);
            if (info.pid == pid) {
                return info;
            }
            if (!TextUtils.isEmpty(resId) && resId.equals(info.resourceId) && FileUtils.isExist(info.mlocalpath)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The remote list is searched only when the local list has no match. Any exception from the
     * search is printed and null is returned.
     */
    public StyleInfo getStyle(int pid, String resId) {
        StyleInfo styleInfo = null;
        try {
            if (localStyles.size() != 0) {
                styleInfo = findStyle(localStyles, pid, resId);
            }

            if (styleInfo == null && remoteStyles.size() != 0) {
                styleInfo = findStyle(remoteStyles, pid, resId);
            }
            if (styleInfo != null) {
                return styleInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries name.png, then name.apng, and returns with the frame table untouched if neither
     * exists. An APNG gives one frame per image spaced by the item duration in ms, so 4 frames at
     * 0.1 s give times 0, 100, 200, 300 and du 400. Any other picture is copied to name0.png and
     * used as one frame with du 200. A time range from 0 to du is added only when none is set.
     */
    public static void initStickerImages(String name, File file, StyleInfo info) {
        File pic = new File(file, name + ".png");
        if (!pic.exists()) {
            pic = new File(file, name + ".apng");
        }
        if (!pic.exists()) {
            return;
        }
        info.frameArray.clear();
        if (APNGParser.isAPNG(pic.getAbsolutePath())) {
            ApngInfo apngInfo = ApngInfo.createApng(pic, name);
            int count = apngInfo.getFrameList().size();
            int time = 0;
            int itemDur = MiscUtils.s2ms(apngInfo.getItemDuration());
            FrameInfo frameInfo;
            for (int i = 0; i < count; i++, time += itemDur) {
                frameInfo = new FrameInfo();
                frameInfo.time = time;
                frameInfo.pic = apngInfo.getFrameList().get(i);
                info.frameArray.put(time, frameInfo);
            }
            info.du = time;
        } else {
            File dstFile = new File(file, name + "0.png");
            FileUtils.syncCopyFile(pic, dstFile, null);
            FrameInfo frameInfo = new FrameInfo();
            frameInfo.time = 0;
            frameInfo.pic = com.pelvovik.utils.StoragePaths.toCanonicalPath(dstFile);
            info.frameArray.put(0, frameInfo);
            info.du = 200;
        }
        if (info.timeArrays.isEmpty()) {
            info.timeArrays.add(new TimeArray(0, info.du));
        }
    }

    /**
     * fileType 2 selects webm; any other value selects mp4. The source is copied once to name0
     * with the same suffix, and that copy is the frame path, even when only the copy exists. du is
     * the media duration in ms, so 2.5 s gives 2500. If MediaObject rejects the file, the frame
     * table stays cleared and du keeps its old value.
     */
    public static void initStickerVideo(String name, File file, StyleInfo styleInfo) {
        String srcSuffix = "mp4";
        if (styleInfo.fileType == 2) {
            srcSuffix = "webm";
        }
        File srcFile = new File(file, name + "." + srcSuffix);
        File dstFile = new File(file, name + "0." + srcSuffix);
        if (!srcFile.exists() && !dstFile.exists()) {
            Log.e("StickerUtils", "initStickerVideo: file not found");
            return;
        }
        if (!dstFile.exists()) {
            FileUtils.syncCopyFile(srcFile, dstFile, null);
        }
        styleInfo.frameArray.clear();
        try {
            MediaObject object = new MediaObject(dstFile.getAbsolutePath());
            FrameInfo frameInfo = new FrameInfo();
            frameInfo.time = 0;
            frameInfo.pic = object.getMediaPath();
            styleInfo.frameArray.put(0, frameInfo);
            styleInfo.du = (int) (object.getDuration() * 1000f);
            if (styleInfo.timeArrays.isEmpty()) {
                styleInfo.timeArrays.add(new TimeArray(0, styleInfo.du));
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Width and height come from the first entry of the frame table, which can be a picture or a
     * video path. With no frames, a missing file or a MediaObject failure, w and h are left
     * unchanged.
     */
    public static void loadStyleSize(StyleInfo info) {
        if (info.frameArray.size() > 0) {
            String path = info.frameArray.valueAt(0).pic;
            if (FileUtils.isExist(path)) {
                try {
                    MediaObject object = new MediaObject(path);
                    info.w = object.getWidth();
                    info.h = object.getHeight();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 添加远程关联样式
     */
    public void addRemoteStyle(StyleInfo mStyleInfo) {
        remoteStyles.add(mStyleInfo);
    }

    /**
     * Returns the live list, so changes made by callers change the catalogue.
     */
    public ArrayList<StyleInfo> getRemoteStyles() {
        return remoteStyles;
    }

    /**
     * Created on the first call and reused after that.
     */
    public static StickerStyleManager getInstance() {
        if (instance == null)
            instance = new StickerStyleManager();
        return instance;
    }

    /**
     * Returns the live list, as getRemoteStyles does.
     */
    public ArrayList<StyleInfo> getLocalStyles() {
        return localStyles;
    }

    // 将路径位于 /file/Sticker/ 下的旧数据转移至本地贴纸库
    private void moveLocalStickers() {
        // Each legacy style whose path contains /file/Sticker/ is reloaded from its folder and
        // added to the local list. It is then deleted from WordStyleDao by path and saved to
        // StickerDatabase. The index steps back after each removal, so the element that slides
        // into slot i is still checked.
        ArrayList<StyleInfo> styleInfos = WordStyleDao.getInstance().queryAll();
        StyleInfo styleInfo;
        File config;
        for (int i = 0; i < styleInfos.size(); i++) {
            styleInfo = styleInfos.get(i);
            if (!TextUtils.isEmpty(styleInfo.mlocalpath)) {
                if (styleInfo.mlocalpath.contains("/file/Sticker/")) {
                    config = new File(styleInfo.mlocalpath);
                    CommonStyleUtils.loadFromFolder(config, styleInfo);
                    localStyles.add(styleInfo);
                    WordStyleDao.getInstance().deleteByLocalPath(styleInfo.mlocalpath);
                    StickerDatabase.getInstance().save(styleInfo);
                    styleInfos.remove(styleInfo);
                    --i;
                }
            }
        }
    }

    /**
     * Both lists are emptied first, so the catalogue reflects only the current sources. File
     * stickers are tagged special and go into the remote list, and database stickers go into the
     * local list. Entries with an empty local path are still added, just without folder loading.
     */
    public void reload(boolean isOld) {
        remoteStyles.clear();
        localStyles.clear();
        ArrayList<StyleInfo> fileStickerLists = StickerFileManager.getInstance().getStickers(isOld);
        StyleInfo styleInfo;
        for (int i = 0; i < fileStickerLists.size(); i++) {
            styleInfo = fileStickerLists.get(i);
            if (!TextUtils.isEmpty(styleInfo.mlocalpath)) {
                CommonStyleUtils.loadFromFolder(new File(styleInfo.mlocalpath), styleInfo);
            }
            styleInfo.st = CommonStyleUtils.STYPE.special;
            remoteStyles.add(styleInfo);
        }
        ArrayList<StyleInfo> customStickers = StickerDatabase.getInstance().queryAll();
        for (int i = 0; i < customStickers.size(); i++) {
            styleInfo = customStickers.get(i);
            if (!TextUtils.isEmpty(styleInfo.mlocalpath)) {
                CommonStyleUtils.loadFromFolder(new File(styleInfo.mlocalpath), styleInfo);
            }
            localStyles.add(styleInfo);
        }
        // The migration runs once: the flag is set only after moveLocalStickers returns.
        if (!com.pelvovik.utils.AppPrefs.isTemplateStickerFixed()) {
            moveLocalStickers();
            com.pelvovik.utils.AppPrefs.markTemplateStickerFixed();
        }
    }

    /**
     * 生成自定义贴纸
     *
     * @param mediaObject 提供的媒体信息，只支持静图动画，视频
     * @param rootPath    希望保存的路径
     * @return 包含该贴纸信息的对象
     */
    public StyleInfo createCustomSticker(Context context, MediaObject mediaObject, File rootPath) {
        // Creates rootPath/custom_ followed by the media's hashCode, with a file subfolder, and
        // copies the media there by type. Videos and APNGs keep their file name; other motion
        // images become the base name plus 0 with the original suffix, and stills become the base
        // name plus 0.png.
        String customFolder = rootPath.getPath();
        String resId = "custom_" + mediaObject.hashCode();
        String folder = com.pelvovik.utils.StoragePaths.joinPath(customFolder, resId);//保存的根目录
        File fileRoot = new File(folder);
        File fileFrom = new File(fileRoot, "file");//file目录，放置帧图
        com.pelvovik.utils.StoragePaths.ensureDir(fileFrom);
        String filePath = UriUtils.getAbsolutePath(context, mediaObject.getMediaPath());
        File file = new File(filePath);
        String name = file.getName();
        // The file name needs a dot: without one, lastIndexOf gives -1 and substring throws.
        String firstName = name.substring(0, name.lastIndexOf("."));
        File dstFile;
        boolean isApng = false;
        MediaObject mMediaObject = mediaObject;
        String path = null;
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            dstFile = new File(fileFrom, name);
            FileUtils.syncCopyFile(file, dstFile, null);
        } else {
            if (mediaObject.isMotionImage()) {
                String suffix = name.substring(name.lastIndexOf(".") + 1);
                isApng = APNGParser.isAPNG(file.getAbsolutePath());
                if (isApng) {
                    File newFile = new File(fileFrom, name);
                    FileUtils.syncCopyFile(file, newFile, null);
                } else {
                    dstFile = new File(fileFrom, firstName + "0." + suffix);
                    FileUtils.syncCopyFile(file, dstFile, null);
                }
            } else {
                int pixel = mediaObject.getWidth() * mediaObject.getHeight();
                File imageFile = file;
                // The limit is 640*480*12 = 3,686,400 pixels, so a 4000x3000 still (12,000,000) is
                // first rendered to a temporary PNG through getBitmapByMedia with 1280. The
                // config's size fields then come from that PNG instead of the original.
                if (pixel > 640 * 480 * 12) {//像素过大，需要压缩一下
                    Bitmap bitmap = MiscUtils.getBitmapByMedia(mediaObject, 1280);
                    if (bitmap != null) {
                        path = com.pelvovik.utils.StoragePaths.getTempFilePath("sticker", "png");
                        try {
                            BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
                            imageFile = new File(path);
                            mMediaObject = new MediaObject(imageFile.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        File copy = new File(fileFrom, imageFile.getName());
                        FileUtils.syncCopyFile(imageFile, copy, null);
                        bitmap.recycle();
                    }
                }
                dstFile = new File(fileFrom, firstName + "0.png");
                FileUtils.syncCopyFile(imageFile, dstFile, null);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ver", 1);
            json.put("name", firstName);
            json.put("width", mMediaObject.getWidth());
            json.put("height", mMediaObject.getHeight());
            json.put("centerX", 0.5f);
            json.put("centerY", 0.5f);
            // rectW 0.6 is written only for large media. When the aspect ratio is wider than
            // defaultWidth/defaultHeight, the width must reach 720; otherwise the height must.
            float ratio = 1.0f * mMediaObject.getWidth() / mMediaObject.getHeight();
            if (ratio > (float) (CommonStyleUtils.defaultWidth * 1.0 / CommonStyleUtils.defaultHeight)) {
                if (mMediaObject.getWidth() >= 720)
                    json.put("rectW", 0.6f);
            } else {
                if (mMediaObject.getHeight() >= 720) {
                    json.put("rectW", 0.6f);
                }
            }
            // Type flags for the config: webm or mp4 by the path's ending for videos, and apng for
            // APNG motion images. Other motion images and stills get no flag.
            if (mMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                if (mMediaObject.getMediaPath().toLowerCase().endsWith("webm")) {
                    json.put("webm", 1);
                } else if (mMediaObject.getMediaPath().toLowerCase().endsWith("mp4")) {
                    json.put("mp4", 1);
                }
            } else if (mMediaObject.isMotionImage()) {
                if (isApng) {
                    json.put("apng", 1);
                }
            }
            // Every kind of sticker gets a single frame entry with time 0 and pic 0.
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("time", 0);
            object.put("pic", 0);
            array.put(object);
            json.put("frameArray", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File configFile = new File(fileFrom, "config.json");
        FileUtils.writeText2File(json.toString(), configFile);
        // The style is read back from the config just written, then marked downloaded, with the
        // original file path as icon and caption.
        StyleInfo styleInfo = new StyleInfo(true, false);
        styleInfo.mlocalpath = fileFrom.getAbsolutePath();
        CommonStyleUtils.loadConfig(configFile, styleInfo);
        styleInfo.isdownloaded = true;
        styleInfo.icon = filePath;
        styleInfo.resourceId = resId;
        styleInfo.caption = filePath;
        styleInfo.category = "custom_";
        // Deletes the temporary PNG made for an oversized still, unless that path is the source
        // file itself.
        if (!TextUtils.isEmpty(path) && !TextUtils.equals(path, filePath)) {
            new File(path).delete();
        }
        return styleInfo;
    }

    /**
     * Replaces the first local style with the same pid, or appends when none matches. The method
     * is synchronized on the instance.
     */
    public synchronized void updateStyle(StyleInfo styleInfo) {
        int i = 0;
        for (; i < localStyles.size(); i++) {
            if (styleInfo.pid == localStyles.get(i).pid) {
                localStyles.set(i, styleInfo);
                break;
            }
        }
        if (i >= localStyles.size()) {
            localStyles.add(styleInfo);
        }
    }

    /**
     * Empties both in-memory lists without touching the database or sticker files.
     */
    public void clearAll() {
        remoteStyles.clear();
        localStyles.clear();
    }
}

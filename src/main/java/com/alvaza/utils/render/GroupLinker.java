/*
 * Static helpers for the video engine, all sharing one preferences store set by setup. setup must
 * run first: it prepares storage paths and the preferences, and starts the native core loader,
 * optionally from a zipped plugin. Until then isRecent returns false and markNow does nothing. The
 * sizing helpers write their results into a Rect or Size the caller passes in. The filter, mask
 * and blend helpers copy a MediaObject's chroma key, filters, effects, mask, alpha and blend
 * settings onto engine VisualM objects. buildFilters can turn on the media object's blend flag,
 * which later applyFilters iterations read.
 */
package com.alvaza.utils.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Range;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioParams;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stateless apart from the preferences handle, so every member is static and the class is used
 * without instances.
 */
public class GroupLinker {
    /**
     * Handle to the private "coreData" preferences, assigned only in setup. Keys are resource
     * paths and values are millisecond timestamps written by markNow.
     */
    private static SharedPreferences prefs;


    /**
     * Provider handed to editor code through getInfoProvider. Each call reads the log directory
     * from StoragePaths, so it sees the paths set by StoragePaths.init in setup.
     */
    private static EditorUtils.InfoProvider infoProvider = new EditorUtils.InfoProvider() {

        @Override
        public String getInfo() {
            return StoragePaths.getLogDir();
        }
    };

    /**
     * The preferences and StoragePaths are set up before any branch, so later helpers work on
     * every path out of this method. When needStart is true the core is only flagged ready and no
     * loading happens. Otherwise an existing ffmpegFile is extracted into the plugin directory and
     * the core starts from there. If the file is missing or extraction throws IOException, the
     * method falls through to start the core with no directory.
     */
    public static void setup(Context context, String extractDirPath, File ffmpegFile, boolean needStart) throws IllegalAccessException {
        // A null path becomes a null directory, which StoragePaths.init receives unchanged.
        File extractDir = extractDirPath != null ? new File(extractDirPath) : null;
        prefs = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);
        StoragePaths.init(context, extractDir);

        if (needStart) {
            CoreLoader.ready = true;
            return;
        }

        if (ffmpegFile != null && ffmpegFile.exists()) {
            try {
                unzip(ffmpegFile, StoragePaths.getPluginDir());
                CoreLoader.init(context, StoragePaths.getPluginDir());
                return;
            } catch (IOException e) {
            }
        }

        CoreLoader.init(context, null);
    }

    public static EditorUtils.InfoProvider getInfoProvider() {
        return infoProvider;
    }

    public static String getMvDir() {
        return StoragePaths.getMvDir();
    }

    public static String getCacheDir() {
        return StoragePaths.getTempDir();
    }

    public static String getDownloadDir() {
        return StoragePaths.getAssetDir();
    }

    /**
     * Looks up the timestamp stored for the path, reading 0 when none was stored. It returns true
     * when hrs is at most that value. An unmarked path therefore counts as recent only when hrs is
     * 0 or less, and before setup the result is always false.
     */
    public static boolean isRecent(String resourcePath, long hrs) {
        if (prefs != null) {
            final long stored = prefs.getLong(resourcePath, 0);
            if (hrs <= stored) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the current wall-clock time in milliseconds under the path. commit writes
     * synchronously, so an isRecent call made right after sees the new value.
     */
    public static void markNow(String resourcePath) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                final long currentTime = System.currentTimeMillis();
                editor.putLong(resourcePath, currentTime);
                editor.commit();
            }
        }
    }

    /**
     * Clears only temporary files whose names carry the two prefixes used for watermark and
     * subtitle output; other cached files stay.
     */
    public static void clearCaches() {
        StoragePaths.deleteTempFiles("watermark_");
        StoragePaths.deleteTempFiles("sub_");
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so the view measures to its
     * own wanted size, and layout then applies that size before it is drawn. If storage is not
     * mounted, the exception thrown inside the try is only printed and no file is written. A view
     * that measures to zero width or height makes Bitmap.createBitmap throw before the try is
     * reached.
     */
    @SuppressWarnings("deprecation")
    public static void saveViewAsPng(View view, String filePath) {
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        final Bitmap screenShot = renderViewToBitmap(view);
        try {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                throw new Exception("水印文件创建失败!");
            }
            File f = new File(filePath);
            FileOutputStream e = new FileOutputStream(f);
            try {
                screenShot.compress(Bitmap.CompressFormat.PNG, 100, e);
                e.flush();
            } finally {
                e.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }


    /**
     * Draws the view at its current laid-out width and height onto a new ARGB_8888 bitmap. The
     * caller owns the returned bitmap.
     */
    private static Bitmap renderViewToBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0, 0, w, h);
        view.draw(c);
        return bmp;
    }


    /**
     * Fits the source aspect ratio inside the output box with the top-left corner at the origin.
     * Example: source 1920x1080 (ratio 1.78) into 1000x1000 (ratio 1) takes the else branch,
     * giving a height of (int)(1000 / 1.78) = 562 and a rect of 1000x562.
     */
    public static void fitInside(final int srcWidth, final int srcHeight, Rect outRect, final int outWidth, final int outHeight) {
        if (null == outRect) {
            return;
        }
        final float outRatio = ((float) outWidth) / (0.F + outHeight);
        final float srcRatio = srcWidth / (srcHeight + 0.F);
        // A source narrower than the output keeps the full output height and shrinks the width.
        // Otherwise the full width is kept and the height shrinks.
        if (srcRatio < outRatio) {
            final int dstWidth = (int) (outHeight * srcRatio);
            outRect.set(0, 0, dstWidth, outHeight);
        } else {
            final int dstHeight = (int) (outWidth / srcRatio);
            outRect.set(0, 0, outWidth, dstHeight);
        }
    }


    /**
     * Scales down so the longer side equals maxLength, clamped to the range 176 to 3840, keeping
     * the ratio. Sizes already within the limit are copied unchanged. Example: 4000x3000 with
     * maxLength 1920 gives a scale of 0.48 and 1920x1440, both passed through MiscUtils.alignValue
     * with 2.
     */
    public static void fitWithinMax(int srcWidth, int srcHeight, Rect outRect, int maxLength) {
        if (null == outRect) {
            return;
        }
        final int min = 176;
        final int minLength = Math.max(min, Math.min(3840, maxLength));
        if (srcWidth > minLength || srcHeight > minLength) {
            float scaleRatio = minLength / (0.F + Math.max(srcWidth, srcHeight));
            if (srcWidth >= srcHeight) {
                outRect.set(0, 0, MiscUtils.alignValue(minLength, 2), MiscUtils.alignValue((int) (srcHeight * scaleRatio), 2));
            } else {
                outRect.set(0, 0, MiscUtils.alignValue((int) (srcWidth * scaleRatio), 2), MiscUtils.alignValue(minLength, 2));
            }
        } else {
            outRect.set(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * Queries the file through the editor engine. The video description and, when asked, the audio
     * channels, sample rate and block align are copied back into videoConfig. Audio parameters
     * come from the config, or from a fresh AudioParams when the config has none. A positive
     * result is divided by 1000, so 2500 becomes 2.5. Zero or negative results pass through
     * unchanged.
     */
    public static float probeMedia(String path, VideoConfig videoConfig, boolean getAudioInfo) {
        final VideoEncodeParams videoParam = videoConfig != null ? videoConfig.getVideoConfiguration() : null;
        final AudioParams audioParams = videoConfig != null && getAudioInfo ? videoConfig.getAudioConfiguration() != null ? videoConfig.getAudioConfiguration() : new AudioParams() : null;
        final String videoDesc[] = new String[1];
        int duration = EnhanceVideoEditor.queryMediaInfoFull(path, videoParam, audioParams, videoDesc, getAudioInfo);

        if (null != videoConfig && null != videoDesc) {
            videoConfig.setVideoDescription(videoDesc[0]);
        }
        if (getAudioInfo && null != audioParams && videoConfig != null) {
            videoConfig.setAudioEncodingParameters(audioParams.getChannels(), audioParams.getSampleRate(), audioParams.getBlockAlign());
        }
        return duration > 0 ? (duration / 1000.F) : duration;
    }

    /**
     * Rounds toward negative infinity to len decimals, using the exact binary value of the float.
     * Examples: 1.7777778f with len 2 gives 1.77, and -1.234f gives -1.24. NaN is returned as is.
     * An infinite value makes the BigDecimal constructor throw, which is caught, and 0.01 is
     * returned instead.
     */
    public static float roundFloat(float aFloat, int len) {
        if (!Float.isNaN(aFloat)) {
            try {
                BigDecimal decimal = new BigDecimal(aFloat);
                return decimal.setScale(len, BigDecimal.ROUND_FLOOR).floatValue();
            } catch (Exception e) {
                e.printStackTrace();
                aFloat = 0.01f;
            }
        }
        return aFloat;
    }

    /**
     * Fills the filter list of every non-null ImageObject from the same MediaObject. Media of type
     * 2 gets caption animations instead, and its filters are left untouched.
     */
    public static void applyFilters(MediaObject mediaObject, float aspectRatioOnOutput, List<ImageObject> imageObjectList) {
        if (imageObjectList == null) {
            return;
        }
        if (null == mediaObject) {
            return;
        }
        for (ImageObject imageObject : imageObjectList) {
            if (imageObject == null) {
                continue;
            }

            // Rounding inside the loop repeats on each pass, but floor rounding to two decimals
            // gives the same value again, so every item sees one ratio.
            aspectRatioOnOutput = roundFloat(aspectRatioOnOutput, 2);

            // The blend flag is read on each iteration, and buildFilters can set it while handling
            // an earlier item. Later items in the list can therefore be centered and marked not
            // dirty even if the flag was off at the start.
            if (mediaObject.isBlendEnabled()) {
                imageObject.setCentered(mediaObject.isBlendEnabled());
                imageObject.setDirty(false);
            }
            final int key = mediaObject.getInternalObj().getMediaType();

            switch (key) {
                case 2:
                    CaptionAnimationUtils.applyAnimations(mediaObject, imageObject, mediaObject.getInternalObj().getVirtualDuration());
                    continue;
                default:
                    break;
            }
            // A new list is built for each ImageObject, so the objects never share one filter
            // list.
            ArrayList<VisualM.FilterParams> filters = new ArrayList<>();
            buildFilters(mediaObject, aspectRatioOnOutput, imageObject, filters);
            imageObject.setFilters(filters);

        }

    }


    /**
     * Filter to struct
     *
     * @param aspectRatioOnOutput aspectRatio OnOutput .
     */
    public static void buildFilters(MediaObject mediaObject, float aspectRatioOnOutput, ImageObject imageObject, List<VisualM.FilterParams> output) {

        final VisualFilterConfig chromaKey = mediaObject.getChromaKey();
        List<VisualFilterConfig> filterList = mediaObject.getFilterList();
        if (chromaKey != null) {
            final VisualM.FilterParams filterParams = chromaKey.build();
            // The global feather is applied only when all of these hold: the background is
            // visible, the fit mode is KEEP_ASPECTRATIO, the output ratio is at least 0.7, the
            // media's rounded display ratio plus 0.05 is below the output ratio, the config's own
            // feather is NaN, and the global feather is set. Example: 9:16 media at 0.56 on a 1.78
            // output gives 0.61 < 1.78, so the feather applies.
            if (mediaObject.isBackgroundVisiable() && mediaObject.getAspectRatioFitMode() != null && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {

                if (aspectRatioOnOutput >= 0.7) {
                    if ((roundFloat(mediaObject.getDisAspectRatio(0.f), 2) + 0.05f) < aspectRatioOnOutput) {

                        if (Float.isNaN(chromaKey.getFeatherX()) && !Float.isNaN(AlvaZa.getGlobalFilterFeatherX())) {

                            filterParams.putFloat("feather", AlvaZa.getGlobalFilterFeatherX());

                            // Besides the filter parameter, this changes the MediaObject and the
                            // image, which applyFilters reads for the items that follow.
                            mediaObject.setBlendEnabled(true);
                            imageObject.setCentered(true);
                        }
                    }
                }
            }

            output.add(filterParams);
        } else {
            if (filterList == null || filterList.size() == 0) {
                filterList = new ArrayList<>();
                filterList.add(new VisualFilterConfig(0));
            }
        }

        if (filterList != null) {
            for (int i = 0; i < filterList.size(); i++) {
                VisualFilterConfig obj = filterList.get(i);
                VisualM.FilterParams filterParams = obj.build();
                // The same feather rule as for the chroma key, checked against each filter's own
                // feather value.
                if (mediaObject.isBackgroundVisiable() && mediaObject.getAspectRatioFitMode() != null && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (aspectRatioOnOutput >= 0.7) {
                        if ((roundFloat(mediaObject.getDisAspectRatio(0.f), 2) + 0.05f) < aspectRatioOnOutput) {
                            if (Float.isNaN(obj.getFeatherX()) && !Float.isNaN(AlvaZa.getGlobalFilterFeatherX())) {
                                filterParams.putFloat("feather", AlvaZa.getGlobalFilterFeatherX());
                                mediaObject.setBlendEnabled(true);
                                imageObject.setCentered(true);
                            }
                        }
                    }
                }
                output.add(filterParams);
            }
        }
        // color filter
        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos != null) {
            int efSize = effectInfos.size();
            for (int i = 0; i < efSize; i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                // An effect with id -1 produces no entry at all.
                if (effectInfo.getFilterId() == -1) {
                    continue;
                }

                // A valid time window builds the full effect. Otherwise the effect id is still
                // emitted, with its scale set to (0, 0).
                if (effectInfo.getStartTime() < effectInfo.getEndTime() && effectInfo.getEndTime() > 0.f) {
                    output.add(effectInfo.build());
                } else {
                    VisualM.FilterParams params = new VisualM.FilterParams();
                    params.id = effectInfo.getFilterId();
                    params.setScale(0, 0);
                    output.add(params);
                }
            }
        }
    }


    /**
     * mask to struct
     */
    public static void applyMask(MediaObject mediaObject, VisualM imageObject) {
        if (null == imageObject) {
            return;
        }
        final int key = mediaObject.getInternalObj().getMediaType();
        switch (key) {
            case 2:
                // The caption path passes the media duration through MiscUtils.s2ms, while the
                // mask path passes the raw duration and the virtual duration.
                CaptionAnimationUtils.applyAnimations(mediaObject, imageObject, MiscUtils.s2ms(mediaObject.getDuration()));
                break;
            default:
                CaptionAnimationUtils.applyMask(mediaObject, mediaObject.getMaskObject(), mediaObject.getDuration(), imageObject, mediaObject.getInternalObj().getVirtualDuration());
                break;
        }
        imageObject.setDirty(true);
    }

    /**
     * Extracts every entry of src into dstDir. When dstDir is null, it extracts into a sibling
     * directory named after the file without its extension, so /a/plugin.zip goes to /a/plugin.
     * That fallback throws if the path has no dot.
     */
    private static void unzip(File src, File dstDir) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ZipFile zipFile = null;

        try {
            File dir = null;
            if (dstDir == null) {
                String filePath = src.getAbsolutePath();
                String dirPath = filePath.substring(0, filePath.lastIndexOf("."));
                dir = new File(dirPath);
            } else {
                dir = dstDir;
            }
            zipFile = new ZipFile(src);
            Enumeration<?> entries = zipFile.entries();
            if (entries == null) {
                return;
            }

            final String dstDirCanonicalPath = dir.getCanonicalPath();

            // The inner loop skips, with a log line, every entry whose name holds "../" or whose
            // canonical path falls outside the destination. It breaks out only for an accepted
            // entry and returns once the entries run out.
            while (true) {
                ZipEntry zipEntry;
                String zipName;
                File file;
                while (true) {

                    if (!entries.hasMoreElements()) {
                        return;
                    }

                    zipEntry = (ZipEntry) entries.nextElement();

                    zipName = zipEntry.getName();

                    file = new File(dir, zipName);

                    //防止攻击文件
                    if (zipName.contains("../")) {
                        Log.e("AlvaZaUtils", "unzip:  SecurityException  zipName: " + zipName);
                    } else {
                        String canonicalPath = file.getCanonicalPath();
                        //和dstDirCanonicalPath拼接起来。 但是canonicalPath 是dstDirCanonicalPath的超集.
                        if (!canonicalPath.startsWith(dstDirCanonicalPath)) {
                            Log.e("AlvaZaUtils", "unzip:  SecurityException : " + file.getAbsolutePath() + " canonicalPath:" + canonicalPath + " dstDirCanonicalPath:"
                                    + dstDirCanonicalPath);
                        } else {
                            break;
                        }
                    }
                }
                if (zipEntry.isDirectory()) {
                    FileUtils.buildFile(file, true);
                } else {
                    File dstFile = FileUtils.buildFile(file, false);
                    inputStream = zipFile.getInputStream(zipEntry);
                    // A file whose existing length equals the stream's available() count is left
                    // as it is, so repeated setup calls don't rewrite identical plugin files.
                    if (inputStream.available() != dstFile.length()) {
                        outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

                        // Copies in 8196-byte chunks until read reports end of stream with a
                        // negative count.
                        byte[] buffer = new byte[8196];
                        int size;
                        while (true) {
                            size = inputStream.read(buffer, 0, buffer.length);
                            if (size < 0)
                                break;
                            outputStream.write(buffer, 0, size);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    } else {

                        inputStream.close();
                    }
                }
            }
        } finally {
            // Closes whatever an exception left open part-way through an entry, and the zip file
            // in every case.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        }

    }

    /**
     * Any code at or above RESULT_SUCCESS counts as success, and so do the listed negative codes
     * and an export cancel. Any other negative code is a failure.
     */
    public static boolean isSuccessCode(int code) {
        if (code >= VirtualVideo.RESULT_SUCCESS) {
            return true;
        }
        switch (code) {
            case -2:
            case -401:
            case -4:
            case -9:
            case -7:
            case -10:
            case -11:
            case VirtualVideo.WHAT_EXPORT_CANCEL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks desSize against the AVC encoder's supported range, then aligns it in place. It
     * returns true when the size is out of range and false when it fits. The fallback bounds are
     * 176 to 1280 wide and 176 to 720 high; from Lollipop on, the encoder's reported bounds
     * replace them, with both maximums capped at 3840. Only an in-range size with h264Hw aligns
     * its width to 8. Example: 1920x1080 with the fallback bounds has 1920 > 1280, so it returns
     * true with both sides aligned to 2.
     */
    public static boolean fixOutputSize(VirtualVideo.Size desSize, boolean h264Hw) {
        int maxSupportDecodeWidth = 1280;
        int minSupportDecodeWidth = 176;
        int maxSupportDecodeHeight = 720;
        int minSupportDecodeHeight = 176;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.VideoCapabilities encodeAvcVc = VideoConfig.getEncoderVideoCapabilities("video/avc");
            if (null != encodeAvcVc) {
                Range<Integer> supportedWidths = encodeAvcVc.getSupportedWidths();
                Range<Integer> supportedHeights = encodeAvcVc.getSupportedHeights();
                LogUtil.i("AlvaZaUtils", "fixOutputSize: " + h264Hw + " getSupported:" + supportedWidths + "*" + supportedHeights + " src:" + desSize);
                try {
                    minSupportDecodeWidth = (int) supportedWidths.getLower();
                    minSupportDecodeHeight = supportedHeights.getLower();
                    maxSupportDecodeWidth = Math.min(3840, supportedWidths.getUpper());
                    maxSupportDecodeHeight = Math.min(3840, supportedHeights.getUpper());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The upper check compares the longer side of the size with the larger of the two
        // maximums, so orientation does not matter.
        if (desSize.width < minSupportDecodeWidth || desSize.height < minSupportDecodeHeight || Math.max(desSize.width, desSize.height) > Math.max(maxSupportDecodeWidth, maxSupportDecodeHeight)) {
            desSize.width = MiscUtils.alignValue(desSize.width, 2);
            desSize.height = MiscUtils.alignValue(desSize.height, 2);
            LogUtil.i("AlvaZaUtils", "fixOutputSize, sw :" + desSize + " >" + desSize.width / (0.f + desSize.height));
            return true;
        } else {
            desSize.width = MiscUtils.alignValue(desSize.width, h264Hw ? 8 : 2);
            desSize.height = MiscUtils.alignValue(desSize.height, 2);
            LogUtil.i("AlvaZaUtils", "fixOutputSize, hw:" + desSize + " >" + desSize.width / (0.f + desSize.height));
            return false;
        }

    }

    /**
     * computeOutputSize.
     *
     * @param sceneList     Scene list .
     * @param aspectRatio 0:auto
     * @param desSize       1/2的作用，是一边为基准值，另一边超过此值，需要缩小.
     * @param hwCodec       硬编对齐到8的策略
     * @return Fit input media aspect ratio   .
     */
    public static float computeOutputSize(List<Scene> sceneList, float aspectRatio, VirtualVideo.Size desSize, boolean hwCodec, boolean limitMax) {
        //宽高的基准值
        int baseSize = (desSize.min() > 0) ? desSize.min() : 540;
        float sizeIndex = aspectRatio;
        // The negated test also catches NaN. The ratio is then taken from the first media object
        // of the first scene that has media.
        if (!(sizeIndex > 0.0f)) {
            boolean found = false;
            for (Scene scene : sceneList) {
                if (scene.getAllMedia().size() == 0) {
                    continue;
                }
                final MediaObject mediaObject = scene.getAllMedia().get(0);
                // With a display angle set, the raw width/height ratio is inverted when
                // checkIsLandRotate says so. Without one, a 90 or 270 degree angle swaps the
                // sides.
                if (mediaObject.getShowAngle() != 0) {
                    sizeIndex = (float) mediaObject.getWidth() / mediaObject.getHeight();
                    if (mediaObject.checkIsLandRotate()) {
                        sizeIndex = 1.0F / sizeIndex;
                    }
                    found = true;
                    break;
                }
                if (mediaObject.getAngle() == 90 || mediaObject.getAngle() == 270) {
                    sizeIndex = (float) mediaObject.getHeight() / mediaObject.getWidth();
                } else {
                    sizeIndex = (float) mediaObject.getWidth() / mediaObject.getHeight();
                }
                found = true;
                break;
            }
            // Only a ratio found in media replaces the return value. With no media, the sizing
            // below uses a square, but the original non-positive aspectRatio is still returned.
            if (found) {
                aspectRatio = sizeIndex;
            } else {
                // no media to take the ratio from: use a square base
                sizeIndex = 1.0f;
            }
        }
        // The base is aligned before it is used, so both output sides derive from the aligned
        // value. maxMinWidth is the 16:9 long side for that base, for example (int)(720 * 16 / 9)
        // = 1280.
        baseSize = align(baseSize, hwCodec ? 8 : 2);
        int maxMinWidth = (int) (baseSize * (16f / 9f));
        // Portrait ratios are inverted so one set of rules handles both orientations, with the
        // sides swapped back when set.
        boolean portrait = (sizeIndex < 1.0f);
        if (portrait) {
            sizeIndex = 1.0f / sizeIndex;
        }
        // 小边为基准值，大边不能超过(1/sizeIndex)*基准值
        if (sizeIndex < 16f / 9f) {
            // Example: 4:3 at base 720 gives min((int)(720 * 1.333), 1280) = 960, so the size is
            // 960x720. At 3:4 it is set as 720x960.
            final int flagIndex = Math.min((int) (baseSize * sizeIndex), maxMinWidth);
            if (portrait) {
                desSize.set(baseSize, flagIndex);
            } else {
                desSize.set(flagIndex, baseSize);
            }
        } else {
            // 编辑器最大比例为16:9
            // 尺寸定长处理，超过定长处理为平均缩放。
            final int flagIndex = (int) (maxMinWidth / sizeIndex);
            if (portrait) {
                desSize.set(flagIndex, maxMinWidth);
            } else {
                desSize.set(maxMinWidth, flagIndex);
            }
        }
        // Only the width takes the 8 alignment for a hardware codec, matching fixOutputSize.
        desSize.width = align(desSize.width, hwCodec ? 8 : 2);
        desSize.height = align(desSize.height, 2);
        return aspectRatio;
    }

    private static int align(int width, final int align) {
        return MiscUtils.alignValue(width, align);
    }

    /**
     * Sizes a rect of the given ratio within the viewport; MiscUtils.buildSize does all the work.
     */
    public static Rect buildRect(float ratio, Rect viewPort) {
        return MiscUtils.buildSize(ratio, viewPort);
    }

    /**
     * Maps a point in 0..1 coordinates into the rect. Example: (0.5, 0.25) in the rect (100, 200,
     * 300, 600), which is 200 wide and 400 high, gives (200, 300). Null input gives null.
     */
    public static PointF toAbsolutePoint(final PointF relative, final Rect rect) {
        if (relative == null || rect == null) {
            return null;
        } else {
            return new PointF(relative.x * rect.width() + rect.left, relative.y * rect.height() + rect.top);
        }
    }

    /**
     * Maps a relative rect into the rect in place, by the same rule as toAbsolutePoint for each
     * edge. Null input leaves the rect unchanged.
     */
    public static void toAbsoluteRect(RectF relative, final Rect rect) {
        if (relative == null || rect == null) {
            return;
        }
        final int rectWidth = rect.width();
        final int rectHeight = rect.height();
        relative.set(rect.left + rectWidth * relative.left, rect.top + rectHeight * relative.top,
                rect.left + rectWidth * relative.right, rect.top + rectHeight * relative.bottom);
    }


    /**
     * @param mediaObject media Object.
     * @param output      ImageObject.
     */
    public static void applyBlend(MediaObject mediaObject, ImageObject output) {
        if (mediaObject.getAlpha() < 1) {
            output.setCentered(true);
        } else {
            output.setCentered(mediaObject.isBlendEnabled());
        }
        applyAlpha(output, mediaObject.getAlpha());
        output.setFrozen(mediaObject.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
    }


    /**
     * The same rules as applyBlend, applied to a whole group.
     */
    public static void applyBlendToGroup(MediaObject mediaObject, MGroup output) {
        if (mediaObject.getAlpha() < 1) {
            output.setCentered(true);
        } else {
            output.setCentered(mediaObject.isBlendEnabled());
        }

        applyAlpha(output, mediaObject.getAlpha());
        output.setFrozen(mediaObject.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
    }

    public static void applyAlpha(VisualM output, float alphaValue) {
        // Sets transparency from alpha with toTransparencyPercent.
        output.update(-1, -1, toTransparencyPercent(alphaValue));
    }

    /**
     * Turns opacity into a transparency percentage, so alpha 0.25 gives 75 and alpha 1 gives 0.
     * Alpha above 1 is clamped to 0, and the int cast drops the fraction.
     */
    public static int toTransparencyPercent(float alphaValue) {
        return Math.max(0, (int) (100 - alphaValue * 100));
    }

    /**
     * Returns the "_data" column of the first matching row, or null when there is no row or the
     * query returns no cursor. getColumnIndexOrThrow throws IllegalArgumentException if the
     * provider lacks that column. The cursor is closed on every path.
     */
    public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * The cast is unchecked here, so a wrong type surfaces as a ClassCastException where the
     * caller uses the result.
     */
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}

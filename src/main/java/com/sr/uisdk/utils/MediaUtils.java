/*
 * Static media helpers for the recording flow. fixOutputSize fits a requested video size to the
 * limits reported by the first AVC encoder that findVideoCapabilities finds, then rounds it with
 * alignTo. extractVideoInfo reads duration and frame size from a plain path or a content/file URI,
 * and updateMediaRecord uses that result to publish a finished recording to MediaStore.
 * getAvailableMB and getTotalMB read storage sizes, and convertMediaMode turns a stored
 * audio-source index into a CaptureInfo constant. The class keeps no state between calls.
 */
package com.sr.uisdk.utils;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Range;

import com.sr.uisdk.R;
import com.sr.uisdk.model.FrameSize;
import com.alvaza.base.lib.utils.LogUtil;
import com.welnelin.api.CaptureInfo;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

import lombok.SneakyThrows;

public class MediaUtils {


    /**
     * Rewrites size in place so that its long side never exceeds either its own long side or the
     * encoder's largest supported dimension. The short side follows the input's aspect ratio,
     * bounded by a 16:9 frame.
     */
    public static void fixOutputSize(OutputSize size, boolean can16) {
        // Adding 0.0f forces float division; integer division would turn 1440/1080 into 1.
        float aspectRatio = size.getWidth() / (size.getHeight()+ 0.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int limit_landscape = 1280;
            int limit_portrait = 720;
            // If no AVC encoder is found, or the API level is below 21, size is left exactly as
            // given, with no alignment either.
            MediaCodecInfo.VideoCapabilities videoCapabilities = findVideoCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (null != videoCapabilities) {
                Range<Integer> widths = videoCapabilities.getSupportedWidths();
                Range<Integer> heights = videoCapabilities.getSupportedHeights();

                LogUtil.i("Utils", "fixOutputSize:  getSupported:" + widths + "*" + heights + " src: " + size);

                // The defaults of 1280 and 720 survive only if reading the upper bounds throws.
                // Both bounds are capped at 3840.
                try {
                    limit_landscape = Math.min(3840, widths.getUpper());
                    limit_portrait = Math.min(3840, heights.getUpper());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The long-side limit is the smaller of the input's long side and the larger
                // encoder bound, so the output is never upscaled. The short-side limit is 9/16 of
                // it; for example, 1440 gives (int)(1440 / 16f * 9) = 810.
                limit_landscape = Math.min(Math.max(size.getWidth(), size.getHeight()), Math.max(limit_landscape, limit_portrait));
                limit_portrait = (int) (limit_landscape / 16f * 9);
                boolean isVertical = size.getWidth() < size.getHeight();
                // For portrait input the ratio is inverted, so that from here on aspectRatio is
                // always long side over short side, at least 1.
                if (isVertical) {
                    aspectRatio = 1f / aspectRatio;
                }
                // Frames narrower than 16:9 are bound by the short side. For example, with
                // 1440x1080 on an encoder allowing at least 1440, ratio 1.333 < 1.778, so the
                // short side is 810 and the long side is (int)(810 * 1.3333334) = 1080, giving
                // 1080x810.
                if (aspectRatio < 1.7777778f) {
                    int temp = (int) (limit_portrait * aspectRatio);
                    if (isVertical) {
                        size.setSize(limit_portrait, temp);
                    } else {
                        size.setSize(temp, limit_portrait);
                    }
                } else {
                    // Frames at or wider than 16:9 are bound by the long side. For example,
                    // 2000x1000 with a 2000 limit gives a short side of 2000 / 2.0 = 1000.
                    int temp = (int) (limit_landscape / aspectRatio);
                    if (isVertical) {
                        size.setSize(temp, limit_landscape);
                    } else {
                        size.setSize(limit_landscape, temp);
                    }
                }
                LogUtil.i("Utils", "fixOutputSize: align: " + can16 + " limit（" + limit_landscape + "*" + limit_portrait + "), outputSize:" + size + " aspectRatio:" + aspectRatio);
                // With can16 the width is rounded to a multiple of 16; otherwise, and always for
                // the height, to a multiple of 2. For example, 1080x810 becomes 1088x810 with
                // can16 and stays 1080x810 without it.
                if (can16) {
                    size.width = alignTo(size.width, 16);
                } else {
                    size.width = alignTo(size.width, 2);
                }
                size.height = alignTo(size.height, 2);
                LogUtil.i("Utils", "fixOutputSize: 1:" + size);
            }
        }


    }

    //对齐到指定倍数
    public static int alignTo(final int size, final int align) {
        // A zero alignment returns the size unchanged; it would otherwise cause a division by zero
        // in the modulo below.
        if (align == 0) {
            return size;
        }
        final int remainder = size % align;
        // Rounds to the nearest multiple, and exact halves round up. alignTo(1350, 16): remainder
        // 6 < 8, so 1344. alignTo(1358, 16): remainder 14, so 1360. With align 2, an odd remainder
        // of 1 is >= 1, so odd sizes always round up (1081 becomes 1082).
        return (0 != remainder ? size + (remainder >= align / 2 ? align - remainder : -remainder) : size);
    }

    /**
     * 返回指定编码器的视频能力
     *
     * @param mimeType 指定编码器mime
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static MediaCodecInfo.VideoCapabilities findVideoCapabilities(String mimeType) {
        // Below API 21 the loop is skipped and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                // Only encoders are considered, so a device with just an AVC decoder yields null.
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!mimeType.equalsIgnoreCase(type))
                        continue;
                    // The first matching encoder in list order wins. The type match ignores case,
                    // but the capabilities are fetched with the caller's spelling of mimeType.
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
                    return capabilities.getVideoCapabilities();
                }
            }
        }

        // Reached when no encoder lists the type.
        return null;
    }

    /**
     * Free space in whole MiB, with integer division truncating. Any exception, such as a path
     * StatFs rejects, returns 0, which looks the same as a full volume.
     */
    public static long getAvailableMB(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getAvailableBytes() / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Same contract as getAvailableMB, but for total capacity.
     */
    public static long getTotalMB(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getTotalBytes() / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }


    /**
     * Opens content and file URIs read-only through the ContentResolver and returns the raw
     * descriptor. Every failure is printed and null is returned.
     */
    public static FileDescriptor openFileDescriptor2(Context context, String path) {
        FileDescriptor fileDescriptor = null;
        try {
            if (!TextUtils.isEmpty(path) && path.startsWith("content")|| path.startsWith("file")){
                ParcelFileDescriptor r = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
                fileDescriptor = r.getFileDescriptor();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileDescriptor;
    }

    /**
     * Returns the ParcelFileDescriptor itself, which the caller must close; extractVideoInfo does
     * this in its finally block. Returns null when the path is not a URI of these schemes or the
     * open fails.
     */
    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String path) {
        try {
            if (!TextUtils.isEmpty(path) && path.startsWith("content")|| path.startsWith("file")){
                return context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SneakyThrows
    public static FrameSize extractVideoInfo(Context context, String path) {
        MediaMetadataRetriever retriever = null;
        ParcelFileDescriptor parcelFd = null;
        try {
            retriever = new MediaMetadataRetriever();
            parcelFd = openParcelFileDescriptor(context, path);
            // URI paths are read through the opened descriptor; any other string is handed to the
            // retriever as a plain file path.
            if (null != parcelFd) {
                retriever.setDataSource(parcelFd.getFileDescriptor());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // The duration goes into the first FrameSize argument, the one updateMediaRecord later
            // reads back through getFrameIndex. Missing metadata makes parseInt throw
            // NumberFormatException, which is caught and yields FrameSize(1, 100, 100).
            return new FrameSize(Integer.parseInt(duration), Integer.parseInt(width), Integer.parseInt(height));
        } catch (RuntimeException e) {
            // ignore error
            return new FrameSize(1, 100, 100);
        } finally {
            // Runs on both the success path and the fallback path, so the retriever and the
            // descriptor are released either way.
            if (retriever != null) {
                retriever.release();
            }
            if (parcelFd != null) {
                try {
                    parcelFd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Maps stored indices to capture modes: 0 is microphone, 1 is all audio and 2 is microphone
     * plus all audio. Before Android Q, modes 1 and 2 fall back to microphone only.
     */
    public static int convertMediaMode(final int mode) {
        switch (mode) {
            case 0:
                return CaptureInfo.CAPTURE_AUDIO_MICROPHONE;
            case 1:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    return CaptureInfo.CAPTURE_AUDIO_ALL;
                }
                return CaptureInfo.CAPTURE_AUDIO_MICROPHONE;
            case 2:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    return CaptureInfo.CAPTURE_AUDIO_MICROPHONE_AND_ALL;
                }
                return CaptureInfo.CAPTURE_AUDIO_MICROPHONE;
        }
        // Any other value, including -1 (RecordSettings' default audio source), disables audio
        // capture.
        return CaptureInfo.CAPTURE_AUDIO_NONE;
    }

    /**
     * 数据索引
     */
    public static void updateMediaRecord(Context context, String path) {
        // A null context or an empty path does nothing.
        if(context == null || TextUtils.isEmpty(path)){
            return;
        }
        // Metadata is read before branching. If reading fails, the 1/100/100 fallback values are
        // what gets written.
        FrameSize frameSize = extractVideoInfo(context, path);
        // On Q and later, URI outputs are rows that RecordHelper inserted as pending, so they are
        // updated in place. Plain file paths, and all pre-Q outputs, are inserted and scanned
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (path.startsWith("content") || path.startsWith("file"))) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.WIDTH, frameSize.getFrameWidth());
            contentValues.put(MediaStore.Video.Media.HEIGHT, frameSize.getFrameHeight());
            // getFrameIndex holds the duration, because extractVideoInfo passes duration as the
            // first constructor argument.
            contentValues.put(MediaStore.Video.Media.DURATION, frameSize.getFrameIndex());
            // Clearing IS_PENDING makes the finished row visible to other apps.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(Uri.parse(path), contentValues, null, null);
        } else {
            // The app name is passed as the folder argument, matching the folder RecordHelper uses
            // when it creates entries.
            MediaStoreHelper.insertMediaAndScan(context, path, frameSize.getFrameWidth(), frameSize.getFrameHeight(), 0, context.getString(R.string.app_name));
        }
    }
}

/*
 * Drives a native video-editing engine from Java: it keeps the clip list, computes the output size
 * and aspect ratio from the clips, passes playback, build, snapshot and export requests to native
 * methods, and serves the callbacks the engine makes back into Java. Each editor registers with
 * the engine through native_setup, handing over a weak reference that postEventFromNative unwraps.
 * Some event codes are answered synchronously (image decoding, media probing, custom drawing,
 * media lookup, extra draw); the rest are posted to an EventHandler and become listener calls on
 * its looper. Shader filters and custom event sources live in static registries shared by every
 * editor, and each new editor replays the filter registries into its own native instance. The
 * static init has to run before any editor is constructed, and several static helpers return early
 * until it has. applyLayout computes the output size, which build, buildAsync and the exports then
 * hand to the engine.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.effect.filter.AudioWaveData;
import com.alvaza.internal.effect.filter.ShaderEffectParams;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.AudioParams;
import com.alvaza.internal.editor.modal.AspectRatioProvider;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.modal.SizeChangeListener;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.ParcelBuffer;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implements DrawHook through the members marked as overrides: setFeatureFlag, addDataSource and
 * setExtraDrawListener.
 */
public final class EnhanceVideoEditor implements DrawHook {

    /**
     * Filters registered as ShaderEffectParams objects, keyed by ids that registerFilter hands out
     * from 512 upward. The registry is static, so every editor created later replays it in
     * registerCustomFilters.
     */
    private static SparseArray<ShaderEffectParams> customFilters = new SparseArray<>();
    /**
     * Shader files registered by registerFileSource, keyed by ids 256 to 511. Each entry stores
     * only its path, as extra 1, and is replayed into new editors before customFilters.
     */
    private static SparseArray<ShaderEffectParams> fileFilters = new SparseArray<>();
    /**
     * Handlers for engine events at or above 1000, keyed by their own getId. postEventFromNative
     * sends event code what to the source whose id is what - 1000.
     */
    private static SparseArray<CustomEventSource> customSources = new SparseArray<>();
    /**
     * 默认可播放视频分辨率
     */
    private int defaultWidth = 640, defaultHeight = 360;
    /**
     * 默认背景色
     */
    private int backgroundColor = Color.BLACK;
    /**
     * True once captureSnapshot has put the engine into snapshot mode. resetSnapshot clears it,
     * and reset leaves snapshot mode first whenever it is set.
     */
    private boolean snapshotActive = false;
    /**
     * Only stored and returned by setAppKey and getAppKey.
     */
    private static String appKey;
    /**
     * Override for getDefaultMediaPath; null or empty falls back to the data-folder default.
     */
    private static String defaultMediaPath;
    /**
     * Application context saved by init. Static helpers fall back to it when handed a null
     * context, so they depend on init having run.
     */
    private static Context appContext;
    /**
     * Set false while init starts the native side and true only after it finishes. The constructor
     * throws, and several static helpers return early, while it is false.
     */
    private static boolean initialized;
    /**
     * One-shot flag for the next export. exportReverse and exportFastReverse set it;
     * exportInternal shifts it into bits 8 and up of the mode word and then resets it to 0.
     */
    private int exportMode;
    /**
     * 最长边尺寸
     */
    private int maxSize = 720;
    /**
     * The listeners below are called from dispatchMessage on the handler's looper, not on the
     * engine's thread.
     */
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private CustomMessageListener customMessageListener;
    private PreparedListener preparedListener;
    private PlaybackListener playbackListener;
    private SeekListener seekListener;
    private VideoSizeListener videoSizeListener;
    /**
     * Listener of the export in progress. exportInternal sets it, and the code 200 messages in
     * dispatchMessage drive it.
     */
    private ExportListener2 exportListener;
    /**
     * Called synchronously from handleExtraDraw on the engine's calling thread, not through the
     * handler.
     */
    private ExtraDrawListener extraDrawListener;
    /**
     * Read only by build: when play is requested it adds flag bit 2 to native_build.
     */
    private boolean repeatEnabled;
    /**
     * Native engine handle, treated as absent when 0. EventHandler drops messages in that case and
     * release skips native_release.
     */
    private long m_lNativeContext;
    /**
     * 播放参数设置
     */
    private int featureFlags;
    /**
     * Reused by probeMediaInfo for every engine probe. Its values array is what the engine
     * receives, so each probe overwrites the previous answer.
     */
    private VideoEncodeParams mediaInfo = new VideoEncodeParams();
    /**
     * Posts engine events to listeners on the looper chosen in initHandler. When no looper exists
     * it is null and such events are dropped.
     */
    private EventHandler handler;
    /**
     * Top-level clips in play order with an id index. insertItem refuses group children.
     */
    private MediaList mediaList;
    /**
     * Aspect ratio returned by the last layout. applyExportParams sends it to the engine in fixed
     * point, times 10000.
     */
    private double scale;
    /**
     * 画布大小
     */
    private int canvasWidth;
    /**
     * Together with canvasWidth, set by engine event 501 and used by drawCustomFrame when
     * answering event 500.
     */
    private int canvasHeight;
    /**
     * Serialises recording into renderNode, so two custom draws cannot interleave on the shared
     * node.
     */
    private final Object renderLock = new Object();
    /**
     * Frame descriptor reused for every extra-draw call; its fields are overwritten each time.
     */
    private ExtraDrawFrame extraFrame;
    /**
     * Scratch copy of the engine's ByteBuffer, reallocated only when the buffer's limit changes.
     */
    private byte[] pixelBuffer;
    /**
     * Root node handed to the engine in native_setup and recorded into by drawCustomFrame; release
     * destroys it.
     */
    private RenderNode renderNode;
    /**
     * Partial wake lock held while an export runs; the export-finished message releases it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * 加载静态图片
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Last bitmap decoded for the engine. releaseBitmap recycles it at the start of the next
     * decodeBitmapScaled call and in release.
     */
    private Bitmap decodedBitmap;
    /**
     * boundsRect is the object loadImageBounds returns and overwrites on each call. decodeRegion
     * receives the padding output of BitmapFactory.decodeStream.
     */
    private Rect boundsRect, decodeRegion;

    /**
     * Requires init first. mediaList and renderNode are created before initHandler because
     * native_setup receives the render node. Filters are replayed only once the native side is set
     * up.
     */
    public EnhanceVideoEditor() {

        if (!initialized) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        mediaList = new MediaList();
        renderNode = RenderNode.createRootNode();
        initHandler();
        registerCustomFilters();
    }

    /**
     * Creates the decode helpers lazily. release sets them to null, so every decode path calls
     * this first.
     */
    private void ensureDecodeObjects() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }
        if (boundsRect == null) {
            boundsRect = new Rect();
        }
        if (decodeRegion == null) {
            decodeRegion = new Rect();
        }
    }

    /**
     * Free megabytes on the volume that holds fileName, less four blocks. An absolute path that is
     * missing or is a file is replaced by its parent. A relative name, or a parent that does not
     * exist, measures the data directory instead. Example: 4096-byte blocks with 1004 available
     * gives 1000 * 4096 / 1048576, about 3.9.
     */
    private double getAvailableMegabytes(String fileName) {
        File fsPath = null;
        // check fileName
        if (fileName.startsWith(File.separator)) {
            fsPath = new File(fileName);
            if (!fsPath.exists() || fsPath.isFile()) {
                // checkFilePath invalid, use parent folder
                fsPath = fsPath.getParentFile();
            }
        }
        if (fsPath == null || !fsPath.exists()) {
            fsPath = Environment.getDataDirectory();
        }

        StatFs statFs = new StatFs(fsPath.getAbsolutePath());
        long blockSize, availableBlock;
        // The long-returning StatFs getters exist only from Jelly Bean MR2; older releases use the
        // int versions.
        if (EditorUtils.isJellyBeanMr2OrLater()) {
            blockSize = statFs.getBlockSizeLong();
            availableBlock = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlock = statFs.getAvailableBlocks();
        }

        return (double) (availableBlock - 4) * blockSize / 1024.0 / 1024.0;
    }

    /**
     * Answers engine event 300's neighbour, event 500. It records one frame of a CustomDrawM clip
     * at time into renderNode, sized by the last event 501. Ids that do not resolve to a
     * CustomDrawM do nothing.
     */
    private void drawCustomFrame(int mediaId, int time) {

        M mediaItem = getMediaById(mediaId);
        if (mediaItem instanceof CustomDrawM) {
            synchronized (renderLock) {
                CustomDrawM drawM = (CustomDrawM) mediaItem;
                Canvas canvas = renderNode.start(canvasWidth, canvasHeight);
                try {
                    drawM.draw(canvas, time);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // end runs in finally, so the recording is closed even when the clip's draw
                    // throws; the exception is only printed.
                    renderNode.end(canvas);
                }
            }
        }
    }

    /**
     * Removes the id from whichever static registry holds it, checking the custom registry first.
     * The params' id is set back to -1, so registerFilter would give it a fresh id later. Returns
     * false when neither registry has the id. Editors that already received the filter get no
     * notice here.
     */
    public static boolean removeCustomFilter(int id) {
        ShaderEffectParams params = customFilters.get(id);
        if (params != null) {

            params.setId(-1);
            customFilters.remove(id);
            return true;
        } else {
            params = fileFilters.get(id);
            if (params != null) {
                fileFilters.remove(id);
                params.setId(-1);
                return true;
            }
        }
        return false;
    }

    /**
     * 清除解码bitmap
     */
    private synchronized void releaseBitmap() {
        // Recycling makes the bitmap previously returned by decodeBitmapScaled unusable for anyone
        // still holding it.
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
    }

    /**
     * Keeps only the items whose shape should drive the output size: videos, groups, and images
     * that are neither SEO nor CustomDrawM. Audio and other items are ignored. When none qualify,
     * the ratio falls back to a positive viewRatio, or 16:9 otherwise.
     */
    public static float computeSizeFromMedia(List<M> mediaItems, float viewRatio, int maxSize, Size result, boolean align16, boolean equal) {

        List<AspectRatioProvider> _items = new ArrayList<>();
        try {
            AspectRatioProvider mi;
            for (M item : mediaItems) {
                if (item instanceof VideoObject
                        || item instanceof MGroup
                        || (item instanceof ImageObject && !(item instanceof SEO) && !(item instanceof CustomDrawM))) {
                    mi = (AspectRatioProvider) item;
                    _items.add(mi);
                }
            }
            return computeSizeFromItems(_items, result, viewRatio, maxSize, align16, equal);
        } finally {
            _items.clear();
        }
    }

    public static float computeSizeDefault(List<M> mediaItems, float viewRatio,
                                           Size result) {
        // Preset with a 720 longest side, width aligned to 16, and the reduced square used when
        // clip orientations disagree.
        return computeSizeFromMedia(mediaItems, viewRatio, 720, result, true, true);
    }

    /**
     * 根据素材计算最适合的比例和分辨率
     *
     * @return 最终比例
     */
    public static float computeSizeFromItems(List<AspectRatioProvider> mediaItems, Size result, float viewRatio, int maxSize, boolean align16, boolean equal) {
        // A positive viewRatio decides the ratio outright; otherwise updateAspect scans the clips.
        // After the scan, clips that share an orientation but differ in ratio, such as 16:9 and
        // 4:3, are rounded to 16:9 or 9:16. A scan that collapsed to 1 because of mixed
        // orientation or a square clip stays 1:1. A single clip keeps its own ratio.
        AspectState aspectState = new AspectState();
        if (viewRatio <= 0 && mediaItems != null && mediaItems.size() > 0) {

            for (AspectRatioProvider mi : mediaItems) {
                if (!updateAspect(mi, aspectState, viewRatio)) break;
            }
            if (!aspectState.consistent && aspectState.count > 1 && aspectState.ratio != 1) {
                // 比例不一致
                if (aspectState.ratio > 1) {
                    aspectState.ratio = 16 / 9f;
                } else {
                    aspectState.ratio = 9 / 16f;
                }
            }
        } else {
            aspectState.ratio = viewRatio > 0 ? viewRatio : 16 / 9f;
        }

        // Guards against a non-positive ratio coming back from getDisAspectRatio.
        if (aspectState.ratio <= 0) {
            aspectState.ratio = 16 / 9f;
        }
        int w, h;
        // Landscape fixes the width at the long side: maxSize 720 at 16:9 gives w = 720 and h =
        // alignUp(405, 2) = 406.
        if (aspectState.ratio >= 1) {
            if (aspectState.ratio == 1) {
                // With equal set, the square side is the geometric mean of the long side and the
                // 16:9 short side, so the square keeps roughly a 16:9 frame's pixel count. For
                // 720: shortSide = alignUp(405, 2) = 406, floor(sqrt(720 * 406)) = 540, and
                // alignUp gives 544 when aligning to 16. Without equal the square takes the full
                // 720.
                if (equal) {
                    // 正方形边长取最长边与16:9短边的几何平均值
                    int shortSide = alignUp((int) (maxSize / (16 / 9f)), 2);
                    double size = Math.floor(Math.pow(maxSize * shortSide, 0.5));
                    w = h = alignUp((int) size, align16 ? 16 : 2);
                } else {
                    w = h = alignUp(maxSize, align16 ? 16 : 2);
                }

            } else {
                w = alignUp(maxSize, align16 ? 16 : 2);
                h = alignUp((int) (w / aspectState.ratio), 2);
            }
        } else {
            // Portrait fixes the height, and only the width gets the 16 alignment. 9:16 at 720
            // gives h = 720 and w = alignUp(405, 16) = 416, or 406 when aligning to 2.
            h = alignUp(maxSize, 2);
            w = alignUp((int) (h * aspectState.ratio), align16 ? 16 : 2);
        }

        // result may be null when the caller only wants the ratio.
        if (result != null) {
            result.width = w;
            result.height = h;
        }
        // The ratio returned is the one chosen, not w / h after alignment: 720x406 reports 16/9,
        // not 1.773. applyLayout stores it as scale.
        return aspectState.ratio;

    }

    /**
     * @param filePath asset://android_asset/theme/abc.glsl 或文件路径
     */
    public static int registerFileSource(Context context, String filePath) {
        InputStream inputStream = null;
        try {

            if (TextUtils.isEmpty(filePath)) return -1;

            if (filePath.startsWith("asset:/") && context != null) {
                inputStream = context.getAssets().open(filePath.replaceFirst("asset:///", "")
                        .replaceFirst("asset://", ""));
            } else {
                inputStream = new FileInputStream(filePath);
            }
            // File filter ids are the lowest free id from 256, so at most 256 are handed out here,
            // in the range 256–511. An empty stream, an unopenable file or a full table returns
            // -1.
            if (inputStream.available() > 0 && fileFilters.size() < 256) {
                int newId = 256;
                while (fileFilters.get(newId) != null) newId++;
                ShaderEffectParams params = new ShaderEffectParams();
                params.setId(newId);
                params.setExtra(1, filePath);
                fileFilters.put(newId, params);
                return newId;
            }

        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return -1;

    }

    public static int registerFilter(ShaderParams params) {

        // Any ShaderParams that is not a ShaderEffectParams returns -1. The id is kept on the
        // params object. A removed filter, whose id is back to -1, can therefore be registered
        // again. After clearFilters, params keep their ids and return them here without being
        // added to the registry.
        if (params instanceof ShaderEffectParams) {
            ShaderEffectParams custom = (ShaderEffectParams) params;
            int customId = custom.getId();
            // Only params with id -1 get a new id, which is the lowest free id from 512. Params
            // already holding an id return it and are not added again.
            if (customId == -1) {
                int newId = 512;
                while (customFilters.get(newId) != null) newId++;
                custom.setId(newId);
                customFilters.put(custom.getId(), custom);
                return custom.getId();
            }
            return customId;
        }

        return -1;
    }

    /**
     * Reads duration, rotation, display size and audio presence with MediaMetadataRetriever, from
     * a URI when parseUri gives one and from the raw path otherwise. Returns the duration in
     * milliseconds, or -1 on any runtime failure, including a missing key whose null value makes
     * parseInt throw. The method is static synchronized, so probes from all editors run one at a
     * time.
     */
    private static synchronized int readMediaMetadata(String path,
                                                      VideoEncodeParams params) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri videoUri = EditorUtils.parseUri(path);
            if (videoUri != null) {
                retriever.setDataSource(getContext(), videoUri);
            } else {
                retriever.setDataSource(path);
            }
            if (params != null) {
                // The rotation key exists only from Jelly Bean MR1. It is stored through
                // setQuality and read back just below. On older releases, whatever quality params
                // already held decides whether the sides are swapped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setQuality(Integer.parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                }
                // A rotation that is not a multiple of 180 swaps the reported sides, so the size
                // is as displayed: a 1920x1080 clip rotated 90 is stored as 1080x1920.
                final boolean changeRotation = params.getQuality() % 180 != 0;
                int w = Integer
                        .parseInt(retriever
                                .extractMetadata(changeRotation ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int h = Integer
                        .parseInt(retriever
                                .extractMetadata(changeRotation ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                // hasAudio is true only for the exact string yes.
                params.setHasAudio("yes".equals(
                        retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                params.setSize(w, h);
            }

            return Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ex) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public static int queryMediaInfo(String path, VideoEncodeParams params,
                                     AudioParams audioParams) {

        // Full probe: the retriever is tried first, then the engine.
        return queryMediaInfoCached(path, params, audioParams, false);
    }

    /**
     * Shared entry point for the fixed-mode exports. It supplies default encode params when null,
     * takes width alignment to 16 from isStrict, and always turns the equal-ratio square on.
     */
    private int exportWithMode(String outPath, VideoEncodeParams encodeParams,
                               AudioParams audioSettings, ExportListener2 listener,
                               float viewRatio, ExportMode mode, String audioMixFile) {
        if (encodeParams == null) {
            encodeParams = new VideoEncodeParams();
        }
        boolean align16 = encodeParams.isStrict();
        return exportInternal(outPath, encodeParams, audioSettings, listener, viewRatio, align16, true, mode,
                audioMixFile);
    }

    /**
     * Configures and starts an export. The output size comes from applyLayout over the clips and
     * is then written back into encodeParams. The caller's width and height therefore only set the
     * longest side, plus the ratio when viewRatio is -1. The return value is native_export's code;
     * completion arrives later as message 200 with arg1 102.
     */
    private int exportInternal(String outPath, VideoEncodeParams encodeParams,
                               AudioParams audioSettings, ExportListener2 listener,
                               float viewRatio, boolean align16, boolean equalRatio, ExportMode mode, String audioMixFile) {
        if (encodeParams == null) {
            encodeParams = new VideoEncodeParams();
        }
        // Sends op 5 to the engine; applyNativeOp encodes it as (5 << 8) | 2 = 1282.
        applyNativeOp(5);

        outPath = EditorUtils.appendFileName(getContext(), outPath);
        // The longest requested side becomes maxSize, with setMaxSize's floor of 112. A 1920x1080
        // request sets 1920.
        setMaxSize(Math.max(encodeParams.getWidth(), encodeParams.getHeight()));
        boolean changeEqualRatio = equalRatio;
        // A square request turns the geometric-mean reduction off. 1080x1080 then yields a
        // full-size square: 1080 with 2-alignment, or 1088 with 16.
        if (encodeParams.getWidth() == encodeParams.getHeight()) {
            changeEqualRatio = false;
        }
        // -1 means the ratio comes from the requested size; 1920x1080 gives about 1.778.
        if (viewRatio == -1)
            viewRatio = (float) encodeParams.getWidth() / encodeParams.getHeight();
        applyLayout(viewRatio, align16, changeEqualRatio);
        // Replaces the requested size with the computed one, so the encoder receives the aligned
        // layout size.
        encodeParams.setSize(defaultWidth, defaultHeight);
        int[] audioParams = null;

        if (audioSettings != null) {
            audioParams = audioSettings.getValues();
        }

        // Reverse exports always use a 1200000 bitrate, overriding the request.
        if (ExportMode.EXPORT_MODE_REVERSE == mode) {
            encodeParams.setBitrate(1200000);
        }

        // Mode word: bits 0-7 hold the ExportMode ordinal, and bits 8 and up hold the pending
        // exportMode. Fast reverse at playSpeed 2 gives (2 << 8) | 3 = 515. exportMode is reset so
        // the flag applies to this export only.
        int iMode = (exportMode << 8) | mode.ordinal();
        exportMode = 0;
        applyExportParams(encodeParams.getValues(), audioParams, scale, iMode);

        exportListener = listener;
        // The wake lock is not reference counted, so the single release in dispatchMessage frees
        // it however many times acquire ran. The 10-minute timeout frees it if no finish message
        // arrives. If acquiring fails, the export still starts, just without a lock.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(
                Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "alvaza:WakeLock");

            try {
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(10 * 60 * 1000L /* 10 minutes */);
            } catch (Exception ignored) {
                wakeLock = null;
            }
        }

        // Passes the free megabytes of the output volume, as computed by getAvailableMegabytes,
        // together with the output and audio names.
        return native_export(outPath, audioMixFile, getAvailableMegabytes(outPath));

    }

    public static int queryMediaInfoCached(String path, VideoEncodeParams params, AudioParams audioParams, boolean ignoreLoad) {
        // With ignoreLoad true, the retriever is skipped and the engine is asked directly.
        return queryMediaInfoFull(path, params, audioParams, null, ignoreLoad);
    }

    public static int queryMediaInfoFull(String path, VideoEncodeParams params, AudioParams audioParams, String[] keys, boolean ignoreLoad) {
        // Returns the retriever's duration when that succeeds. On -1, or with ignoreLoad, the
        // engine fills params and audioParams instead, using throwaway objects when either is
        // null. hasAudio then follows whether the audio params came back valid. Before init, only
        // the retriever is tried again. Any exception yields 0 rather than -1.
        try {
            path = EditorUtils.appendFileName(getContext(), path);
            int ret = -1;
            if (!ignoreLoad) {
                ret = readMediaMetadata(path, params);
            }
            if (ret == -1) {
                if (isInitialized()) {
                    if (null == params) {
                        params = new VideoEncodeParams();
                    }

                    if (null == audioParams) {
                        audioParams = new AudioParams();
                    }
                    audioParams.reset();
                    ret = native_getMediaInfo(path, params.getValues(),
                            audioParams.getValues(), keys);
                    params.setHasAudio(audioParams.isValid());
                } else {
                    ret = readMediaMetadata(path, params);

                    EditorLog.logWarning("AlvaZa(Editor)", "AlvaZa not initialized!");
                }
            }
            // Whichever path ran, a non-null params ends with bitrate 1200000.
            if (params != null) {
                params.setBitrate(1200000);
            }
            return ret;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * @param viewWidth  指定视图宽度
     * @param viewHeight 指定视图高度
     * @param path       图片路径，支持content和file协议
     * @return 解码后的图片，失败返回null
     */
    private synchronized Bitmap decodeBitmapScaled(int viewWidth, int viewHeight, String path) {
        // Answers engine event 300. The previous decode is recycled first, so the engine has to be
        // done with the last returned bitmap before it asks again. Non-positive view sizes fall
        // back to the current layout size.
        releaseBitmap();
        ensureDecodeObjects();

        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = defaultWidth;
            viewHeight = defaultHeight;
        }
        // step 1: get size
        if (!decodeBitmap(path, true, 0)) {
            return null;
        }

        // EditorUtils picks the sample size from the source size held in decodeOptions and the
        // view size.
        final int iSsize = EditorUtils.calculateInSampleSize(decodeOptions, viewWidth, viewHeight);
        // step2 : decode
        return decodeBitmap(path, false, iSsize) ? decodedBitmap : null;
    }

    /**
     * @param path   图片路径，支持content和file协议
     * @param width  目标宽度
     * @param height 目标高度
     * @return 缩放后的尺寸(left, top)与原始尺寸(right, bottom)
     */
    private synchronized Rect loadImageBounds(String path, int width, int height) {
        // Answers engine event 301 with one Rect: left and top hold the size after sampling, right
        // and bottom the source size. A 4000x3000 image sampled by 4 gives (1000, 750, 4000,
        // 3000). The Rect is the shared boundsRect, which the next call overwrites. Unreadable
        // images return null.
        InputStream fis = null;
        try {
            ensureDecodeObjects();

            fis = openInputStream(getContext(), path);

            // Sample size 0 for the bounds pass; BitmapFactory treats values below 1 as 1.
            int inSampleSize = 0;
            // step1 : get bound
            decodeOptions.inSampleSize = inSampleSize;
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, decodeOptions);
            if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0)
                return null;

            if (width <= 0 || height <= 0) {
                width = defaultWidth;
                height = defaultHeight;
            }
            inSampleSize = EditorUtils.calculateInSampleSize(decodeOptions, width, height);

            width = decodeOptions.outWidth / inSampleSize;
            height = decodeOptions.outHeight / inSampleSize;
            boundsRect.set(width, height, decodeOptions.outWidth,
                    decodeOptions.outHeight);
            return boundsRect;

        } catch (Exception e) {
            EditorLog.logError("AlvaZa(Editor)", "loadImageBounds unable to decode stream: " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Decodes into decodedBitmap with the given pass settings. A bounds-only pass returns true
     * whenever the stream opened, leaving the size in decodeOptions. IO errors and out-of-memory
     * return false rather than throw.
     */
    private boolean decodeBitmap(String path, boolean inJustDecodeBounds, int inSampleSize) {
        InputStream is = null;
        try {
            is = openInputStream(appContext, path);
            decodeOptions.inSampleSize = inSampleSize;
            decodeOptions.inJustDecodeBounds = inJustDecodeBounds;
            decodedBitmap = BitmapFactory.decodeStream(is, decodeRegion, decodeOptions);
            if (inJustDecodeBounds) {
                return true;
            }
            if (decodedBitmap == null) {
                return false;
            }
            // Other configs are redrawn into a new ARGB_8888 bitmap and the original is recycled,
            // so a successful full pass always yields 32-bit pixels.
            if (decodedBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                // 统一转换为ARGB_8888
                Bitmap converted = Bitmap.createBitmap(decodedBitmap.getWidth(),
                        decodedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(converted);
                canvas.drawBitmap(decodedBitmap, 0.0F, 0.0F, null);
                // Detaches the temporary canvas from the new bitmap before that bitmap is handed
                // out.
                canvas.setBitmap(null);
                decodedBitmap.recycle();
                decodedBitmap = converted;
            }
            return decodedBitmap != null;
        } catch (IOException e) {
            EditorLog.logError("AlvaZa(Editor)", "decodeBitmap while unable to decode stream: " + e);
            return false;
        } catch (OutOfMemoryError e) {
            EditorLog.logError("AlvaZa(Editor)", "decodeBitmap while unable to decode stream: " + e);
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static M createMediaItem(Context context, String path, boolean videoAsAudio) {
        // Builds a clip model from the MIME type of path. Videos become a VideoObject, or an
        // AudioObject when videoAsAudio is set and the file has audio. Audio files and images are
        // handled below. Returns null for an empty path, before init, for other types, and for
        // images whose size cannot be read. The MIME type is set on every item returned.
        if (null == context) {
            context = getContext();
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!isInitialized()) {
            EditorLog.logWarning("AlvaZa(Editor)", "AlvaZa not initialized!");
            return null;
        }

        path = EditorUtils.appendFileName(context, path);
        M mediaItem = null;

        final String type = EditorUtils.getMimeType(path);
        if (type.contains("video")) {
            VideoEncodeParams params = new VideoEncodeParams();
            // Duration and display size come from queryMediaInfo, so rotated clips report swapped
            // sides.
            int duration = queryMediaInfo(path, params, null);

            if (videoAsAudio && params.hasAudio()) {
                mediaItem = new AudioObject(path, duration);
            } else {

                mediaItem = new VideoObject(path, duration, params.getWidth(), params.getHeight(),
                        params.hasAudio());
            }
        } else if (type.contains("audio")) {
            int duration = queryMediaInfo(path, null, null);
            mediaItem = new AudioObject(path, duration);
        } else if (type.contains("image")) {
            int width, height;
            int duration = 0;
            // Bounds-only decode. A stream that cannot be opened or decoded leaves a non-positive
            // size, and no item is made.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                is = openInputStream(context, path);

                BitmapFactory.decodeStream(is, null, options);
            } catch (IOException ignored) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            width = options.outWidth;
            height = options.outHeight;
            if (width > 0 && height > 0) {
                ImageObject imageObject = new ImageObject(path, duration, width, height);

                // exif 获取并设置旋转属性
                if (type.contains("jpeg") || type.contains("heic") || type.contains("heif")) {
                    int rotation = 0;
                    try {
                        ExifInterface exifInterface;
                        Uri uri = EditorUtils.parseUri(path);
                        if (uri != null) {
                            is = context.getContentResolver().openInputStream(uri);
                            if (is != null) {
                                // ExifInterface accepts a stream only from Android N. Older
                                // releases close the stream and read by path instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    exifInterface = new ExifInterface(is);
                                } else {
                                    is.close();
                                    exifInterface = new ExifInterface(path);
                                }
                            } else {
                                exifInterface = new ExifInterface(path);
                            }
                        } else {
                            exifInterface = new ExifInterface(path);
                        }

                        int orientation = exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;
                            default:
                                break;
                        }
                        imageObject.setRotation(rotation);
                    } catch (IOException ignored) {
                    } finally {
                        // Closes whichever stream the EXIF branch opened; the bounds stream was
                        // already closed above.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else if (type.contains("gif") || type.contains("apng") || type.contains("webp")) {
                    duration = queryMediaInfoCached(path, null, null, true);
                    if (duration > 0) {
                        imageObject.setDuration(duration);
                        imageObject.setAnimationType(VisualM.AnimationType.STATIC);
                    }
                }
                mediaItem = imageObject;
            }
        }
        if (mediaItem != null) {
            mediaItem.setMimeType(type);
        }
        return mediaItem;
    }

    /**
     * 指定时间段之间得出固定点数的 矩阵
     *
     * @param path      文件路径
     * @param begin     开始时间
     * @param end       结束时间
     * @param pointSize 指定点取点的样本个数（ 维度）
     * @return 波形数据，失败返回null
     */
    public static AudioWavePointInfo getAudioWavePoint(String path, int begin,
                                                       int end, int pointSize) {
        // The engine returns the wave as raw bytes for pointSize points between begin and end, and
        // AudioWaveData parses them. A null from the engine, or a call before init, gives null.
        if (!isInitialized()) {
            EditorLog.logWarning("AlvaZa(Editor)", "AlvaZa not initialized!");
            return null;
        }
        byte[] data = native_getAudioWavePoint(path, begin, end, pointSize);
        if (data != null) {
            return new AudioWaveData(data);
        } else {
            return null;
        }
    }

    public static boolean getSnapshot(String path, Bitmap bitmap, int timeUs, boolean highQuality) {
        if (!isInitialized()) {
            EditorLog.logWarning("AlvaZa(Editor)", "AlvaZa not initialized!");
            return false;
        }
        // Any non-negative engine code counts as success. The path is resolved through
        // appendFileName first.
        return native_getSnapshot(EditorUtils.appendFileName(getContext(), path), bitmap, timeUs, highQuality) >= 0;
    }

    public static boolean checkVideoIsAllKeyFrame(String path) {
        if (!isInitialized()) {
            EditorLog.logWarning("AlvaZa(Editor)", "AlvaZa not initialized!");
            return false;
        }
        // Only an engine result of exactly 1 means every frame is a key frame. This path is not
        // resolved through appendFileName.
        return native_checkVideoIsAllKeyFrame(path) == 1;
    }

    private Long handleExtraDraw(int textureId, int flags, Object buffer) {
        // Answers engine event 99. The buffer holds, in order, a double timestamp, then width,
        // height and degress ints, then the clip id and the id of the clip being rendered. The
        // listener's return value goes back to the engine. With no listener, or when either id is
        // positive but matches no clip, null is returned and the listener is not called.
        if (extraDrawListener != null) {
            if (extraFrame == null) {
                extraFrame = new ExtraDrawFrame();
            }
            extraFrame.textureId = textureId;
            extraFrame.flags = flags;
            long time = 0;
            M mediaItem = null;
            if (buffer instanceof ByteBuffer) {
                ByteBuffer byteBuffer = (ByteBuffer) buffer;

                ParcelBuffer parcelBuffer = ParcelBuffer.obtain();

                try {

                    int iSize = byteBuffer.limit();
                    // The copy buffer is reused while the frame size stays the same, so there is
                    // no allocation per frame.
                    if (pixelBuffer == null || pixelBuffer.length != iSize) {
                        pixelBuffer = new byte[iSize];
                    }
                    byteBuffer.get(pixelBuffer);
                    parcelBuffer.restoreFromBytes(pixelBuffer, 0, iSize);
                    double timeStamp = parcelBuffer.readDouble();
                    extraFrame.width = parcelBuffer.readInt();
                    extraFrame.height = parcelBuffer.readInt();
                    extraFrame.degress = parcelBuffer.readInt();
                    int id = parcelBuffer.readInt();
                    int renderMediaId = parcelBuffer.readInt();
                    // The id is looked up at top level first, then as a child of the rendering
                    // clip when that clip is a group.
                    if (id > 0 || renderMediaId > 0) {
                        mediaItem = getMediaById(id);
                        if (mediaItem == null) {
                            mediaItem = getMediaById(renderMediaId);
                            if (mediaItem instanceof MGroup) {
                                mediaItem = ((MGroup) mediaItem).findChildById(id);
                            }
                        }
                        if (mediaItem == null) {
                            return null;
                        }
                    }
                    // 时间戳为百分比，换算为素材内的时间
                    if (mediaItem != null) {
                        // Example: 25 on a clip of 8000 ms gives 25 / 100 * 8000 = 2000 ms. With
                        // no clip, the raw value is used.
                        timeStamp = timeStamp / 100 * mediaItem.getDuration();
                    }
                    time = (long) timeStamp;
                } catch (Exception e) {
                    // Parse errors are swallowed. The listener still runs with time 0 and a frame
                    // that keeps any fields already filled, or left over from the last call.
                    if (EditorUtils.isDebug())
                        e.printStackTrace();
                } finally {
                    parcelBuffer.recycle();
                }
            }
            return extraDrawListener.onExtraDraw(mediaItem, time, extraFrame, null);
        }
        return null;
    }

    /**
     * @param displayRatio 预览视图比例
     */
    private void applyLayout(float displayRatio, boolean align16, boolean equalRatio) {

        // Runs the size computation over the current clips with this editor's maxSize. It stores
        // the ratio as scale and the size as defaultWidth and defaultHeight, then notifies the
        // size listener and each clip. Every clip is invalidated after the change, whether or not
        // it listens for size changes.
        Size result = new Size(0, 0);
        scale = computeSizeFromMedia(mediaList, displayRatio, getMaxSize(), result, align16, equalRatio);
        defaultWidth = result.width;
        defaultHeight = result.height;
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSize(this, defaultWidth, defaultHeight);
        }

        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) instanceof SizeChangeListener) {
                ((SizeChangeListener) mediaList.get(i)).onSizeChanged(
                        defaultWidth, defaultHeight, EnhanceVideoEditor.this);
            }
            ((M) mediaList.get(i)).invalidate();

        }

    }

    public static void init(Context context, String sdkKey, String appId, String appSecret,
                            String licenseInfo) {
        // Loads the native libraries and starts the engine. The parameter array holds, in order:
        // the key, the secret, the package name joined to appId with a dash, the data path, and
        // the license.
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        }
        Context applicationContext = context.getApplicationContext();

        String[] params = {sdkKey, appSecret, applicationContext.getPackageName() + "-" + appId,
                EditorUtils.getDataPath(applicationContext), licenseInfo};
        // The flag stays false while the native side starts. If native_init throws, constructors
        // keep failing and the guarded helpers keep returning early.
        initialized = false;
        SurfaceRenderer.initNativeLibs();
        native_init(EditorUtils.isDebug(), EditorUtils.getNativeConfig(), params, applicationContext.getAssets());
        // ExImageReader's native part is started only from KitKat.
        if (CoreUtils.hasKitKat()) {
            ExImageReader.native_init();
        }
        appContext = applicationContext;

        initialized = true;
    }

    /**
     * Runs on the handler's looper and maps message codes to listeners. 1 is prepared, 2 complete,
     * 4 seek with arg1 in ms, 5 playback with position and total, 100 error (also logged), 200
     * export or custom messages. Code 0 is ignored and any other code is logged.
     */
    private void dispatchMessage(Message msg) {
        Handler target = msg.getTarget();
        switch (msg.what) {
            case 0:
                break;
            case 1:
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
                break;
            case 2:
                if (completionListener != null) {
                    completionListener.onComplete(this);
                }
                break;
            case 4: {
                if (seekListener != null) {
                    seekListener.onSeek(this, msg.arg1);
                }
                break;
            }
            case 5: {
                if (playbackListener != null) {
                    playbackListener.onPlayback(this, msg.arg1, msg.arg2);
                }
                break;
            }
            case 100:
                EditorLog.logError("AlvaZa(Editor)", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (errorListener != null) {
                    errorListener.onError(this, msg.arg1, msg.arg2);
                }
                break;
            case 200: {
                // 101: 导出开始, 102: 导出结束, 103: 导出进度
                if ((msg.arg1 >= 101 && msg.arg1 <= 103)) {

                    // The wake lock is released on finish even when no export listener is set.
                    if (msg.arg1 == 102 && wakeLock != null) {
                        try {
                            wakeLock.release();
                        } catch (Exception ignored) {
                        } finally {
                            wakeLock = null;
                        }
                    }
                    if (exportListener != null) {
                        switch (msg.arg1) {
                            case 102:
                                exportListener.onFinish(this, msg.arg2);
                                // Removing pending 200 messages stops the progress poll; the
                                // return skips the break below.
                                target.removeMessages(200);
                                return;
                            case 103:
                                // Progress is reported per mille, capped at 1000 of 1000, so an
                                // engine value of 1234 reports 1000. The case falls through to
                                // post the next poll.
                                exportListener.onProgress(this,
                                        Math.min(
                                                native_getSavingProgress(), 1000), 1000);
                            case 101:
                                if (msg.arg1 == 101) {
                                    exportListener.onStart(this);
                                }
                                // Another 103 is posted every 100 ms until a 102 arrives. The poll
                                // never starts when exportListener is null.
                                target.sendMessageDelayed(target.obtainMessage(200, 103, 0), 100L);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (customMessageListener != null) {
                    customMessageListener.onCustomMessage(this, msg.arg1, msg.arg2,
                            msg.obj);
                }
                break;
            }

            default:
                EditorLog.logError("AlvaZa(Editor)", "Unknown message type " + msg.what);
                break;
        }
    }

    /**
     * 素材列表排序
     */
    public static void sortMediaList(List<M> mediaItems) {
        // Sorts in place by sort weight. Other list types, and lists of one item or none, are left
        // alone.
        if (mediaItems.size() > 1 && mediaItems instanceof MediaList) {
            Collections.sort(mediaItems, (MediaList) mediaItems);
        }
    }

    /**
     * @param params      分辨率 码率 帧率 profile level 等
     * @param audioParams 音频参数
     * @param scale       画面比例
     * @param exportMode  导出模式
     */
    private void applyExportParams(int[] params, int[] audioParams, double scale, int exportMode) {
        // Event 1 carries the video settings: the mode word with featureFlags shifted up 10 bits,
        // and scale in fixed point, so 16:9 becomes (int) 17777.78 = 17777. Event 2 carries the
        // audio settings. Both are sent even when an array is null.
        native_applyFeature(1, exportMode | (featureFlags << 10), (int) (scale * 10000),
                params);
        native_applyFeature(2, 0, 0, audioParams);
    }

    static public boolean registerEventSource(CustomEventSource source) {

        // Sources are keyed by getId and the first registration wins; a duplicate id returns
        // false. A source receives engine events with code 1000 plus its id.
        if (customSources.get(source.getId()) != null) {
            return false;
        }

        customSources.put(source.getId(), source);
        return true;
    }

    private static boolean updateAspect(AspectRatioProvider avm, AspectState aspectState, float viewRatio) {

        // The first item sets the reference ratio. A later item causes a collapse to 1:1 if its
        // orientation differs from the reference, or if either side is square. In that case the
        // ratio is marked inconsistent and false stops the scan. Otherwise consistency stays true
        // only while every ratio equals the reference ratio with exact float equality.
        aspectState.count++;
        if (aspectState.ratio == 0) {
            aspectState.ratio = avm.getDisAspectRatio(viewRatio);
            aspectState.consistent = true;
        } else if (aspectState.ratio == 1 || avm.getDisAspectRatio(viewRatio) == 1
                || (aspectState.ratio > 1 && avm.getDisAspectRatio(viewRatio) < 1)
                || (aspectState.ratio < 1 && avm.getDisAspectRatio(viewRatio) > 1)) {
            aspectState.ratio = 1;
            aspectState.consistent = false;
            return false;
        } else {
            aspectState.consistent = aspectState.consistent
                    && aspectState.ratio == avm.getDisAspectRatio(viewRatio);
        }
        return true;
    }

    public static boolean fileExists(String filePath) {
        // Checks FileUtils first. Failing that, a path that parses as a URI counts as present if
        // the content resolver can open it for reading. A plain path that FileUtils rejects
        // returns false.
        if (FileUtils.isExist(appContext, filePath)) {
            return true;
        }

        Uri uri = EditorUtils.parseUri(filePath);
        if (uri == null) {
            return false;
        } else {
            try {
                ParcelFileDescriptor descriptor = appContext.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (descriptor != null) {
                    descriptor.close();
                }

                return true;
            } catch (IOException ignore) {
                return false;
            }
        }

    }

    /**
     * export reversed video in fast mode
     *
     * @param outFilePath     out file path
     * @param exportListener2 export listener
     * @return Result errorCode
     */
    public int exportFastReverse(String outFilePath, int playSpeed,
                                 ExportListener2 exportListener2) {
        // playSpeed travels in the pending exportMode, which exportInternal places above the mode
        // ordinal.
        exportMode = playSpeed;
        // viewRatio 0 lets the clips decide the ratio, and default encode parameters apply.
        return exportWithMode(outFilePath, null, null, exportListener2, 0, ExportMode.EXPORT_MODE_FAST_REVERSE, null);
    }

    /**
     * export in fast join mode
     *
     * @param outFilePath     out file path
     * @param exportListener2 export listener
     * @return Result errorCode
     */
    public int exportFastJoin(String outFilePath,

                              ExportListener2 exportListener2) {
        return exportWithMode(outFilePath, null, null,
                exportListener2, 0, ExportMode.EXPORT_MODE_FASTJOIN, null);
    }

    /**
     * export reverse video
     *
     * @param exportPath      out file path
     * @param encodeParams    Define export Video parameters
     * @param audioSettings   Define export audio parameters,{@link AudioParams}
     * @param exportModFlag,  define mode
     * @param exportListener2 Export callback listener
     * @param viewRatio       Preview aspect ratio
     * @return Result errorCode
     */
    public int exportWithFlags(String exportPath, VideoEncodeParams encodeParams,
                               AudioParams audioSettings, int exportModFlag, ExportListener2 exportListener2, float viewRatio) {

        // Same as exportReverse with no separate audio file name.
        return exportReverse(exportPath, null, encodeParams, audioSettings,
                exportModFlag, exportListener2, viewRatio);
    }

    /**
     * export normal mod
     *
     * @param exportPath      out file path
     * @param encodeParams    Define export Video parameters
     * @param audioSettings   Define export audio parameters,{@link AudioParams}
     * @param exportListener2 Export callback listener
     * @param viewRatio       Preview aspect ratio
     * @return Result errorCode
     */
    public int exportNormal(String exportPath, VideoEncodeParams encodeParams,
                            AudioParams audioSettings, ExportListener2 exportListener2, float viewRatio) {
        return exportWithMode(exportPath, encodeParams, audioSettings,
                exportListener2, viewRatio, ExportMode.EXPORT_MODE_NORMAL, null);
    }

    /**
     * export normal mod
     *
     * @param outFilePath     out file path
     * @param encodeParams    Define export Video parameters
     * @param audioSettings   Define export audio parameters,{@link AudioParams}
     * @param exportListener2 Export callback listener
     * @param viewRatio       Preview aspect ratio
     * @return Result errorCode
     */
    public int exportWithName(String outFilePath, VideoEncodeParams encodeParams,
                              AudioParams audioSettings, ExportListener2 exportListener2,
                              float viewRatio, boolean align16, String expectFileName) {
        // Unlike exportNormal, width alignment comes from the argument and the equal-ratio square
        // is off. expectFileName goes to native_export as its second argument.
        return exportInternal(outFilePath, encodeParams, audioSettings,
                exportListener2, viewRatio, align16, false, ExportMode.EXPORT_MODE_NORMAL,
                expectFileName);
    }

    /**
     * export video
     *
     * @param exportPath      out file path
     * @param encodeParams    Define export Video parameters
     * @param audioSettings   Define export audio parameters,{@link AudioParams}
     * @param exportListener2 Export callback listener
     * @return Result errorCode
     */
    public int exportWithAdjust(String exportPath, VideoEncodeParams encodeParams,
                                AudioParams audioSettings, boolean changeEqualRatio, ExportListener2 exportListener2) {
        // exportWithOutput passes viewRatio -1, so the ratio comes from the requested size.
        return exportWithOutput(exportPath, null, encodeParams, audioSettings,
                changeEqualRatio, exportListener2);
    }

    /**
     * export reverse video
     *
     * @param outFilePath     out file path
     * @param outAudioName    define export audio file name
     * @param encodeParams    Define export Video parameters
     * @param audioSettings   Define export audio parameters,{@link AudioParams}
     * @param exportListener2 Export callback listener
     * @param viewRatio       Preview aspect ratio
     */
    public int exportReverse(String outFilePath, String outAudioName, VideoEncodeParams encodeParams,
                             AudioParams audioSettings, int exportModFlag, ExportListener2 exportListener2, float viewRatio) {
        // The flag is consumed by the next exportInternal call only.
        exportMode = exportModFlag;

        return exportWithMode(outFilePath, encodeParams,
                audioSettings, exportListener2, viewRatio, ExportMode.EXPORT_MODE_REVERSE,
                outAudioName);
    }

    /**
     * export video
     *
     * @param outFilePath     out file path
     * @param outAudioName    define export audio file name
     * @param encodeParams    Define export Video parameters
     * @param audioSettings   Define export audio parameters,{@link AudioParams}
     * @param exportListener2 Export callback listener
     * @return Result errorCode
     */
    public int exportWithOutput(String outFilePath, String outAudioName,
                                VideoEncodeParams encodeParams, AudioParams audioSettings,
                                boolean changeEqualRatio, ExportListener2 exportListener2) {

        if (encodeParams == null) {
            encodeParams = new VideoEncodeParams();
        }
        // -1 takes the ratio from encodeParams' width and height.
        return exportInternal(outFilePath, encodeParams, audioSettings, exportListener2, -1,
                encodeParams.isStrict(), changeEqualRatio, ExportMode.EXPORT_MODE_NORMAL,
                outAudioName);
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 设置最长边分辨率
     *
     * @param maxSize 最大尺寸，最小为112.
     */
    public void setMaxSize(int maxSize) {
        // Floored at 112: setMaxSize(50) stores 112.
        this.maxSize = Math.max(maxSize, 112);
    }

    /**
     * 跳转到指定位置
     *
     * @param msec         target position in ms
     * @param isEstimation seek mode
     */
    public void seekTo(int msec, int isEstimation) {
        // Clamped to [0, duration]. With a 10000 ms duration, 12000 seeks to 10000 and -5 seeks to
        // 0.
        native_seekTo(Math.max(Math.min(msec, getDuration()), 0), isEstimation);
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    /**
     * Largest picture (in pixels) the native side decodes in software; event 4 of applyFeature.
     */
    public void setSWDecoderSize(int size) {
        native_applyFeature(4, size, 0, null);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCustomMessageListener(CustomMessageListener customMessageListener) {
        this.customMessageListener = customMessageListener;
    }

    public void setRenderer(SurfaceRenderer renderer) {
        // The renderer's size is invalidated before the engine receives it; null is passed through
        // as is.
        if (renderer != null) {
            renderer.invalidateSize();
        }
        native_setRenderer(renderer);
    }

    @Override
    public void setFeatureFlag(boolean enable) {
        // Toggles bit 0 of featureFlags. applyExportParams sends it shifted left by 10, as 1024 in
        // the mode word.
        this.featureFlags = (int) (enable ? (featureFlags | 1L)
                : (featureFlags & (~1L)));
    }

    void buildAsync(boolean play, float displayRatio, int fixFrameRate, boolean withAudio, boolean equalRatio) {

        // Lays out without 16 alignment and sends device audio settings only when withAudio is
        // set. It then starts an asynchronous build at the computed size, with -1 in the bitrate
        // slot.
        applyLayout(displayRatio, false, equalRatio);

        int[] audioParams = null;
        if (withAudio) {
            audioParams = createAudioConfig().getValues();
        }
        applyExportParams(null, audioParams, scale,
                ExportMode.EXPORT_MODE_NORMAL.ordinal());
        native_buildAsync(defaultWidth, defaultHeight, fixFrameRate, -1, play);
    }

    /**
     * 触发生成帧图
     *
     * @return 成功返回true
     */
    public boolean captureSnapshot(int time, Bitmap bitmap, boolean isEstimate) {
        // Snapshot mode is entered once, with type 4 for estimated seeking or 0 otherwise. Later
        // calls reuse it until resetSnapshot.
        int param = isEstimate ? 4 : 0;
        if (!snapshotActive) {
            if (native_getSnapshot(param, 0, null) >= 0) {

                snapshotActive = true;
            }
        }
        if (snapshotActive) {
            // The bitmap is filled with black before each request, so pixels from earlier use do
            // not remain.
            final android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            canvas.setBitmap(null);
            if (native_getSnapshot(1, time,
                    bitmap) >= 0) {
                return true;
            }

        }
        return false;
    }

    /**
     * 动态添加一条音轨
     */
    public boolean addAudioSource(AudioObject audioObject, boolean adjustMediaTime) {
        // Any non-negative engine code counts as success.
        return native_addAudioSource(audioObject, adjustMediaTime) >= 0;
    }

    /**
     * 添加数据源
     */
    @Override
    public boolean addDataSource(M mediaItem) {
        // Rejects null, children of a group, and ids already present, logging the reason.
        // Otherwise the clip goes into mediaList first and to the engine second. If the engine
        // refuses it, the clip is taken out again so the list and the engine stay in step.
        String errorMsg = null;

        boolean result = false;
        if (mediaItem == null) {
            errorMsg = "Data source invlid";
        } else if (mediaItem instanceof VisualM
                && ((VisualM) mediaItem).getGroup() != null) {
            errorMsg = "Add Group child source id:" + mediaItem.getId();
        } else if (mediaList.getById(mediaItem.getId()) != null) {
            errorMsg = "Duplicate addDataSource id:" + mediaItem.getId();
        } else {
            if (mediaList.addItem(mediaItem)) {
                mediaItem.invalidate();
                if (native_addDataSource(mediaItem) >= 0)
                    result = true;
                else
                    mediaList.removeItem(mediaItem);
            }

            return result;
        }
        EditorLog.logWarning("AlvaZa(Editor)", errorMsg);
        return false;
    }

    /**
     * 替换数据源
     */
    boolean updateDataSource(M mediaItem, M oldMediaItemm, M audio,
                             boolean forward, boolean needAppendOldMediaItem) {
        int result = -1;
        // mediaItem is taken out of mediaList during the swap, and oldMediaItemm first receives
        // the current layout size. The finally adds oldMediaItemm back when it is a top-level
        // visual clip, even if the native call threw. addItem ignores it when its id is already
        // present.
        mediaList.removeItem(mediaItem);
        if (oldMediaItemm instanceof SizeChangeListener)
            ((SizeChangeListener) oldMediaItemm).onSizeChanged(defaultWidth,
                    defaultHeight, EnhanceVideoEditor.this);
        try {
            result = native_updateDataSource(mediaItem, oldMediaItemm, audio, forward,
                    needAppendOldMediaItem);
            if (result < 0) {
                EditorLog.logError("AlvaZa(Editor)", "Update source failed,result: " + result);
            }
        } finally {
            if (oldMediaItemm instanceof VisualM) {
                if (((VisualM) oldMediaItemm).getGroup() == null) {
                    mediaList.addItem(oldMediaItemm);
                    oldMediaItemm.invalidate();
                }
            }
        }
        return result >= 0;
    }

    /**
     * 构建
     *
     * @param audioSettings 导出音频参数
     * @return 成功返回true
     */
    public boolean buildAudio(AudioParams audioSettings) {
        // Sends only the audio settings. The build uses the last computed size and flag 0.
        applyExportParams(null, audioSettings.getValues(), scale,
                ExportMode.EXPORT_MODE_NORMAL.ordinal());
        return native_build(defaultWidth, defaultHeight,
                EnhancePlaybackView.defaultFrameRate(), 0) >= 0;

    }


    /**
     * 构建与源素材兼容类型的视频
     *
     * @param play         是否播放
     * @param displayRatio 当前预览视图比例;0表示用源素材比率,大于1表示横屏,小于1表示竖屏,等于1表示正方形
     * @param fixFrameRate 重构视频帧率
     * @param align16      宽度对齐16
     * @param equalRatio   源素材比例不一致时转正方形
     * @return 成功返回true
     */
    public boolean build(boolean play, float displayRatio, boolean fixFrameRate,
                         boolean align16, boolean equalRatio, int colorSpaceDefault) {
        // Flag bit 1 means play and bit 2 means repeat. Repeat is added only when playing, so play
        // with repeat sends 3.
        int flags = play ? 1 : 0;

        applyLayout(displayRatio, align16, equalRatio);
        if (play) {
            // Play settings travel in a fresh VideoEncodeParams: fixFrameRate through setOptimized
            // and colorSpaceDefault through setRotation.
            VideoEncodeParams params = new VideoEncodeParams();
            params.setOptimized(fixFrameRate);
            params.setRotation(colorSpaceDefault);
            applyExportParams(params.getValues(), null, scale,
                    ExportMode.EXPORT_MODE_NORMAL.ordinal());
            if (repeatEnabled)
                flags |= 2;
        }

        return native_build(defaultWidth, defaultHeight,
                EnhancePlaybackView.defaultFrameRate(), flags) >= 0;
    }

    /**
     * @return the duration of the file
     */
    public int getDuration() {
        return native_getDuration();
    }

    /**
     * Release the player. You can't use the player any more after calling {@link #release}.
     */
    public void release() {
        // reset runs first: it leaves snapshot mode, empties the list and resets the engine.
        // Listeners are then dropped and pending messages removed, so no callback is delivered
        // afterwards. native_release runs only while a native handle exists.
        reset();
        mediaList.clear();
        if (renderNode != null) {
            renderNode.destroy();
            renderNode = null;
        }
        completionListener =
                null;
        errorListener = null;
        customMessageListener = null;
        preparedListener = null;
        exportListener = null;
        playbackListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mediaInfo = null;
        if (m_lNativeContext != 0) {
            native_release();
        }
        releaseBitmap();
        decodeOptions = null;
        decodeRegion = null;
        boundsRect = null;
    }

    public boolean buildDefaultAudio() {
        // Builds with the device's audio output settings from createAudioConfig.
        return buildAudio(createAudioConfig());
    }

    /**
     * 用于中途中断正在导出的操作
     *
     * @return 成功返回true
     */
    public boolean cancelExport() {
        return native_cancelExport() >= 0;
    }

    public interface PreparedListener {
        void onPrepared(EnhanceVideoEditor editor);
    }

    public interface CompletionListener {
        void onComplete(EnhanceVideoEditor editor);

    }

    public M getMediaById(int id) {
        // Top-level lookup; passes 0 as the group token for the fallback.
        return findMediaById(id, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        // release runs again here, so renderNode and handler are null-checked, and native_release
        // depends on the native handle.
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public int getCurrentPosition() {
        return native_getCurrentPosition();
    }

    public void start() {

        native_start();
    }

    public void stop() {

        native_stop();
    }

    public void pause() {
        native_pause();
    }

    boolean refresh() {
        return native_refresh() >= 0;
    }

    /**
     * 锁紧画面
     *
     * @return 成功返回true
     */
    public boolean captureFrame() {
        // Sends the same type 2 request as resetSnapshot but leaves snapshotActive unchanged.
        return native_getSnapshot(2, 0, null) >= 0;
    }

    public void reset() {
        // Snapshot mode is left before the engine reset. Listeners and registered filters survive
        // a reset.
        if (snapshotActive) {
            resetSnapshot();
        }

        if (mediaList != null) {
            mediaList.clear();
        }
        native_reset();
    }

    /**
     * 扩展功能设置
     */
    public void applyFeature(int ffFlags) {
        // Event 3 carries the flags exactly as given.
        native_applyFeature(3, ffFlags, 0, null);
    }

    public boolean setAutoRepeat(boolean flag) {
        return native_setAutoRepeat(flag) >= 0;
    }

    @Override
    public void setExtraDrawListener(ExtraDrawListener listener) {
        extraDrawListener = listener;
    }

    public interface ExtraDrawListener {
        long onExtraDraw(M mediaItem, long time, ExtraDrawFrame frame, Object data);
    }

    public int addFilter(ShaderParams arg) {

        // registerFilter assigns or keeps an id, and then the filter bytes go to this editor's
        // engine. A negative engine code is returned as is, but the filter stays in the static
        // registry. Params that already hold an id are sent again without a new registration.
        if (-1 != registerFilter(arg)) {
            int ret = native_customFilter(0, ((ShaderEffectParams) arg).toByteArray());
            if (ret < 0) {
                return ret;
            }
            return arg.getId();
        }
        return -1;

    }

    public EnhanceVideoEditor setRepeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
        return this;
    }

    public boolean isPlaying() {
        return native_isPlaying();
    }

    public boolean resetSnapshot() {
        // Succeeds only while in snapshot mode and when the engine accepts type 2. Otherwise the
        // flag stays as it was.
        if (snapshotActive) {
            if (native_getSnapshot(2, 0, null) >= 0) {

                snapshotActive = false;
                return true;
            }
        }
        return false;
    }

    /**
     * onStart comes on code 101. onProgress is called every 100 ms with per-mille progress against
     * 1000. onFinish receives the engine's result code.
     */
    static public interface ExportListener2 {
        void onStart(EnhanceVideoEditor editor);

        void onFinish(EnhanceVideoEditor editor, int result);

        void onProgress(EnhanceVideoEditor editor, int ms, int maxMs);
    }

    private native int native_addAudioSource(M audioObject, boolean forward);

    private native int native_addDataSource(M mediaItem);

    /**
     * General setter; in this class, event 1 carries video export settings, 2 audio, 3 feature
     * flags, and 4 the software decoder size.
     */
    private native Object native_applyFeature(int event, int arg, int arg1, Object arg2);

    private native void native_buildAsync(int defaultWidth, int defaultHeight, int fixFrameRate,
                                          int bitRage, boolean play);

    private native int native_customFilter(int type, byte[] arg);

    private native int native_export(String outFileName, String outFileByName, double dSize);

    private native void native_finalize();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native int native_getSavingProgress();

    private native int native_getSnapshot(int type, int msec, Bitmap bitmap);

    private static native int native_getSnapshot(String uri, Bitmap bitmap, int timeUs,
                                                 boolean hightQuality);

    private static native void native_init(boolean debug, String config, String[] params,
                                           Object assets);

    /**
     * Receives the word built by applyNativeOp.
     */
    private static native void native_opC(int op, int... params);

    private native void native_pause();

    private native int native_refresh();

    private native void native_release();

    private native void native_reset();

    private native void native_seekTo(int msec, int isEstimation);

    private native int native_setAutoRepeat(boolean flag);

    private native void native_setRenderer(SurfaceRenderer renderer);

    /**
     * Receives a WeakReference to this editor, which postEventFromNative unwraps, and the root
     * render node.
     */
    private native void native_setup(Object videoEditor, Object modelView);

    private native void native_start();

    private native void native_stop();

    private native int native_updateDataSource(M file, M file2, M audio,
                                               boolean before, boolean forward);

    private native boolean native_isPlaying();

    private static native int native_getMediaInfo(String filePath, int[] quality, int[] audioParams,
                                                  String[] mediaInfo);

    private static native byte[] native_getAudioWavePoint(String uri, int begin, int end,
                                                          int pointSize);

    static public native String native_ce(String dirOut, String exportMediaName,
                                          int exportModFlag);

    private native int native_build(int defaultWidth, int defaultHeight, int defaultFrameRate,
                                    int flag);

    private native int native_cancelExport();

    private static native int native_checkVideoIsAllKeyFrame(String inputFile);

    /**
     * The output size, once the layout has computed it.
     */
    public interface VideoSizeListener {
        void onVideoSize(EnhanceVideoEditor editor, int width, int height);
    }

    public interface SeekListener {
        void onSeek(EnhanceVideoEditor editor, int msec);
    }

    public interface PlaybackListener {

        void onPlayback(EnhanceVideoEditor editor, int msec, int total);

    }

    public interface CustomMessageListener {

        boolean onCustomMessage(EnhanceVideoEditor editor, int arg1, int arg2, Object arg3);

    }

    public interface ErrorListener {

        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    /**
     * Delivers engine messages on one looper. Messages that arrive after the native handle is gone
     * are logged and dropped.
     */
    private static class EventHandler extends Handler {

        private EnhanceVideoEditor editor;

        public EventHandler(EnhanceVideoEditor mp, Looper looper) {
            super(looper);
            editor = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (editor == null || editor.m_lNativeContext == 0) {
                EditorLog.logWarning("AlvaZa(Editor)",
                        "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            editor.dispatchMessage(msg);
        }
    }

    /**
     * ArrayList of clips with an id index that the add and remove methods keep in step, and a
     * Comparator ordering by sort weight. Positional add is refused; appends go through
     * insertItem.
     */
    static class MediaList extends ArrayList implements Comparator {

        private SparseArray<M> byId = new SparseArray<>();

        public MediaList() {
        }

        /**
         * Ascending by getSortWeight. Equal weights, or a null item, compare as 0.
         */
        public int compareItems(M object1, M object2) {
            if (object1 != null && object2 != null) {
                if (object1.getSortWeight() < object2.getSortWeight())
                    return -1;
                else if (object1.getSortWeight() > object2.getSortWeight())
                    return 1;
            }
            return 0;
        }

        M getById(int id) {
            return byId.get(id);
        }

        /**
         * Clears each item's weight so later inserts can number it from its position.
         */
        public void clearSortWeights() {
            for (Iterator iterator = iterator(); iterator.hasNext(); ) {
                M mediaItem = (M) iterator.next();
                mediaItem.clearSortWeight();
            }
        }

        public void insertAt(int index, M mediaItem) {
            throw new UnsupportedOperationException("Not support!");
        }

        public boolean addItem(M mediaItem) {
            return insertItem(mediaItem, null, false);
        }

        /**
         * Inserts before or after the item with relative's id, or at the end when relative is null
         * or not found. Rejects null, group children and duplicate ids. Afterwards, each item from
         * the insert position onward that has no sort weight takes its index. Inserting before
         * index 1 of three items gives the new item weight 1 if it had none; items that already
         * have weights keep them.
         */
        public boolean insertItem(M mediaItem, M relative, boolean after) {

            if (mediaItem == null) {
                return false;
            }
            if (mediaItem instanceof VisualM
                    && ((VisualM) mediaItem).getGroup() != null) {
                EditorLog.logWarning("AlvaZa(Editor)", "Add invalid child media");
                return false;
            }
            if (byId.get(mediaItem.getId()) != null) {
                return false;
            }
            int insertIndex = size();

            if (relative != null) {
                for (int i = 0; i < size(); i++) {
                    M item = (M) get(i);
                    if (item.getId() == relative
                            .getId()) {
                        // after puts the item just past the match: a match at 2 in a list of 4
                        // gives index 3.
                        insertIndex = after ? Math.min(++i, size()) : i;
                        break;
                    }
                }
            }
            boolean result = false;
            try {
                super.add(insertIndex, mediaItem);
                result = true;
            } catch (Exception ignore) {

            }
            if (result) {
                byId.append(mediaItem.getId(), mediaItem);
                if (insertIndex < size()) {
                    for (int i = insertIndex; i < size(); i++) {
                        M item = (M) get(i);
                        if (item.isSortWeightUnset()) {
                            item.setSortWeight(i);
                        }
                    }
                } else if (mediaItem.isSortWeightUnset()) {
                    mediaItem.setSortWeight(size());
                }
                return true;
            }
            return false;
        }

        @Override
        public void add(int location, Object object) {

            // Positional insertion always throws through insertAt.
            insertAt(location, (M) object);
        }

        @Override
        public boolean add(Object object) {
            return addItem((M) object);
        }

        @Override
        public boolean addAll(int location, Collection collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public boolean addAll(Collection collection) {
            // Skips items whose id is already indexed, including repeats inside the collection.
            // Unweighted items are numbered after the current size: with two items present, three
            // new ones get 2, 3 and 4. The index is updated before super.addAll runs.
            ArrayList<M> ret = new ArrayList<>();
            M mediaItem;
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                mediaItem = (M) iterator.next();
                if (byId.get(mediaItem.getId()) == null) {
                    ret.add(mediaItem);
                    byId.append(mediaItem.getId(), mediaItem);
                }
            }
            for (int i = 0; i < ret.size(); i++) {
                mediaItem = ret.get(i);
                if (mediaItem.isSortWeightUnset()) {
                    mediaItem.setSortWeight(i + size());
                }
            }

            return super.addAll(ret);
        }

        @Override
        public void clear() {

            // The index is emptied along with the list, so the same ids can be added again.
            byId.clear();
            super.clear();
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareItems((M) object1, (M) object2);
        }

        /**
         * Puts the item in next to its group (after it with neighbors), or at the end.
         */
        public boolean bind(M mediaItem, VisualM group, boolean neighbors) {
            // A group that is not in this list makes the item append at the end.
            if (group != null && getById(group.getId()) != null) {
                return insertItem(mediaItem, group, neighbors);
            }
            return addItem(mediaItem);
        }

        /**
         * The group item with the given id.
         */
        public M findByGroup(int groupId) {
            return getById(groupId);
        }

        public void release() {
            // Releases every item but leaves them all in the list.
            for (Object item : this) {
                ((M) item).release();
            }
        }

        public boolean removeItem(M mediaItem) {
            // Removes the object, then the indexed item with the same id, which may be a different
            // instance. Returns false when the id was not indexed, even if the object itself was
            // removed.
            if (mediaItem != null) {
                super.remove(mediaItem);
                M item = byId.get(mediaItem.getId());
                if (item == null) {
                    return false;
                }
                byId.remove(mediaItem.getId());
                super.remove(item);
                return true;
            }
            return false;
        }

    }

    /**
     * onEvent receives arg1, arg2 and obj of engine events numbered 1000 + getId(), and its return
     * value goes back to the engine.
     */
    public interface CustomEventSource {
        int getId();

        Object onEvent(int iType, int requireRetrieval, Object data);
    }

    /**
     * Each ordinal is written into the low byte of the mode word sent to the engine, so the
     * constant order is part of that protocol: NORMAL 0, FASTJOIN 1, REVERSE 2, FAST_REVERSE 3.
     */
    private enum ExportMode {
        EXPORT_MODE_NORMAL,
        EXPORT_MODE_FASTJOIN,
        EXPORT_MODE_REVERSE,
        EXPORT_MODE_FAST_REVERSE,
        EXPORT_MODE_GIF,
        EXPORT_MODE_WEBP,
        EXPORT_MODE_CONVERT
    }

    /**
     * Scan state for updateAspect: how many clips were seen, the current ratio (0 until the first
     * clip), and whether every ratio so far matched.
     */
    private static class AspectState {
        public int count = 0;
        public float ratio = 0;
        public boolean consistent = false;
    }

    public static ShaderParams createShaderParams() {
        return new ShaderEffectParams();
    }

    /**
     * Rounds up to a multiple of align, which must be a power of two for the mask to work:
     * alignUp(405, 16) = 416 and alignUp(405, 2) = 406.
     */
    private static int alignUp(int v, int align) {
        return (v + (align - 1)) & ~(align - 1);
    }

    /**
     * Answers engine event 600, with arg1 as the id and arg2 as the token. A top-level match wins.
     * Otherwise the item stored under the token id is returned, and findChild is called on it when
     * it is a group.
     */
    private M findMediaById(int mediaItemId, int token) {
        M mediaItem = mediaList.getById(mediaItemId);
        if (mediaItem == null) {
            mediaItem = mediaList.getById(
                    token);
            if (mediaItem instanceof MGroup) {
                ((MGroup) mediaItem).findChild(mediaItemId, true);
            }
        }
        return mediaItem;
    }

    /**
     * @return 如果有IO 错误或视频信息获取失败，则返回null;
     */
    public static M loadMediaItem(Context context, String filePath) {
        // Same as createMediaItem with videos kept as video clips.
        return createMediaItem(context, filePath, false);
    }

    public static M loadMediaItem(String filePath) {
        return loadMediaItem(appContext, filePath);
    }

    /**
     * Does nothing before init. Puts op in bits 8 and up with 2 in the low bits, so op 5 becomes
     * 1282.
     */
    public static void applyNativeOp(int op) {
        if (initialized)
            native_opC((op << 8) | 0x2);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Mutable width and height that computeSizeFromItems fills in; two sizes are equal when both
     * fields match.
     */
    public static class Size {
        public Size() {
        }

        public Size(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size other = (Size) o;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            // Example: 1280x720 hashes to 1280 * 32713 + 720 = 41873360.
            return width * 32713 + height;
        }

        public int width, height;
    }

    /**
     * 打开图片输入流，支持asset、content和file路径
     */
    public static InputStream openInputStream(Context context, String filepath)
            throws IOException {
        if (null == context) {
            context = getContext();
        }
        InputStream is;
        if (filepath.startsWith("asset:/") && context != null) {
            is = context.getAssets().open(filepath.replaceFirst("asset:///", "")
                    .replaceFirst("asset://", ""));
        } else {
            try {
                Uri res = EditorUtils.parseUri(filepath);
                if (res != null) {
                    is = context.getContentResolver().openInputStream(res);

                } else {
                    is = new FileInputStream(filepath);
                }
            } catch (NullPointerException ex) {

                throw new IOException(ex);
            } catch (IOException e) {
                is = new FileInputStream(filepath);
            }
        }
        return is;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        EnhanceVideoEditor.appKey = appKey;
    }

    /**
     * The media that stands in for a clip whose file is missing (an image in the data folder);
     * clips substitute it only when it exists.
     */
    public static String getDefaultMediaPath() {
        if (!TextUtils.isEmpty(defaultMediaPath)) {
            return defaultMediaPath;
        }
        // With no explicit path set, the default is missing_media.png under the data path.
        return new File(EditorUtils.getDataPath(appContext), "missing_media.png").getAbsolutePath();
    }

    /**
     * Sets the media that stands in for missing files; null or empty goes back to the default.
     */
    public static void setDefaultMediaPath(String path) {
        defaultMediaPath = path;
    }

    public static Context getContext() {
        return appContext;
    }

    private void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    private void initHandler() {
        // Messages go to the creating thread's looper, or to the main looper when that thread has
        // none.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new EventHandler(this, looper);
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                handler = null;
            } else {
                handler = new EventHandler(this, mainLooper);
            }
        }
        // The engine gets only a weak reference, so it does not keep the editor alive on its own.
        native_setup(new WeakReference<>(this), renderNode);
    }

    private static Object postEventFromNative(Object editor_ref,
                                              int what, int arg1, int arg2, Object obj) {

        // Codes of 1000 and up reach custom sources before the editor reference is checked, so
        // they work even after the editor is collected. A code with no registered source falls
        // through, ends up posted to the handler, and is logged as unknown.
        if (what >= 1000) {
            CustomEventSource source = customSources.get(what - 1000);

            if (source != null) {
                return source.onEvent(arg1, arg2, obj);
            }
        }

        // Codes 300 and 301 decode images, 400 probes media, 500 and 501 serve custom drawing, 600
        // finds media and 99 runs extra draw. All of these run synchronously and return their
        // result; any other code is posted to the handler and returns null.
        EnhanceVideoEditor mp = (EnhanceVideoEditor) ((WeakReference) editor_ref)
                .get();
        if (mp == null) {
            return null;
        }

        if (what >= 300 && what <= 301) {

            // Runtime errors while decoding are swallowed and reported to the engine as null.
            try {
                if (what == 300) {
                    return mp.decodeBitmapScaled(arg1, arg2, (String) obj);
                } else {
                    return mp.loadImageBounds((String) obj, arg1, arg2);
                }
            } catch (RuntimeException ignore) {
            }
            return null;

        } else if (400 == what) {
            return mp.probeMediaInfo((String) obj);
        } else if (what >= 500 && what < 599) {

            switch (what) {

                case 500:
                    mp.drawCustomFrame(arg1, arg2);
                    break;
                case 501:
                    mp.setCanvasSize(arg1, arg2);
                    break;

                default:
                    break;

            }
        } else if (600 == what) {

            return mp.findMediaById(arg1, arg2);
        } else if (99 == what) {

            return mp.handleExtraDraw(arg1, arg2, obj);
        } else if (mp.handler != null) {
            Message m = mp.handler.obtainMessage(what, arg1, arg2, obj);

            mp.handler.sendMessage(m);
        }

        return null;
    }

    /**
     * Replays both static registries into this editor's engine, file filters first, each in
     * ascending id order. A failure stops the replay with a warning, and the later filters are not
     * sent.
     */
    private void registerCustomFilters() {
        int i;
        try {
            for (i = 0; i < fileFilters.size(); i++) {
                native_customFilter(0, fileFilters.valueAt(i).toByteArray());
            }
            for (i = 0; i < customFilters.size(); i++) {
                native_customFilter(0, customFilters.valueAt(i).toByteArray());
            }
        } catch (Exception e) {
            EditorLog.logWarning("AlvaZa(Editor)", "Register custom filter failed." + e.getMessage());

        }

    }

    private AudioParams createAudioConfig() {
        // Uses the device's output sample rate and buffer size, falling back to 44100 and 192 when
        // a property is missing or not a number. Without an AudioManager, the AudioParams defaults
        // are kept.
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        AudioParams ret = new AudioParams();
        if (am != null) {
            int sampleRate = 44100;
            // 获取支持的采样率
            try {
                sampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception ignored) {
            }
            // 获取帧数
            int framesPerBuffer = 192;
            try {
                framesPerBuffer = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception ignored) {
            }

            ret.setSampleSize(framesPerBuffer);
            ret.setSampleRate(sampleRate);
        }
        return ret;
    }

    public static boolean clearFilters() {
        // Empties both registries without resetting the ids on the params objects and without
        // notifying editors that already received the filters.
        fileFilters.clear();
        customFilters.clear();
        return true;
    }

    public static List<ShaderParams> getAllFilters() {
        List<ShaderParams> result = new ArrayList<>();
        int i;
        // File filters come first, then custom ones, each in ascending id order, since SparseArray
        // keeps its keys sorted.
        for (i = 0; i < fileFilters.size(); i++) {
            result.add(fileFilters.valueAt(i));
        }
        for (i = 0; i < customFilters.size(); i++) {
            result.add(customFilters.valueAt(i));
        }
        return result;
    }

    private synchronized int[] probeMediaInfo(String path) {
        // Answers engine event 400 with the shared mediaInfo's values, duration included, after a
        // retriever probe, or null when the probe fails. Synchronized, because each probe
        // overwrites the array returned last time.
        int duration = readMediaMetadata(path, mediaInfo);
        if (duration >= 0) {
            mediaInfo.setDuration(duration);
            mediaInfo.setBitrate(1200000);
            return mediaInfo.getValues();
        }
        return null;
    }
}

/*
 * Static entry point that sets up the native editing and recording stack and holds process-wide
 * settings and registries. initialize reads the CPU support flag computed when the class loads. It
 * then configures logging, GroupLinker, EditorUtils, RecorderCore and EnhanceVideoEditor in that
 * order, empties the template and font maps, and saves a CoreConfig. Last, it registers an event
 * source that opens content URIs as raw file descriptors for native code. registerMV unpacks or
 * reuses a cached template directory and appends it to mvList, which getCurrentMV searches by id,
 * while registerTTF and getTTFace keep font paths and Typeface objects in two maps that recycle
 * empties.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.theme.MVUtil;
import com.alvaza.models.theme.MvTemplateInfo;
import com.alvaza.models.theme.ThemeInfo;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.render.ContextProvider;
import com.alvaza.utils.render.GroupLinker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public final class AlvaZa {
    public static final int DEFAULT_MV_ID = 0;
    /**
     * Package handed to GroupLinker.setup inside initialize. It is read nowhere else in this
     * class, so a value set after a successful initialize has no effect here.
     */
    private static File pluginKit;

    public static void setPluginKit(File file) {
        pluginKit = file;
    }


    public enum LoadLibraryMode{ Default, External }

    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    /**
     * Null is ignored and the previous mode stays. External reaches GroupLinker.setup as a true
     * flag, and like pluginKit the mode is only read inside initialize.
     */
    public static void setLoadLibraryMode(LoadLibraryMode mode){
        if (mode != null ) {
            loadLibraryMode = mode;
        }
    }


    /**
     * Set to true only at the end of initialize. Nothing in this class sets it back to false,
     * recycle included.
     */
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化VECore, 使用VECore必须先调用此方法
     */
    public static void initialize(Context ctx, String key, String appKey, String projectPath, boolean debugable) throws InitializeException {
        initialize(ctx, key, appKey, projectPath, null, debugable);
    }

    /**
     * @see #initialize(Context, String, String, String, boolean)
     */
    public static void initialize(Context ctx, String licenseKey, String authorKey, String projectPath, String cachePath, boolean debugable) throws InitializeException {
        initialize(ctx, licenseKey, authorKey, projectPath, cachePath, debugable, false);
    }

    /**
     * @param forceSWDecoder 是否强制使用软解码。
     */
    public static void initialize(Context ctx, String key, String appKey, String projectPath, String userId, boolean debugable, boolean forceSWDecoder) throws InitializeException {
        // Every Exception from the steps below is caught by the last catch and wrapped in a fresh
        // InitializeException, including the one thrown for an empty appKey. UnsatisfiedLinkError
        // from native loading gets its own message, and other Errors pass through unwrapped.
        try {
            Context appContext = ctx.getApplicationContext();
            // CoreUtils is set up before the CPU check, so it runs even when initialization is
            // abandoned.
            CoreUtils.init(appContext);
            // An unsupported CPU returns without throwing and leaves initialized false, so a
            // caller notices only through isInitialized or isSupportCPUArch.
            if (!supportCpuArch) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }
            // Repeat calls after success do nothing: new keys, paths and the forceSWDecoder value
            // are not applied.
            if (isInitialized()) {
                LogUtil.w("AlvaZa be initialized.................");
                return;
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new InitializeException("AlvaZa initialize failed, AppKey invalid");
            }
            RecorderCore.setDebugable(debugable);
            LogUtil.enableDebug(debugable);
            LogUtil.setTag(TAG);
            Log.i(TAG, "initialize version:" + getVersion());
            // GroupLinker is set up before EditorUtils because the next line passes its info
            // provider.
            GroupLinker.setup(appContext, key, pluginKit, loadLibraryMode == LoadLibraryMode.External);
            EditorUtils.init(appContext, debugable,GroupLinker.getInfoProvider());
            RecorderCore.initialize(appContext, appKey, appKey, userId, EditorUtils.getDataPath(appContext), true);
            EnhanceVideoEditor.init(appContext, appContext.getPackageName(), getVersion(), appContext.getPackageName(), "");
            // Registries from an earlier session are emptied here and in recycle.
            mvList.clear();
            ttfPaths.clear();
            ttfFaces.clear();
            AlvaZa.forceSWDecoder = forceSWDecoder;
            ContextProvider.saveCoreConfig(appContext, new CoreConfig(key, appKey, appKey, userId, forceSWDecoder));
            VideoConfig.checkEncoderProfile();
            // Native code calls onEvent with a URI string and gets back a detached file
            // descriptor.
            EnhanceVideoEditor.registerEventSource(new EnhanceVideoEditor.CustomEventSource() {
                @Override
                public int getId() {
                    return 1;
                }

                @Override
                public Object onEvent(int eventId, int param1, Object obj) {
                    if (obj instanceof String) {
                        Uri uri = EditorUtils.parseUri((String) obj);
                        if (uri != null) {
                            try {
                                String mode;
                                // Bit 0x2 wins over bit 0x1. An eventId of 3 or 2 opens "rw", 1
                                // opens "w", and 0 or any id with neither bit opens "r".
                                if ((eventId & 0x2) == 0x2) {
                                    mode = "rw";
                                } else if ((eventId & 0x1) == 0x1) {
                                    mode = "w";
                                } else {
                                    mode = "r";
                                }
                                ParcelFileDescriptor pfd = appContext.getContentResolver().openFileDescriptor(uri, mode);
                                if (pfd != null) {
                                    // detachFd hands the raw descriptor to the receiver as a Long.
                                    // The ParcelFileDescriptor no longer owns it, so the receiver
                                    // must close it.
                                    return Long.valueOf(pfd.detachFd());
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Non-string objects, unparsable URIs, missing files and a null descriptor all
                    // yield null.
                    return null;
                }
            });
            // The flag is set only after every step has succeeded, so a failed call can be retried.
            initialized = true;


        } catch (UnsatisfiedLinkError error) {
            throw new InitializeException("Library .so load failed.", error);
        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }


    private static boolean forceSWDecoder;
    /**
     * The default is 3,686,400. setSWDecoderArea stores any value unchecked.
     */
    private static int swDecoderArea = 1280 * 720 * 4;

    /**
     * 是否强制软解码。
     *
     * @see #initialize(Context, String, String, String, String, boolean, boolean)
     */
    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * 根据宽高强制使用软解码。
     *
     * @see #setSWDecoderArea(int)
     */
    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    /**
     * 根据宽高强制使用软解码。
     *
     * @param area 视频宽*高 ，默认为1280*720*4
     * @see #isForceSWDecoder()
     */
    public static void setSWDecoderArea(int area) {
        swDecoderArea = area;
    }

    private static boolean overlap;

    public static boolean isOverlap() {
        return overlap;
    }

    public static void setOverlap(boolean overlap) {
        AlvaZa.overlap = overlap;
    }

    /**
     * Tag handed to LogUtil in initialize and used by the direct Log calls in this class.
     */
    private static String TAG = "AlvaZa";

    /**
     * 复位播放器
     *
     * @param clearCache 是否要清理缓存文件夹中的图层资源文件
     */
    public static void recycle(boolean clearCache) {
        clearMvList();
        ttfPaths.clear();
        ttfFaces.clear();
        // Cache files are deleted only once the SDK is initialized; the in-memory registries are
        // cleared either way.
        if (AlvaZa.isInitialized() && clearCache) {
            GroupLinker.clearCaches();
        }
    }

    /**
     * 获取VECore SDK 版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        return "1.4.5.17912DALRIVIO_";
    }

    /**
     * 获取VECore SDK 版参号
     *
     * @return 版本号
     */
    public static int getVersionCode() {
        return 145;
    }


    public static void setMediaPlaceHolderPath(String placeHolderPath) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getContext(), placeHolderPath);
    }

    /**
     * The path is set on the editor first and then persisted through ContextProvider.
     */
    public static void setMediaPlaceHolderPath(Context ctx, String placeHolderPath) {
        EnhanceVideoEditor.setDefaultMediaPath(placeHolderPath);
        ContextProvider.saveMediaPlaceholderPath(EnhanceVideoEditor.getContext(), placeHolderPath);
    }

    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getDefaultMediaPath();
    }

    public static boolean checkAppKey(Context ctx) {
        //检查权限
        int ret = AlvaZaAuth.enableEditorBase();
        if (ret == 0) {
            return true;
        } else if (ret == 1) {
            Log.e(TAG, "This feature has expired, please contact us!");
            return false;
        } else if (ret == -1) {
            Log.e(TAG, "This feature is not yet available!");
            return false;
        }
        return true;
    }

    /**
     * Templates in the order registerMV added them; getCurrentMV returns the source of the first
     * one whose id matches.
     */
    private static ArrayList<MvTemplateInfo> mvList = new ArrayList<>();

    public static ThemeInfo getCurrentMV(int id) {
        // DEFAULT_MV_ID means no template, so id 0 returns null without searching.
        if (id == DEFAULT_MV_ID || mvList == null) {
            return null;
        }
        MvTemplateInfo theme = null;
        boolean found = false;
        int themeCount = mvList.size();
        for (int i = 0; i < themeCount; i++) {
            theme = mvList.get(i);
            if (theme.getId() == id) {
                found = true;
                break;
            }
        }
        // found keeps the last template scanned from being returned when no id matched.
        if (found && theme != null) {
            return theme.getSource();
        }
        return null;

    }


    private static void clearMvList() {

        if (mvList != null) {
            mvList.clear();
        }
        EnhanceVideoEditor.applyNativeOp(255);
    }

    public static MVInfo registerMV(String path) throws JSONException, IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MvTemplateInfo mv = null;
        // The cache directory is named after the path's hash code, so path "a" gives key "97".
        // Paths with equal hash codes share one directory and one freshness record.
        String key = Integer.toString(path.hashCode());
        File MVRootDir = new File(GroupLinker.getMvDir() + "/" + key);
        String temp = null;
        boolean isCacheValid = false;
        if (MVRootDir.isDirectory()) {
            // 检查已解压的缓存目录是否仍然有效
            isCacheValid = GroupLinker.isRecent(key, MVRootDir.lastModified());
            if (isCacheValid) {
                File[] tempFiles = MVRootDir.listFiles();
                if (tempFiles != null && tempFiles.length > 0) {
                    temp = tempFiles[0].getAbsolutePath();
                    isCacheValid = GroupLinker.isRecent(key, tempFiles[0].lastModified());
                } else if (tempFiles != null) {
                    isCacheValid = false;
                }
            }
        }
        if (isCacheValid) {
            if (!TextUtils.isEmpty(temp)) {
                mv = new MvTemplateInfo();
                mv.setPath(temp);
                ThemeInfo info = new ThemeInfo();
                info.setRootPath(mv.getPath());
                MVUtil.getInstance().storeMv(info, mv, mv.getPath());

            }
        } else {
            // A stale or missing cache is wiped and the archive unpacked again. markNow records
            // the key only when unzip produced a directory.
            FileUtils.deleteAll(MVRootDir);
            temp = FileUtils.unzip(path, MVRootDir.getAbsolutePath());
            if (new File(temp).isDirectory()) {
                mv = new MvTemplateInfo();
                mv.setPath(new File(temp).getAbsolutePath());
                ThemeInfo info = new ThemeInfo();
                info.setRootPath(mv.getPath());
                MVUtil.getInstance().storeMv(info, mv, mv.getPath());
                GroupLinker.markNow(key);
            }
        }

        if (mv != null) {
            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.setRootPath(mv.getPath());
            // The key is read after setRootPath, and its hash code becomes the mid.
            themeInfo.setMid(themeInfo.getKey().hashCode());
            themeInfo.setName(mv.getName());
            MVUtil.getInstance().storeTheme(themeInfo, themeInfo.getKey());
            // The template's earlier source is read before setSource below replaces it with
            // themeInfo. Its durations are divided by 1000, so 2500 becomes 2.5.
            ThemeInfo info = mv.getSource();
            if (info != null) {
                mv.setHeadDuration(info.getHeadDuration() / 1000.0f);
                mv.setLastDuration(info.getLastDuration() / 1000.0f);

            }
            mv.setSource(themeInfo);
            // A template whose id is already listed is not added twice. An id equal to
            // DEFAULT_MV_ID always reads as absent, so such a template is appended on every call.
            if (mvList != null && AlvaZa.getCurrentMV(mv.getId()) == null)
                mvList.add(mv);
        }

        return mv;
    }

    /**
     * Font name to file path, filled by registerTTF; registering a name again replaces its path.
     */
    private static HashMap<String, String> ttfPaths = new HashMap<String, String>();
    /**
     * Typeface cache keyed by file path, filled lazily by getTTFace.
     */
    private static HashMap<String, Typeface> ttfFaces = new HashMap<String, Typeface>();

    public static void registerTTF(String font, String path) throws IOException {
        // Empty names or paths, missing files and zero-length files are ignored silently.
        if (TextUtils.isEmpty(font) || TextUtils.isEmpty(path)) {
            return;
        }
        File targetFile = new File(path);
        if (!targetFile.exists() || targetFile.length() <= 0) {
            return;
        }
        ttfPaths.put(font, path);
    }

    public static String getTTF(String font) {
        if (ttfPaths.containsKey(font)) {
            return ttfPaths.get(font);
        }
        return null;
    }

    public static Typeface getTTFace(String path) {
        if (!ttfFaces.containsKey(path)) {
            // An empty or missing path returns null without caching, so the same path is tried
            // again on the next call. A path to an existing file is loaded once and then reused.
            if(TextUtils.isEmpty(path))
                return null;
            File f = new File(path);
            if(!f.exists())
                return null;
            ttfFaces.put(path, Typeface.createFromFile(path));
            return ttfFaces.get(path);
        }
        return ttfFaces.get(path);
    }


    /**
     * 注册模型滤镜
     * <p>
     */

    public static int registerCustomFilter(Context context, String folder) {
        return EnhanceVideoEditor.registerFileSource(context, folder);
    }

    /**
     * Stored as given; getAEImageSizeLimit clamps it on every read.
     */
    private static int aeImageSizeLimit = 1280;

    /**
     * 限制AE图片的大小
     *
     * @param aeImageSizeLimit 最大值限制。 最小为720 ， 最大为4096
     */
    public static void setAEImageSizeLimit(int aeImageSizeLimit) {
        AlvaZa.aeImageSizeLimit = aeImageSizeLimit;
    }

    public static int getAEImageSizeLimit() {
        // Clamps to [720, 4096]: 500 gives 720, 5000 gives 4096, and the default 1280 passes
        // unchanged.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }

    /**
     * 注册渲染器滤镜
     */

    public static int registerCustomFilter(Context context, VisualCustomFilter filter) {
        // The returned id is the one unregisterCustomFilter takes. filter must not be null, since
        // getFilterInternl is called on it.
        return EnhanceVideoEditor.registerFilter(filter.getFilterInternl());
    }

    /**
     * 删除滤镜
     * <p>
     */
    public static boolean unregisterCustomFilter(int id) {
        return EnhanceVideoEditor.removeCustomFilter(id);
    }

    /**
     * 删除所有滤镜
     * <p>
     */
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.clearFilters();
    }


    /**
     * Stored without range checks.
     */
    private static float globalFeatherX = 0.1f;
    /**
     * 设置全局滤镜X轴羽化值
     * 默认0.1f
     *
     * @param x x轴羽化
     */


    public static void setGlobalFilterFeatherX(float x) {
        globalFeatherX = x;
    }

    public static float getGlobalFilterFeatherX() {
        return globalFeatherX;
    }

    private static boolean supportCpuArch;

    static {
        // Runs once when the class loads, before any initialize call, so the CPU result is fixed
        // for the process.
        CpuInfoReader.readCpuAllInfo();
        supportCpuArch = CpuInfoReader.isSupportedCPU();
    }

    public static boolean isSupportCPUArch() {
        return supportCpuArch;
    }

    public static String getMimeType(String path) {
        return EditorUtils.getMimeType(path);
    }
}

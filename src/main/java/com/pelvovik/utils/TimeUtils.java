package com.pelvovik.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionObject;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TimeArray;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.MediaAnimHelper;
import com.tradplus.ads.MediaObjectHelper2;
import com.tradplus.ads.MediaSourceResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor's shared helpers: the conversions between the editor's time (int milliseconds) and
 * the engine's time (float seconds), ids for new items, and small view, file and device helpers.
 */
public class TimeUtils {

    private static final AtomicInteger ID = new AtomicInteger(new Random().nextInt(1 << 20) + 1);

    private TimeUtils() {
    }

    // ---- seconds (engine) to milliseconds (editor)

    /**
     * Seconds to milliseconds, rounded to the nearest millisecond.
     */
    /**
     * The box behind a rotated box's corners (top-left, top-right, bottom-right, bottom-left): one
     * entry, its angle in degrees (the top edge's) to the box unrotated about the corners' centre.
     * Empty for fewer than four corners.
     */
    public static Map<Float, RectF> getRectByPoints(List<PointF> points) {
        Map<Float, RectF> map = new LinkedHashMap<>();
        if (points == null || points.size() < 4) {
            return map;
        }
        PointF p0 = points.get(0), p1 = points.get(1), p2 = points.get(2), p3 = points.get(3);
        float angle = (float) Math.toDegrees(Math.atan2(p1.y - p0.y, p1.x - p0.x));
        float w = (float) Math.hypot(p1.x - p0.x, p1.y - p0.y);
        float h = (float) Math.hypot(p3.x - p0.x, p3.y - p0.y);
        float cx = (p0.x + p2.x) / 2;
        float cy = (p0.y + p2.y) / 2;
        map.put(angle, new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
        return map;
    }

    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000f);
    }

    public static int secondsToMs(float seconds) {
        return s2ms(seconds);
    }

    public static int secondToMs(float seconds) {
        return s2ms(seconds);
    }

    public static int sToMs(float seconds) {
        return s2ms(seconds);
    }

    public static int toMs(float seconds) {
        return s2ms(seconds);
    }

    public static int toMillis(float seconds) {
        return s2ms(seconds);
    }

    public static int toMilliseconds(float seconds) {
        return s2ms(seconds);
    }

    public static int secondsToMillis(float seconds) {
        return s2ms(seconds);
    }

    public static int toTimeMs(float seconds) {
        return s2ms(seconds);
    }

    public static int convert(float seconds) {
        return s2ms(seconds);
    }

    public static int toFrame(float seconds) {
        return s2ms(seconds);
    }

    public static int toFrames(float seconds) {
        return s2ms(seconds);
    }

    public static int toTimeUnit(float seconds) {
        return s2ms(seconds);
    }

    public static int toTimelineUnit(float seconds) {
        return s2ms(seconds);
    }

    public static int fromSdkTime(float seconds) {
        return s2ms(seconds);
    }

    public static int toInt(float seconds) {
        return s2ms(seconds);
    }

    public static int toScrollX(float seconds) {
        return s2ms(seconds);
    }

    public static int toProgress(float seconds) {
        return s2ms(seconds);
    }

    public static int convertSeconds(float seconds) {
        return s2ms(seconds);
    }

    /**
     * Engine seconds kept to whole milliseconds, as the editor keeps them.
     */
    public static float durationToSeconds(float seconds) {
        return s2ms(seconds) / 1000f;
    }

    // ---- milliseconds (editor) to seconds (engine)

    /**
     * Milliseconds to seconds: 1000 becomes 1.
     */
    public static float ms2s(long ms) {
        return ms / 1000f;
    }

    public static float msToS(long ms) {
        return ms2s(ms);
    }

    public static float msToSecond(long ms) {
        return ms2s(ms);
    }

    public static float msToSeconds(long ms) {
        return ms2s(ms);
    }

    public static float millisToSeconds(long ms) {
        return ms2s(ms);
    }

    public static float toSeconds(long ms) {
        return ms2s(ms);
    }

    public static float toTime(long ms) {
        return ms2s(ms);
    }

    public static float toLineTime(long ms) {
        return ms2s(ms);
    }

    public static float toIntTime(long ms) {
        return ms2s(ms);
    }

    public static float toTimeline(long ms) {
        return ms2s(ms);
    }

    public static float toDisplayTime(long ms) {
        return ms2s(ms);
    }

    public static float toSdkTime(long ms) {
        return ms2s(ms);
    }

    public static float toSeekTime(long ms) {
        return ms2s(ms);
    }

    public static float toSnapshotTime(long ms) {
        return ms2s(ms);
    }

    public static float toPlayerPosition(long ms) {
        return ms2s(ms);
    }

    public static float getThumbPath(long ms) {
        return ms2s(ms);
    }

    public static float msToNodeTime(long ms) {
        return ms2s(ms);
    }

    public static float msToPixels(long ms) {
        return ms2s(ms);
    }

    public static float toLength(long ms) {
        return ms2s(ms);
    }

    public static int toDuration(float seconds) {
        return s2ms(seconds);
    }

    public static float convertTime(long ms) {
        return ms2s(ms);
    }

    public static float convertDuration(long ms) {
        return ms2s(ms);
    }

    /**
     * A run time in nanoseconds to milliseconds.
     */
    public static int convertRunTime(long nanos) {
        return (int) (nanos / 1000000L);
    }

    /**
     * Milliseconds to whole seconds, rounded.
     */
    public static int longMsToSeconds(long ms) {
        return Math.round(ms / 1000f);
    }

    /**
     * Zoom scale (seconds shown by one timeline item) to the milliseconds of one item.
     */
    public static float getItemDuration(float scale) {
        return scale * 1000f;
    }

    // ---- ids and stamps

    /**
     * @return an id no other item of this run has
     */
    public static int nextId() {
        return ID.incrementAndGet();
    }

    public static int newId() {
        return nextId();
    }

    public static int generateId() {
        return nextId();
    }

    public static int createId() {
        return nextId();
    }

    public static int getRandomId() {
        return nextId();
    }

    public static int randomId() {
        return nextId();
    }

    public static int newTimelineId() {
        return nextId();
    }

    public static int newLongId() {
        return nextId();
    }

    public static int generateUniqueId() {
        return nextId();
    }

    public static int newIdForCopy() {
        return nextId();
    }

    public static int createEffectId() {
        return nextId();
    }

    public static long uniqueId() {
        return System.currentTimeMillis() * 1000L + ID.incrementAndGet() % 1000;
    }

    public static String uniqueName() {
        return Long.toString(uniqueId());
    }

    /** A new scene's identifier, as the theme packs name their scenes. */
    public static String createIdentifier() {
        return "scene_" + uniqueName();
    }

    public static String uniquePrefix() {
        return "u" + uniqueId();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getTimeString() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Key of a download, from its url.
     */
    public static int getUrlHash(String url) {
        return url == null ? 0 : url.hashCode();
    }

    // ---- formatting

    /**
     * @param ms       the time in milliseconds
     * @param withMs   whether tenths of a second follow ("01:05.3")
     * @param withHour whether hours lead ("00:01:05")
     */
    public static String formatTime(int ms, boolean withMs, boolean withHour) {
        ms = Math.max(0, ms);
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        int minutes = withHour ? (totalSeconds % 3600) / 60 : totalSeconds / 60;
        int seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (withHour) {
            sb.append(String.format(Locale.US, "%02d:", hours));
        }
        sb.append(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        if (withMs) {
            sb.append('.').append((ms % 1000) / 100);
        }
        return sb.toString();
    }

    /**
     * A duration in milliseconds as "mm:ss".
     */
    public static String formatDuration(long ms) {
        return formatTime((int) Math.min(Integer.MAX_VALUE, ms), false, false);
    }

    /**
     * A size in bytes in the given unit ("B", "KB", "MB", "GB"); megabytes when unit is null.
     */
    public static float convertFileSize(long size, String unit) {
        if ("B".equalsIgnoreCase(unit)) {
            return size;
        } else if ("KB".equalsIgnoreCase(unit)) {
            return size / 1024f;
        } else if ("GB".equalsIgnoreCase(unit)) {
            return size / (1024f * 1024f * 1024f);
        }
        return size / (1024f * 1024f);
    }

    // ---- numbers and geometry

    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }

    /**
     * An angle brought into 0..359.
     */
    public static int normalizeAngle(int angle) {
        int a = angle % 360;
        return a < 0 ? a + 360 : a;
    }

    public static int fixAngle(int angle) {
        return normalizeAngle(angle);
    }

    public static int fixShowAngle(int angle) {
        return normalizeAngle(angle);
    }

    /**
     * Device orientation in degrees rounded to 0, 90, 180 or 270. A change is taken only when
     * the sensor is more than 50 degrees past the last orientation, so the result does not flicker.
     */
    public static int roundOrientation(int orientation, int last) {
        boolean change;
        if (last < 0) {
            change = true;
        } else {
            int dist = Math.abs(orientation - last);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + 5;
        }
        if (change) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return last;
    }

    /**
     * The rotation of the activity's display in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Distance between the first two pointers; the start value while fewer than two are down.
     */
    public static double getSpacing(MotionEvent event, double start) {
        if (event.getPointerCount() < 2) {
            return start;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    public static double getSpan(MotionEvent event, double start) {
        return getSpacing(event, start);
    }

    public static double getPointerSpacing(MotionEvent event, double start) {
        return getSpacing(event, start);
    }

    public static int getTextWidth(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * @return the text height and the baseline offset from the text's vertical centre
     */
    public static float[] getTextMetrics(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.bottom - fm.top;
        float baseline = height / 2 - fm.bottom;
        return new float[]{height, baseline};
    }

    // ---- row spacing

    /**
     * Gap between the items of a row that starts at start px. When all items fit the screen the
     * given spacing stays; otherwise the gap is chosen so that the last visible item is cut in
     * half, which shows that the row scrolls. Never below the given spacing's half.
     *
     * @param count     number of items
     * @param itemWidth width of one item
     * @param start     left offset of the first item
     * @param spacing   the wanted gap
     */
    public static int getSpacing(int count, int itemWidth, int start, int spacing) {
        int screen = CoreUtils.getMetrics().widthPixels;
        int free = screen - start;
        if (count <= 0 || itemWidth <= 0 || free <= 0) {
            return spacing;
        }
        if (count * itemWidth + (count - 1) * spacing <= free) {
            return spacing;
        }
        int visible = Math.max(1, (free + spacing) / (itemWidth + spacing));
        int gap = (int) ((free - (visible + 0.5f) * itemWidth) / visible);
        if (gap < spacing / 2 && visible > 1) {
            visible--;
            gap = (int) ((free - (visible + 0.5f) * itemWidth) / visible);
        }
        return Math.max(spacing / 2, gap);
    }

    public static int getItemMargin(int count, int itemWidth, int start, int spacing) {
        return getSpacing(count, itemWidth, start, spacing);
    }

    public static int getItemSpacing(int count, int itemWidth, int start, int spacing) {
        return getSpacing(count, itemWidth, start, spacing);
    }

    public static int calculateItemSpacing(int count, int itemWidth, int start, int spacing) {
        return getSpacing(count, itemWidth, start, spacing);
    }

    public static int computeItemSpacing(int count, int itemWidth, int start, int spacing) {
        return getSpacing(count, itemWidth, start, spacing);
    }

    public static int fitMargin(int count, int itemWidth, int start, int spacing) {
        return getSpacing(count, itemWidth, start, spacing);
    }

    /**
     * Left margin of each item of a screen-wide row of items of the given size, chosen so that
     * the last visible item is cut in half.
     */
    public static int getItemMargin(int itemWidth) {
        if (itemWidth <= 0) {
            return 0;
        }
        int screen = CoreUtils.getMetrics().widthPixels;
        int visible = Math.max(1, (int) (screen / (float) itemWidth - 0.5f));
        return Math.max(0, (int) ((screen - (visible + 0.5f) * itemWidth) / visible));
    }

    public static int calculateItemMargin(int itemWidth) {
        return getItemMargin(itemWidth);
    }

    public static int toPixels(int itemWidth) {
        return getItemMargin(itemWidth);
    }

    // ---- views, messages and feedback

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T findViewById(View parent, int id) {
        return findView(parent, id);
    }

    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    /**
     * A short vibration, as a drag snaps to a mark.
     */
    public static void vibrate(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(30);
        }
    }

    public static void playFeedback(Context context) {
        vibrate(context);
    }

    public static void performDragFeedback(Context context) {
        vibrate(context);
    }

    /**
     * @return whether the device is a tablet (large screen)
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return whether the activity's window leaves room at the bottom for a navigation bar
     */
    public static boolean hasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        return real.heightPixels - shown.heightPixels > 0 || CoreUtils.checkDeviceVirtualBar(activity);
    }

    public static boolean needsBottomInset(Activity activity) {
        return hasNavigationBar(activity);
    }

    /**
     * Keeps the screen on while an item is dragged.
     */
    public static void adjustWindow(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // ---- files

    public static Context getAppContext() {
        return CoreUtils.getContext();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * @return the size in bytes of all files under the folder
     */
    public static long getDirSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return dirSize(new File(path));
    }

    private static long dirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += dirSize(f);
            }
        }
        return size;
    }

    /**
     * A content:// uri's path as a readable local file (copied into the app's cache when the
     * uri has no file behind it); other paths stay.
     */
    public static String resolveMediaPath(Context context, String path) {
        if (context == null || path == null || !path.startsWith("content://")) {
            return path;
        }
        Uri uri = Uri.parse(path);
        String name = uri.getLastPathSegment();
        File dst = new File(context.getCacheDir(), "import_" + Math.abs(path.hashCode()) + "_"
                + (name == null ? "media" : name.replaceAll("[^A-Za-z0-9._-]", "_")));
        if (dst.exists() && dst.length() > 0) {
            return dst.getAbsolutePath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new java.io.FileOutputStream(dst)) {
            if (in == null) {
                return path;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return dst.getAbsolutePath();
        } catch (Exception e) {
            dst.delete();
            return path;
        }
    }

    public static String toLocalPath(Context context, String path) {
        return resolveMediaPath(context, path);
    }

    /**
     * Copies an image into the pictures collection.
     *
     * @return the uri of the new entry, or null when it failed
     */
    public static String insertToGallery(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        File src = new File(path);
        String lower = src.getName().toLowerCase(Locale.US);
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video
                ? (lower.endsWith(".mov") ? "video/quicktime" : lower.endsWith(".3gp") ? "video/3gpp" : "video/mp4")
                : lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg");
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        }
        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return uri.toString();
    }

    public static String saveToAlbum(Context context, String path) {
        return insertToGallery(context, path);
    }

    /**
     * @return whether the list holds no item other than the given ones, in the same order
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the gallery offers this video: a video (or untyped) row whose file still exists.
     */
    public static boolean isSupportedVideo(com.alvaza.base.gallery.IImage image) {
        if (image == null || TextUtils.isEmpty(image.getDataPath())) {
            return false;
        }
        String mime = image.getMimeType();
        if (mime != null && !mime.startsWith("video/")) {
            return false;
        }
        return new File(image.getDataPath()).exists();
    }

    // ------------------------------------------------------------------ media kinds

    /**
     * Fits the media's clipped picture, centred, into an output of the given aspect (width /
     * height) and makes that place its show rect (fractions of the output).
     */
    public static void fixShowRect(com.alvaza.models.MediaObject media, float proportion) {
        android.graphics.RectF clip = media.getClipRectF();
        int width = 1000;
        int height = (int) (width / proportion);
        android.graphics.RectF show = new android.graphics.RectF();
        com.alvaza.utils.MiscUtils.fixShowRectF(clip.width() / clip.height(), width, height, show);
        media.setShowRectF(show);
    }

    /**
     * @return the index of the timeline item with that id, or -1
     */
    public static int indexOfId(java.util.List<? extends com.dalrivio.publik.model.TimeRange> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The timeline item whose time covers the position (ms): the one at index when it does (the
     * selected item keeps the selection where items overlap), else the first that does; null when
     * none does. index -1: no preference.
     */
    public static com.dalrivio.publik.model.TimeRange findItemAt(
            java.util.List<? extends com.dalrivio.publik.model.TimeRange> items, int position, int index) {
        if (items == null) {
            return null;
        }
        if (index >= 0 && index < items.size() && covers(items.get(index), position)) {
            return items.get(index);
        }
        for (com.dalrivio.publik.model.TimeRange item : items) {
            if (covers(item, position)) {
                return item;
            }
        }
        return null;
    }

    public static com.dalrivio.publik.model.TimeRange findByTime(
            java.util.List<? extends com.dalrivio.publik.model.TimeRange> items, int position, int index) {
        return findItemAt(items, position, index);
    }

    public static com.dalrivio.publik.model.TimeRange findAtTime(
            java.util.List<? extends com.dalrivio.publik.model.TimeRange> items, int position, int index) {
        return findItemAt(items, position, index);
    }

    private static boolean covers(com.dalrivio.publik.model.TimeRange item, int position) {
        return item != null && item.getStart() <= position && position < item.getEnd();
    }

    /** Whether the media is a picture (still or moving), not a video. */
    public static boolean isImage(com.alvaza.models.MediaObject media) {
        return media != null && media.getMediaType() == com.alvaza.models.MediaType.MEDIA_IMAGE_TYPE;
    }

    /** Whether the media is a still picture (not a GIF/APNG or a video). */
    public static boolean isStill(com.alvaza.models.MediaObject media) {
        return isImage(media) && !media.isMotionImage();
    }

    /**
     * Whether the media's length is its own (a video or a moving picture), so it cannot be
     * stretched like a still picture's.
     */
    public static boolean isFixedDuration(com.alvaza.models.MediaObject media) {
        return media != null && !isStill(media);
    }

    /**
     * Where the media's cover picture is kept: one file in the thumbnail folder for each source
     * file and crop, made by {@link #saveCover}.
     */
    public static String getCoverPath(com.alvaza.models.MediaObject media) {
        android.graphics.RectF clip = media.getClipRectF();
        String key = clip == null || clip.isEmpty() ? media.getMediaPath() : media.getMediaPath() + clip.toShortString();
        return StoragePaths.getThumbnailPath(key);
    }

    /**
     * Saves the media's first picture (its crop, at most 300 px a side) as a PNG at the path.
     *
     * @return false when the media gives no picture or the file cannot be written
     */
    public static boolean saveCover(com.alvaza.models.MediaObject media, String path) {
        android.graphics.Bitmap bitmap = com.alvaza.utils.MiscUtils.getBitmapByMedia(media, 300);
        if (bitmap == null) {
            return false;
        }
        try {
            com.alvaza.base.lib.utils.BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
            return true;
        } catch (java.io.IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * @return the media's cover picture ({@link #getCoverPath}), made if missing; null when the
     * media gives no picture
     */
    public static String createThumbnail(android.content.Context context, com.alvaza.models.MediaObject media) {
        String path = getCoverPath(media);
        if (new java.io.File(path).exists() || saveCover(media, path)) {
            return path;
        }
        return null;
    }

    /**
     * Saves a painting's strokes as a PNG icon of the preview's shape (at most 300 px a side).
     *
     * @param rate the preview's width to height
     * @return false when nothing is painted or the file cannot be written
     * @throws InvalidArgumentException when the rate is not above 0
     */
    public static boolean saveDoodleIcon(com.pelvovik.model.doodle.DoodleInfo info, String path, float rate) throws InvalidArgumentException {
        if (!(rate > 0)) {
            throw new InvalidArgumentException("rate " + rate);
        }
        com.alvaza.doodle.Doodle doodle = info.getDoodle();
        if (doodle == null || doodle.isEmpty()) {
            return false;
        }
        int width = rate >= 1 ? 300 : Math.max(1, (int) (300 * rate));
        int height = rate >= 1 ? Math.max(1, (int) (300 / rate)) : 300;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        doodle.draw(new android.graphics.Canvas(bitmap), width, height);
        try {
            com.alvaza.base.lib.utils.BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
            return true;
        } catch (java.io.IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** The flip the media gets when flipped left to right from its current one. */
    public static com.alvaza.models.FlipType getHorizontalFlipType(com.alvaza.models.MediaObject media) {
        com.alvaza.models.FlipType t = media == null ? null : media.getFlipType();
        if (t == null) {
            t = com.alvaza.models.FlipType.FLIP_TYPE_NONE;
        }
        switch (t) {
            case FLIP_TYPE_HORIZONTAL:
                return com.alvaza.models.FlipType.FLIP_TYPE_NONE;
            case FLIP_TYPE_VERTICAL:
                return com.alvaza.models.FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            case FLIP_TYPE_VERTICAL_HORIZONTAL:
                return com.alvaza.models.FlipType.FLIP_TYPE_VERTICAL;
            default:
                return com.alvaza.models.FlipType.FLIP_TYPE_HORIZONTAL;
        }
    }

    /**
     * A crop box on a photo, moved with the photo when the photo turns 90 degrees clockwise: the
     * box in the turned photo's pixels (whose width is the photo's height).
     */
    public static android.graphics.RectF rotateCropRect(android.graphics.RectF crop, android.graphics.RectF photo) {
        float l = crop.left - photo.left;
        float t = crop.top - photo.top;
        float r = crop.right - photo.left;
        float b = crop.bottom - photo.top;
        float h = photo.height();
        return new android.graphics.RectF(photo.left + h - b, photo.top + l, photo.left + h - t, photo.top + r);
    }

    /** The flip the media gets when flipped top to bottom from its current one. */
    public static com.alvaza.models.FlipType getVerticalFlipType(com.alvaza.models.MediaObject media) {
        com.alvaza.models.FlipType t = media == null ? null : media.getFlipType();
        if (t == null) {
            t = com.alvaza.models.FlipType.FLIP_TYPE_NONE;
        }
        switch (t) {
            case FLIP_TYPE_VERTICAL:
                return com.alvaza.models.FlipType.FLIP_TYPE_NONE;
            case FLIP_TYPE_HORIZONTAL:
                return com.alvaza.models.FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            case FLIP_TYPE_VERTICAL_HORIZONTAL:
                return com.alvaza.models.FlipType.FLIP_TYPE_HORIZONTAL;
            default:
                return com.alvaza.models.FlipType.FLIP_TYPE_VERTICAL;
        }
    }

    /** Re-applies every media of the scene (after its settings changed). */
    public static void refreshScene(com.alvaza.models.Scene scene) {
        if (scene == null) {
            return;
        }
        for (com.alvaza.models.MediaObject media : scene.getAllMedia()) {
            media.refresh();
        }
    }

    /** Index of the category {@code id} in the list, or -1. */
    public static int findSortIndex(java.util.List<com.pelvovik.model.ISortApi> sorts, String id) {
        if (sorts == null || id == null) {
            return -1;
        }
        for (int i = 0; i < sorts.size(); i++) {
            if (id.equals(sorts.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes a background of the clip itself: the copy plays the same part of the source at the
     * same time, fills the frame of width by height (cut to its ratio), is blurred by the amount
     * given (0 to 1) and is silent.
     */
    public static void applyBlurBackground(MediaObject media, MediaObject background, float blur, int width, int height) {
        if (media == null || background == null) {
            return;
        }
        background.setTimeRange(media.getTrimStart(), media.getTrimEnd());
        background.setTimelineRange(media.getTimelineFrom(), media.getTimelineTo());
        background.setSpeed(media.getSpeed());
        background.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        if (width > 0 && height > 0 && background.getWidth() > 0 && background.getHeight() > 0) {
            float frame = width * 1f / height;
            float source = background.getWidth() * 1f / background.getHeight();
            Rect clip;
            if (source > frame) {
                int w = Math.round(background.getHeight() * frame);
                int left = (background.getWidth() - w) / 2;
                clip = new Rect(left, 0, left + w, background.getHeight());
            } else {
                int h = Math.round(background.getWidth() / frame);
                int top = (background.getHeight() - h) / 2;
                clip = new Rect(0, top, background.getWidth(), top + h);
            }
            background.setClipRect(clip);
        }
        VisualFilterConfig.BlurConfig blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
        blurConfig.setIntensity(blur);
        background.setBlurConfig(blurConfig);
        background.setMixFactor(0);
    }

    /**
     * The editor's preview went from oldSize to newSize ({width, height}; the caller refitted the
     * scenes already): the picture-in-picture layers, placed as fractions of the preview, are
     * refitted the same way (scaled by the factor that fits the old preview into the new one,
     * about its centre) and shown again, the view takes the new ratio, then done runs.
     */
    public static void resizePreview(int[] oldSize, int[] newSize, BaseVirtual.Size preview, EditDataHandler handler,
                                     VirtualVideo video, VirtualVideoView view, Runnable done) {
        if (oldSize[0] > 0 && oldSize[1] > 0 && newSize[0] > 0 && newSize[1] > 0) {
            float scale = Math.min(newSize[0] / (float) oldSize[0], newSize[1] / (float) oldSize[1]);
            for (CollageInfo info : handler.getCollages()) {
                MediaObject media = info.getMediaObject();
                RectF rect = media == null ? null : media.getShowRectF();
                if (rect == null || rect.isEmpty()) {
                    continue;
                }
                float left = newSize[0] / 2f + (rect.left * oldSize[0] - oldSize[0] / 2f) * scale;
                float top = newSize[1] / 2f + (rect.top * oldSize[1] - oldSize[1] / 2f) * scale;
                float right = newSize[0] / 2f + (rect.right * oldSize[0] - oldSize[0] / 2f) * scale;
                float bottom = newSize[1] / 2f + (rect.bottom * oldSize[1] - oldSize[1] / 2f) * scale;
                media.setShowRectF(new RectF(left / newSize[0], top / newSize[1], right / newSize[0], bottom / newSize[1]));
            }
            DataManager.updateCollage(video, handler.getCollages());
            if (view != null) {
                view.setPreviewAspectRatio(newSize[0] / (float) newSize[1]);
            }
        }
        if (done != null) {
            done.run();
        }
    }

    /**
     * A preview that takes another ratio (the music album's template): the view shows the new
     * ratio at the long side of width x height and is laid out at frameWidth x frameHeight (that
     * ratio fitted into the frame it sits in); then done runs. The album hands no edit data (its
     * template has no picture-in-picture layers to refit) and the old ratio only for the record.
     */
    public static void resizePreview(float oldAspect, int width, int height, EditDataHandler handler, Runnable done,
                                     int frameWidth, int frameHeight, VirtualVideoView view) {
        if (width > 0 && height > 0) {
            if (view != null) {
                view.setPreviewAspectRatio(Math.max(width, height), width / (float) height);
                android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && frameWidth > 0 && frameHeight > 0) {
                    params.width = frameWidth;
                    params.height = frameHeight;
                    view.setLayoutParams(params);
                }
            }
        }
        if (done != null) {
            done.run();
        }
    }

    /**
     * The clip without its frame interpolation: a copy on its source media when it has one (as the
     * timelines' long press drops it), else the clip itself.
     */
    public static MediaObject getOriginalMedia(MediaObject media) {
        if (MediaSourceResolver.resolve(media).getSrcMedia() == null) {
            return media;
        }
        MediaObject copy = MediaObjectHelper2.copyWithSrcMedia(getAppContext(), media);
        return copy != null ? copy : media;
    }

    /**
     * A clip's entrance animation (its VideoOb's AnimInfo) laid out again over the clip's place,
     * its key frames kept in param, after the clip was reset or cropped; proportion is the
     * preview's width over height (0: the clip's own).
     */
    public static void resetAnimation(Context context, MediaObject media, MediaAnimParam param, float proportion) {
        if (media == null || param == null || !(media.getTag() instanceof VideoOb)) {
            return;
        }
        AnimInfo info = ((VideoOb) media.getTag()).getAnimInfo();
        if (info == null) {
            return;
        }
        int height = Math.max(media.getHeight(), 1);
        int width = proportion > 0 ? Math.max(Math.round(height * proportion), 1) : Math.max(media.getWidth(), 1);
        new MediaAnimHelper(context).applyAnimation(info, media, param, param.getAnimationDuration(), width, height);
    }

    /**
     * Draws the subtitle in the bubble style: the style's frames (at their times) around its text
     * box, at the subtitle's scale.
     */
    public static void applyStyle(StyleInfo style, WordInfo word) throws InvalidArgumentException {
        if (style == null || word == null || style.frameArray.size() == 0) {
            return;
        }
        CaptionObject caption = word.getCaptionObject();
        SparseArray<com.alvaza.models.caption.FrameInfo> frames = new SparseArray<>();
        for (int i = 0; i < style.frameArray.size(); i++) {
            FrameInfo frame = style.frameArray.valueAt(i);
            frames.put(style.frameArray.keyAt(i), new com.alvaza.models.caption.FrameInfo(frame.time, frame.pic));
        }
        ArrayList<com.alvaza.models.caption.TimeArray> times = new ArrayList<>();
        for (TimeArray time : style.timeArrays) {
            times.add(new com.alvaza.models.caption.TimeArray(time.getBegin(), time.getEnd()));
        }
        caption.setFrameArray(0, caption.getShowRectF(), style.getTextRect(), frames, times,
                false, null, style.frameArray.size() == 1, word.getDisf());
    }

    /**
     * @return the colour adjustments that are set (neither unset nor 0), in the order brightness,
     * contrast, saturation, sharpness, vignette, exposure, temperature, tint, highlights, shadows,
     * graininess, fade, light
     */
    public static ArrayList<Float> getParamList(com.dalrivio.camera.utils.IMediaParamImp param) {
        ArrayList<Float> list = new ArrayList<>();
        if (param == null) {
            return list;
        }
        float[] values = {param.getBrightness(), param.getContrast(), param.getSaturation(), param.getSharpen(),
                param.getVignette(), param.getExposure(), param.getTemperature(), param.getTintValue(),
                param.getHighlightsValue(), param.getShadowsValue(), param.getGraininess(), param.getFade(),
                param.getLightSensation()};
        for (float value : values) {
            if (!Float.isNaN(value) && value != 0) {
                list.add(value);
            }
        }
        return list;
    }
}

/*
 * Turns the saved recording settings into a RecSdkConfig and runs one ScreenRecorder session,
 * forwarding its callbacks to RecordController and to local broadcasts. createConfig sizes the
 * output from the display, quality and orientation, and startRecord then takes that config.
 * startRecord creates the first output (a pending MediaStore row on Q and later, otherwise a file
 * path), and getClipPath creates one more for each segment the recorder asks for. startRecord sets
 * outputPath, displayName, isAndroidQ and segmentIndex, and getClipPath reads them. pendingFiles,
 * mirrored through SRUISdkEntry.saveRecordingList, lists the outputs of a session that has not yet
 * ended.
 */
package com.sr.uisdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.core.RecSdkConfig;
import com.sr.core.ScreenRecorder;
import com.sr.uisdk.R;
import com.sr.uisdk.api.SRUISdkEntry;
import com.sr.uisdk.model.MusicFilterInfo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.synerel.utils.EventUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordHelper {
    /**
     * True only from startRecord until the first begin, status, success or failure callback, or
     * until the watchdog fires. It marks a start in progress, not an ongoing recording;
     * RecordController holds that state.
     */
    private boolean recording = false;
    /**
     * A start is refused below this much free space in MiB, and a running recording is stopped
     * once free space drops below it.
     */
    private int minFreeMB = 200;
    private static RecordHelper instance;
    private Handler mHandler;
    /**
     * Watchdog delay of 10 seconds for a start that reports nothing.
     */
    private final int stopTimeoutMs = 10 * 1000;
    @SuppressLint("HandlerLeak")
    public RecordHelper() {
        // Watchdog for a start that never reports back: if SROUT_MSG fires before onRecordBegin or
        // onRecordStatus cancels it, the recording flag is cleared so a new start is not blocked
        // forever.
        mHandler = new Handler() {
            // The no-argument Handler binds to the Looper of the thread that constructs it, so the
            // first getInstance call has to happen on a thread that has one.
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == SROUT_MSG){
                    recording = false;
                }
            }
        };
    }

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static RecordHelper getInstance() {
        if (instance == null) {
            instance = new RecordHelper();
        }
        return instance;
    }

    private int recordProgress;

    public int getRecordProgress() {
        return recordProgress;
    }

    /***
     * 配置
     */
    public RecSdkConfig createConfig(Context context, RectF area) {
        //输出配置
        RecSdkConfig config = new RecSdkConfig();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        //设备实际像素
        DisplayMetrics deviceDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(deviceDisplayMetrics);

        int quality = RecordSettings.getQuality();
        int min;
        int bitrate;
        // Quality picks the short side, frame rate and bitrate: 2 gives 1080, 30 fps and
        // 8,192,000; 1 gives 720, 30 fps and 6,144,000; anything else gives 480, 24 fps and
        // 4,096,000. RecordSettings clamps quality to the range 0 to 2.
        if (quality == 2) {
            min = 1080;
            config.setFrameRate( 30);
            bitrate = 8192000;
            config.setVideoBitRate( bitrate);
        } else if (quality == 1) {
            min = 720 ;
            config.setFrameRate(30);
            bitrate = 6 * 1024 * 1000;
            config.setVideoBitRate( bitrate);
        }else {
            min = 480;
            config.setFrameRate(24);
            bitrate = 4 * 1024 * 1000;
            config.setVideoBitRate(bitrate);
        }

        int orientation = RecordSettings.getOrientation();
        boolean isCropped = area != null && !area.isEmpty();
        float aspectRatio;
        if (isCropped) {
            config.setClipRect(area);

            // The area is multiplied by the screen pixels, so it is given as fractions of the
            // screen. Only with orientation 0 does the cropped shape set the aspect ratio; other
            // orientations use the full screen ratio.
            float deviceWidth = deviceDisplayMetrics.widthPixels * area.width();
            float deviceHeight = deviceDisplayMetrics.heightPixels * area.height();
            Log.e("RecordHelper", "initConfig: " + deviceWidth + "*" + deviceHeight + " >" + ((float) deviceDisplayMetrics.widthPixels / deviceDisplayMetrics.heightPixels));
            if (orientation == 0) {
                aspectRatio = deviceWidth / deviceHeight;
            } else {
                aspectRatio = deviceDisplayMetrics.widthPixels / (deviceDisplayMetrics.heightPixels + 0f);
            }
        } else {
            config.setClipRect(null);
            aspectRatio = deviceDisplayMetrics.widthPixels / (deviceDisplayMetrics.heightPixels + 0f);
        }
        LogUtil.e("RecordHelper", "initConfig: " + deviceDisplayMetrics + " >" + aspectRatio);

        int width;
        int height;

        // The short side becomes min and the long side is scaled by the ratio. For example, a
        // 1080x2400 screen at quality 1 gives a ratio of 0.45, so 720 by (int)(720 / 0.45) = 1600,
        // before fixOutputSize applies encoder limits.
        if (aspectRatio < 1) {
            width = min;
            height = (int) (min / aspectRatio);
        } else {
            width = (int) (min * aspectRatio);
            height = min;
        }

        OutputSize size = new OutputSize(width, height);
        // Passing false aligns the width to 2 rather than 16.
        MediaUtils.fixOutputSize(size, false);
        int outputWidth = size.getWidth();
        int outputHeight = size.getHeight();
        LogUtil.e("RecordHelper", "initConfig: 修正后的输出size：" + size);

        // A cropped recording with orientation 0 keeps the computed width and height as they are.
        // Every other case goes through applyOutputSize, which only swaps the two values.
        if (isCropped) {
            if (orientation == 0) {
                config.setSize(outputWidth, outputHeight);
            } else {
                applyOutputSize(orientation, outputWidth, outputHeight, config);
            }
        } else {
            int outputOrientation;
            if (orientation == 0) {
                // Orientation 0 without a crop follows the current display rotation: 90 or 270
                // degrees maps to 1 (long side as width), otherwise to 2 (long side as height).
                int rotation = display.getRotation();
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    outputOrientation = 1;
                } else {
                    outputOrientation = 2;
                }
            } else {
                outputOrientation = orientation;
            }
            applyOutputSize(outputOrientation, outputWidth, outputHeight, config);
        }

        //水印
        addWatermark(context, Math.max(config.getWidth(), config.getHeight()), config.getWidth() / (float) config.getHeight(), config);

        //配置音频
        config.setAudioSource(MediaUtils.convertMediaMode(RecordSettings.getAudioSource()));

        //声音
        config.setMute(RecordSettings.isMuted());

        //音效
        MusicFilterInfo info = PresetLoader.getEffectPresets(context).get(RecordSettings.getEffect());
        config.setFilterType(info.getFilterType());

        //降噪
        config.setNsLevel(PresetLoader.getNsLevels(context).get(RecordSettings.getNs()).getLevel());

        //最小刷新间隔
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only the API level decides this value: 100000 on Android R and later, 3500 before.
            config.setSplitSize(100000);
        } else {
            config.setSplitSize(3500);
        }
        LogUtil.i("RecordHelper", "initConfig: " + config.toString());
        return config;
    }

    /**
     * Orientation 1 puts the larger value into the width; any other value puts it into the height.
     * For example, 720 and 1600 become 1600x720 for 1 and 720x1600 for 2.
     */
    private void applyOutputSize(int orientation, int outputWidth, int outputHeight, RecSdkConfig config) {
        if (orientation == 1) {
            if (outputWidth > outputHeight) {
                config.setSize(outputWidth, outputHeight);
            } else {
                config.setSize(outputHeight, outputWidth);
            }
        } else {
            if (outputWidth > outputHeight) {
                config.setSize(outputHeight, outputWidth);
            } else {
                config.setSize(outputWidth, outputHeight);
            }
        }
    }

    /**
     * The watermark is added only when osd is 0, and RecordSettings.load forces osd to 0 for
     * non-VIP users. The asset is copied into the cache directory once and reused on later
     * recordings.
     */
    private void addWatermark(Context context, int outSize, float aspect, RecSdkConfig config){
        int osd = RecordSettings.getOsd();
        if (osd == 0) {
            File file = new File(context.getCacheDir(),"watermark.png");
            String watermarkPath = file.getAbsolutePath();
            if(!file.exists()){
                CoreUtils.assetRes2File(context.getAssets(), "watermark.png", watermarkPath);
            }
            if (FileUtils.isExist(watermarkPath)) {
                try {
                    // The bitmap is decoded only to read its dimensions and is recycled once the
                    // rectangle is set.
                    Bitmap watermarkBitmap = BitmapFactory.decodeFile(watermarkPath);
                    RectF watermarkPosition = computeWatermarkRect(watermarkBitmap, outSize, aspect);
                    config.setWatermark(watermarkPath, watermarkPosition);
                    watermarkBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the watermark's bottom-right position in 0 to 1 fractions of the output. outSize is
     * the long side and aspect is width over height.
     */
    private RectF computeWatermarkRect(Bitmap watermarkBitmap, int outSize, float aspect) {
        float outWidth;
        float outHeight;
        if (aspect >= 1) {
            outWidth = outSize;
            outHeight = outWidth / aspect;
        } else {
            outHeight = outSize;
            outWidth = outHeight * aspect;
        }
        try {
            //根据输出分辨率进行缩放
            int newWidth = (int) (outWidth * watermarkBitmap.getWidth() / 720f);//水印实际宽度
            int newHeight = (int) (newWidth / (watermarkBitmap.getWidth() / (watermarkBitmap.getHeight() + 0f)));//水印实际高度
            // The (int) cast applies only to the pixel difference, so left and top are based on
            // whole pixels.
            float left = (int) (outWidth - newWidth) / outWidth;
            float right = 1.0f;
            float top = (int) (outHeight - newHeight) / outHeight;
            float bottom = 1.0f;

            return new RectF(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isRecording(){
        return this.recording;
    }

    private long getAvailableMB(){
        // Measures the save directory, which is the volume the outputs are written to.
        return FileUtils.getAvailableMB(StorageHelper.getSaveDirectory());
    }

    private int segmentIndex = 0;
    private int SROUT_MSG = 20;
    /**
     * Each call restarts the watchdog and clears the previous session's pending list before any
     * output is created.
     */
    public void startRecord(final Context context, RecSdkConfig config){
        recordProgress = 0;
        recording = true;
        mHandler.removeMessages(SROUT_MSG);
        mHandler.sendEmptyMessageDelayed(SROUT_MSG, stopTimeoutMs);
        isAndroidQ =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        pendingFiles.clear();
        SRUISdkEntry.saveRecordingList(null);
        if (isAndroidQ) {
            String folder = context.getString(R.string.app_name);
            displayName = StorageHelper.newVideoFileName();
            // On Q and later, the first output is a MediaStore row kept hidden by IS_PENDING 1
            // until MediaUtils.updateMediaRecord clears the flag. The row's URI string is the path
            // handed to the recorder.
            ContentValues contentValues = MediaStoreHelper.createMediaValues(config.getWidth(), config.getHeight(), 0, folder, displayName);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, SRUISdkEntry.getRecordPath());
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver contentResolver = context.getContentResolver();
            Uri insert = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputPath = insert.toString();
        }else {
            outputPath = StorageHelper.newVideoPath(); //视频路径
        }
        config.setVideoPath(outputPath);
        // Reset so that the first extra segment is numbered _1.
        segmentIndex = 0;
        // The space check runs after the output entry is created, so a failure here removes that
        // entry again.
        final long freeMB = getAvailableMB();
        //检查磁盘空间
        if (freeMB < minFreeMB) {
            if (isAndroidQ) {
                context.getContentResolver().delete(Uri.parse(outputPath), null, null);
            }
            // Code -13 marks the low-space refusal. onRecordFailed also clears the recording flag,
            // while the watchdog message stays queued.
            onRecordFailed(context, -13, "The remaining disk capacity " + freeMB + "M" + ",less than " + minFreeMB + "M");
            return;
        }
        // Recorded only after the space check passes, so a refused start leaves nothing listed.
        addPendingFile(outputPath);
        EventUtils.onEvent(context,"ScreenRecord");
        ScreenRecorder.startRecord(context, config, new ScreenRecorder.RecordListener() {
            private long lastCheckMs = 0;

            @Override
            //自动分段重定向输出文件
            public String getClipPath() {
                String outputPath;
                if (isAndroidQ) {
                     outputPath = makeOutputPath(context, isAndroidQ, displayName, SRUISdkEntry.getRecordPath());
                }else {
                    File originFile = new File(RecordHelper.this.outputPath);
                    String parentPath = originFile.getParent();
                    String childName = originFile.getName();
                     outputPath = makeOutputPath(context, isAndroidQ, childName, parentPath);
                }
                addPendingFile(outputPath);
                return outputPath;
            }

            @Override
            public void onRecordBegin() {
                // The first begin or status callback cancels the watchdog and clears the
                // start-in-progress flag.
                mHandler.removeMessages(SROUT_MSG);
                recording = false;
                RecordController.getInstance().setRecording(true);
                Intent intent = new Intent("action_record_begin");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onRecordStatus(int progress) {
                mHandler.removeMessages(SROUT_MSG);
                recording = false;
                //进步属性
                recordProgress = progress;
                RecordController.getInstance().setProgress(progress);
                //录制情况的状态
                Intent intent = new Intent("action_record_status");
                intent.putExtra("intent_extra_progress", progress);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                //检查空间
                if (progress - lastCheckMs > 5 * 1000) {
                    checkSDFree();
                    lastCheckMs = progress;
                }
            }

            private void checkSDFree() {
                long freeMB = getAvailableMB();
                if (freeMB < minFreeMB) {
                    Log.e("RecordHelper", "checkSDFree: " + "The remaining disk capacity " + freeMB + "M" + ",less than " + minFreeMB + "M" + ", the recording will be stopped forcibly");
                    // Only asks for a stop; the files are finalized through the recorder's later
                    // callbacks.
                    SRUISdkEntry.stopRecording(context);
                }
            }


            @Override
            public void onError(int code, String msg) {
                mHandler.removeMessages(SROUT_MSG);
                // The pending list is dropped before the failure is reported, so outputs of a
                // failed session are no longer listed.
                pendingFiles.clear();
                SRUISdkEntry.saveRecordingList(null);
                Log.e("RecordHelper", "onRecordFailed: " + code + " >" + msg);
                RecordHelper.this.onRecordFailed(context, code, msg);
            }

            @Override
            public void onSuccess(ArrayList<String> sucessPaths) {
                Log.i("RecordHelper", "onRecordSuccess: " + sucessPaths);
                int size = sucessPaths.size();
                for (int i = 0; i < size; i++) {
                    // Each output is published before the broadcasts below, so receivers get paths
                    // whose media entries were already updated.
                    MediaUtils.updateMediaRecord(context, sucessPaths.get(i));
                }
                pendingFiles.clear();
                SRUISdkEntry.saveRecordingList(null);
                mHandler.removeMessages(SROUT_MSG);
                recording = false;
                //结束状态
                Intent stopEndIntent = new Intent("action_record_end");
                stopEndIntent.putStringArrayListExtra("intent_extra_end", sucessPaths);
                LocalBroadcastManager.getInstance(context).sendBroadcast(stopEndIntent);
                RecordController.getInstance().setProgress(0);
                RecordController.getInstance().setRecording(false);
                // Runs after recording is reset: the floating panel folds back to its edge button.
                if (RecordController.getInstance().isActive()) {
                    RecordController.getInstance().collapseIfNeeded();
                }
                //完成
                Intent intent = new Intent("action_sr_record_success");
                intent.putStringArrayListExtra("param_sr_path",sucessPaths);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        });
    }

    private List<String> pendingFiles = new ArrayList<>();
    /**
     * Every change is saved at once through SRUISdkEntry, so the stored list always matches the
     * session's outputs.
     */
    private void addPendingFile(String path) {
        pendingFiles.add(path);
        SRUISdkEntry.saveRecordingList(pendingFiles);
    }

    private boolean isAndroidQ;
    private String outputPath;
    private String displayName;
    /***
     * 录制失败
     */
    private void onRecordFailed(Context context, int code, String msg) {
        // Shared by the low-space refusal and the recorder's onError. It resets controller state
        // before broadcasting the code and message.
        recording = false;
        RecordController.getInstance().setProgress(0);
        RecordController.getInstance().setRecording(false);
        // Code -5 also shows the sr_auth_activity toast.
        if (code == -5) {
            Toast.makeText(context, context.getString(R.string.sr_auth_activity), Toast.LENGTH_SHORT).show();
        }
        Intent resultExtras = new Intent("action_record_failed");
        resultExtras.putExtra("intent_extra_failed_code",code);
        resultExtras.putExtra("intent_extra_failed_msg",msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultExtras);
    }

    private String makeOutputPath(Context context,boolean isAndroidQ, String childName, String parentPath) {
        // The index is incremented before use, so segments are numbered 1, 2 and so on. On Q and
        // later the new row is inserted with 0 width and height; updateMediaRecord fills these in
        // after success.
        segmentIndex++;
        StringBuffer newPath = new StringBuffer();
        if (isAndroidQ) {
            String folder = context.getString(R.string.app_name);
            ContentValues contentValues = MediaStoreHelper.createMediaValues(0, 0, 0, folder, buildSegmentName(childName, segmentIndex));
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, parentPath);
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver contentResolver = context.getContentResolver();
            Uri insert = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            newPath.append(insert.toString());
        }else{
            File newFile = new File(parentPath, buildSegmentName(childName, segmentIndex));
            newPath.append(newFile.getAbsolutePath());
        }
        return  newPath.toString();
    }

    /**
     * Inserts _index before the first dot: rec.mp4 becomes rec_1.mp4, and a.b.mp4 becomes
     * a_1.b.mp4. A name without a dot gets _index.mp4 appended.
     */
    private String buildSegmentName(String name, int index) {
        if (name.contains(".")) {
            int index1 = name.indexOf(".");
            String tempName1 = name.substring(0, index1);
            String tempName2 = name.substring(index1);
            return tempName1 + "_" + index + tempName2;
        }
        return name + "_" + index + ".mp4";
    }

}

/*
 * Drives the camera's particle-effect panel. It loads effect categories and items through a shared
 * view model, downloads and unzips an effect package when it is not on disk, and pushes the
 * effect's particles into RecorderCore. Selecting an effect goes through applyParticle, which
 * after short delays drops old detection results and runs updateDetectionHints. That check either
 * shows the particles at once through a handler message, or shows a hint and sets hintPending
 * until onFaceResult or onHandReport delivers a result. Those callbacks also move emitters onto
 * eyes, mouth or hand each frame and clear the effects after more than ten missed frames in a row,
 * while three seek bars rescale count, size and speed of every particle in the current effect.
 */
package com.dalrivio.camera.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.ParticlePackageLoader;
import com.tradplus.ads.FaceInfo;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.ParticleAdapter;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.DetectionPoint;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.ParticleFragmentViewModel;
import com.dalrivio.camera.model.ParticleInfo;
import com.dalrivio.camera.model.ParticleItem;
import com.dalrivio.camera.utils.StoragePathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 简介:粒子效果fragment
 */
public class ParticleFragment extends BaseFragment {
    private ImageView noneButton;
    private RecyclerView sortRecycler;
    private RecyclerView dataRecycler;
    private RVSortAdapter sortAdapter;
    private ParticleAdapter particleAdapter;
    private SeekBar numSeekBar;
    private SeekBar sizeSeekBar;
    private SeekBar speedSeekBar;
    /**
     * Looked up from the activity, not from this fragment's layout, so it stays in place after
     * this view is gone. Touches on it move free emitters, and it is shown only once particles are
     * displayed.
     */
    private View particleView;

    /**
     * Effect whose particles are in use, or null when none is selected. It is set only after the
     * package is on disk and loaded, and resetPanel clears it.
     */
    private ParticleInfo currentInfo;

    private ParticleFragmentViewModel viewModel;
    // 人脸识别结果
    private FaceInfo faceResult;

    /**
     * Latest hand result, possibly null. updateDetectionHints reads it to decide whether
     * hand-anchored items can be placed.
     */
    private HandGestureDetectionReport handReport;

    // 识别提示
    private View hintView;
    private TextView facePointHint;
    // 人脸识别数据丢失的帧数
    private int missingFrames;
    // 最大容忍丢失的帧数
    private final int MAX_MISSING_FRAMES = 10;

    // 是否已清除特效
    private boolean effectsCleared = false;
    // 是否在等待识别结果以展示粒子
    private boolean hintPending = false;
    /**
     * Only used as a nonzero marker for a missing detection result in updateDetectionHints. That
     * path sets hintPending instead of posting, so this value never reaches the handler.
     */
    private final int HINT_TIMEOUT = 3000;

    /**
     * Message code that makes the handler show the particles of currentInfo. It is removed before
     * each new send, so this code keeps at most one queued.
     */
    private final int CHECK_HINT_MSG = 12;

    private ParticleListener listener;

    /**
     * Kept as fields so that removeCallbacks in applyParticle cancels the exact instances posted
     * earlier; a new method reference on each call would not match them.
     */
    private Runnable resetRunnable = this::clearDetectionResults;

    private Runnable hintRunnable = this::runHintCheck;

    /**
     * Particle count that a full num bar maps to. syncSeekBars and the num bar listener scale
     * between this value and the bar's max.
     */
    private final int maxParticleCount = 300;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. All delayed steps of applyParticle and updateDetectionHints go
     * through it, which keeps them on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == CHECK_HINT_MSG) {
                // Reads currentInfo, which applyParticle set before the check that sent this
                // message.
                showParticle(currentInfo);
            }
        }
    };

    /**
     * none item点击事件
     */
    private void onNoneClick(View v) {
        clearEffect();
    }

    /**
     * 点击关闭面板事件
     */
    private void onCloseClick(View v) {
        if (null != listener) {
            listener.onClose();
        }
    }

    /**
     * 粒子视图触摸事件
     *
     * @param touchView 触摸的视图
     * @param event     触摸状态
     */
    private boolean onParticleTouch(View touchView, MotionEvent event) {
        // Only items with no detection point follow the finger, and of those only the ones whose
        // source rendering mode is not 1. The touch is normalized to the view: a touch at (540,
        // 960) on a 1080×1920 view emits from (0.5, 0.5).
        if (currentInfo != null) {
            for (ParticleItem item : currentInfo.getParticleItems()) {
                if (item.getDetectionPoint() == null) {
                    //需要自定义位置
                    if (item.getParticle().getConfig().getSourceRendingMode() != 1) {
                        item.getParticle().setEmitPosition(new PointF(event.getX() * 1.0f / particleView.getWidth(), event.getY() * 1.0f / particleView.getHeight()));
                    }
                }
            }
        }
        // Returning true consumes the whole gesture, so move events keep arriving and the emitter
        // tracks the finger.
        return true;
    }

    /**
     * sort item点击事件
     */
    private void onSortItemClick(int p, ISortApi item) {
        // The view model answers through getParticles, which onCreateView observes; that refills
        // the item list through updateParticleList.
        viewModel.requestParticles(item.getId());
    }

    /**
     * 粒子item点击事件
     */
    private void onParticleItemClick(int p, ParticleInfo item) {
        applyParticle(item);
    }

    /**
     * 获取粒子效果实例
     */
    public static ParticleFragment newInstance() {

        Bundle args = new Bundle();

        ParticleFragment fragment = new ParticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 更新数据源
     */
    private void updateParticleList(ArrayList<ParticleInfo> particles) {
        particleAdapter.setParticles(particles, -1);
    }

    /**
     * 清除特效
     */
    private void clearEffect() {
        //选中无效果
        noneButton.setBackgroundResource(R.drawable.vecamera_template_none_n);
        // Removes every particle from the recorder, and resetPanel then drops currentInfo, so
        // later face or hand callbacks have no effect to restore.
        RecorderCore.clearParticleEffects();
        resetPanel();
    }

    /**
     * 更新分类数据
     *
     * @param list 数据
     */
    private void updateSortList(List<ISortApi> list) {
        // With a non-empty list the first category is selected and its particles are requested at
        // once. An empty list passes -1 and requests nothing.
        sortAdapter.updateData(list, list.size() > 0 ? 0 : -1);
        if (list.size() > 0) {
            viewModel.requestParticles(list.get(0).getId());
        }
    }

    /**
     * 重置SeekBar到默认进度
     */
    private void resetSeekBars() {
        // Half of max is the neutral position: a max of 100 gives 50 on each bar.
        sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
        numSeekBar.setProgress(numSeekBar.getMax() / 2);
        speedSeekBar.setProgress(speedSeekBar.getMax() / 2);

    }

    /**
     * 禁用SeekBar
     */
    private void disableSeekBars() {
        numSeekBar.setEnabled(false);
        sizeSeekBar.setEnabled(false);
        speedSeekBar.setEnabled(false);
    }

    /**
     * 添加粒子特效
     */
    private void addParticleEffects(List<ParticleItem> items) {
        // Clears first, so repeated calls from refreshEffects and the detection callbacks replace
        // the set instead of stacking duplicates.
        RecorderCore.clearParticleEffects();
        for (ParticleItem pi : items) {
            RecorderCore.addPartilce(pi.getParticle());
        }
    }

    /**
     * Places every hand-anchored item of the effect from one report; items of other kinds keep
     * their emit position. All three hand kinds go through applyHandPoint, which tells them apart.
     */
    private void applyHandDetection(ParticleInfo info, HandGestureDetectionReport handGestureDetectionReport) {
        for (ParticleItem item : info.getParticleItems()) {
            DetectionPoint detectPoint = item.getDetectionPoint();
            if (detectPoint == DetectionPoint.handPoint) {
                applyHandPoint(item, handGestureDetectionReport, detectPoint);
            } else if (detectPoint == DetectionPoint.lovePoint) {
                applyHandPoint(item, handGestureDetectionReport, detectPoint);
            } else if (detectPoint == DetectionPoint.handGood) {
                applyHandPoint(item, handGestureDetectionReport, detectPoint);
            }
        }
    }

    private void applyHandPoint(ParticleItem item, HandGestureDetectionReport handGestureDetectionReport, DetectionPoint detectPoint) {
        PointF handPos;
        if (RecorderCore.isFaceFront()) {
            // x is mirrored as 1 - right for both cameras. The front camera takes y from top, and
            // the rear camera flips it as 1 - bottom. For example, right 0.7, left 0.5 and top 0.3
            // on the front camera give (0.3, 0.3).
            handPos = new PointF(1 - handGestureDetectionReport.rect.right, handGestureDetectionReport.rect.top);
        } else {
            handPos = new PointF(1 - handGestureDetectionReport.rect.right, 1 - handGestureDetectionReport.rect.bottom);
        }
        if (detectPoint == DetectionPoint.handPoint) {
            item.getParticle().setEmitPosition(handPos);
        } else {
            // Gestures other than pointing emit from the horizontal middle of the rect: with width
            // 0.2, the x above moves from 0.3 to 0.4.
            handPos.x += handGestureDetectionReport.rect.width() * 0.5f;
            item.getParticle().setEmitPosition(handPos);
        }
    }

    /**
     * 应用粒子
     */
    private void applyParticle(ParticleInfo info) {
        //选中效果
        noneButton.setBackgroundResource(R.drawable.vecamera_template_none_p);
        sortAdapter.selectItemById(info.getSort());
        // Without the unpacked package the effect is downloaded first. downloadParticle calls this
        // method again after unzipping, so the else branch runs then.
        if (!FileUtils.isExist(info.getLocalPath())) {
            downloadParticle(info);
        } else {
            ParticlePackageLoader.load(info);
            currentInfo = info;
            // Nothing is shown yet. Particles are added only by showParticle, once
            // updateDetectionHints finds every needed point.
            RecorderCore.clearParticleEffects();
            // Turns on exactly the detector the effect needs and turns the other off; an effect
            // that needs neither turns both off.
            if (listener != null) {
                listener.setFaceDetection(info.getDetector() == ParticleInfo.FACE_DETECCT);
                listener.setHandDetection(info.getDetector() == ParticleInfo.HAND_DETECCT);
            }
            // At 300 ms, results from before the switch are dropped, so the hint check at 600 ms
            // only trusts results that arrived afterwards. The remove calls cancel steps still
            // pending from an earlier selection.
            handler.removeCallbacks(resetRunnable);
            handler.postDelayed(resetRunnable, 300);
            handler.removeCallbacks(hintRunnable);
            handler.postDelayed(hintRunnable, 600);
        }
    }

    /**
     * 重新检查提示
     */
    private void runHintCheck() {
        updateDetectionHints();
    }

    /**
     * 清除人脸/手势结果
     */
    private void clearDetectionResults() {
        faceResult = null;
        handReport = null;
    }

    /**
     * 更新识别进度
     */
    private void updateDetectionHints() {
        // Nothing is selected, for example after resetPanel, so there is nothing to place or show.
        if (currentInfo == null) {
            return;
        }
        // Stays 0 when every anchored item found its point. It is set nonzero at the first item
        // whose point is missing.
        int delay = 0;
        for (ParticleItem item : currentInfo.getParticleItems()) {
            DetectionPoint detectPoint = item.getDetectionPoint();
            // On the front camera the left eye is taken as reported; the rear camera swaps the
            // eyes, matching the mirroring in onFaceResult.
            if (detectPoint == DetectionPoint.eyeLeft) {
                if (hasFaceResult()) {
                    PointF pos;
                    if (RecorderCore.isFaceFront()) {
                        pos = faceResult.getLeftEye();
                    } else {
                        pos = faceResult.getRightEye();
                    }
                    item.getParticle().setEmitPosition(new PointF(pos.x, pos.y));
                } else {
                    // The break stops at the first missing point, so only one hint shows and the
                    // items after it are not positioned yet.
                    delay = HINT_TIMEOUT;
                    facePointHint.setText(R.string.vecamera_eye_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.setFaceDetection(true);
                    }
                    break;
                }
            } else if (detectPoint == DetectionPoint.eyeRight) {
                if (hasFaceResult()) {
                    PointF pos;
                    if (RecorderCore.isFaceFront()) {
                        pos = faceResult.getRightEye();
                    } else {
                        pos = faceResult.getLeftEye();
                    }
                    item.getParticle().setEmitPosition(new PointF(pos.x, pos.y));
                } else {
                    delay = HINT_TIMEOUT;
                    facePointHint.setText(R.string.vecamera_eye_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.setFaceDetection(true);
                    }
                    break;
                }
            } else if (detectPoint == DetectionPoint.mouth) {
                if (hasFaceResult()) {
                    PointF pos = faceResult.getMouth();
                    item.getParticle().setEmitPosition(new PointF(pos.x, pos.y));
                } else {
                    delay = HINT_TIMEOUT;
                    facePointHint.setText(R.string.vecamera_mouth_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.setFaceDetection(true);
                    }
                    break;
                }
            } else if (detectPoint == DetectionPoint.handPoint) {
                if (handReport != null) {
                    // Positions all hand items of the effect at once, not just this one.
                    applyHandDetection(currentInfo, handReport);
                } else {
                    delay = HINT_TIMEOUT;
                    facePointHint.setText(R.string.vecamera_handpoint_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.setHandDetection(true);
                    }
                    break;
                }
            } else if (detectPoint == DetectionPoint.lovePoint) {
                if (handReport != null) {
                    applyHandDetection(currentInfo, handReport);
                } else {
                    delay = HINT_TIMEOUT;
                    facePointHint.setText(R.string.vecamera_lovepoint_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.setHandDetection(true);
                    }
                    break;
                }
            } else if (detectPoint == DetectionPoint.handGood) {
                if (handReport != null) {
                    applyHandDetection(currentInfo, handReport);
                } else {
                    delay = HINT_TIMEOUT;
                    facePointHint.setText(R.string.vecamera_handgood_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.setHandDetection(true);
                    }
                    break;
                }
            }
        }
        // Drops any earlier show request before deciding again.
        handler.removeMessages(CHECK_HINT_MSG);
        // A missing point leaves the particles hidden and sets hintPending, so the next non-null
        // face or hand result reruns this check. Otherwise the show message is sent with delay 0
        // and runs showParticle on the handler's next pass.
        if (delay > 0) {
            hintPending = true;
        } else {
            handler.sendEmptyMessageDelayed(CHECK_HINT_MSG, delay);
        }
    }

    /**
     * 展示粒子
     */
    private void showParticle(ParticleInfo info) {
        // Hides the hint and adds the particles of currentInfo, not those of the argument, then
        // brings the bars in line with that effect.
        hintView.setVisibility(View.GONE);
        addParticleEffects(currentInfo.getParticleItems());
        enableSeekBars();
        particleView.setVisibility(View.VISIBLE);
        syncSeekBars(currentInfo);
    }

    private DownLoadUtils downloader;

    /**
     * download particle
     */
    private void downloadParticle(ParticleInfo info) {
        // The url's hash serves as the job id, and the cache file path is derived from the url, so
        // the same url maps to the same file.
        String url = info.getNetworkData();
        String downloadFile = StoragePathUtils.getDownloadCachePath(url);
        downloader = new DownLoadUtils(getContext(), url.hashCode(), url, downloadFile);
        downloader.DownFile(new IDownListener() {
            @Override
            public void onProgress(long jobId, int progress) {
            }

            @Override
            public void Finished(long jobId, String path) {
                // Cleared in every callback, so the finished job is no longer referenced.
                downloader = null;
                // Nothing is unpacked or applied once isRunning is false, and a missing download
                // file is dropped without a message.
                if (isRunning) {
                    if (new File(downloadFile).exists()) {
                        try {
                            // Unzips into the effect's local path, which makes the repeated
                            // applyParticle call take its load branch.
                            FileUtils.unzip(downloadFile, info.getLocalPath());
                            applyParticle(info);
                        } catch (IOException e) {
                            e.printStackTrace();
                            onToast(getString(R.string.vecamera_download_failed));
                        }
                    }
                }
            }

            @Override
            public void Canceled(long jobId) {
                downloader = null;
                if (isRunning) {
                    onToast(getString(R.string.vecamera_download_failed));
                }
            }

            @Override
            public void onFailed(long jobId, int type) {
                downloader = null;
                // Type -1 shows the network hint, other types the generic failure, only while running.
                if (type == -1 && isRunning) {
                    onToast(getString(R.string.vecamera_please_check_network));
                } else if (isRunning) {
                    onToast(getString(R.string.vecamera_download_failed));
                }
            }
        });
    }

    /**
     * 启动SeekBar
     */
    private void enableSeekBars() {
        numSeekBar.setEnabled(true);
        sizeSeekBar.setEnabled(true);
        speedSeekBar.setEnabled(true);
    }

    /**
     * 判断是否有人脸识别结果
     */
    private boolean hasFaceResult() {
        return null != faceResult;
    }

    /**
     * 同步粒子设置到 SeekBar
     */
    private void syncSeekBars(ParticleInfo currentInfo) {
        for (ParticleItem item : currentInfo.getParticleItems()) {
            // Maps each particle's values onto the bars: 150 particles on a bar with max 100 give
            // 100 * 150 / 300 = 50. Size and speed are fractions of max, so size 0.5 gives 50.
            // With several items each one overwrites the bars, so the last item's values remain.
            numSeekBar.setProgress(numSeekBar.getMax() * item.getParticle().getConfig().getMaxParticles() / maxParticleCount);
            sizeSeekBar.setProgress((int) (sizeSeekBar.getMax() * item.getParticle().getSize()));
            speedSeekBar.setProgress((int) (speedSeekBar.getMax() * item.getParticle().getSpeed()));
        }
    }

    /**
     * 确定按钮点击事件
     */
    private void onSureClick(View v) {
        if (null != listener) {
            listener.onClose();
        }
    }

    /**
     * 重置面板
     */
    public void resetPanel() {
        // Leaves the recorder's particles untouched; clearEffect clears them before calling this.
        hintView.setVisibility(View.GONE);
        resetSeekBars();
        // With currentInfo null, the seek bar listeners, the touch handler and the detection
        // callbacks no longer touch any particle.
        currentInfo = null;
        disableSeekBars();
        particleAdapter.clearChecked();
        particleView.setVisibility(View.GONE);
    }

    public void setListener(ParticleListener listener) {
        this.listener = listener;
    }

    /**
     * 人脸识别
     *
     * @param faceResult 识别结果
     */
    public void onFaceResult(FaceInfo faceResult) {
        // Stored before the detector check, so a later hint check can use it even while another
        // effect is active.
        this.faceResult = faceResult;
        // A hand effect ignores face results. With no effect selected, the method goes on and only
        // counts or resets missed frames.
        if (currentInfo != null && currentInfo.getDetector() != ParticleInfo.FACE_DETECCT) {
            return;
        }
        ParticleInfo mInfo = currentInfo;
        if (faceResult != null) {
            missingFrames = 0;
            if (mInfo != null) {
                // A waiting hint check comes first and may send the show message itself.
                // Otherwise, effects that were cleared after too many misses are put back.
                if (hintPending) {
                    hintPending = false;
                    updateDetectionHints();
                } else if (effectsCleared) {
                    effectsCleared = false;
                    addParticleEffects(mInfo.getParticleItems());
                }
                // The eyes swap with camera facing, as in updateDetectionHints, so the emitters
                // stay on the same side of the shown face.
                PointF effectLeftEye = RecorderCore.isFaceFront() ? this.faceResult.getLeftEye() : this.faceResult.getRightEye();
                PointF effectRightEye = RecorderCore.isFaceFront() ? this.faceResult.getRightEye() : this.faceResult.getLeftEye();
                PointF effectMouth = this.faceResult.getMouth();
                for (ParticleItem item : currentInfo.getParticleItems()) {
                    DetectionPoint detectionPoint = item.getDetectionPoint();
                    if (detectionPoint == DetectionPoint.eyeLeft) {
                        item.getParticle().setEmitPosition(new PointF(effectLeftEye.x, effectLeftEye.y));
                    } else if (detectionPoint == DetectionPoint.eyeRight) {
                        item.getParticle().setEmitPosition(new PointF(effectRightEye.x, effectRightEye.y));
                    } else if (detectionPoint == DetectionPoint.mouth) {
                        item.getParticle().setEmitPosition(new PointF(effectMouth.x, effectMouth.y));
                    }
                }
            }
        } else {
            // Shared with onHandReport, and any non-null result from either callback resets it.
            missingFrames++;
            // Fires on the eleventh missed frame in a row, only once until a result returns, and
            // never while a hint check is waiting.
            if (mInfo != null && !hintPending && !effectsCleared && missingFrames > MAX_MISSING_FRAMES) {
                effectsCleared = true;
                // effectsCleared is set even when no item is anchored. Such an effect keeps its
                // particles, because the method returns before clearing them.
                boolean notUseParticle = true;
                for (ParticleItem pi : mInfo.getParticleItems()) {
                    if (pi.getDetectionPoint() != null) {
                        notUseParticle = false;
                        break;
                    }
                }
                if (notUseParticle) {
                    return;
                }
                RecorderCore.clearParticleEffects();
            }
        }
    }

    /**
     * 设置手势识别
     *
     * @param report 识别结果
     */
    public void onHandReport(HandGestureDetectionReport report) {
        handReport = report;
        if (currentInfo != null && currentInfo.getDetector() != ParticleInfo.HAND_DETECCT) {
            // A face effect ignores hand reports; the log records which effect skipped the report.
            Log.e(TAG, "setHand: >> " + currentInfo);
            return;
        }
        ParticleInfo mInfo = currentInfo;
        if (report != null) {
            missingFrames = 0;
            if (mInfo != null) {
                if (hintPending) {
                    hintPending = false;
                    updateDetectionHints();
                } else if (effectsCleared) {
                    effectsCleared = false;
                    addParticleEffects(mInfo.getParticleItems());
                }
                // Moves all hand-anchored items to the new report on every frame.
                applyHandDetection(currentInfo, report);
            }
        } else {
            // Shares the miss counter and threshold with the face path. A non-null report resets the
            // counter.
            missingFrames++;
            if (mInfo != null && !hintPending && !effectsCleared && missingFrames > MAX_MISSING_FRAMES) {
                effectsCleared = true;
                boolean notUseParticle = true;
                for (ParticleItem pi : mInfo.getParticleItems()) {
                    if (pi.getDetectionPoint() != null) {
                        notUseParticle = false;
                        break;
                    }
                }
                if (notUseParticle) {
                    return;
                }
                RecorderCore.clearParticleEffects();
            }
        }
    }

    /**
     * 外部刷新特效
     */
    public void refreshEffects() {
        // Re-adds the current effect's particles through addParticleEffects; with nothing selected
        // this does nothing.
        if (null != currentInfo) {
            addParticleEffects(currentInfo.getParticleItems());
        }
    }

    /**
     * 隐藏粒子视图
     */
    public void hideParticleView() {
        // The null check covers calls made before onViewCreated has looked the view up.
        if (null != particleView) {
            particleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hidden here because the view belongs to the activity and would otherwise stay visible
        // after this fragment is gone.
        hideParticleView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same hiding as in onDestroy, done for the case where only the fragment's view is
        // torn down.
        hideParticleView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Tablets get their own layout, and both layouts must contain the ids looked up below.
        if (isPad(mContext)) {
            mRoot = inflater.inflate(R.layout.vecamera_fragment_particle_layout_pad, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.vecamera_fragment_particle_layout, container, false);
        }

        // Scoped to the activity, so the loaded categories and particles outlive this fragment's
        // view.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(ParticleFragmentViewModel.class);
        // An empty click listener makes this view clickable, so taps on it are consumed and do not
        // reach views behind it.
        $(R.id.tmp2).setOnClickListener(v -> {
        });
        //分类
        sortRecycler = $(R.id.rvSort);
        //粒子列表
        dataRecycler = $(R.id.rvData);
        //设置分类adapter
        sortAdapter = new RVSortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        //设置数据adapter
        particleAdapter = new ParticleAdapter(Glide.with(this));
        dataRecycler.setAdapter(particleAdapter);
        hintView = $(R.id.particleHint);
        facePointHint = $(R.id.tvFacePointHint);
        //初始化粒子Effect
        viewModel.getSorts().observe(getViewLifecycleOwner(), this::updateSortList);
        viewModel.getParticles().observe(getViewLifecycleOwner(), this::updateParticleList);
        $(R.id.ivSure).setOnClickListener(this::onSureClick);
        noneButton = $(R.id.ivNone);
        //无点击事件
        noneButton.setOnClickListener(this::onNoneClick);
        viewModel.refresh();
        return mRoot;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.btnTempClose).setOnClickListener(this::onCloseClick);

        particleView = getActivity().findViewById(R.id.particleView);
        particleView.setOnTouchListener(this::onParticleTouch);
        sortAdapter.setOnItemClickListener(this::onSortItemClick);
        particleAdapter.setOnItemClickListener(this::onParticleItemClick);
        //数量
        numSeekBar = $(R.id.sb_num);
        numSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change particles. setProgress calls from syncSeekBars and
                // resetSeekBars report fromUser as false and are ignored. The count inverts
                // syncSeekBars: progress 50 of 100 gives 50 * 300 / 100 = 150.
                if (fromUser && currentInfo != null && currentInfo.getParticleItems() != null) {
                    for (ParticleItem item : currentInfo.getParticleItems()) {
                        item.getParticle().getConfig().setMaxParticles(progress * maxParticleCount / seekBar.getMax());
                        item.getParticle().refreshConfig();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //大小
        sizeSeekBar = $(R.id.sb_size);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && currentInfo != null) {
                    for (ParticleItem item : currentInfo.getParticleItems()) {
                        // Size is the bar's fraction from 0 to 1: progress 25 of 100 gives 0.25.
                        item.getParticle().setSize(progress * 1f / seekBar.getMax());
                        item.getParticle().refreshConfig();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //速度
        speedSeekBar = $(R.id.sb_speed);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && currentInfo != null) {
                    for (ParticleItem item : currentInfo.getParticleItems()) {
                        // Speed uses the same 0 to 1 fraction as size.
                        item.getParticle().setSpeed(progress * 1f / seekBar.getMax());
                        item.getParticle().refreshConfig();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // When the view is rebuilt while an effect is still selected, the bars are re-enabled and
        // synced. Otherwise they start neutral and stay disabled until showParticle enables them.
        if (currentInfo == null) {
            resetSeekBars();
            disableSeekBars();
        } else {
            enableSeekBars();
            syncSeekBars(currentInfo);
        }
    }

    /**
     * Callbacks to the host that switch face and hand detection on or off and close the panel; the
     * close and sure buttons both call onClose.
     */
    public interface ParticleListener {

        void setFaceDetection(boolean enable);

        void setHandDetection(boolean enable);

        void onClose();
    }
}

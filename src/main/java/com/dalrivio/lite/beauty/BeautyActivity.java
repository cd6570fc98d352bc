/*
 * Lets the user apply skin beauty and face-shape edits to the first media path passed in, preview
 * them, and save a snapshot to the gallery. A single-media Scene carries a MediaFaceDetector as
 * its draw listener, DragMediaView shows faces for selection and lets the preview rect be dragged,
 * and BeautyFragmentNew reads and writes levels through the BeautyController into one
 * BeautyConfig. The state they share is selectedFace, beautyConfig and showRect. initView must run
 * before init, and layoutPreview is posted so it runs after videoLayout has a size. Export asks
 * for a resolution, renders on a worker thread and returns the gallery Uri as "edit_result".
 */
package com.dalrivio.lite.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.tradplus.ads.BeautyFace;
import com.tradplus.ads.BeautyConfig;
import com.tradplus.ads.MediaFaceDetector;
import com.tradplus.ads.FaceDetectorManager;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.lite.beauty.widget.ResolutionDialog;
import com.dalrivio.publik.fragment.beauty.BeautyFragmentNew;
import com.pelvovik.utils.BitmapUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;

import java.util.ArrayList;

/**
 * 美颜
 */
public class BeautyActivity extends LiteBaseActivity {
    /**
     * First entry of "extra_media_list"; the activity finishes at once if it is null or empty.
     */
    private String mediaPath;
    private RelativeLayout videoLayout;
    private DragMediaView dragMediaView;
    private VirtualVideoView videoView;
    /**
     * Holds exactly one MediaObject, so every access uses getAllMedia().get(0).
     */
    private Scene scene;
    private BeautyFragmentNew beautyFragment;
    private VirtualVideo previewVideo;
    /**
     * After a lookup it points at the entry stored in beautyConfig, so fragment edits change what
     * applyBeautyFilters reads.
     */
    private BeautyFace selectedFace;//选中的人脸
    private MediaFaceDetector faceManager;//人脸检测
    private BeautyConfig beautyConfig;
    private ResolutionDialog resolutionDialog;//分辨率

    /**
     * Where the media sits, as fractions (0 to 1) of videoLayout's size; layoutPreview sets it and
     * updateFaceRect uses it to undo any drag.
     */
    private final RectF showRect = new RectF();
    /**
     * Zero-face detection results seen while selecting; up to 3 trigger a retry, later ones show a
     * toast.
     */
    private int faceNotFoundCount = 0;
    @Override
    public ExportConfiguration getExportConfig() {
        return null;
    }


    /**
     * The caller gets the saved image Uri under "edit_result" in onActivityResult for requestCode.
     */
    public static void start(Activity activity, ArrayList<String> path, int requestCode) {
        Intent intent = new Intent(activity, BeautyActivity.class);
        intent.putExtra("extra_media_list", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 刷新BeautyFragment数据
     */
    private void refreshSelectedFace() {
        // A face is chosen automatically only when exactly one is in faceManager.getFaces().
        if (selectedFace == null) {
            //只有一个人脸时设为选中人脸
            if (faceManager != null) {
                ArrayList<BeautyFace> tmpFaces = faceManager.getFaces();
                if (tmpFaces != null && tmpFaces.size() == 1) {
                    selectedFace = tmpFaces.get(0);
                }
            }
        }

        // With no face chosen, DragMediaView goes into face-selection mode and detection is run
        // again.
        if (selectedFace == null) {
            dragMediaView.setDrawFace(true);
            //如果没有选中的脸，重置人脸检测框
            resetFaceDetection();
        } else {
            // Looked up by selectedFace.getId(). On first use, selectedFace.copy() is stored in
            // beautyConfig so later lookups by the same key return that entry.
            BeautyFace paramsTmp = beautyConfig.findFace(selectedFace.getId());
            if (paramsTmp == null) {
                paramsTmp = selectedFace.copy();
                beautyConfig.addFace(paramsTmp);
            }
            // Swapping to the config's instance makes later edits land in beautyConfig rather than
            // in the detector's face object.
            this.selectedFace = paramsTmp;
            //设置拖动人脸框为false
            dragMediaView.setDrawFace(false);
            if (beautyFragment != null) {
                beautyFragment.refreshAll();
            }

        }
    }

    /**
     * 人脸检测，重置人脸框
     */
    private void updateFaceRect() {
        // Maps the stored fractions back to pixels, e.g. showRect (0.1, 0, 0.9, 1) on a 1000x800
        // layout gives (100, 0, 900, 800), and restores the media rect.
        MediaObject media = scene.getAllMedia().get(0);
        if (media != null) {
            dragMediaView.setData(new RectF(showRect.left * videoLayout.getWidth(), showRect.top * videoLayout.getHeight(),
                    showRect.right * videoLayout.getWidth(), showRect.bottom * videoLayout.getHeight()));
            media.setShowRectF(showRect);
            media.refresh();
        }
    }

    /**
     * 返回事件拦截
     */
    @Override
    public void onBackPressed() {
        // While selecting a face, back only leaves selection mode; a second back leaves the
        // screen.
        if (dragMediaView.isDrawFace()) {
            dragMediaView.setDrawFace(false);
        } else {
            $(R.id.fragment).getVisibility();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_beauty);
        ArrayList<String> path = getIntent().getStringArrayListExtra("extra_media_list");
        if (path != null && path.size() > 0) {
            mediaPath = path.get(0);
        }
        // Returning here keeps initView and init from running without a media path.
        if (TextUtils.isEmpty(mediaPath)) {
            finish();
            return;
        }
        initView();
        beautyFragment = BeautyFragmentNew.newInstance();
        //设置回调
        beautyFragment.setController(new BeautyFragmentNew.BeautyController() {
            @Override
            public void refresh() {
                // Each fragment change rebuilds and applies the whole filter list.
                applyBeautyFilters();
            }

            @Override
            public BeautyFace getParams() {
                // Same lookup-or-copy as refreshSelectedFace; returns null when no face is chosen.
                if (selectedFace != null) {
                    BeautyFace paramsTmp = beautyConfig.findFace(selectedFace.getId());
                    if (paramsTmp == null) {
                        paramsTmp = selectedFace.copy();
                        beautyConfig.addFace(paramsTmp);
                    }
                    selectedFace = paramsTmp;
                }
                return selectedFace;
            }

            @Override
            public float getLevel(int type) {
                // Types 1, 2 and 3 map to beauty, whitening and ruddy; any other type reads as 0
                // and setLevel ignores it.
                if (type == 1) {
                    return beautyConfig.getBeauty();
                } else if (type == 2) {
                    return beautyConfig.getWhitening();
                } else if (type == 3) {
                    return beautyConfig.getRuddy();
                }
                return 0;
            }

            @Override
            public int getFaceCount() {
                // faceManager is created in init, so calls made before init report 0.
                if (faceManager != null) {
                    return faceManager.getFaces().size();
                } else {
                    return 0;
                }
            }

            @Override
            public void reset() {
                // Restores the preview rect and puts the user back into face selection.
                updateFaceRect();
                dragMediaView.setDrawFace(true);
            }

            @Override
            public void setLevel(float level, int type) {
                if (type == 1) {
                    beautyConfig.setBeauty(level);
                } else if (type == 2) {
                    beautyConfig.setWhitening(level);
                } else if (type == 3) {
                    beautyConfig.setRuddy(level);
                }
            }
        });
        //显示磨皮的fragment
        changeFragment(R.id.fragment, beautyFragment);
        // Needs dragMediaView from initView, because refreshSelectedFace uses it at the end.
        init();
    }

    private void init() {
        // Paired with FaceDetectorManager.release in onDestroy.
        FaceDetectorManager.getInstance().initForImages(this);
        FaceDetectorManager.getInstance().init(this, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE);
        beautyConfig = new BeautyConfig();
        faceManager = new MediaFaceDetector();
        // Face results arrive through onFaceDetected.
        faceManager.setFaceListener(this::onFaceDetected);
        try {
            // If the media cannot be opened, the screen finishes and the preview is never built.
            MediaObject mediaObject = new MediaObject(this, mediaPath);
            // 设置人脸检测--开启
            mediaObject.setExtraDrawListener(faceManager);
            scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            finish();
            return;
        }
        refreshSelectedFace();
        // Posting delays layoutPreview until videoLayout has been measured, so its width and
        // height are known.
        videoLayout.post(this::layoutPreview);
    }

    private void initView() {
        setupTitleBar(R.string.camare_fu_beauty);
        videoLayout = $(R.id.rl_video);
        videoView = $(R.id.beauty_video);
        dragMediaView = $(R.id.drag_media);
        dragMediaView.setListener(new DragMediaView.DragMediaListener() {
            final RectF temp = new RectF();

            @Override
            public boolean onRectChanged(RectF rect) {
                // Converts the dragged pixel rect into fractions of the layout for the media, e.g.
                // left 250 on a 1000-wide layout becomes 0.25; temp is reused on each call.
                float videoWidth = videoLayout.getWidth();
                float videoHeight = videoLayout.getHeight();
                temp.set(rect.left / videoWidth, rect.top / videoHeight, rect.right / videoWidth, rect.bottom / videoHeight);
                MediaObject media = scene.getAllMedia().get(0);
                media.setShowRectF(temp);
                media.refresh();
                return true;
            }

            @Override
            public void onFaceSelected(BeautyFace select) {
                // Stores the detector's face as is; the swap to beautyConfig's entry happens when
                // getParams or refreshSelectedFace runs.
                selectedFace = select;
                if (beautyFragment != null) {
                    beautyFragment.refreshAll();
                    dragMediaView.setDrawFace(false);
                } else {
                    refreshSelectedFace();
                }
            }

            @Override
            public ArrayList<BeautyFace> getFaceItems() {
                if (faceManager != null)
                    return faceManager.getFaces();
                return null;
            }

            @Override
            public void onMove() {

            }
        });
    }

    /**
     * 重置人脸检测框
     */
    private void resetFaceDetection() {
        // Does nothing before init has created faceManager.
        if (faceManager != null) {
            updateFaceRect();
            faceManager.setLastTimestamp(-1L);
            scene.getAllMedia().get(0).refresh();
        }
    }

    private void showResolutionDialog() {
        // A new dialog is built only when none is showing; dismissDialog clears the field so the
        // next export builds a fresh one.
        if (resolutionDialog == null || !resolutionDialog.isShowing()) {
            resolutionDialog = new ResolutionDialog.ResolutionDialogBuilder(this).setListener(new ResolutionDialog.ResolutionDialogListener() {
                private void dismissDialog() {
                    if (resolutionDialog != null) {
                        resolutionDialog.dismiss();
                        resolutionDialog = null;
                    }
                }

                @Override
                public void onResolutionSelected(int resolution) {
                    dismissDialog();
                    exportSnapshot(resolution);
                }

            }).build();
            resolutionDialog.show();
        }
    }

    private void onFaceDetected() {
        // Results are ignored outside selection mode. One face is selected automatically. With
        // none, the first three misses retry detection and later misses show a toast. With
        // several, the view is redrawn so the user can tap one.
        if (dragMediaView.isDrawFace()) {
            // 仅在选择人脸状态下处理检测结果
            ArrayList<BeautyFace> faces = faceManager.getFaces();
            if (faces.size() == 1) {
                selectedFace = faces.get(0);
                refreshSelectedFace();
            } else {
                if (faces.size() <= 0) {
                    faceNotFoundCount++;
                    if (faceNotFoundCount > 3) {
                        onToast(R.string.velite_face_not_found);
                    } else {
                        resetFaceDetection();
                    }
                }
                dragMediaView.invalidate();
            }
        }

    }

    private void layoutPreview() {
        // Fits the media inside the layout, centred. Example: a 1000x500 layout (aspect 2) with
        // square media (aspect 1) gives left (2-1)/2/2 = 0.25 and right 0.75 at full height. A
        // 500x1000 layout (aspect 0.5) with square media gives top (2-1)/2*0.5 = 0.25 and bottom
        // 0.75.
        float videoAspect = videoLayout.getWidth() * 1.0f / videoLayout.getHeight();
        float mediaAspect = scene.getAllMedia().get(0).getWidth() * 1.0f / scene.getAllMedia().get(0).getHeight();
        RectF rect;
        if (videoAspect > mediaAspect) {
            rect = new RectF((videoAspect - mediaAspect) / 2 / videoAspect, 0, (mediaAspect + videoAspect) / 2 / videoAspect, 1);
        } else {
            rect = new RectF(0, (1 / videoAspect - 1 / mediaAspect) / 2 * videoAspect, 1, (1 / videoAspect + 1 / mediaAspect) / 2 * videoAspect);
        }
        scene.getAllMedia().get(0).setShowRectF(rect);
        dragMediaView.setData(new RectF(rect.left * videoLayout.getWidth(), rect.top * videoLayout.getHeight(),
                rect.right * videoLayout.getWidth(), rect.bottom * videoLayout.getHeight()));
        showRect.set(rect);
        previewVideo = new VirtualVideo();
        videoView.setPreviewAspectRatio(videoAspect);
        previewVideo.setPreviewAspectRatio(videoAspect);
        previewVideo.addScene(scene);
        try {
            // A build failure is only logged, which leaves the preview empty.
            previewVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void exportSnapshot(int resolution) {
        // The loading dialog stays up until finishWithResult dismisses it on the UI thread.
        DialogUtils.showLoading(this, R.string.velite_saving);
        ThreadPoolUtils.executeEx(() -> saveSnapshot(resolution));
    }

    private void saveSnapshot(int resolution) {
        VirtualVideo snapshotVideo = new VirtualVideo();
        // Renders from a copy so the preview scene is untouched; a null show rect renders the full
        // frame instead of the preview placement.
        Scene snapshotScene = scene.copy();
        snapshotVideo.addScene(snapshotScene);
        MediaObject snapshotMedia = snapshotScene.getAllMedia().get(0);
        snapshotMedia.setShowRectF(null);
        float ratio = snapshotMedia.getWidth() * 1.0f / snapshotMedia.getHeight();
        snapshotVideo.setPreviewAspectRatio(ratio);
        Uri outPath = null;
        int w, h;
        // 0 or above 2160 keeps the media's own size. Otherwise the shorter side becomes the
        // resolution: ratio 1.5 at 1080 gives 1620x1080, ratio 0.75 at 720 gives 720x960, and
        // ratio 1 takes the else branch.
        if (resolution == 0 || resolution > 2160) {
            w = snapshotMedia.getWidth();
            h = snapshotMedia.getHeight();
        } else if (ratio > 1) {
            h = resolution;
            w = (int) (h * ratio);
        } else {
            w = resolution;
            h = (int) (w / ratio);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Takes the frame at time 0; on failure outPath stays null and finishWithResult shows an
        // error instead of finishing.
        boolean result = snapshotVideo.getSnapshot(this, 0f, bitmap, true);
        if (result) {
            String path = PathManager.newImagePath();
            BitmapUtils2.saveBitmap(bitmap, path);
            ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
            // Uses the SDK's export configuration for the gallery relative path, not this
            // activity's getExportConfig.
            outPath = InsertToGalleryUtils.insertImageToGallery(this, path, getString(R.string.app_name), config.getRelative_path());
        }
        // Release and recycle run whether or not the snapshot succeeded.
        snapshotVideo.release();
        bitmap.recycle();
        Uri finalOutPath = outPath;
        // Copied into a final local so the lambda can capture it and handle the result on the main
        // thread.
        runOnUiThread(() -> finishWithResult(finalOutPath));
    }

    private void finishWithResult(Uri path) {
        DialogUtils.dismissLoading();
        if (path != null) {
            Intent data = new Intent();
            data.putExtra("edit_result", path.toString());
            setResult(RESULT_OK, data);
            finish();
        } else {
            onToast(getString(R.string.save_file_failed));
        }
    }

    /**
     * 设置滤镜效果
     */
    private void applyBeautyFilters() {
        // The list is rebuilt on each call: one SkinBeauty from the three global levels, then each
        // face's non-null adjustment and extra config. Two faces with both set give five filters.
        // A rejected list is only logged.
        MediaObject media = scene.getAllMedia().get(0);
        ArrayList<VisualFilterConfig> filters = new ArrayList<>();

        // 美颜
        VisualFilterConfig.SkinBeauty beauty = new VisualFilterConfig.SkinBeauty(beautyConfig.getBeauty());
        beauty.setWhitening(beautyConfig.getWhitening());
        beauty.setRuddy(beautyConfig.getRuddy());
        filters.add(beauty);
        // 美型
        ArrayList<BeautyFace> faceList = beautyConfig.getFaces();
        if (faceList != null && faceList.size() > 0) {
            for (BeautyFace item : faceList) {
                VisualFilterConfig.FaceAdjustment adjustment = item.getFaceAdjustment();
                if (adjustment != null) {
                    filters.add(adjustment);
                }
                VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra = item.getFiveSensesConfig();
                if (faceAdjustmentExtra != null) {
                    filters.add(faceAdjustmentExtra);
                }
            }
        }
        try {
            media.changeFilterList(filters);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The detector is released to match the initialization done in init.
        super.onDestroy();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (previewVideo != null) {
            previewVideo.release();
            previewVideo = null;
        }
        FaceDetectorManager.getInstance().release();
    }

    @Override
    public void onStorageWithPermissionGranted() {

    }

    @Override
    protected void onExport() {
        // The title bar's export button leads to resolution selection, and the chosen value goes
        // to exportSnapshot.
        showResolutionDialog();
    }
}

/*
 * Lets the user put one of three watermark choices on the edited video: none, a bundled default
 * image, or an image picked from the device, with an opacity slider shown only for a picked image.
 * Every choice goes through applyWatermark. It removes the previous watermark from the host's
 * video through DataManager, builds a new CollageInfo through WatermarkManager, stores it on the
 * host's parameter handler and refreshes the editor. The current state is read back from the
 * parameter handler when the view is created and each time the fragment is shown again. The
 * default is told apart from a picked image only by the file name watermark.png. The confirm
 * button and back both write the chosen watermark to the parameter handler and report onSure.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.io.File;
import java.util.List;

/**
 * 水印界面
 **/
public class WatermarkFragment extends BaseFragment {

    /**
     * Set in onAttach only when the attaching context implements EditorHost; otherwise it stays
     * null and every null-checked host call below is skipped.
     */
    private EditorHost editorHost;
    private LinearLayout alphaLayout;
    private ExtSeekBar2 alphaSeekBar;
    private ShapeableImageView noneImage,defaultImage,localImage;
    /**
     * Opens the media picker; its result is handed to onMediaPicked.
     */
    private ActivityResultLauncher<SelectMediaContract.SelectParams> mediaLauncher;

    /**
     * Opacity in the range 0 to 1, taken as slider progress divided by slider max; it is also
     * passed to WatermarkManager whenever a watermark is built.
     */
    private float alphaValue = 1.0f;
    /**
     * Passed to setWatermark on the parameter handler. It starts true, is set true again each time
     * the fragment is shown, and is cleared after the first apply or clear, so later calls in the
     * same showing pass false.
     */
    private boolean needsRefresh = true;

    /**
     * The watermark currently on the video, or null when none is applied; applyWatermark compares
     * its media path to skip reapplying the same file.
     */
    private CollageInfo watermark;
    /**
     * Path of the last picked local image, kept so the local thumbnail button can reapply it; null
     * when the restored watermark is the default or none.
     */
    private String localPath;

    private WatermarkCallback callback;

    /**
     * Implemented by the owner of this fragment. In the code here onWatermarkChanged is always
     * called with true, and onSure only from onBackPressed.
     */
    public interface WatermarkCallback {
        void onWatermarkChanged(boolean isChanged);

        void onSure();
    }

    /**
     * A path whose file does not exist, null included, means clear the watermark; any other path
     * replaces the current watermark unless it is the same file.
     */
    private void applyWatermark(String path) {
        if (!FileUtils.isExist(path)) {
            if (editorHost != null) {
                // The clear branch tells the parameter handler first, then removes the old
                // watermark from the video and refreshes so the preview no longer shows it.
                editorHost.getParamHandler().setWatermark(null, needsRefresh);
                DataManager.removeWatermark(
                        editorHost.getEditorVideo(),
                        watermark
                );
                editorHost.getEditor().refresh();
                if (needsRefresh) {
                    needsRefresh = false;
                }
            }
            if (callback != null) {
                callback.onWatermarkChanged(true);
            }
            // Cleared only after the removal above, which needs the old object to know what to
            // take off the video.
            watermark = null;
            return;
        }
        try {
            // Same file as the current watermark: nothing changes and, unlike the other paths, no
            // change callback is sent.
            if (watermark != null && watermark.getMediaObject().getMediaPath().equals(path)) {
                return;
            }
            if (editorHost != null) {
                DataManager.removeWatermark(editorHost.getEditorVideo(), watermark);
            }
            // Nulled before building, so if an InvalidArgumentException is thrown below the field
            // stays null rather than pointing at a watermark already removed from the video.
            watermark = null;
            MediaObject mediaObject = new MediaObject(path);
            mediaObject.setClearImageDefaultAnimation(true);
            FrameLayout layout = editorHost.getContainer();
            // Container aspect ratio; the 1.0f factor makes the division floating point, e.g. 1080
            // by 1920 gives 0.5625 rather than the integer 0.
            float ratio = 1.0f * layout.getWidth() / layout.getHeight();
            // Built for that ratio, lasting the host's duration after TimeUtils conversion, at the
            // current opacity.
            watermark = WatermarkManager.getInstance().getWatermark(
                    path,
                    ratio,
                    TimeUtils.convertDuration(editorHost.getDuration()),
                    alphaValue
            );
            if (editorHost != null) {
                // The parameter handler, the video's data and the preview are updated in that
                // order before the draft is saved.
                editorHost.getParamHandler().setWatermark(watermark, needsRefresh);
                DataManager.updateWatermark(editorHost.getEditorVideo(), watermark);
                editorHost.getEditor().refresh();
                if (needsRefresh) {
                    needsRefresh = false;
                }
                editorHost.getParamHandler().saveDraft(10);
            }
        } catch (InvalidArgumentException e) {
            // On failure the trace is printed and the change callback below is still sent, with no
            // watermark applied.
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onWatermarkChanged(true);
        }
    }

    private void registerMediaPicker() {
        mediaLauncher = registerForActivityResult(
                new SelectMediaContract(),
                items -> onMediaPicked(items)
        );
    }

    /**
     * Only the first picked item is used, cast to a String path; an empty or null result does
     * nothing, and a non-String element would throw ClassCastException.
     */
    private void onMediaPicked(List items) {
        if (items != null && items.size() > 0) {
            loadLocalWatermark((String) items.get(0));
        }
    }

    /**
     * Needs rootView inflated, since every view comes from $. Binds all listeners and sets the
     * slider from alphaValue, so 1.0 shows as progress 100.
     */
    private void initView() {
        alphaLayout = $(R.id.llAlpha);
        alphaSeekBar = $(R.id.sb_alpha);
        alphaSeekBar.setHidePrompt();
        alphaSeekBar.setProgress((int) (alphaValue * 100));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (fromUser && watermark != null) {
                    // Only user drags with a watermark present change opacity, e.g. progress 40 of
                    // max 100 gives 0.4; adding 0F forces float division.
                    alphaValue = progress / (seekbar.getMax() + 0F);
                    watermark.getMediaObject().setAlpha(alphaValue);
                    editorHost.getEditor().refresh();
                }
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

        $(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        noneImage = $(R.id.ivNone);
        $(R.id.btnNone).setOnClickListener(view -> onNoneClick(view));
        $(R.id.btnCustomize).setOnClickListener(view -> onCustomizeClick(view));
        defaultImage = (ShapeableImageView) $(R.id.btnDefault);
        GlideImageLoader.loadRoundedImage(Glide.with(this), defaultImage, "file:///android_asset/icon_watermark.png",1);
        defaultImage.setOnClickListener(view -> onDefaultClick(view));
        localImage = (ShapeableImageView) $(R.id.btnLocal);
        localImage.setOnClickListener(view -> onLocalClick(view));
    }

    private void onSureClick(View view) {
        onBackPressed();
    }

    private void onNoneClick(View view) {
        resetWatermark();
    }

    private void onCustomizeClick(View view) {
        mediaLauncher.launch(new SelectMediaContract.SelectParams(
                2,
                false
        ));
    }

    /**
     * The bundled image is copied from assets to a storage path the first time, because
     * applyWatermark only accepts a path to an existing file. If no context is available and the
     * file is absent, applyWatermark clears the watermark instead.
     */
    private void onDefaultClick(View view) {
        String assetAbsolutePath = StoragePaths.getAssetFilePathWithName(null, "watermark.png");
        if (!FileUtils.isExist(assetAbsolutePath) && getContext() != null) {
            CoreUtils.assetRes2File(
                    getContext().getAssets(),
                    "watermark.png",
                    assetAbsolutePath
            );
        }
        applyWatermark(assetAbsolutePath);
        // The default watermark gets no opacity slider and the local thumbnail is hidden;
        // localPath is left as it was.
        alphaLayout.setVisibility(View.INVISIBLE);
        setBorderSelected(noneImage, false);
        setBorderSelected(defaultImage, true);
        setBorderSelected(localImage, false);
        localImage.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.onWatermarkChanged(true);
        }
    }

    /**
     * With no earlier pick the button only hides itself and the slider. Otherwise the stored image
     * is reloaded: applyWatermark makes no change if it is already current, but the slider opacity
     * and selection borders are still reapplied.
     */
    private void onLocalClick(View view) {
        if (TextUtils.isEmpty(localPath)) {
            localImage.setVisibility(View.INVISIBLE);
            alphaLayout.setVisibility(View.INVISIBLE);
        } else {
            loadLocalWatermark(localPath);
        }
    }

    /**
     * Files that do not exist are ignored here rather than clearing the watermark. The path is
     * recorded before applying, and if applying leaves no watermark the rest is skipped. The
     * opacity is then taken from the current slider, e.g. 70 of 100 gives 0.7, and the thumbnail
     * and slider are shown.
     */
    private void loadLocalWatermark(String path) {
        if (!FileUtils.isExist(path)) {
            return;
        }
        localPath = path;
        applyWatermark(path);
        if (watermark == null) {
            return;
        }
        alphaValue = alphaSeekBar.getProgress() / (alphaSeekBar.getMax() + 0.0f);
        watermark.getMediaObject().setAlpha(alphaValue);
        editorHost.getEditor().refresh();
        alphaLayout.setVisibility(View.VISIBLE);
        localImage.setVisibility(View.VISIBLE);
        GlideImageLoader.loadThumbnail(Glide.with(this), localImage, localPath);
        setBorderSelected(noneImage, false);
        setBorderSelected(defaultImage, false);
        setBorderSelected(localImage, true);
        if (callback != null) {
            callback.onWatermarkChanged(true);
        }
    }

    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }

    /**
     * Selection is shown only by stroke colour: main orange when selected, transparent otherwise.
     */
    private void setBorderSelected(ShapeableImageView imageView, boolean selected) {
        imageView.setStrokeColor(selected
                ? AppCompatResources.getColorStateList(context, R.color.main_orange)
                : AppCompatResources.getColorStateList(context, R.color.transparent));
    }

    /**
     * Does nothing before the views exist. The slider goes back to 100 so the next picked image
     * starts fully opaque, and null is passed to applyWatermark to clear the watermark from the
     * video.
     */
    public void resetWatermark() {
        if (alphaLayout == null) {
            return;
        }
        alphaSeekBar.setProgress(100);
        alphaLayout.setVisibility(View.INVISIBLE);
        setBorderSelected(noneImage, true);
        setBorderSelected(defaultImage, false);
        setBorderSelected(localImage, false);
        applyWatermark(null);
        localImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The watermark comes from the parameter handler, not from this fragment's own field. The
     * slider row is hidden first and shown again only for a picked image; the media object's
     * opacity times 100 is truncated to the progress, e.g. 0.5 gives 50.
     */
    public void restoreState() {
        if (editorHost != null) {
            watermark = editorHost.getParamHandler().getWatermark();
        }
        initView();
        alphaLayout.setVisibility(View.INVISIBLE);
        if (watermark == null) {
            localImage.setVisibility(View.INVISIBLE);
            localPath = null;
            setBorderSelected(noneImage, true);
        } else {
            alphaValue = watermark.getAlpha();
            alphaSeekBar.setProgress((int) (watermark.getMediaObject().getAlpha() * 100));
            String watermarkPath = watermark.getMediaObject().getMediaPath();
            final String name = new File(watermarkPath).getName();
            // The default is recognised by file name alone, so a picked file named watermark.png
            // is shown as the default.
            if ("watermark.png".equals(name)) {
                localImage.setVisibility(View.INVISIBLE);
                localPath = null;
                setBorderSelected(defaultImage, true);
            } else {
                localImage.setVisibility(View.VISIBLE);
                localPath = watermarkPath;
                setBorderSelected(localImage, true);
                GlideImageLoader.loadThumbnail(Glide.with(this), localImage, localPath);
                if (callback != null) {
                    callback.onWatermarkChanged(true);
                }
                alphaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorHost) {
            editorHost = (EditorHost) context;
        }
    }

    /**
     * Hands the current watermark to the parameter handler before reporting onSure; returns -1 in
     * every case.
     */
    @Override
    public int onBackPressed() {
        if (editorHost != null) {
            editorHost.getParamHandler().setWatermark(watermark, needsRefresh);
        }
        if (callback != null) {
            callback.onSure();
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_watermark, container, false);
        // The picker is registered and state restored only after inflation, since restoreState
        // reads its views from rootView.
        registerMediaPicker();
        restoreState();
        return rootView;
    }

    /**
     * Each time the fragment is shown again, the selection is rebuilt from the parameter handler
     * as restoreState does. Here all three borders are set explicitly, since an earlier choice may
     * have left another border on.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Set first so the next setWatermark call, including the clear just below, passes
            // true.
            needsRefresh = true;
            //水印
            if (editorHost.getParamHandler().getWatermark() == null) {
                alphaLayout.setVisibility(View.INVISIBLE);
                setBorderSelected(noneImage, true);
                setBorderSelected(defaultImage, false);
                setBorderSelected(localImage, false);
                // Clears any watermark still on the video; this also sends a change callback.
                applyWatermark(null);
                localImage.setVisibility(View.INVISIBLE);
            } else {
                watermark = editorHost.getParamHandler().getWatermark();
                alphaValue = watermark.getAlpha();
                alphaSeekBar.setProgress((int) (watermark.getMediaObject().getAlpha() * 100));
                String watermarkPath = watermark.getMediaObject().getMediaPath();
                final String name = new File(watermarkPath).getName();
                if ("watermark.png".equals(name)) {
                    localImage.setVisibility(View.INVISIBLE);
                    localPath = null;
                    setBorderSelected(noneImage, false);
                    setBorderSelected(defaultImage, true);
                    setBorderSelected(localImage, false);
                    if (callback != null) {
                        callback.onWatermarkChanged(true);
                    }
                } else {
                    localImage.setVisibility(View.VISIBLE);
                    localPath = watermarkPath;
                    setBorderSelected(noneImage, false);
                    setBorderSelected(defaultImage, false);
                    setBorderSelected(localImage, true);
                    GlideImageLoader.loadThumbnail(Glide.with(this), localImage, localPath);
                    if (callback != null) {
                        callback.onWatermarkChanged(true);
                    }
                    alphaLayout.setVisibility(View.VISIBLE);
                }
            }
            // For a picked image this sends onWatermarkChanged a second time, after the call in
            // the branch above.
            if (callback != null) {
                if (watermark != null) {
                    alphaValue = watermark.getAlpha();
                    String watermarkPath = watermark.getMediaObject().getMediaPath();
                    final String name = new File(watermarkPath).getName();
                    if (!"watermark.png".equals(name)) {
                        callback.onWatermarkChanged(true);
                    }
                }
            }
        }

    }

    public void setCallback(WatermarkCallback callback) {
        this.callback = callback;
    }
}

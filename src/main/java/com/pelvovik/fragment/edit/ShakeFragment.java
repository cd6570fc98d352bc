/*
 * Lets the user pick an anti-shake grade (none, low, middle, high) for one media item, either the
 * first media of the host's current scene or a collage item's media. Seek-bar changes go to
 * applyShakeGrade, which clears the config at 0, changes the grade of an existing config, or else
 * pauses playback and has AntiShakeHelper generate a stabilized file behind a loading dialog. The
 * helper reports through onCancel for progress and through onSuccess or onError. onSuccess
 * attaches a config built from the output file and re-applies the current grade. The host activity
 * must implement EditorHost, which supplies the scene, the current step and step saving.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.ListSeekBar2View;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.AntiShakeHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 防抖
 */
public class ShakeFragment extends BaseFragment implements AntiShakeHelper.OnAntiShakeListener {
    private ListSeekBar2View shakeSeekBar;
    private EditorHost listener;
    private TextView titleText;
    private AntiShakeHelper antiShakeHelper;
    /**
     * At most one of scene and collageInfo is set at a time, since each setter clears the other;
     * the target media is the scene's first media or the collage's media object.
     */
    private Scene scene;
    private CollageInfo collageInfo;
    private LoadingDialog loadingDialog;
    private View maskView;
    /**
     * Makes the host save the adjust-shake step only once per loaded media; refreshShakeState and
     * onHiddenChanged clear it.
     */
    private boolean promptShown = false;

    /**
     * Shows the loading dialog and starts generation; the result comes back through onSuccess or
     * onError, with progress through onCancel.
     */
    private void generateShake(MediaObject mediaObject) {
        showLoading(getString(R.string.loading));
        antiShakeHelper.generate(getContext(), mediaObject);
    }

    /**
     * Must run after initView so that refreshShakeState finds the seek bar.
     */
    private void setupAntiShake() {
        antiShakeHelper = new AntiShakeHelper(this);
        resetView();
        refreshShakeState();
    }

    private void onShakeGradeChanged(int index, String value) {
        applyShakeGrade(index);
    }

    public static ShakeFragment newInstance() {
        ShakeFragment fragment = new ShakeFragment();
        return fragment;
    }


    private void applyShakeGrade(int level) {
        if (!promptShown) {
            promptShown = true;
            if (scene != null) {
                // Step code 1 is saved for a scene and 5 for a collage item; with neither target
                // nothing is saved.
                listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_shake), 1);
            } else if (collageInfo != null) {
                listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_shake), 5);
            }
        }
        String tips = getString(R.string.vemultitrack_shake);
        if (level == 1) {
            tips = getString(R.string.vemultitrack_shake_low);
        } else if (level == 2) {
            tips = getString(R.string.vemultitrack_shake_middle);
        } else if (level == 3) {
            tips = getString(R.string.vemultitrack_shake_high);
        }
        titleText.setText(tips);
        MediaObject mediaObject = null;
        if (scene != null) {
            mediaObject = scene.getAllMedia().get(0);
        } else if (collageInfo != null) {
            mediaObject = collageInfo.getMediaObject();
        }
        if (mediaObject != null) {
            // Level 0 removes stabilization. For other levels, an existing config only gets its
            // grade changed and the media refreshed. Without one, playback pauses and a stabilized
            // file is generated first; onSuccess then calls this method again with the seek bar's
            // index so the grade lands once the config exists.
            if (level == 0) {
                mediaObject.setShakeConfig(null);
            } else {
                VisualFilterConfig.AntiShake shakeConfig = mediaObject.getShakeConfig();
                if (shakeConfig == null) {
                    listener.onVideoPause();
                    generateShake(mediaObject);
                } else {
                    shakeConfig.setGrade(level);
                    mediaObject.refresh();
                }
            }
        }
    }

    /**
     * Copies the target's existing grade onto the seek bar and title, using 0 when there is no
     * config, without changing the media or calling the host. The mask is shown for image media
     * and when there is no target at all.
     */
    private void refreshShakeState() {
        if (shakeSeekBar == null) return;
        //Reset flag so prompt fires again for the newly loaded media
        promptShown = false;
        VisualFilterConfig.AntiShake shakeConfig = null;
        if (scene != null) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            shakeConfig = mediaObject.getShakeConfig();
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        } else if (collageInfo != null) {
            MediaObject mediaObject = collageInfo.getMediaObject();
            shakeConfig = mediaObject.getShakeConfig();
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        } else {
            maskView.setVisibility(View.VISIBLE);
        }

        if (shakeConfig == null) {
            shakeSeekBar.setIndex(0);
        } else {
            shakeSeekBar.setIndex(shakeConfig.getGrade());
        }
        int currentIndex = shakeSeekBar.getIndex();
        String tips = getString(R.string.vemultitrack_shake);
        if (currentIndex == 1) {
            tips = getString(R.string.vemultitrack_shake_low);
        } else if (currentIndex == 2) {
            tips = getString(R.string.vemultitrack_shake_middle);
        } else if (currentIndex == 3) {
            tips = getString(R.string.vemultitrack_shake_high);
        }
        titleText.setText(tips);
    }

    /**
     * Dismisses both the local loading dialog and any global progress shown through
     * DialogToastUtils.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DialogToastUtils.dismissProgress();
    }

    /**
     * Seek-bar positions 0 to 3 are the grades none, low, middle and high, the same values
     * applyShakeGrade stores.
     */
    private void initView() {
        maskView = $(R.id.mask);
        shakeSeekBar = $(R.id.lsb_shake);

        ArrayList<String> sizeInts = new ArrayList<String>();
        sizeInts.add(getString(R.string.vemultitrack_shake_none));
        sizeInts.add(getString(R.string.low));
        sizeInts.add(getString(R.string.middle));
        sizeInts.add(getString(R.string.high));
        shakeSeekBar.setData(sizeInts, 0);
        shakeSeekBar.setTextColor(Color.parseColor("#a4a4a4"));
        shakeSeekBar.setTextSize(CoreUtils.dpToPixel(12));
        shakeSeekBar.setListener(this::onShakeGradeChanged);
    }

    /**
     * The dialog is built once and reused; it cannot be cancelled by back or an outside touch, and
     * its listener only hides it.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setListener(() -> hideLoading())
                    .setIsShake(true).setCancelable(false)
                    .setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();// Show loading pop-up window
        loadingDialog.setProgress(message);
    }

    /**
     * 重置一些界面
     */
    @Override
    public void resetView() {
        // Only when the host reports step 1 does the fragment follow the host's current scene;
        // otherwise it drops the scene and keeps any collageInfo given through setCollageInfo.
        if (listener != null) {
            if (listener.getParamHandler().getStep() == 1) {
                collageInfo = null;
                scene = listener.getCurrentScene();
                refreshShakeState();
            } else {
                scene = null;
            }
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        this.scene = null;
        refreshShakeState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditorHost) context;
    }

    /**
     * Clears both targets and leaves editing through the host; -1 is the value returned.
     */
    @Override
    public int onBackPressed() {
        scene = null;
        collageInfo = null;
        listener.exitEdit(false);
        return -1;
    }

    @Override
    public boolean onCancel(float process) {

        // Returns true when no loading dialog is showing. While one is showing, the fraction is
        // shown as a percent with one decimal, so 0.4567 becomes 45.7%, and false is returned.
        boolean intercept = loadingDialog == null || !loadingDialog.isShowing();
        if (!intercept) {
            String message = String.format(Locale.CHINA, "%.1f", process * 100);
            String vemultitrack_shakeing = getString(R.string.vemultitrack_shakeing);
            loadingDialog.setProgress(vemultitrack_shakeing + " " + message + "%");
        }
        return intercept;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_shake, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_shake, container, false);
        }
        // The confirm button leaves the same way as back.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        titleText = $(R.id.tvTitle);
        titleText.setText(R.string.vemultitrack_shake);

        initView();

        setupAntiShake();

        return rootView;
    }

    /**
     * Clears the loading UI and moves the seek bar back to none; the media's shake config is not
     * touched here.
     */
    @Override
    public void onError(String error) {
        hideLoading();
        shakeSeekBar.setIndex(0);
    }

    /**
     * On becoming visible, the prompt flag is cleared and the target is reloaded from the host
     * before the widgets are synced.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            promptShown = false;
            resetView();
            refreshShakeState();
        }
    }

    @Override
    public void onSuccess(String outFile) {

        // isActive comes from BaseFragment; results that arrive while it is false are dropped
        // before the dialog is hidden.
        if (!isActive) return;

        hideLoading();
        if (StoragePaths.fileExists(outFile)) {
            // Builds the config from the generated file; re-running applyShakeGrade with the
            // current index then finds it, so index 2, for example, sets grade 2 and refreshes the
            // media.
            VisualFilterConfig.AntiShake antiShake = new VisualFilterConfig.AntiShake(false,
                    outFile);
            if (scene != null) {
                scene.getAllMedia().get(0).setShakeConfig(antiShake);
            } else if (collageInfo != null) {
                collageInfo.getMediaObject().setShakeConfig(antiShake);
            }
            int index = shakeSeekBar.getIndex();

            applyShakeGrade(index);
        } else {
            // A missing output file takes the same path as a helper error.
            onError(getString(R.string.unknown_mistake));
        }
    }
}

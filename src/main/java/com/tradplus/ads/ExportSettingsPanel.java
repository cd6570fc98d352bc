/*
 * Drives an export-settings drop-down: a size button and a background view both toggle a panel
 * that hosts a SettingFragment, sliding it in or out and swapping the button's arrow icon. The
 * hosting activity doubles as the TimelineProvider that supplies duration, scenes, aspect ratio
 * and pause control. Choices made in the fragment come back through an ExportCallback, replace the
 * stored ExportInfo and refresh the button label. The video-config getters then build export or
 * preview settings from that info.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.SettingFragment;
import com.pelvovik.listener.ExportCallback;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;

import java.io.File;

public class ExportSettingsPanel {
    private TextView sizeButton;
    private RelativeLayout settingLayout;
    private Drawable arrowUpIcon,arrowDownIcon;
    private View settingBg;
    private SettingFragment settingFragment;
    private boolean previewEnabled = true;
    /**
     * Starts with a default ExportInfo so the button label and config getters work before the
     * panel is ever opened; onExport replaces it wholesale.
     */
    private ExportInfo exportInfo = new ExportInfo();
    private Activity activity;
    private FragmentManager fragmentManager;
    private TimelineProvider editorCallback;
    private View closeButton;

    /**
     * With any null argument it returns before setting anything, leaving activity and
     * editorCallback null; closeIfShowing, setExportVisible and the config getters check those
     * fields for that case. The activity must implement TimelineProvider or the cast throws
     * ClassCastException.
     */
    public ExportSettingsPanel(Activity activity, FragmentManager fragmentManager, View rootView, boolean previewEnabled) {
        if(activity == null || fragmentManager == null || rootView == null)
            return;
        this.previewEnabled = previewEnabled;
        this.activity = activity;
        editorCallback = (TimelineProvider) activity;
        this.fragmentManager = fragmentManager;
        sizeButton = rootView.findViewById(R.id.btn_size);
        sizeButton.setText(exportInfo.getResolution());
        settingLayout = rootView.findViewById(R.id.rl_setting);
        settingBg = rootView.findViewById(R.id.setting_bg);
        closeButton = rootView.findViewById(R.id.btnClose);
        sizeButton.setOnClickListener(v -> onSizeClick(v));
        settingBg.setOnClickListener(v -> onBgClick(v));

        // setCompoundDrawables draws each drawable with its existing bounds, so both arrows get
        // their bounds here once, before any toggle uses them.
        arrowUpIcon = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_up);
        arrowUpIcon.setBounds(0, 0, arrowUpIcon.getMinimumWidth(), arrowUpIcon.getMinimumHeight());
        arrowDownIcon = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_down);
        arrowDownIcon.setBounds(0,0, arrowDownIcon.getMinimumWidth(), arrowDownIcon.getMinimumHeight());
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity has saved its
     * state, at the cost of the change not being kept in that saved state.
     */
    private void showFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void onSizeClick(View view){
        toggleSettings();
    }

    private void onBgClick(View view){
        toggleSettings();
    }

    /**
     * Opens the panel when its layout is GONE and closes it otherwise; when the provider reports a
     * duration below 1 the tap is ignored, and in every other case playback is paused first.
     */
    private void toggleSettings() {
        if(editorCallback.getDuration() < 1)
            return;
        editorCallback.onVideoPause();
        if (settingLayout.getVisibility() == View.GONE) {
            // A fresh fragment is built on every open and dropped again when the close animation
            // ends.
            settingFragment = SettingFragment.newInstance(previewEnabled);
            settingFragment.setExportInfo(exportInfo);
            settingFragment.setListener(new ExportCallback() {
                @Override
                public float getProgress() {
                    // Starts at a cap of 100 and keeps the smallest per-scene value, so with no
                    // scenes, or with every value at or above 100, the result is 100.
                    float minSegmentSpeed = 100f;
                    if(editorCallback.getSceneList() != null) {
                        for (int index = 0; index < editorCallback.getSceneList().size(); index++) {
                            // Only the first media object of each scene is measured.
                            MediaObject mediaObject = editorCallback.getSceneList().get(index).getAllMedia().get(0);
                            // The value is the converted file size times 8000, divided by the
                            // trimmed length in milliseconds; for example, a converted size of 2
                            // with a 4000 ms trim gives 2 × 8 × 1000 / 4000 = 4.
                            float segmentSpeed = TimeUtils.convertFileSize(new File(mediaObject.getMediaPath()).length(),null) * 8f * 1000f / TimeUtils.toMillis(mediaObject.getTrimEnd() - mediaObject.getTrimStart());
                            if(segmentSpeed < minSegmentSpeed)
                                minSegmentSpeed = segmentSpeed;
                        }
                    }
                    return minSegmentSpeed;
                }

                @Override
                public void onExport(ExportInfo exportInfo) {
                    // Stores the fragment's info before updateSizeText runs, because that method
                    // reads the GIF side and resolution from this field.
                    ExportSettingsPanel.this.exportInfo = exportInfo;
                    updateSizeText(exportInfo);
                }

                @Override
                public int getDuration() {
                    return editorCallback.getDuration();
                }

                @Override
                public void onHide() {
                    // The layout is visible while the fragment is shown, so this call takes the
                    // closing branch.
                    toggleSettings();
                }
            });
            showFragment(R.id.rl_setting, settingFragment);

            sizeButton.setCompoundDrawables(null, null, arrowUpIcon, null);
            // On non-pad layouts the button background also switches between its open and closed
            // styles.
            if(!SdkEntry.getSdkService().getUIConfig().isPad()) {
                sizeButton.setBackgroundResource(R.drawable.bg_edit_export_3);
            }
            settingLayout.setVisibility(View.VISIBLE);
            settingBg.setVisibility(View.VISIBLE);
            // Background and layout become visible before the slide-in starts, and the close
            // button stays hidden while the panel is open.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_in);
            settingLayout.startAnimation(animation);
            if(closeButton != null)
                closeButton.setVisibility(View.GONE);
        } else {
            sizeButton.setCompoundDrawables(null, null, arrowDownIcon, null);
            if(!SdkEntry.getSdkService().getUIConfig().isPad()) {
                sizeButton.setBackgroundResource(R.drawable.bg_edit_export_4);
            }
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_out);
            // The fragment is removed and the layout hidden only once the slide-out finishes, so
            // the animation stays visible; the background and close button change at once.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The null check skips the removal when no fragment is attached anymore.
                    if (settingFragment != null) {
                        FragmentTransaction fragmentTransaction = ExportSettingsPanel.this.fragmentManager.beginTransaction();
                        fragmentTransaction.remove(settingFragment).commitAllowingStateLoss();
                        settingFragment = null;
                    }
                    settingLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            settingLayout.startAnimation(animation);
            settingBg.setVisibility(View.GONE);
            if(closeButton != null)
                closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both getters pass the current aspect ratio and the same color constant and differ only in
     * the flag: false here for export, true in the preview getter. Without a provider they return
     * a default VideoConfig.
     */
    public VideoConfig getExportVideoConfig() {
        if(editorCallback == null)
            return new VideoConfig();

        return exportInfo.getVideoConfig(false, editorCallback.getAspectRatio(), 0xFF000000);
    }

    public ExportInfo getExportInfo() {
        return exportInfo;
    }

    public VideoConfig getPreviewVideoConfig() {
        if(editorCallback == null)
            return new VideoConfig();

        return exportInfo.getVideoConfig(true, editorCallback.getAspectRatio(), 0xFF000000);
    }

    /**
     * Returns 1 when an open panel was closed and 0 otherwise, so the caller can tell whether
     * anything happened.
     */
    public int closeIfShowing(){
        if(activity != null && settingLayout.getVisibility() == View.VISIBLE) {
            toggleSettings();
            return 1;
        }
        return 0;
    }

    /**
     * When visible is true, the button shows only if the export config enables the export dialog
     * and is GONE otherwise; when false, it becomes INVISIBLE and keeps its space.
     */
    public void setExportVisible(boolean visible){
        if(activity != null) {
            ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
            sizeButton.setVisibility(visible ? (exportConfig.isExportDialog() ? View.VISIBLE : View.GONE) : View.INVISIBLE);
        }
    }

    /**
     * GIF mode is taken from the argument, but the side and resolution come from the stored info.
     * A side of 640 or 320 picks its own label, and any other value falls back to the 240p label.
     */
    public void updateSizeText(ExportInfo exportInfo) {
        if(exportInfo.isGIFMode()) {
            int minGIF = this.exportInfo.getMinGIFSide();
            if(minGIF == 640)
                sizeButton.setText(R.string.vemultitrack_export_rb_gif_640p);
            else if(minGIF == 320)
                sizeButton.setText(R.string.vemultitrack_export_rb_gif_320p);
            else
                sizeButton.setText(R.string.vemultitrack_export_rb_gif_240p);
        }
        else {
            sizeButton.setText(this.exportInfo.getResolution());
        }
    }
}

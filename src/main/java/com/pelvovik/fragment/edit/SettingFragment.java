/*
 * Edits the export settings held in a private ExportInfo: output kind (video or GIF), GIF side,
 * resolution level, frame rate, H.264 or H.265 encoder, encoder profile and container. The caller
 * must supply the settings with setExportInfo and a callback with setListener before the view is
 * created. That order matters because initView ends in updateUiFromExportInfo, which reads the
 * settings, rewrites values the UI does not offer and mirrors them onto the widgets. After that,
 * each click or seek-bar change writes one field, updates the matching widgets and calls
 * notifyChange, which passes the whole object to onExport. The pad layout adds resolution buttons,
 * size tips, close and reset controls.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.ExportCallback;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.ui.RBLinearLayout;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.pelvovik.utils.UiSizeConfig;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {
    private RadioButton exportVideoButton;
    private RadioButton exportGifButton;
    private RBLinearLayout gif240Layout;
    private RBLinearLayout gif320Layout;
    private RBLinearLayout gif640Layout;
    private ListSeekBarView sizeSeekBar;
    private ListSeekBarView fpsSeekBar;
    private RadioButton profileBaselineButton;
    private RadioButton profileMainButton;
    private RadioButton profileHighButton;
    private RadioButton format264Button;
    private RadioButton format265Button;
    private RadioButton mp4Button;
    private RadioButton movButton;
    private ExportCallback listener;
    private TextView fileSizeText;
    /**
     * Working copy created in setExportInfo; every handler writes into it and notifyChange hands
     * this same object to the callback.
     */
    private ExportInfo exportInfo;
    /**
     * Defaults to true; onAttach overwrites it from the "gif_setting" argument, and initView hides
     * the GIF export button when it is false.
     */
    private boolean gifSetting = true;
    /**
     * The four resolution buttons are looked up only in the pad layout and stay null otherwise,
     * which is why updateUiFromExportInfo guards every use of them with isPad.
     */
    private RadioButton rb480Button;
    private RadioButton rb720Button;
    private RadioButton rb1080Button;
    private RadioButton rb4kButton;
    /**
     * Set in onCreateView from the SDK UI config before initView runs; it decides which layout is
     * inflated and which pad-only controls are wired.
     */
    private boolean isPad = false;

    /**
     * Checks only the 240 option and stores 240 as the minimum GIF side; the 320 and 640 handlers
     * follow the same pattern with their own value.
     */
    private void selectGif240(View view) {
        gif240Layout.setChecked(true);
        gif320Layout.setChecked(false);
        gif640Layout.setChecked(false);
        exportInfo.setMinGIFSide(240);
        notifyChange();
    }


    /**
     * Seek-bar positions 0 to 3 map straight to the resolution levels that applyResolution and the
     * pad buttons use.
     */
    private void onSizeChanged(int index, String value) {
        applyResolution(index);
    }

    /**
     * Derives a row of UiSizeConfig.levelDurations from the stored minimum side (480 gives 0, 1080
     * gives 2, 2160 gives 3, any other value 1) and takes the column from the fps seek bar; for
     * example minSide 1080 with the bar on 30 fps reads levelDurations[2][2].
     */
    private void onFpsChanged(int index, String value) {
        int minSide = exportInfo.getMinSide();
        int level = minSide == 480 ? 0 : minSide == 1080 ? 2 : minSide == 2160 ? 3 : 1;
        float duration = UiSizeConfig.levelDurations[level][fpsSeekBar.getIndex()];
        // The selected fps label is parsed as the stored number, so the labels filled in by
        // updateUiFromExportInfo must stay plain integers.
        int fps = Integer.parseInt(fpsSeekBar.getData());
        updateFileSize(duration);
        exportInfo.setBitRate(duration);
        exportInfo.setFps(fps);
        notifyChange();
    }

    private void selectGif320(View view) {
        gif240Layout.setChecked(false);
        gif320Layout.setChecked(true);
        gif640Layout.setChecked(false);
        exportInfo.setMinGIFSide(320);
        notifyChange();
    }

    private void selectGif640(View view) {
        gif240Layout.setChecked(false);
        gif320Layout.setChecked(false);
        gif640Layout.setChecked(true);
        exportInfo.setMinGIFSide(640);
        notifyChange();
    }

    /**
     * Only wired in the pad layout; listener is used here without a null check.
     */
    private void onCloseClick(View view) {
        listener.onHide();
    }

    /**
     * Each of the four resolution handlers checks exactly one pad button and passes its level, 0
     * for 480 up to 3 for 4K, to applyResolution.
     */
    private void select480(View view) {
        rb480Button.setChecked(true);
        rb720Button.setChecked(false);
        rb1080Button.setChecked(false);
        rb4kButton.setChecked(false);
        applyResolution(0);
    }

    private void select720(View view) {
        rb480Button.setChecked(false);
        rb720Button.setChecked(true);
        rb1080Button.setChecked(false);
        rb4kButton.setChecked(false);
        applyResolution(1);
    }

    private void select1080(View view) {
        rb480Button.setChecked(false);
        rb720Button.setChecked(false);
        rb1080Button.setChecked(true);
        rb4kButton.setChecked(false);
        applyResolution(2);
    }

    private void select4k(View view) {
        rb480Button.setChecked(false);
        rb720Button.setChecked(false);
        rb1080Button.setChecked(false);
        rb4kButton.setChecked(true);
        applyResolution(3);
    }

    /**
     * Sends the whole settings object rather than the changed field, so the callback always sees
     * the full current state; with no listener the call is skipped.
     */
    private void notifyChange() {
        if (listener != null) listener.onExport(exportInfo);
    }

    private void onExportVideoClick(View view) {
        setVideoMode();
        notifyChange();
    }


    /**
     * The flag travels in the arguments bundle so onAttach can read it back.
     */
    public static SettingFragment newInstance(boolean gifSetting) {
        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("gif_setting", gifSetting);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Only flips the mode flag and panel visibility; callers decide whether to notify.
     */
    private void setVideoMode() {
        exportInfo.setGIFMode(false);
        $(R.id.videoLayout).setVisibility(View.VISIBLE);
        $(R.id.gifLayout).setVisibility(View.GONE);
    }

    /**
     * Restores the GIF size radio state from exportInfo: 640 and 320 check their own option, and
     * any other value shows 240 as checked without writing 240 back.
     */
    private void setGifMode() {
        exportInfo.setGIFMode(true);
        $(R.id.videoLayout).setVisibility(View.GONE);
        $(R.id.gifLayout).setVisibility(View.VISIBLE);

        int gifSide = exportInfo.getMinGIFSide();
        gif240Layout.setChecked(false);
        gif320Layout.setChecked(false);
        gif640Layout.setChecked(false);
        if (gifSide == 640) {
            gif640Layout.setChecked(true);
        } else if (gifSide == 320) {
            gif320Layout.setChecked(true);
        } else {
            gif240Layout.setChecked(true);
        }
    }

    /**
     * Shared path for the seek bar, the pad buttons and reset: refreshes the pad tip text, stores
     * the level through setMinSide, looks up levelDurations[level][current fps index], updates the
     * size label, stores that same value as bit rate and notifies. level is used directly as a row
     * index into the table.
     */
    private void applyResolution(int level) {
        if (isPad) updateSizeTips(level);
        exportInfo.setMinSide(level);
        float duration = UiSizeConfig.levelDurations[level][fpsSeekBar.getIndex()];
        updateFileSize(duration);
        exportInfo.setBitRate(duration);
        notifyChange();
    }


    private void onExportGifClick(View view) {
        setGifMode();
        notifyChange();
    }

    /**
     * The tip panel exists only in the pad layout; showing and hiding just toggle its visibility.
     */
    private void showSizeTips(View view) {
        $(R.id.ll_setting_tips).setVisibility(View.VISIBLE);
    }

    /**
     * Switching to H.264 re-enables the profile buttons that H.265 disables and restores the
     * stored profile; any profile other than 2 or 3 is rewritten to 1 so the stored value and the
     * checked button agree.
     */
    private void applyH264Encoder() {
        exportInfo.setEncoderType(1);
        profileBaselineButton.setEnabled(true);
        profileMainButton.setEnabled(true);
        profileHighButton.setEnabled(true);
        format264Button.setChecked(true);
        format265Button.setChecked(false);
        int profile = exportInfo.getEncoderProfile();
        if (profile == 2) {
            profileMainButton.setChecked(true);
        } else if (profile == 3) {
            profileHighButton.setChecked(true);
        } else {
            exportInfo.setEncoderProfile(1);
            profileBaselineButton.setChecked(true);
        }
        notifyChange();
    }

    private void hideSizeTips(View view) {
        $(R.id.ll_setting_tips).setVisibility(View.GONE);
    }

    /**
     * Chooses one fixed tip text for each level 0 to 3; any other level sets the text to null.
     */
    private void updateSizeTips(int level) {
        String tips = null;
        if (level == 0) {
            tips = "普通清晰度，内存占用小，适合分享";
        } else if (level == 1) {
            tips = "标准清晰度，大多数抖音视频分辨率";
        } else if (level == 2) {
            tips = "高清视频，观感更好";
        } else if (level == 3) {
            tips = "完美还原你的高清视频，但会占用更大内存";
        }
        TextView textView = $(R.id.tv_size_tips);
        textView.setText(tips);

    }

    /**
     * 更新UI和ExportInfo为一致
     */
    private void updateUiFromExportInfo() {
        // Returns early while the views are not built. Otherwise it fills both seek bars, then
        // maps each stored value onto its widget and writes a default back when the value is not
        // one the UI offers: an unknown minimum side becomes 720, an unknown fps 24, a profile
        // outside 2 and 3 becomes 1, and any encoder type other than 1 becomes 2 with the profile
        // buttons disabled.
        if (sizeSeekBar == null) return;

        ArrayList<String> sizeInts = new ArrayList<String>();
        sizeInts.add("480P");
        sizeInts.add("720P");
        sizeInts.add("1080P");
        sizeInts.add("2K/4K");
        ArrayList<String> fpsInts = new ArrayList<String>();
        fpsInts.add("24");
        fpsInts.add("25");
        fpsInts.add("30");
        fpsInts.add("50");
        fpsInts.add("60");
        sizeSeekBar.setData(sizeInts, 1); // default 720
        fpsSeekBar.setData(fpsInts, 0); // default 24
        //set size, fps
        int minSize = exportInfo.getMinSide();
        if (minSize == 1080) {
            sizeSeekBar.setIndex(2);
            if (isPad) {
                rb480Button.setChecked(false);
                rb720Button.setChecked(false);
                rb1080Button.setChecked(true);
                rb4kButton.setChecked(false);
            }
        } else if (minSize == 480) {
            sizeSeekBar.setIndex(0);
            if (isPad) {
                rb480Button.setChecked(true);
                rb720Button.setChecked(false);
                rb1080Button.setChecked(false);
                rb4kButton.setChecked(false);
            }
        } else if (minSize == 2160) {
            sizeSeekBar.setIndex(3);
            if (isPad) {
                rb480Button.setChecked(false);
                rb720Button.setChecked(false);
                rb1080Button.setChecked(false);
                rb4kButton.setChecked(true);
            }
        } else {
            exportInfo.setMinSide(720);
            sizeSeekBar.setIndex(1);
            if (isPad) {
                rb480Button.setChecked(false);
                rb720Button.setChecked(true);
                rb1080Button.setChecked(false);
                rb4kButton.setChecked(false);
            }
        }

        int fps = exportInfo.getFps();

        // Maps 30, 25, 50 and 60 to positions 2, 1, 3 and 4, matching the order of the fps labels;
        // a stored 50, for example, puts the bar on index 3.
        if (fps == 30) {
            fpsSeekBar.setIndex(2);
        } else if (fps == 25) {
            fpsSeekBar.setIndex(1);
        } else if (fps == 50) {
            fpsSeekBar.setIndex(3);
        } else if (fps == 60) {
            fpsSeekBar.setIndex(4);
        } else {
            exportInfo.setFps(24);
            fpsSeekBar.setIndex(0);
        }
        // The size label here is computed from the stored bit rate rather than from a fresh table
        // lookup.
        updateFileSize(exportInfo.getBitRate());

        profileBaselineButton.setEnabled(true);
        profileMainButton.setEnabled(true);
        profileHighButton.setEnabled(true);
        int profile = exportInfo.getEncoderProfile();
        if (profile == 2) {
            profileMainButton.setChecked(true);
        } else if (profile == 3) {
            profileHighButton.setChecked(true);
        } else {
            exportInfo.setEncoderProfile(1);
            profileBaselineButton.setChecked(true);
        }

        if (exportInfo.getEncoderType() == 1) {
            format264Button.setChecked(true);
            format265Button.setChecked(false);
        } else {
            exportInfo.setEncoderType(2);
            format264Button.setChecked(false);
            format265Button.setChecked(true);
            profileBaselineButton.setEnabled(false);
            profileMainButton.setEnabled(false);
            profileHighButton.setEnabled(false);
        }

        // Type 1 shows MOV; every other value shows MP4 checked without being rewritten.
        if (exportInfo.getVideoType() == 1) {
            movButton.setChecked(true);
        } else {
            mp4Button.setChecked(true);
        }

        // setGifMode also restores the GIF size buttons, so the GIF branch needs no further work
        // here.
        if (exportInfo.isGIFMode()) {
            exportGifButton.setChecked(true);
            setGifMode();
        } else {
            exportVideoButton.setChecked(true);
            setVideoMode();
        }
    }

    /**
     * Pad-only reset to 720, 24 fps and H.264 baseline. applyResolution, applyH264Encoder and the
     * final call each notify, so the callback receives several onExport calls for one reset.
     */
    private void onResetClick(View view) {
        rb480Button.setChecked(false);
        rb720Button.setChecked(true);
        rb1080Button.setChecked(false);
        rb4kButton.setChecked(false);
        applyResolution(1);
        exportInfo.setFps(24);
        fpsSeekBar.setIndex(0);
        applyH264Encoder();
        profileBaselineButton.setChecked(true);
        profileMainButton.setChecked(false);
        profileHighButton.setChecked(false);
        exportInfo.setEncoderProfile(1);
        notifyChange();
    }


    /**
     * Caps listener.getProgress() at the given value, multiplies it by listener.getDuration(),
     * divides by 1000 and then by 8, and truncates to int. For example, a cap of 4000 with
     * progress 5000 gives 4000, and with getDuration() 2000 the label shows 4000*2000/1000/8 =
     * 1000. listener must already be set.
     */
    private void updateFileSize(float duration) {
        float current = listener.getProgress();
        float progress = current > duration ? duration : current;
        int size = (int) (progress * listener.getDuration()
                / 1000 / 8);
        fileSizeText.setText(getString(R.string.export_file_size, size));
    }

    /**
     * Looks up and wires every control, then syncs them from exportInfo; the seek bars must be
     * assigned before updateUiFromExportInfo, which does nothing while sizeSeekBar is null.
     */
    private void initView() {
        exportVideoButton = $(R.id.rbExportVideo);
        exportVideoButton.setOnClickListener(this::onExportVideoClick);
        exportGifButton = $(R.id.rbExportGIF);
        exportGifButton.setOnClickListener(this::onExportGifClick);
        if (!gifSetting) exportGifButton.setVisibility(View.GONE);
        gif240Layout = $(R.id.rbGIF240);
        gif320Layout = $(R.id.rbGIF320);
        gif640Layout = $(R.id.rbGIF640);

        gif240Layout.setOnClickListener(this::selectGif240);
        gif320Layout.setOnClickListener(this::selectGif320);
        gif640Layout.setOnClickListener(this::selectGif640);

        profileBaselineButton = $(R.id.rb_profile_baseline);
        profileMainButton = $(R.id.rb_profile_main);
        profileHighButton = $(R.id.rb_profile_high);

        format264Button = $(R.id.rb_format_264);
        format265Button = $(R.id.rb_format_265);

        mp4Button = $(R.id.rb_video_format_mp4);
        movButton = $(R.id.rb_video_format_mov);

        // The close, resolution, tip and reset views are looked up and wired only for the pad
        // layout.
        if (isPad) {
            $(R.id.close).setOnClickListener(this::onCloseClick);
            rb480Button = $(R.id.rb_480);
            rb720Button = $(R.id.rb_720);
            rb1080Button = $(R.id.rb_1080);
            rb4kButton = $(R.id.rb_4k);

            rb480Button.setOnClickListener(this::select480);
            rb720Button.setOnClickListener(this::select720);
            rb1080Button.setOnClickListener(this::select1080);
            rb4kButton.setOnClickListener(this::select4k);

            $(R.id.iv_size_tips).setOnClickListener(this::showSizeTips);
            $(R.id.tv_tips_close).setOnClickListener(this::hideSizeTips);
            $(R.id.tv_reset).setOnClickListener(this::onResetClick);
        }

        format264Button.setOnClickListener(this::onH264Click);
        format265Button.setOnClickListener(this::onH265Click);

        mp4Button.setOnClickListener(this::onMp4Click);
        movButton.setOnClickListener(this::onMovClick);

        profileBaselineButton.setOnClickListener(this::onBaselineClick);
        profileMainButton.setOnClickListener(this::onMainProfileClick);
        profileHighButton.setOnClickListener(this::onHighProfileClick);

        sizeSeekBar = $(R.id.lsb_size);
        fpsSeekBar = $(R.id.lsb_fps);

        sizeSeekBar.setListener(this::onSizeChanged);
        fpsSeekBar.setListener(this::onFpsChanged);

        fileSizeText = $(R.id.tv_size);

        updateUiFromExportInfo();
    }

    private void onH264Click(View view) {
        applyH264Encoder();
    }

    /**
     * H.265 keeps the stored profile but disables the profile buttons.
     */
    private void onH265Click(View view) {
        exportInfo.setEncoderType(2);
        profileBaselineButton.setEnabled(false);
        profileMainButton.setEnabled(false);
        profileHighButton.setEnabled(false);
        format264Button.setChecked(false);
        format265Button.setChecked(true);
        notifyChange();
    }

    /**
     * Stores 0 for MP4 and 1 for MOV, the same codes updateUiFromExportInfo reads back.
     */
    private void onMp4Click(View view) {
        exportInfo.setVideoType(0);
        notifyChange();
    }

    private void onMovClick(View view) {
        exportInfo.setVideoType(1);
        notifyChange();
    }

    /**
     * Profile codes are 1 for baseline, 2 for main and 3 for high, matching applyH264Encoder and
     * updateUiFromExportInfo.
     */
    private void onBaselineClick(View view) {
        profileBaselineButton.setChecked(true);
        profileMainButton.setChecked(false);
        profileHighButton.setChecked(false);
        exportInfo.setEncoderProfile(1);
        notifyChange();
    }

    private void onMainProfileClick(View view) {
        profileBaselineButton.setChecked(false);
        profileMainButton.setChecked(true);
        profileHighButton.setChecked(false);
        exportInfo.setEncoderProfile(2);
        notifyChange();
    }

    private void onHighProfileClick(View view) {
        profileBaselineButton.setChecked(false);
        profileMainButton.setChecked(false);
        profileHighButton.setChecked(true);
        exportInfo.setEncoderProfile(3);
        notifyChange();
    }


    /**
     * 设置导出的配置
     *
     * @param exportInfo
     */
    public void setExportInfo(ExportInfo exportInfo) {
        // Keeps a new ExportInfo built from the argument, so the handlers edit this object rather
        // than the caller's reference. It must be called before onCreateView, because initView
        // reads it.
        this.exportInfo = new ExportInfo(exportInfo);
    }

    /**
     * notifyChange tolerates a null listener, but updateFileSize and onCloseClick do not, so it
     * must be set before the view is created.
     */
    public void setListener(ExportCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the default true is kept.
        if (getArguments() != null) {
            gifSetting = getArguments().getBoolean("gif_setting");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad must be known before initView, which wires the pad-only views only when it is
        // true.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_setting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_setting, container, false);
        }

        initView();
        return rootView;
    }

}

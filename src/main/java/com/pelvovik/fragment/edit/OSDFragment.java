/*
 * Builds the editing panel for one masked region over the video, which can be a blur, a pixelation
 * or an OSD style. Each time the view opens or becomes visible, refreshObject either shows the
 * MOInfo it was given or creates one near the playhead and registers it with the host's parameter
 * handler. The radio buttons call switchMenu, which rebuilds the region's underlying object for
 * the chosen style, and the seek bar writes a strength value into the same MOInfo. The styles list
 * is built from the preview container's size in onCreateView and is looked up by the ordinal of
 * each region's type. The moInfo field is the object that all of these paths share, and
 * onBackPressed clears it so the next opening starts a new region.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.MOInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.PadTimelineHost;
import com.tradplus.ads.WatermarkRegionPlanner;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加osd
 */
public class OSDFragment extends BaseFragment {

    /**
     * Host activity; it must be set in onAttach before the view is created, because nearly every
     * path reads the editor and the parameter handler through it.
     */
    private EditorHost listener;
    /**
     * The region being edited. When it is null, the next refreshObject creates and registers a new
     * one.
     */
    private MOInfo moInfo;

    private RadioGroup radioGroup;
    private RadioButton blurRadio;
    private RadioButton pixelRadio;
    private RadioButton osdRadio;
    private ImageView iconView;
    private View maskView;
    private ExtSeekBar2 strengthBar;

    private PadTimelineHost editHost;

    /**
     * True creates new regions as pixelation and titles the panel as mosaic. False creates them as
     * blur with the Gaussian title.
     */
    private boolean mosaicMode = true;
    /**
     * Radio ids in the same order as the styles list (blur, pixel, OSD); updateSelection only
     * accepts a style index below this length.
     */
    private final int[] radioIds = new int[]{R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};
    /**
     * Candidate regions built by WatermarkRegionPlanner. Code indexes it by position, using 0 for
     * blur, 1 for pixel and 2 for OSD.
     */
    private List<WatermarkRegionPlanner.WatermarkRegion> styles = new ArrayList<>();

    /**
     * Last strength chosen for each style, kept so that switching styles restores that style's
     * slider position.
     */
    private float blurValue = 0.5F;
    private float pixelValue = 0.5F;

    //pad界面的部分适配
    private boolean isPad = false;

    public static OSDFragment newInstance() {

        return new OSDFragment();
    }

    /**
     * With an existing region, this only syncs the radio buttons and the host selection. Otherwise
     * it builds a region, registers it through addMosaic, refreshes the editor and selects it. On
     * a pad, moInfo is then replaced by the timeline callback's instance, so later edits act on
     * the object the timeline holds.
     */
    private void refreshObject() {
        if (moInfo != null) {
            postSelection(moInfo.getStyleId());
            if (!isPad) {
                listener.selectById(moInfo.getId());
            } else {
                listener.selectById(moInfo.getId());
                if (editHost != null) {
                    moInfo = editHost.getTimeLineCallback().moInfo;
                }
            }
        } else {
            moInfo = new MOInfo();
            try {
                // Binds the new region to the host's video and editor. A failure is printed and
                // creation goes on.
                moInfo.getObject().setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

            moInfo.setId(TimeUtils.createId());
            // The range starts 1 ms before the playhead, clamped at 0, and lasts at most 3000 ms.
            // It never ends past getDuration() minus getNoneIndex(). A playhead at 500 gives 499 to 3499
            // when the video is long enough.
            int from = Math.max(listener.getCurrentPosition() - 1, 0);
            int to = Math.min(from + 3000, listener.getDuration() - listener.getParamHandler().getNoneIndex());
            moInfo.setTimelineRange(from, to, false);
            if (mosaicMode) {
                // Pixel mode takes the style at index 1. Its type ordinal becomes the style id
                // that later findStyle and updateSelection lookups match against.
                WatermarkRegionPlanner.WatermarkRegion style = styles.get(1);
                if (isPad) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    strengthBar.setVisibility(View.INVISIBLE);
                }
                moInfo.setName(this.getString(R.string.osd_rb_pixl));
                moInfo.setType(9);
                moInfo.setStyleId(style.getType().ordinal());
                moInfo.setValue(pixelValue);
                moInfo.setMask(true);
            } else {
                moInfo.setValue(blurValue);
                moInfo.setName(this.getString(R.string.osd_rb_blur));
                moInfo.setType(9);
                moInfo.setMask(false);
                // applyStyle sets the style id and rectangle here, unlike the pixel branch above,
                // which sets the id directly.
                applyStyle(styles.get(0));
                if (isPad) {
                    maskView.setVisibility(View.GONE);
                    iconView.setBackgroundResource(R.drawable.mosaic_blur);
                }
            }
            // Deferred through the view's message queue, so the radios update after this method
            // returns.
            postSelection(moInfo.getStyleId());
            WatermarkRegionPlanner.WatermarkRegion region = findStyle(moInfo.getStyleId());
            // The new MOInfo's show rectangle decides whether the style's default region is copied
            // in (empty) or only the type changes.
            applyStyleRect(region, moInfo);
            moInfo.getObject().quitEditCaptionMode(true);


            listener.getParamHandler().addMosaic(moInfo, true);
            listener.getEditor().refresh();
            if (!isPad) {
                listener.selectById(moInfo.getId());
            } else {
                listener.selectById(moInfo.getId());
                if (editHost != null) {
                    moInfo = editHost.getTimeLineCallback().moInfo;
                }
            }
        }
    }


    private void saveParam() {
        listener.getParamHandler().replaceMosaic(moInfo);
    }

    /**
     * Returns the first style whose type ordinal equals the given id and falls back to the first
     * style when none matches, so the styles list must not be empty.
     */
    private WatermarkRegionPlanner.WatermarkRegion findStyle(int type) {
        WatermarkRegionPlanner.WatermarkRegion region = null;
        for (int i = 0, size = styles.size(); i < size; i++) {
            WatermarkRegionPlanner.WatermarkRegion item = styles.get(i);
            if (item.getType().ordinal() == type) {
                region = item;
                break;
            }
        }
        if (region == null) {
            region = styles.get(0);
        }
        return region;
    }

    /**
     * Position of the style with that type ordinal in styles, or -1 when none matches;
     * updateSelection uses it to pick a radio button.
     */
    private int indexOfStyle(int type) {
        for (int i = 0, length = styles.size(); i < length; i++) {
            if (type == styles.get(i).getType().ordinal()) {
                return i;
            }
        }
        return -1;
    }

    private void initView() {
        radioGroup = $(R.id.rgMosaic);
        blurRadio = $(R.id.rb_blur);
        pixelRadio = $(R.id.rb_pixl);
        osdRadio = $(R.id.rb_osd);
        if (isPad) {
            iconView = $(R.id.icon);
            maskView = $(R.id.mask);
            // Empty listener so that touches on the mask are consumed and do not reach the views
            // under it.
            maskView.setOnClickListener((v) -> {
            });
        }
        strengthBar = $(R.id.sbarStrength);

        blurRadio.setOnClickListener(clickListener);
        pixelRadio.setOnClickListener(clickListener);
        osdRadio.setOnClickListener(clickListener);

        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at the last moment a value was pushed into moInfo. It starts at -1, so the
            // first user change always counts.
            private int lastProgress = -1;
            private boolean fromUser = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                if (fromUser) {
                    float value = progress / (strengthBar.getMax() + 0f);
                    if (moInfo != null) {
                        // Only moves of more than 10 steps since the last push update the region
                        // while dragging. For example, with lastProgress 40, a move to 48 is
                        // skipped and a move to 51 is pushed. onStopTrackingTouch writes the exact
                        // final value.
                        if (Math.abs(lastProgress - progress) > 10) { //记录当前的进度
                            lastProgress = progress;
                            moInfo.setValue(value);
                            moInfo.getObject().quitEditCaptionMode(true);
                        }
                    }
                    // The remembered strength follows every user change, even those below the
                    // threshold.
                    if (blurRadio.isChecked()) {
                        blurValue = value;
                    } else if (pixelRadio.isChecked()) {
                        pixelValue = value;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (fromUser && moInfo != null) {
                    // Writes the exact released position, covering small drags that the threshold
                    // skipped.
                    moInfo.setValue(seekBar.getProgress() / (strengthBar.getMax() + 0F));
                }
            }
        });
    }


    private View.OnClickListener clickListener = v -> onMenuClick(v);

    private void onMenuClick(View v) {
        switchMenu(v.getId());

    }

    /**
     * Clears the group, then checks the radio that matches the style's position in styles and
     * restores its stored strength. For example, blurValue 0.5 with a bar max of 100 sets progress
     * 50. An id with no match leaves nothing checked.
     */
    private void updateSelection(int type) {
        radioGroup.clearCheck();
        int selectType = indexOfStyle(type);
        if (selectType >= 0 && selectType < radioIds.length) {
            if (selectType == 0) {//模糊处理
                blurRadio.setChecked(true);
                radioGroup.check(R.id.rb_blur);
                strengthBar.setProgress((int) (blurValue * strengthBar.getMax()));
                if (isPad) {
                    iconView.setBackgroundResource(R.drawable.mosaic_blur);
                }

            } else if (selectType == 1) { //像素化
                pixelRadio.setChecked(true);
                radioGroup.check(R.id.rb_pixl);
                strengthBar.setProgress((int) (pixelValue * strengthBar.getMax()));
                if (isPad) {
                    iconView.setBackgroundResource(R.drawable.mosaic_square);
                }

            } else if (selectType == 2) { //osd
                radioGroup.check(R.id.rb_osd);
                osdRadio.setChecked(true);

                if (isPad) {
                    iconView.setBackgroundResource(R.drawable.pad_osd);
                }
            }
        }
        // Anything other than OSD, including nothing checked, shows the strength bar (or hides the
        // pad mask). OSD hides the bar, or shows the mask on a pad.
        if (radioGroup.getCheckedRadioButtonId() != R.id.rb_osd) {
            if (!isPad) {
                strengthBar.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }

        } else {
            if (!isPad) {
                strengthBar.setVisibility(View.INVISIBLE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Does nothing while moInfo or style is null. Otherwise it stores the style's type ordinal as
     * the style id and applies the matching rectangle.
     */
    private void applyStyle(WatermarkRegionPlanner.WatermarkRegion style) {
        if (moInfo != null && style != null) {
            moInfo.setStyleId(style.getType().ordinal());
            WatermarkRegionPlanner.WatermarkRegion region = findStyle(moInfo.getStyleId());
            applyStyleRect(region, moInfo);
        }
    }

    private void postSelection(final int typeValue) {
        radioGroup.post(() -> updateSelection(typeValue));
    }

    /**
     * An empty show rectangle takes the region's default rectangle and type. A rectangle already
     * set is kept and only the type changes, so switching styles does not move a placed region.
     * Exceptions are printed and swallowed.
     */
    private void applyStyleRect(WatermarkRegionPlanner.WatermarkRegion region, MOInfo object) {
        if (object.getShowRectF().isEmpty()) {
            object.setShowRectF(region.getRegion());
            try {
                object.getObject().setMORectF(region.getType(), region.getRegion());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                object.getObject().setMOType(region.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Reads the playing state before pausing so playback can resume at the end. If there is no
     * region, it returns early and leaves the video paused.
     */
    private void switchMenu(int id) {
        boolean play = listener.getEditor().isPlaying();
        listener.onVideoPause();
        if (moInfo == null) {
            Log.e(fragmentId, "swtichMenu: null ");
            return;
        }
        // The underlying object is removed before its style is rebuilt. The new style is then
        // applied through applyStyle.
        moInfo.getObject().remove();

        if (id == R.id.rb_blur) {
            strengthBar.setProgress((int) (blurValue * strengthBar.getMax()));
            strengthBar.setVisibility(View.VISIBLE);

            moInfo.setValue(blurValue);
            moInfo.setName(this.getString(R.string.osd_rb_blur));
            moInfo.setType(9);
            applyStyle(styles.get(0));
            if (isPad) {
                iconView.setBackgroundResource(R.drawable.mosaic_blur);
                maskView.setVisibility(View.GONE);
            }

        } else if (id == R.id.rb_pixl) {
            strengthBar.setProgress((int) (pixelValue * strengthBar.getMax()));
            strengthBar.setVisibility(View.VISIBLE);

            moInfo.setValue(pixelValue);
            moInfo.setName(this.getString(R.string.osd_rb_pixl));
            moInfo.setType(9);
            applyStyle(styles.get(1));
            if (isPad) {
                iconView.setBackgroundResource(R.drawable.mosaic_square);
                maskView.setVisibility(View.GONE);
            }

        } else if (id == R.id.rb_osd) {
            moInfo.setName(this.getString(R.string.osd_rb_osd));
            // OSD uses type 999 and keeps the current value, while blur and pixel use type 9 with
            // their stored strength.
            moInfo.setType(999);
            applyStyle(styles.get(2));

            if (isPad) {
                iconView.setBackgroundResource(R.drawable.pad_osd);
                maskView.setVisibility(View.VISIBLE);
            } else {
                strengthBar.setVisibility(View.INVISIBLE);
            }

        }
        moInfo.getObject().quitEditCaptionMode(true);
        // On a pad the change is written to the parameter handler and selected on the timeline
        // right away. Otherwise it waits for saveParam in onPause.
        if (isPad) {
            listener.getParamHandler().replaceMosaic(moInfo);
            if (editHost != null) {
                editHost.selectDataItem(moInfo.getId());
            }
        }
        if (play) {
            listener.onVideoStart();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        // Implementing PadTimelineHost is optional.
        listener = (EditorHost) context;
        if (context instanceof PadTimelineHost) {
            editHost = (PadTimelineHost) context;
        }
    }

    /**
     * Both paths exit editing and return -1. Clearing moInfo makes the next refreshObject create a
     * fresh region.
     */
    @Override
    public int onBackPressed() {
        if (moInfo == null) {
            listener.exitEdit(true);
            return -1;
        }
        listener.exitEdit(true);
        if (isPad) {
            listener.selectById(-1);
        }
        moInfo = null;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad must be known before inflation and initView, since it picks the layout and decides
        // whether the icon and mask views exist.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_osd, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_osd, container, false);
        }

        $(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();

        });

        FrameLayout container2 = listener.getContainer();
        // The regions are built from the container's current width and height. They must exist
        // before refreshObject, which indexes styles.get(0) and styles.get(1).
        WatermarkRegionPlanner exampler = new WatermarkRegionPlanner(container2.getWidth(), container2.getHeight());
        styles = exampler.createRegions();

        initView();

        refreshObject();
        if (mosaicMode) {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mosaic);
        } else {
            ((TextView) $(R.id.tvTitle)).setText(R.string.vemultitrack_blurry_gaussian);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the panel is shown again, it resyncs or creates a region.
            refreshObject();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no region there is nothing to save. Otherwise the region is written back through
        // replaceMosaic, then the region is selected (phone) or the selection is cleared (pad).
        if (moInfo == null) {
            return;
        }
        saveParam();
        if (!isPad) {
            listener.selectById(moInfo.getId());
        } else {
            listener.selectById(-1);
        }

    }

    /**
     * Only takes effect while isActive is true. It discards the current region and creates a new
     * one in the requested mode.
     */
    public void setMosaicMode(boolean mosaicMode) {
        if (isActive) {
            this.mosaicMode = mosaicMode;
            moInfo = null;
            refreshObject();
        }
    }

    /**
     * Set this before the panel refreshes so that refreshObject edits this region instead of
     * creating one.
     */
    public void setMoInfo(MOInfo moInfo) {
        this.moInfo = moInfo;
    }

    public void setMosaicTitle(boolean mosaicMode) {
        this.mosaicMode = mosaicMode;
        // A non-null strengthBar is used as the sign that the view exists, so before onCreateView
        // this only stores the mode.
        if (strengthBar != null) {
            if (!mosaicMode) {
                ((TextView) $(R.id.tvTitle)).setText(R.string.vemultitrack_blurry_gaussian);
            } else {
                ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mosaic);
            }
        }

    }

}

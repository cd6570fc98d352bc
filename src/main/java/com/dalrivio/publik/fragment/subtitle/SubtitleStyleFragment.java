/*
 * Fragment that edits a subtitle's text colour and opacity, stroke, shadow, label colour,
 * alignment, bold, italic, underline and spacing, and reports each change to a StyleListener.
 * onCreateView must call initView before setupDefaults, because the defaults, the preset list and
 * the first caption refresh all use the views initView looks up; the alignment buttons are bound
 * last. All style values live in fields that every handler shares. loadCaptionStyle or a chosen
 * preset fills these fields, selectTab shows one tab's panel and points the shared colour picker
 * and main seek bar at it through editMode, and refreshSeekBars copies the fields back into the
 * bars. User edits flow the other way: a widget writes a field, then the new value goes to the
 * listener.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.PresetAdapter;
import com.dalrivio.publik.fragment.subtitle.bean.SubtitleLayoutInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;

import java.util.ArrayList;
import java.util.Locale;

public class SubtitleStyleFragment extends BaseFragment {

    /**
     * Picks which property the shared colour picker, the clear-colour button and the main seek bar
     * write to; selectTab sets it and the colour and seek bar handlers branch on it.
     */
    private enum EditMode {
        TEXT, STROKE, SHADOW, LABEL, ALIGN, SPACING
    }

    /**
     * Callbacks that carry each edit out of the fragment. onStroke always gets the current colour
     * and width together, and onShadowProgress always gets all five shadow values, so a receiver
     * can apply each call as a full state. needLock is asked whenever the text or stroke tab
     * opens, to decide whether the main seek bar is enabled.
     */
    public interface StyleListener {
        void onColor(int color);
        void onAlpha(float alpha);
        void onStroke(int color, float strokeWidth);
        boolean needLock();
        void onShadowProgress(int color, float radius, float distance, float angle, float alpha);
        void onLabelColorChanged(int color);
        void onBoldChanged(boolean isBold);
        void onItalicChanged(boolean isItalic);
        void onUnderlineChanged(boolean isUnderline);
        void onAlignChanged(int h, int v);
        void onSpacingChanged(float wordKerning, float lineSpacing);
        void onPresetApplied(SubtitleLayoutInfo subtitleLayoutInfo);
    }

    private ImageView btnItalic;
    private ImageView btnUnderline, boldButton;
    private LinearLayout seekBarLayout, boldItalicLayout, shadowLayout, spacingLayout, colorLayout;
    private RadioButton textRadio, strokeRadio, shadowRadio, labelRadio, alignRadio, spacingRadio;
    private ImageView colorNoneButton;
    private HorizontalScrollView colorScroll;
    private ColorDragView colorDragView;
    private ExtSeekBar2 seekBar, radiusBar, distanceBar, angleBar, alphaBar;
    private TextView barValueText, radiusText, distanceText, angleText, alphaText;
    private ArrayList<SubtitleLayoutInfo> presets;
    private RecyclerView presetList;
    private ExtSeekBar3 lineSpacingBar,wordKerningBar;
    private TextView lineSpacingText,wordKerningText;
    /**
     * Starts as TEXT to match setupDefaults, which checks the text tab without going through
     * selectTab.
     */
    private EditMode editMode = EditMode.TEXT;
    /**
     * Marker drawn under the selected tab. If the resource is not found it stays null, and the
     * selected tab then simply shows no marker.
     */
    private Drawable checkedDrawable;
    private boolean bold = false, italic = false, underline = false;
    /**
     * alpha, strokeWidth and the shadow values are fractions that the bars show times 100.
     * lineSpacing and wordKerning run from -1 to 1 through the split mapping in refreshSeekBars.
     */
    private float alpha = 1.0f, strokeWidth, lineSpacing, wordKerning;
    private int strokeColor, textColor, labelColor;
    private float shadowRadius, shadowDistance, shadowAngle, shadowAlpha;
    private int shadowColor;
    /**
     * Holds only a caption that arrived through loadCaptionStyle before the views existed, or a
     * null one; refreshCaption replays it after creation.
     */
    private WordInfoExt wordInfo;
    private StyleListener listener;
    /**
     * Resource id of the tab shown now, with 0 meaning none. Callers set it to 0 to make the next
     * selectTab call rebuild the panel even for the same tab.
     */
    private int selectedTabId;

    /**
     * Marks the text tab as selected and fills the preset list, then queues a replay of any
     * caption passed in before the view existed.
     */
    private void setupDefaults() {
        checkedDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.vepub_prompt_point_white, null);
        if (checkedDrawable != null) {
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // from the drawable's own minimum size once, here.
            checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        }
        textRadio.setChecked(true);
        textRadio.setCompoundDrawables(null, null, null, checkedDrawable);
        // Set directly rather than through selectTab, so the panels keep the visibility the layout
        // file gives them until a tab is clicked or a caption loads.
        selectedTabId = R.id.rb_text;
        setupPresets();
        // Posted so it runs after onCreateView returns; loadCaptionStyle then finds textRadio set
        // and applies the stored caption.
        textRadio.post(() -> refreshCaption());
    }

    public static SubtitleStyleFragment newInstance() {
        return new SubtitleStyleFragment();
    }

    private void bindAlignButtons() {
        $(R.id.iv_align_left).setOnClickListener(v -> onAlignLeftClick(v));
        $(R.id.iv_align_center).setOnClickListener(v -> onAlignCenterClick(v));
        $(R.id.iv_align_right).setOnClickListener(v -> onAlignRightClick(v));
        $(R.id.iv_align_up).setOnClickListener(v -> onAlignUpClick(v));
        $(R.id.iv_align_middle).setOnClickListener(v -> onAlignMiddleClick(v));
        $(R.id.iv_align_down).setOnClickListener(v -> onAlignDownClick(v));
    }

    /**
     * Applies preset number position. An index outside the list is ignored. With no listener set,
     * nothing changes at all: not even the fields are updated.
     */
    private void selectPreset(int position) {
        if (position < 0 || position >= presets.size()) {
            return;
        }
        if (listener != null) {
            SubtitleLayoutInfo preset = presets.get(position);
            // The listener is told first; the fragment then copies the same preset into its own
            // fields so that later partial edits send values that match.
            listener.onPresetApplied(preset);
            textColor = preset.getTextColor();
            strokeColor = preset.getStrokeColor();
            strokeWidth = preset.getStrokeWidth();
            shadowColor = preset.getShadowColor();
            shadowDistance = preset.getShadowDistance();
            // Shadow radius, angle and alpha are not read from the preset but reset to 0, 0 and 1.
            // Underline, line spacing and word kerning keep their current values.
            shadowRadius = 0.0f;
            shadowAngle = 0.0f;
            shadowAlpha = 1.0f;
            labelColor = preset.getLabelColor();
            alpha = preset.getAlpha();
            bold = preset.isBold();
            italic = preset.isItalic();
            // With no tab recorded, the text tab is opened. Otherwise the current tab is rebuilt,
            // so its picker and main bar show the preset's values.
            if (selectedTabId == 0) {
                selectTab(R.id.rb_text);
            } else {
                // reset so that selectTab refreshes the current tab
                int tabId = selectedTabId;
                selectedTabId = 0;
                selectTab(tabId);
            }
            // selectTab only sets the main bar and picker, so the shadow, spacing and emphasis
            // controls are refreshed here.
            refreshSeekBars();
        }
    }

    /**
     * Builds a one-row, horizontally scrolling preset list with 18 fixed entries. A tap reaches
     * selectPreset with the list position.
     */
    private void setupPresets() {
        presetList.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        PresetAdapter adapter = new PresetAdapter(Glide.with(this));
        presetList.setAdapter(adapter);
        adapter.setListener((position, data) -> onPresetSelected(position, data));
        presets = new ArrayList<>();
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_1, Color.parseColor("#ffffff"), Color.parseColor("#000000"), 2.0f, 1));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_2, Color.parseColor("#000000"), Color.parseColor("#ffffff"), 2.0f, 2));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_3, Color.parseColor("#f8dd4a"), Color.parseColor("#000000"), 2.0f, 3));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_4, Color.parseColor("#ffffff"), Color.parseColor("#ed7667"), 5.0f, 4));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_5, Color.parseColor("#c1dcf8"), Color.parseColor("#000000"), 5.0f, 5));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_6, Color.parseColor("#ac5125"), Color.parseColor("#ffffff"), 5.0f, 6));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_7, Color.parseColor("#efe1ac"), Color.parseColor("#4a4238"), 5.0f, 7));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_8, Color.parseColor("#ecc5bc"), Color.parseColor("#510b06"), 5.0f, 8));
        // Entries 9 to 13 use the constructor without the float argument that the other entries
        // pass.
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_9, Color.parseColor("#ffffff"), Color.parseColor("#000000"), 9));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_10, Color.parseColor("#000000"), Color.parseColor("#ffffff"), 10));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_11, Color.parseColor("#000000"), Color.parseColor("#ffde00"), 11));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_12, Color.parseColor("#ffffff"), Color.parseColor("#a74f59"), 12));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_13, Color.parseColor("#69f0ae"), Color.parseColor("#000000"), 13));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_14, Color.parseColor("#ffd9e8"), Color.parseColor("#ff619d"), 5.0f, 14));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_15, Color.parseColor("#c0f1f5"), Color.parseColor("#037cff"), 5.0f, 15));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_16, Color.parseColor("#c3cf47"), Color.parseColor("#3c5c37"), 5.0f, 16));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_17, Color.parseColor("#90c2cd"), Color.parseColor("#465773"), 5.0f, 17));
        presets.add(new SubtitleLayoutInfo(R.drawable.vepub_subtitle_preset_18, Color.parseColor("#fffff0"), Color.parseColor("#ff1837"), 5.0f, 18));
        adapter.setPresets(presets, -1);
    }

    /**
     * Re-applies the caption stored in wordInfo. With none stored, loadCaptionStyle only stores
     * null again.
     */
    private void refreshCaption() {
        loadCaptionStyle(wordInfo);
    }

    /**
     * Copies the style fields into every secondary bar, its percent label and the bold, italic and
     * underline buttons. It returns early until initView has assigned lineSpacingBar; the log line
     * above the guard runs either way.
     */
    private void refreshSeekBars() {
        Log.e(tag, "resetUi: " + lineSpacingBar);
        if (lineSpacingBar == null) return;
        boldButton.setSelected(bold);
        btnItalic.setSelected(italic);
        btnUnderline.setSelected(underline);
        // Shadow bars use progress = 100 × value, so a radius of 0.25 gives progress 25 and the
        // label 25%.
        radiusBar.setProgress((int) (100 * shadowRadius));
        radiusText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * shadowRadius)));
        distanceBar.setProgress((int) (100 * shadowDistance));
        distanceText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * shadowDistance)));
        angleBar.setProgress((int) (100 * shadowAngle));
        angleText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * shadowAngle)));
        alphaBar.setProgress((int) (100 * shadowAlpha));
        alphaText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * shadowAlpha)));
        // Spacing uses two scales that meet at progress 10: non-negative values map as 10 + 90 ×
        // value, and negative ones as 10 + 10 × value. For example, 0.5 gives progress 55 and -0.5
        // gives progress 5. The label shows 100 × value, so these read 50% and -50%, not the raw
        // progress.
        if (lineSpacing >= 0){
            lineSpacingBar.setProgress((int) (10 + 90 * lineSpacing));
            lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * lineSpacing)));
        }else {
            lineSpacingBar.setProgress((int) (10 +  10 * lineSpacing));
            lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * lineSpacing)));
        }
        // Same split mapping as line spacing. A kerning of 1 gives progress 100 and a kerning of
        // -1 gives progress 0.
        if (wordKerning >= 0){
            wordKerningBar.setProgress((int) (10 + 90 * wordKerning));
            wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * wordKerning)));
        }else {
            wordKerningBar.setProgress((int) (10 +  10 * wordKerning));
            wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * wordKerning)));
        }
    }

    /**
     * Opens a tab. Choosing the tab already shown does nothing, which is why callers that need a
     * rebuild first set selectedTabId to 0.
     */
    private void selectTab(int checkedId) {
        if (selectedTabId == checkedId) return;
        selectedTabId = checkedId;
        textRadio.setCompoundDrawables(null, null, null, null);
        strokeRadio.setCompoundDrawables(null, null, null, null);
        shadowRadio.setCompoundDrawables(null, null, null, null);
        labelRadio.setCompoundDrawables(null, null, null, null);
        alignRadio.setCompoundDrawables(null, null, null, null);
        spacingRadio.setCompoundDrawables(null, null, null, null);

        // Base state before the branches: colour strip and clear button visible, every other panel
        // hidden. Each branch then shows what its tab needs.
        seekBarLayout.setVisibility(View.GONE);
        colorNoneButton.setVisibility(View.VISIBLE);
        boldItalicLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        spacingLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);

        // Text tab: the clear button is hidden and the main bar shows opacity, so an alpha of 0.8
        // shows as 80. The listener must already be set, because needLock is called here without a
        // null check.
        if (checkedId == R.id.rb_text) {
            editMode = EditMode.TEXT;
            textRadio.setChecked(true);
            textRadio.setCompoundDrawables(null, null, null, checkedDrawable);
            colorNoneButton.setVisibility(View.GONE);
            colorDragView.setSelectColor(textColor);
            colorScroll.smoothScrollTo(colorDragView.getIndex(), 0);
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (100 * alpha));
            seekBar.setEnabled(!listener.needLock());
            seekBar.invalidate();
        } else if (checkedId == R.id.rb_stroke) {
            editMode = EditMode.STROKE;
            strokeRadio.setChecked(true);
            strokeRadio.setCompoundDrawables(null, null, null, checkedDrawable);
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (100 * strokeWidth));
            colorDragView.setSelectColor(strokeColor);
            colorScroll.smoothScrollTo(colorDragView.getIndex(), 0);
            seekBar.setEnabled(!listener.needLock());
            seekBar.invalidate();
        } else if (checkedId == R.id.rb_shadow) {
            editMode = EditMode.SHADOW;
            shadowRadio.setChecked(true);
            shadowRadio.setCompoundDrawables(null, null, null, checkedDrawable);
            shadowLayout.setVisibility(View.VISIBLE);
            colorDragView.setSelectColor(shadowColor);
            colorScroll.smoothScrollTo(colorDragView.getIndex(), 0);
        } else if (checkedId == R.id.rb_label) {
            editMode = EditMode.LABEL;
            labelRadio.setChecked(true);
            labelRadio.setCompoundDrawables(null, null, null, checkedDrawable);
            colorDragView.setSelectColor(labelColor);
            colorScroll.smoothScrollTo(colorDragView.getIndex(), 0);
        } else if (checkedId == R.id.rb_align) {
            editMode = EditMode.ALIGN;
            alignRadio.setChecked(true);
            alignRadio.setCompoundDrawables(null, null, null, checkedDrawable);
            boldItalicLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_spacing) {
            editMode = EditMode.SPACING;
            spacingRadio.setChecked(true);
            spacingRadio.setCompoundDrawables(null, null, null, checkedDrawable);
            boldItalicLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            spacingLayout.setVisibility(View.VISIBLE);
            // Posted so the spacing bars are filled only after the panel has been made visible.
            spacingLayout.post(this::onSpacingTabShown);
        }
    }

    /**
     * Each horizontal button passes the same index, 0, 1 or 2, as both h and v.
     */
    private void onAlignLeftClick(View v) {
        if (listener != null) {
            listener.onAlignChanged(0, 0);
        }
    }

    private void onAlignCenterClick(View v) {
        if (listener != null) {
            listener.onAlignChanged(1, 1);
        }
    }

    private void onAlignRightClick(View v) {
        if (listener != null) {
            listener.onAlignChanged(2, 2);
        }
    }

    /**
     * Each vertical button passes -1 as h and 0, 1 or 2 as v.
     */
    private void onAlignUpClick(View v) {
        if (listener != null) {
            listener.onAlignChanged(-1, 0);
        }
    }

    private void onAlignMiddleClick(View v) {
        if (listener != null) {
            listener.onAlignChanged(-1, 1);
        }
    }

    private void onAlignDownClick(View v) {
        if (listener != null) {
            listener.onAlignChanged(-1, 2);
        }
    }

    /**
     * Only the position is used; the adapter's data argument is ignored.
     */
    private void onPresetSelected(int position, Object data) {
        selectPreset(position);
    }

    private void onLabelTabClick(View v) {
        selectTab(R.id.rb_label);
    }

    private void onAlignTabClick(View v) {
        selectTab(R.id.rb_align);
    }

    private void onSpacingTabClick(View v) {
        selectTab(R.id.rb_spacing);
    }

    /**
     * Sets the current mode's colour to Color.TRANSPARENT and sends it to the listener with that
     * mode's other values. In the align and spacing modes no branch matches, so only the picker's
     * selection is cleared.
     */
    private void onClearColorClick(View v) {
        if (editMode == EditMode.TEXT) {
            textColor = Color.TRANSPARENT;
            if (listener != null) {
                listener.onColor(textColor);
            }
        } else if (editMode == EditMode.STROKE) {
            strokeColor = Color.TRANSPARENT;
            if (listener != null) {
                listener.onStroke(strokeColor, strokeWidth);
            }
        } else if (editMode == EditMode.SHADOW) {
            shadowColor = Color.TRANSPARENT;
            if (listener != null) {
                listener.onShadowProgress(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if (editMode == EditMode.LABEL) {
            labelColor = Color.TRANSPARENT;
            if (listener != null) {
                listener.onLabelColorChanged(labelColor);
            }
        }
        colorDragView.setSelectColor(Color.TRANSPARENT);
    }

    /**
     * Flips the flag and the button state even when no listener is set, so the button always
     * matches the field.
     */
    private void onBoldClick(View v) {
        bold = !bold;
        boldButton.setSelected(bold);
        if (listener != null) {
            listener.onBoldChanged(bold);
        }
    }

    /**
     * Looks up every control and attaches its handler. Handlers that use views assigned later in
     * this method only run on user input, by which time all the views are set.
     */
    private void initView() {
        textRadio = $(R.id.rb_text);
        strokeRadio = $(R.id.rb_stroke);
        shadowRadio = $(R.id.rb_shadow);
        labelRadio = $(R.id.rb_label);
        alignRadio = $(R.id.rb_align);
        spacingRadio = $(R.id.rb_spacing);
        textRadio.setOnClickListener(v -> onTextTabClick(v));
        strokeRadio.setOnClickListener(v -> onStrokeTabClick(v));
        shadowRadio.setOnClickListener(v -> onShadowTabClick(v));
        labelRadio.setOnClickListener(v -> onLabelTabClick(v));
        alignRadio.setOnClickListener(v -> onAlignTabClick(v));
        spacingRadio.setOnClickListener(v -> onSpacingTabClick(v));

        colorNoneButton = $(R.id.btn_color_none);
        colorLayout = $(R.id.ll_color);
        colorNoneButton.setOnClickListener(v -> onClearColorClick(v));
        boldItalicLayout = $(R.id.ll_bold_italic);
        boldButton = $(R.id.btn_bold);
        btnItalic = $(R.id.btn_italic);
        btnUnderline = $(R.id.btn_underline);
        boldButton.setOnClickListener(v -> onBoldClick(v));
        btnItalic.setOnClickListener(v -> onItalicClick(v));
        btnUnderline.setOnClickListener(v -> onUnderlineClick(v));
        seekBarLayout = $(R.id.ll_seekbar);
        barValueText = $(R.id.tv_bar_value);
        seekBar = $(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, including those set from code by
                // selectTab. The field and the listener change only on user drags.
                barValueText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (fromUser) {
                    // Progress 35 becomes 0.35. In the shadow, label, align and spacing modes the
                    // value is dropped.
                    float volume = progress / 100.0f;
                    if (editMode == EditMode.STROKE) {
                        strokeWidth = volume;
                        // keep a tiny non-zero stroke width instead of zero
                        strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;
                        if (listener != null) {
                            listener.onStroke(strokeColor, strokeWidth);
                        }
                    } else if (editMode == EditMode.TEXT) {
                        alpha = volume;
                        if (listener != null) {
                            listener.onAlpha(alpha);
                        }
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
        colorScroll = $(R.id.hsv_color);
        colorDragView = $(R.id.color);
        // Initial selection uses textColor, which is still 0 until a caption or preset is loaded.
        colorDragView.setSelectColor(textColor);
        colorScroll.smoothScrollTo(colorDragView.getIndex(), 0);
        colorDragView.setColorChangedListener((color, index) -> onColorChanged(color, index));
        presetList = $(R.id.rv_preset);
        shadowLayout = $(R.id.ll_shadow);
        radiusText = $(R.id.tv_radius);
        radiusBar = $(R.id.bar_radius);
        // Each shadow bar stores progress / 100 into its own field and resends all five shadow
        // values. The listener is called without a null check, so it must be set before the user
        // drags.
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (fromUser) {
                    shadowRadius = progress / 100f;
                    listener.onShadowProgress(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        distanceText = $(R.id.tv_distance);
        distanceBar = $(R.id.bar_distance);
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (fromUser) {
                    // Distance also changes from code in onColorChanged; setProgress calls from
                    // code arrive here with fromUser false, so they only update the label.
                    shadowDistance = progress / 100f;
                    listener.onShadowProgress(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        angleText = $(R.id.tv_angle);
        angleBar = $(R.id.bar_angle);
        angleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    shadowAngle = progress / 100f;
                    listener.onShadowProgress(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                angleText.setText(String.format(Locale.CHINA, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaText = $(R.id.tv_alpha);
        alphaBar = $(R.id.bar_alpha);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    shadowAlpha = progress / 100f;
                    listener.onShadowProgress(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                alphaText.setText(String.format(Locale.CHINA, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        spacingLayout = $(R.id.ll_spacing);
        lineSpacingText = $(R.id.tv_line_spacing);
        lineSpacingBar = $(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(0.1f);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress 0..10 maps to -1..0, above 10 maps to 0..1
                if (progress > 10){
                    // Inverse of the mapping in refreshSeekBars: progress 55 gives 0.5, progress
                    // 10 gives 0 and progress 5 gives -0.5. The field is updated even on changes
                    // set from code, but the listener is only told about user drags.
                    lineSpacing  = (progress - 10f) / 90;
                }else {
                    lineSpacing  = (progress - 10f) / 10f;
                }
                lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * lineSpacing)));
                if (fromUser) {
                    // Both spacing values are always sent together; the one not being dragged
                    // comes from its field.
                    listener.onSpacingChanged(wordKerning, lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        wordKerningText = $(R.id.tv_wordKerning);
        wordKerningBar = $(R.id.bar_wordKerning);
        wordKerningBar.setLeftValue(0.1f);
        wordKerningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same split inverse as line spacing: progress 100 gives 1, progress 10 gives 0
                // and progress 0 gives -1.
                if (progress > 10){
                    wordKerning  = (progress - 10f) / 90;
                }else {
                    wordKerning  = (progress - 10f) / 10f;
                }
                wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * wordKerning)));
                if (fromUser) {
                    listener.onSpacingChanged(wordKerning, lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Toggles italic the same way the bold handler does, keeping the button in step with the
     * field.
     */
    private void onItalicClick(View v) {
        italic = !italic;
        btnItalic.setSelected(italic);
        if (listener != null) {
            listener.onItalicChanged(italic);
        }
    }

    /**
     * Toggles underline; this flag is filled only by loadCaptionStyle, not by presets.
     */
    private void onUnderlineClick(View v) {
        underline = !underline;
        btnUnderline.setSelected(underline);
        if (listener != null) {
            listener.onUnderlineChanged(underline);
        }
    }

    /**
     * Writes the picked colour into the field chosen by editMode and notifies the listener; the
     * index argument is not used. In the align and spacing modes the colour is ignored.
     */
    private void onColorChanged(int color, int index) {
        if (editMode == EditMode.TEXT) {
            textColor = color;
            if (listener != null) {
                listener.onColor(textColor);
            }
        } else if (editMode == EditMode.STROKE) {
            strokeColor = color;
            if (listener != null) {
                listener.onStroke(strokeColor, strokeWidth);
            }
        } else if (editMode == EditMode.SHADOW) {
            shadowColor = color;
            if (listener != null) {
                // give the shadow a visible distance when it has none yet
                if (shadowDistance < 0.001f && shadowRadius < 0.001f) {
                    shadowDistance = 0.1f;
                    distanceBar.setProgress((int) (100 * shadowDistance));
                }
                listener.onShadowProgress(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if (editMode == EditMode.LABEL) {
            labelColor = color;
            if (listener != null) {
                listener.onLabelColorChanged(labelColor);
            }
        }
    }

    private void onTextTabClick(View v) {
        selectTab(R.id.rb_text);
    }

    private void onStrokeTabClick(View v) {
        selectTab(R.id.rb_stroke);
    }

    private void onShadowTabClick(View v) {
        selectTab(R.id.rb_shadow);
    }

    /**
     * Runs after the spacing panel is posted as visible, filling its bars from the fields.
     */
    private void onSpacingTabShown() {
        refreshSeekBars();
    }

    /**
     * Loads a caption's style into the fields and rebuilds the text tab and all bars. Before the
     * view exists (textRadio null), or for a null caption, it only stores the argument for
     * refreshCaption.
     */
    public void loadCaptionStyle(final WordInfoExt wordInfo) {
        if (wordInfo == null || textRadio == null) {
            this.wordInfo = wordInfo;
            return;
        }
        CaptionItem item = wordInfo.getCaption().getCaptionItem();
        // A caption without an item leaves both the fields and the stored wordInfo unchanged.
        if (item==null){
            return;
        }
        bold = item.isBold();
        italic = item.isItalic();
        underline = item.isUnderline();
        labelColor = item.getBackgroundColor();
        alpha = item.getAlpha();
        shadowColor = item.getShadowColor();
        shadowRadius = item.getShadowRadius();
        shadowDistance = item.getShadowDistance();
        shadowAngle = item.getShadowAngle();
        shadowAlpha = item.getShadowAlpha();
        strokeColor = item.getOutlineColor();
        strokeWidth = item.getOutlineWidth();
        textColor = item.getTextColor();
        lineSpacing = item.getLineSpacing();
        wordKerning = item.getWordKerning();

        // Cleared so that selectTab rebuilds the text tab even when it is already the one shown.
        selectedTabId = 0;
        textRadio.setChecked(true);
        selectTab(R.id.rb_text);
        // selectTab fills only the main bar and picker, so the remaining bars and buttons are
        // synced here.
        refreshSeekBars();
    }

    /**
     * Should be set before a caption loads or a tab opens, since those paths call needLock and
     * several bar handlers call the listener directly.
     */
    public void setStyleListener(StyleListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView must come before setupDefaults, which uses presetList and textRadio;
        // bindAlignButtons only needs rootView.
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_style, container, false);
        initView();
        setupDefaults();
        bindAlignButtons();
        return rootView;
    }

}

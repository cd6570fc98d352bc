/*
 * Edits the style of one subtitle on six tabs (text colour and alpha, stroke, shadow, label
 * colour, alignment with bold/italic/underline, and spacing), with a row of preset styles on top.
 * The fragment keeps its own copy of every style value in fields. setWordInfo and applyPreset fill
 * those fields, while selectMenu and refreshViews push them into the bars, buttons and colour
 * views. Each user gesture updates one field and passes the result to the StyleChangeListener,
 * which makes the actual change. The views exist only after onCreateView runs initView and then
 * applyInitialState, so a WordInfoExt given earlier is stored and replayed there; the listener
 * must be set before that, because tab switching and several handlers call it without a null
 * check.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.pelvovik.R;
import com.pelvovik.adapter.PresetAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.pelvovik.ui.StrawColorView;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The panels for all six tabs live in one layout; selectMenu hides them all and then shows only
 * the ones the active tab uses.
 */
public class SubtitleStyleFragment extends BaseFragment {

    private ExtSeekBar3 lineSpacingBar;
    private TextView lineSpacingText;
    private ExtSeekBar3 wordKerningBar;
    private TextView wordKerningText;
    private HorizontalScrollView colorScrollView;
    private int textColor;// 记录选择的色值,用于恢复选择
    /**
     * Play the same role as textColor for the label colour, the stroke colour and the stroke
     * width; NONE (0) is written when the user picks no colour.
     */
    private int labelColor;
    private int strokeColor;
    /**
     * A drag sets it in the bar's 0..1 scale; before it is sent, 0 is replaced by 0.0001.
     */
    private float strokeWidth;

    /**
     * The active tab; the colour and bar handlers branch on it to decide which field a change
     * belongs to, and ALIGN and SPACING have no colour branch.
     */
    public enum MenuType {
        TEXT,
        STROKE,
        SHADOW,
        LABEL,
        ALIGN,
        SPACING
    }

    private ImageView
            boldButton, italicButton,
            underlineButton;
    private ImageView
            colorNoneButton, colorStrawButton, swatchesButton;
    private StrawColorView strawColorView;
    private LinearLayout boldItalicLayout, colorLayout, colorSelectLayout, seekBarLayout, shadowLayout,
            spacingLayout;
    private TextView barValueText;
    private ExtSeekBar2 seekBar;//textAlpha  strokeWidth
    private ColorDragView colorDragView;
    private RecyclerView presetList;
    private PresetAdapter presetAdapter;
    private MenuType currentMenu = MenuType.TEXT;
    private RadioButton textRadio, strokeRadio, shadowRadio, labelRadio, alignRadio, spacingRadio;
    private LinearLayout labelLayout;
    private float textAlpha = 1;// 记录text alpha 数值
    private ArrayList<PresetStyle> presets;
    /**
     * The preset to highlight, kept so that initPresets can apply it when setCheckedPreset ran
     * before the adapter existed.
     */
    private int checkedPreset = -1;
    private Drawable checkIcon;//选中drawable
    /**
     * Read from the SDK UI config in onCreateView; it picks the layout and keeps the label panel
     * hidden in selectMenu.
     */
    private boolean isPad = false;
    /**
     * Both flags are filled from the arguments in onAttach and applied to the button visibility in
     * initColorViews.
     */
    private boolean hideColorStraw = false;
    private boolean hideSwatches = false;
    /**
     * The last value sent through setSwatchColor; it starts at -2, the same value that is sent
     * while the colour-select row is hidden.
     */
    private int swatchColor = -2;

    /**
     * The null check lets callers clear the picker button before the view has been built.
     */
    public void clearStrawSelection() {
        if (colorStrawButton != null)
            colorStrawButton.setSelected(false);
    }

    /**
     * When auto is true, shows the given colour in the straw view as the selected one and passes
     * -2 to the palette, as onStrawColorClicked does; when false, only hides the colour-select
     * row.
     */
    public void setSwatchesState(boolean auto, int color) {
        if (auto) {
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawColorView.setColor(color);
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
        } else
            colorSelectLayout.setVisibility(View.GONE);
    }

    /**
     * The three vertical buttons pass -1 as the horizontal value and 0, 1 or 2 as the vertical
     * one, while the horizontal buttons further down pass the same number for both.
     */
    private void onAlignUp(View v) {
        if (styleListener != null)
            styleListener.setAlign(-1, 0);
    }

    private void onAlignMiddle(View v) {
        if (styleListener != null)
            styleListener.setAlign(-1, 1);

    }

    private void onAlignDown(View v) {
        if (styleListener != null)
            styleListener.setAlign(-1, 2);
    }

    /**
     * Toggle states of the three style buttons; the click handlers flip them, and refreshViews
     * copies them onto the buttons' selected state.
     */
    private boolean boldEnabled = false, italicEnabled = false,
            underlineEnabled = false;

    /**
     * Like setTextColor, setShadowColor and setLabelColor, this only stores the value; the views
     * show it the next time selectMenu opens the tab or selectColor runs for it.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    /**
     * The id is stored for initPresets and is also forwarded at once when the adapter already
     * exists.
     */
    public void setCheckedPreset(int checked) {
        this.checkedPreset = checked;
        if (presetAdapter != null)
            presetAdapter.selectById(checked);
    }

    /**
     * Radio id of the shown tab; 0 means none, which makes the next selectMenu call do its full
     * work instead of returning early.
     */
    private int currentMenuId;


    /**
     * One bar serves two tabs: on TEXT its progress is the text alpha and on STROKE the stroke
     * width, both as progress divided by 100, so 40 gives 0.4.
     */
    private void initSeekBar() {
        seekBarLayout = (LinearLayout) $(R.id.ll_seekbar);
        barValueText = $(R.id.tv_bar_value);
        seekBar = (ExtSeekBar2) $(R.id.seekbar);
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including the setProgress calls from selectMenu,
                // but the listener hears only about user drags.
                barValueText.setText(String.format(Locale.CHINA,"%d%%", progress));
                if (fromUser) {
                    // A drag on the Stroke tab also re-reads the stroke colour: from the straw
                    // view when the palette has no selected index (-1), otherwise from the
                    // palette.
                    if (currentMenu == MenuType.STROKE && colorDragView.getIndex() == -1)
                        strokeColor = strawColorView.getColor();
                    else if (currentMenu == MenuType.STROKE)
                        strokeColor = colorDragView.getColor();
                    float value = progress / 100f;
                    if (currentMenu == MenuType.STROKE) {
                        strokeWidth = value;
                        strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;// 宽度不能为0
                        if (styleListener != null)
                            styleListener.setStroke(strokeColor, strokeWidth);
                    } else if (currentMenu == MenuType.TEXT) {
                        textAlpha = value;
                        if (styleListener != null)
                            styleListener.setTextAlpha(textAlpha);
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
    }

    /**
     * Four bars map progress/100 to radius, distance, angle and alpha. Each drag updates one field
     * and resends all five shadow values, so the listener always gets a complete shadow. These
     * handlers call the listener without a null check, so it must be set before the user can drag
     * them.
     */
    private void initShadowViews() {
        shadowLayout = (LinearLayout) $(R.id.ll_shadow);
        radiusText = $(R.id.tv_radius);
        radiusBar = $(R.id.bar_radius);
        radiusBar.setHidePrompt();
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusText.setText(String.format(Locale.CHINA,"%d%%", progress));
                if (fromUser) {
                    shadowRadius = progress / 100f;
                    styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        distanceText = (TextView) $(R.id.tv_distance);
        distanceBar = (ExtSeekBar2) $(R.id.bar_distance);
        distanceBar.setHidePrompt();
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceText.setText(String.format(Locale.CHINA,"%d%%", progress));
                if (fromUser) {
                    shadowDistance = progress / 100f;
                    styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        angleText = (TextView) $(R.id.tv_angle);
        angleBar = (ExtSeekBar2) $(R.id.bar_angle);
        angleBar.setHidePrompt();
        angleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    shadowAngle = progress / 100f;
                    styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                angleText.setText(String.format(Locale.CHINA,"%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaText = (TextView) $(R.id.tv_alpha);
        alphaBar = (ExtSeekBar2) $(R.id.bar_alpha);
        alphaBar.setHidePrompt();
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    shadowAlpha = progress / 100f;
                    styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                alphaText.setText(String.format(Locale.CHINA,"%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private float lineSpacing, wordKerning;//[-1,1]

    /**
     * Both spacing bars use a split scale: progress 0..10 maps to -1..0 in steps of 0.1, and
     * progress above 10 rises by 1/90 per step. For example, 55 gives 45/90 = 0.5 and 5 gives
     * -5/10 = -0.5. refreshViews applies the inverse.
     */
    private void initSpacingViews() {
        spacingLayout = (LinearLayout) $(R.id.ll_spacing);
        lineSpacingText = $(R.id.tv_line_spacing);
        lineSpacingBar = $(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(0.1f);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The field is recomputed even when the change came from setProgress, so a value
                // loaded by refreshViews comes back truncated to the bar's step: 0.333 becomes
                // progress 39, then 29/90, about 0.322.
                if (progress > 10) {
                    lineSpacing = (progress - 10) / 90f;
                } else
                    lineSpacing = (progress - 10) / 10f;
                // The label shows the value in whole percent, truncated toward zero, so -0.5 shows
                // -50%.
                lineSpacingText.setText(String.format(Locale.CHINA,"%d%%",(int) (lineSpacing*100)));
                if (fromUser) {
                    styleListener.setSpacing(wordKerning, lineSpacing);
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
                if (progress > 10) {
                    wordKerning = (progress - 10) / 90f;
                } else
                    wordKerning = (progress - 10) / 10f;
                wordKerningText.setText(String.format(Locale.CHINA,"%d%%",(int) (wordKerning*100)));
                if (fromUser) {
                    // Only a drag floors the value at -0.75, and the label was already written
                    // from the unfloored value, so progress 0 shows -100% while -0.75 is stored
                    // and sent.
                    wordKerning = Math.max(wordKerning, -0.75f);
                    styleListener.setSpacing(wordKerning, lineSpacing);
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
     * Pushes the field values into the style buttons, the four shadow bars and the two spacing
     * bars with their labels; the alpha/stroke bar is set by selectMenu instead. It returns early
     * while lineSpacingBar is null, that is, before initSpacingViews has run.
     */
    private void refreshViews() {
        if (lineSpacingBar == null)
            return;
        boldButton.setSelected(boldEnabled);
        italicButton.setSelected(italicEnabled);
        underlineButton.setSelected(underlineEnabled);
        // setProgress here fires the bar listeners with fromUser false, so the labels update but
        // no shadow change is sent back to the listener.
        radiusBar.setProgress((int) (shadowRadius * 100));
        radiusText.setText(String.format(Locale.CHINA,"%d%%", (int) (shadowRadius * 100)));
        distanceBar.setProgress((int) (shadowDistance * 100));
        distanceText.setText(String.format(Locale.CHINA,"%d%%", (int) (shadowDistance * 100)));
        angleBar.setProgress((int) (shadowAngle * 100));
        angleText.setText(String.format(Locale.CHINA,"%d%%", (int) (shadowAngle * 100)));
        alphaBar.setProgress((int) (shadowAlpha * 100));
        alphaText.setText(String.format(Locale.CHINA,"%d%%", (int) (shadowAlpha * 100)));

        // Inverse of the split scale in initSpacingViews: 0.5 gives 0.5*90+10 = 55, -0.5 gives
        // -0.5*10+10 = 5, and 0 takes the first branch and gives 10.
        if (lineSpacing >= 0) {
            lineSpacingBar.setProgress((int) (lineSpacing * 90 + 10));
            lineSpacingText.setText(String.format(Locale.CHINA,"%d%%", (int) (lineSpacing * 100)));
        } else {
            lineSpacingBar.setProgress((int) (lineSpacing * 10 + 10));
            lineSpacingText.setText(String.format(Locale.CHINA,"%d%%", (int) (lineSpacing * 100)));
        }
        if (wordKerning >= 0) {
            wordKerningBar.setProgress((int) (wordKerning * 90 + 10));
            wordKerningText.setText(String.format(Locale.CHINA,"%d%%", (int) (wordKerning * 100)));
        } else {
            wordKerningBar.setProgress((int) (wordKerning * 10 + 10));
            wordKerningText.setText(String.format(Locale.CHINA,"%d%%", (int) (wordKerning * 100)));
        }
    }

    private int shadowColor;// 记录选择的色值,用于恢复选择,阴影颜色默认为0
    private float shadowRadius, shadowDistance, shadowAngle, shadowAlpha;
    private TextView radiusText, distanceText, angleText, alphaText;
    private ExtSeekBar2 radiusBar, distanceBar, angleBar, alphaBar;

    /**
     * The two flags travel in the arguments bundle and are read back in onAttach, so they are kept
     * when the framework recreates the fragment.
     */
    public static SubtitleStyleFragment newInstance(boolean hideColorStraw, boolean hideSwatches) {

        Bundle args = new Bundle();
        args.putBoolean("_hide_color_straw", hideColorStraw);
        args.putBoolean("_hide_swatches", hideSwatches);
        SubtitleStyleFragment fragment = new SubtitleStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each tab has two colour sources: the palette (colorDragView) and the straw view, which holds
     * a colour from the picker or one the palette lacks. Picking from one clears the selection
     * mark on the other.
     */
    private void initColorViews() {
        colorNoneButton = $(R.id.btn_color_none);
        colorStrawButton = (ImageView) $(R.id.color_straw);
        swatchesButton = (ImageView) $(R.id.color_swatches);
        strawColorView = $(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) $(R.id.ll_color_select);
        colorStrawButton.setOnClickListener(this::onColorStrawClicked);
        swatchesButton.setOnClickListener(this::onColorSwatchesClicked);
        colorStrawButton.setVisibility(hideColorStraw ? View.GONE : View.VISIBLE);
        swatchesButton.setVisibility(hideSwatches ? View.GONE : View.VISIBLE);
        strawColorView.setOnClickListener(this::onStrawColorClicked);
        colorLayout = (LinearLayout) $(R.id.ll_color);
        colorNoneButton.setOnClickListener(this::onColorNoneClicked);
        colorScrollView = $(R.id.hsv_color);
        colorDragView = $(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener(this::onColorChanged);
    }

    /**
     * Until the views exist, textRadio is null and the object is only stored for applyInitialState
     * to replay; a null argument is stored the same way. After that, it copies every style value
     * of the caption item into the fields, checks the matching preset and shows the Text tab.
     */
    public void setWordInfo(WordInfoExt wordInfo) {
        if (wordInfo == null || textRadio == null) {
            this.wordInfo = wordInfo;
            return;
        }
        // A missing caption item leaves every field as it was and skips the redraw.
        CaptionItem captionItem = wordInfo.getCaption().getCaptionItem();
        if (captionItem == null)
            return;
        boldEnabled = captionItem.isBold();
        italicEnabled = captionItem.isItalic();
        underlineEnabled = captionItem.isUnderline();
        labelColor = captionItem.getBackgroundColor();
        textAlpha = captionItem.getAlpha();
        shadowColor = captionItem.getShadowColor();
        shadowRadius = captionItem.getShadowRadius();
        shadowDistance = captionItem.getShadowDistance();
        shadowAngle = captionItem.getShadowAngle();
        shadowAlpha = captionItem.getShadowAlpha();
        strokeColor = captionItem.getOutlineColor();
        strokeWidth = captionItem.getOutlineWidth();
        textColor = captionItem.getTextColor();
        lineSpacing = captionItem.getLineSpacing();
        wordKerning = captionItem.getWordKerning();

        // Style ids count from 1 while adapter positions count from 0, so style 3 checks position
        // 2; a style of 0 or less clears the check.
        int style = wordInfo.getStyleId();
        if (style > 0)// 选择预设样式
            presetAdapter.setChecked(style - 1);
        else
            presetAdapter.setChecked(-1);
        // Resetting currentMenuId to 0 stops selectMenu from returning early when Text is already
        // current, so the bar and colours are redrawn from the new values.
        currentMenuId = 0;
        textRadio.setChecked(true);
        selectMenu(R.id.rb_text);
        refreshViews();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStyleListener(StyleChangeListener styleListener) {
        this.styleListener = styleListener;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * Marks the colour in the palette and scrolls to it, using the offset that setSelectColor
     * returns. When the palette has no such colour (index -1), the straw view takes it and the
     * colour-select row is shown, except for NONE, which hides the row.
     */
    private void selectColor(int color) {
        int scrollX = colorDragView.setSelectColor(color);
        if (colorDragView.getIndex() == -1) {
            colorScrollView.smoothScrollTo(0, 0);
            strawColorView.setShowSelect(true);
            strawColorView.setColor(color);
            if (color != NONE) {
                colorSelectLayout.setVisibility(View.VISIBLE);
            } else {
                colorSelectLayout.setVisibility(View.GONE);
            }
        } else {
            colorScrollView.smoothScrollTo(scrollX, 0);
            strawColorView.setShowSelect(false);
        }
    }

    public MenuType getCurrentMenu() {
        return currentMenu;
    }

    /**
     * Colour value written when the user picks none; selectColor hides the colour-select row for
     * it.
     */
    private static final int NONE = 0;

    /**
     * Goes through setWordInfo, so before the view exists the fresh object is only stored and
     * applied later in applyInitialState.
     */
    public void resetStyle() {// 还原默认的初始状态 赋予shadow,line,word还有bold等属性,会进行默认设置
        setWordInfo(new WordInfoExt());
    }

    private WordInfoExt wordInfo;

    /**
     * Reads the flags before onCreateView, which needs them in initColorViews; both stay false
     * when there are no arguments.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            hideColorStraw = getArguments().getBoolean("_hide_color_straw", false);
            hideSwatches = getArguments().getBoolean("_hide_swatches", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad devices get their own layout; isPad also keeps the label panel hidden in selectMenu.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_style, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_style, container, false);
        // initView must come first because applyInitialState uses the radios, preset list and
        // colour views that it wires up.
        initView();
        applyInitialState();
        return rootView;
    }

    /**
     * The align buttons call the listener directly, while the six radios go through selectMenu.
     * The init helpers only wire listeners and flags; no style value is shown until
     * applyInitialState.
     */
    private void initView() {
        $(R.id.iv_align_left).setOnClickListener(this::onAlignLeft);
        $(R.id.iv_align_center).setOnClickListener(v -> onAlignCenter(v));
        $(R.id.iv_align_right).setOnClickListener(v -> onAlignRight(v));
        $(R.id.iv_align_up).setOnClickListener(v -> onAlignUp(v));
        $(R.id.iv_align_middle).setOnClickListener(v -> onAlignMiddle(v));
        $(R.id.iv_align_down).setOnClickListener(v -> onAlignDown(v));
        textRadio = $(R.id.rb_text);
        strokeRadio = (RadioButton) $(R.id.rb_stroke);
        shadowRadio = (RadioButton) $(R.id.rb_shadow);
        labelRadio = (RadioButton) $(R.id.rb_label);
        alignRadio = (RadioButton) $(R.id.rb_align);
        spacingRadio = (RadioButton) $(R.id.rb_spacing);
        textRadio.setOnClickListener(this::onTextClicked);
        strokeRadio.setOnClickListener(this::onStrokeClicked);
        shadowRadio.setOnClickListener(this::onShadowClicked);
        labelRadio.setOnClickListener(this::onLabelClicked);
        alignRadio.setOnClickListener(this::onAlignClicked);
        spacingRadio.setOnClickListener(this::onSpacingClicked);
        initBoldItalic();
        initSeekBar();
        initColorViews();
        initShadowViews();
        initSpacingViews();

        // The preset list is bound here but gets its layout manager, adapter and items in
        // initPresets.
        presetList = $(R.id.rv_preset);
        labelLayout = $(R.id.ll_label);
    }

    private StyleChangeListener styleListener;

    private void initBoldItalic() {
        boldItalicLayout = $(R.id.ll_bold_italic);
        boldButton = $(R.id.btn_bold);
        italicButton = (ImageView) $(R.id.btn_italic);
        underlineButton = (ImageView) $(R.id.btn_underline);
        boldButton.setOnClickListener(this::onBoldClicked);
        italicButton.setOnClickListener(this::onItalicClicked);
        underlineButton.setOnClickListener(this::onUnderlineClicked);
    }

    /**
     * Each toggle flips its flag, mirrors it on the button and reports it, so two clicks return to
     * the starting state.
     */
    private void onBoldClicked(View view) {
        boldEnabled = !boldEnabled;
        boldButton.setSelected(boldEnabled);
        if (styleListener != null)
            styleListener.setBold(boldEnabled);
    }

    private void onItalicClicked(View view) {
        italicEnabled = !italicEnabled;
        italicButton.setSelected(italicEnabled);
        if (styleListener != null)
            styleListener.setItalic(italicEnabled);
    }

    private void onUnderlineClicked(View view) {
        underlineEnabled = !underlineEnabled;
        underlineButton.setSelected(underlineEnabled);
        if (styleListener != null)
            styleListener.setUnderline(underlineEnabled);
    }

    /**
     * Starts the colour picker through the listener and shows the colour-select row without a
     * selection mark; the straw colour is applied to the tab only when the user taps the straw
     * view, in onStrawColorClicked.
     */
    private void onColorStrawClicked(View v) {
        colorStrawButton.setSelected(true);
        styleListener.startColorPick();
        colorSelectLayout.setVisibility(View.VISIBLE);
        strawColorView.setShowSelect(false);
    }

    /**
     * Sends the straw view's colour while the colour-select row is shown and -2 otherwise; the
     * picker button loses its selected state either way.
     */
    private void onColorSwatchesClicked(View v) {
        if (colorSelectLayout.getVisibility() == View.VISIBLE) {
            swatchColor = strawColorView.getColor();
        } else
            swatchColor = -2;
        styleListener.setSwatchColor(swatchColor);
        colorStrawButton.setSelected(false);
    }

    /**
     * Applies the straw view's colour to the current tab's field and reports it together with that
     * tab's other values, after passing -2 to the palette as setSwatchesState does.
     */
    private void onStrawColorClicked(View v) {
        strawColorView.setShowSelect(true);
        colorDragView.setSelectColor(-2);
        if (currentMenu == MenuType.TEXT) {
            textColor = strawColorView.getColor();
            if (styleListener != null)
                styleListener.onColor(textColor);
        } else if (currentMenu == MenuType.STROKE) {
            strokeColor = strawColorView.getColor();
            if (styleListener != null)
                styleListener.setStroke(strokeColor, strokeWidth);
        } else if (currentMenu == MenuType.SHADOW) {
            shadowColor = strawColorView.getColor();
            if (styleListener != null) {
                // When a shadow gets a colour while both distance and radius are below 0.001,
                // distance becomes 0.1 and the distance bar moves to 10, so the shadow sent has a
                // nonzero offset.
                if (shadowDistance < 0.001f && shadowRadius < 0.001f) {
                    shadowDistance = 0.1f;
                    distanceBar.setProgress((int) (shadowDistance * 100));
                }
                styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if (currentMenu == MenuType.LABEL) {
            labelColor = strawColorView.getColor();
            if (styleListener != null)
                styleListener.setLabelColor(labelColor);
        }
    }

    /**
     * Writes NONE into the current tab's colour field and reports it with the tab's other values,
     * so the stroke keeps its width and the shadow its sizes; selectMenu hides this button on the
     * Text tab.
     */
    private void onColorNoneClicked(View v) {
        colorStrawButton.setSelected(false);
        strawColorView.setShowSelect(false);
        if (currentMenu == MenuType.TEXT) {
            textColor = NONE;
            if (styleListener != null)
                styleListener.onColor(textColor);
        } else if (currentMenu == MenuType.STROKE) {
            strokeColor = NONE;
            if (styleListener != null)
                styleListener.setStroke(strokeColor, strokeWidth);
        } else if (currentMenu == MenuType.SHADOW) {
            shadowColor = NONE;
            if (styleListener != null)
                styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
        } else if (currentMenu == MenuType.LABEL) {
            labelColor = NONE;
            if (styleListener != null)
                styleListener.setLabelColor(labelColor);
        }
        colorDragView.setSelectColor(NONE);
    }

    private void applyInitialState() {
        checkIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.prompt_point_white, null);
        // setCompoundDrawables draws a drawable at its bounds, so the check icon gets bounds from
        // its minimum size once here and is reused as the marker under whichever radio is active.
        if (checkIcon != null) {
            checkIcon.setBounds(0, 0,
                    checkIcon.getMinimumWidth(),
                    checkIcon.getMinimumHeight()
            );
        }
        // Marks Text as current and records its id; when no WordInfoExt is stored, setWordInfo
        // returns early and this is the only tab setup done.
        textRadio.setChecked(true);
        textRadio.setCompoundDrawables(null, null, null, checkIcon);
        currentMenuId = R.id.rb_text;
        // Must come before setWordInfo, which calls presetAdapter.setChecked.
        initPresets();
        setWordInfo(wordInfo);
        if (wordInfo != null) {
            selectColor(textColor);
            // The straw view always receives textColor here, even when the palette also holds that
            // colour.
            strawColorView.setColor(textColor);
        }
    }

    /**
     * Palette callback: it clears the straw selection mark and the listener's state, then routes
     * the colour to the current tab's field as onStrawColorClicked does, including the 0.1
     * distance for a shadow of zero size.
     */
    private void onColorChanged(int color, int index) {
        strawColorView.setShowSelect(false);
        styleListener.clearState();
        if (currentMenu == MenuType.TEXT) {
            textColor = color;
            if (styleListener != null)
                styleListener.onColor(textColor);
        } else if (currentMenu == MenuType.STROKE) {
            strokeColor = color;
            if (styleListener != null)
                styleListener.setStroke(strokeColor, strokeWidth);
        } else if (currentMenu == MenuType.SHADOW) {
            shadowColor = color;
            if (styleListener != null) {
                if (shadowDistance < 0.001f && shadowRadius < 0.001f) {
                    shadowDistance = 0.1f;
                    distanceBar.setProgress((int) (shadowDistance * 100));
                }
                styleListener.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if (currentMenu == MenuType.LABEL) {
            labelColor = color;
            if (styleListener != null)
                styleListener.setLabelColor(labelColor);
        }
    }

    /**
     * The position is the adapter index; applyPreset ignores positions outside the preset list.
     */
    private void onPresetSelected(int position, Object data) {
        applyPreset(position);
    }

    /**
     * Fills a one-row horizontal grid with 18 presets. The last constructor argument counts 1 to
     * 18 in list order, one above each entry's position, which is the same offset setWordInfo
     * removes from a style id.
     */
    private void initPresets() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1,GridLayoutManager.HORIZONTAL, false);
        presetList.setLayoutManager(layoutManager);
        presetAdapter = new PresetAdapter(Glide.with(this));
        presetList.setAdapter(presetAdapter);
        presetAdapter.setOnItemClickListener(this::onPresetSelected);

        presets = new ArrayList<>();
        presets.add(new PresetStyle(R.drawable.subtitle_preset_1, android.graphics.Color.parseColor( "#ffffff" ), android.graphics.Color.parseColor( "#000000" ), 2.0f, 1));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_2, android.graphics.Color.parseColor( "#000000" ), android.graphics.Color.parseColor( "#ffffff" ), 2.0f, 2));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_3, android.graphics.Color.parseColor( "#f8dd4a" ), android.graphics.Color.parseColor( "#000000" ), 2.0f, 3));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_4, android.graphics.Color.parseColor( "#ffffff" ), android.graphics.Color.parseColor( "#ed7667" ), 5.0f, 4));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_5, android.graphics.Color.parseColor( "#c1dcf8" ), android.graphics.Color.parseColor( "#000000" ), 5.0f, 5));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_6, android.graphics.Color.parseColor( "#ac5125" ), android.graphics.Color.parseColor( "#ffffff" ), 5.0f, 6));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_7, android.graphics.Color.parseColor( "#efe1ac" ), android.graphics.Color.parseColor( "#4a4238" ), 5.0f, 7));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_8, android.graphics.Color.parseColor( "#ecc5bc" ), android.graphics.Color.parseColor( "#510b06" ), 5.0f, 8));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_9, android.graphics.Color.parseColor( "#ffffff" ), android.graphics.Color.parseColor( "#000000" ), 9));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_10, android.graphics.Color.parseColor( "#000000" ), android.graphics.Color.parseColor( "#ffffff" ), 10));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_11, android.graphics.Color.parseColor( "#000000" ), android.graphics.Color.parseColor( "#ffde00" ), 11));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_12, android.graphics.Color.parseColor( "#ffffff" ), android.graphics.Color.parseColor( "#a74f59" ), 12));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_13, android.graphics.Color.parseColor( "#69f0ae" ), android.graphics.Color.parseColor( "#000000" ),  13));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_14, android.graphics.Color.parseColor( "#ffd9e8" ), android.graphics.Color.parseColor( "#ff619d" ), 5.0f,14));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_15, android.graphics.Color.parseColor( "#c0f1f5" ), android.graphics.Color.parseColor( "#037cff" ), 5.0f,15));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_16, android.graphics.Color.parseColor( "#c3cf47" ), android.graphics.Color.parseColor( "#3c5c37" ), 5.0f,16));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_17, android.graphics.Color.parseColor( "#90c2cd" ), android.graphics.Color.parseColor( "#465773" ), 5.0f,17));
        presets.add(new PresetStyle(R.drawable.subtitle_preset_18, android.graphics.Color.parseColor( "#fffff0" ), android.graphics.Color.parseColor( "#ff1837" ), 5.0f,18));

        // The adapter starts with -1 checked, then the id stored by setCheckedPreset is applied.
        presetAdapter.setStyles(presets, -1);
        presetAdapter.selectById(checkedPreset);
    }

    /**
     * Calls clearState on the listener every time, even for the current tab, then returns if that
     * tab is already shown. Otherwise it removes every radio's check icon, resets all panels to
     * the defaults (colour row and none button shown, the rest hidden), and opens the panels the
     * new tab needs, loading them from the fields.
     */
    private void selectMenu(int id) {
        styleListener.clearState();
        if (currentMenuId == id) {
            return;
        }
        currentMenuId = id;
        textRadio.setCompoundDrawables(null, null, null, null);
        strokeRadio.setCompoundDrawables(null, null, null, null);
        shadowRadio.setCompoundDrawables(null, null, null, null);
        labelRadio.setCompoundDrawables(null, null, null, null);
        alignRadio.setCompoundDrawables(null, null, null, null);
        spacingRadio.setCompoundDrawables(null, null, null, null);


        seekBarLayout.setVisibility(View.GONE);
        colorNoneButton.setVisibility(View.VISIBLE);
        boldItalicLayout.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        spacingLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        if (id == R.id.rb_text) {
            currentMenu = MenuType.TEXT;
            textRadio.setChecked(true);
            textRadio.setCompoundDrawables(null, null, null, checkIcon);
            colorNoneButton.setVisibility(View.GONE);
            selectColor(textColor);
            seekBarLayout.setVisibility(View.VISIBLE);
            // setProgress lets the bar listener refresh the label without reporting to the
            // listener, since the change is not from the user; alpha 0.8 shows 80.
            seekBar.setProgress((int) (textAlpha * 100));
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (id == R.id.rb_stroke) {
            currentMenu = MenuType.STROKE;
            strokeRadio.setChecked(true);
            strokeRadio.setCompoundDrawables(null, null, null, checkIcon);
            seekBarLayout.setVisibility(View.VISIBLE);
            // The bar is loaded with (int)(strokeWidth*100), so a width of 0.4 shows 40.
            seekBar.setProgress((int) (strokeWidth * 100));
            selectColor(strokeColor);
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (id == R.id.rb_shadow) {
            currentMenu = MenuType.SHADOW;
            shadowRadio.setChecked(true);
            shadowRadio.setCompoundDrawables(null, null, null, checkIcon);
            shadowLayout.setVisibility(View.VISIBLE);
            selectColor(shadowColor);
        } else if (id == R.id.rb_label) {
            // The label panel is shown only with the non-pad layout, while the colour row is shown
            // on both.
            if (!isPad)
                labelLayout.setVisibility(View.VISIBLE);
            currentMenu = MenuType.LABEL;
            labelRadio.setChecked(true);
            labelRadio.setCompoundDrawables(null, null, null, checkIcon);
            selectColor(labelColor);
        } else if (id == R.id.rb_align) {
            currentMenu = MenuType.ALIGN;
            alignRadio.setChecked(true);
            alignRadio.setCompoundDrawables(null, null, null, checkIcon);
            boldItalicLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
        } else if (id == R.id.rb_spacing) {
            currentMenu = MenuType.SPACING;
            spacingRadio.setChecked(true);
            spacingRadio.setCompoundDrawables(null, null, null, checkIcon);
            boldItalicLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            spacingLayout.setVisibility(View.VISIBLE);
            spacingLayout.post(this::onSpacingShown);// 强制更新UI
        }
    }

    /**
     * Runs from the message queue after selectMenu has made the spacing panel visible;
     * refreshViews also resets the shadow bars and the style buttons.
     */
    private void onSpacingShown() {
        refreshViews();
    }

    /**
     * Hands the preset to the listener, then copies its values into the fields so the tabs show
     * them. Radius and angle go to 0 and shadow alpha to 1, while underline and both spacings keep
     * their values.
     */
    private void applyPreset(int position) {
        styleListener.clearState();
        // clearState has already been called, even for a position outside the list.
        if (position >= 0 && position < presets.size()) {
            if (styleListener != null) {
                PresetStyle preset = presets.get(position);
                styleListener.applyPreset(preset);
                textColor = preset.getTextColor();
                strokeColor = preset.getStrokeColor();
                strokeWidth = preset.getStrokeValue();
                shadowColor = preset.getShadowColor();
                shadowDistance = preset.getShadowValue();
                shadowRadius = 0;
                shadowAngle = 0;
                shadowAlpha = 1;
                labelColor = preset.getLabel();
                textAlpha = preset.getAlpha();
                boldEnabled = preset.isBold();
                italicEnabled = preset.isItalic();
                // Redraws the current tab from the new fields by clearing currentMenuId first,
                // which gets past selectMenu's early return; an id of 0 falls back to the Text
                // tab.
                int menuId = currentMenuId;
                if (menuId == 0) {
                    selectMenu(R.id.rb_text);
                } else {
                    currentMenuId = 0;
                    selectMenu(menuId);
                }
                // Off the Stroke tab the bar shows another value; the width is kept within the
                // bar's 0..1 scale, as the Stroke tab's bar would give it.
                if (currentMenu == MenuType.STROKE)
                    strokeWidth = seekBar.getProgress() / 100f;
                else
                    strokeWidth = Math.min(strokeWidth, 1f);
                strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;// 宽度不能为0
                // This setStroke follows the listener's own applyPreset, so the width that arrives
                // last is the adjusted one; off the Stroke tab, a preset width of 5.0 is sent as
                // 1.0.
                if (styleListener != null)
                    styleListener.setStroke(strokeColor, strokeWidth);
           }
        }
    }

    private void onTextClicked(View v) {
        selectMenu(R.id.rb_text);
    }

    private void onStrokeClicked(View v) {
        selectMenu(R.id.rb_stroke);
    }

    private void onShadowClicked(View v) {
        selectMenu(R.id.rb_shadow);
    }

    private void onLabelClicked(View v) {
        selectMenu(R.id.rb_label);
    }

    /**
     * Horizontal alignment passes the same value for both axes: left 0, centre 1, right 2.
     */
    private void onAlignLeft(View v) {
        if (styleListener != null)
            styleListener.setAlign(0, 0);
    }

    private void onAlignCenter(View v) {
        if (styleListener != null)
            styleListener.setAlign(1, 1);
    }

    private void onAlignRight(View v) {
        if (styleListener != null)
            styleListener.setAlign(2, 2);
    }

    private void onAlignClicked(View v) {
        selectMenu(R.id.rb_align);
    }

    private void onSpacingClicked(View v) {
        selectMenu(R.id.rb_spacing);
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    /**
     * Receives every style change the fragment makes. Colours are ints, and sizes and alphas are
     * floats, mostly bar progress divided by 100.
     */
    public interface StyleChangeListener {
        void setTextAlpha(float textAlpha);

        void setShadow(int color, float shadowRadius, float shadowDistance, float shadowAngle, float shadowAlpha);

        void setBold(boolean bold);

        void setLabelColor(int labelColor);

        void setSwatchColor(int color);

        void setSpacing(float wordKerning, float lineSpacing);

        void setStroke(int strokeColor, float strokeWidth);

        void startColorPick();

        void setUnderline(boolean underline);

        void setItalic(boolean italic);

        void setAlign(int horizontal, int vertical);

        /**
         * Called at the start of selectMenu, onColorChanged and applyPreset, before any new value
         * is sent.
         */
        void clearState();

        void applyPreset(PresetStyle preset);

        void onColor(int color);
    }
}

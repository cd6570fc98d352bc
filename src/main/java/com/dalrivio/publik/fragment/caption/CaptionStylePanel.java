/*
 * Edits caption styling through five modes picked on a RadioGroup: text color, stroke, shadow,
 * label color and transparency. selectMode shows the color panel, preset row or slider that each
 * mode needs and loads the stored value into them. The shared color picker, "none" button and
 * slider then write to whichever field the current mode names and report it through StyleListener.
 * Stroke width and shadow radius are kept as slider fractions of maxStrokeScale and
 * maxShadowScale, and alpha is kept as transparency, so values are converted both on the way out
 * and in the public setters. Five preset buttons send a StylePreset and then copy it into the
 * fields.
 */
package com.dalrivio.publik.fragment.caption;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrivio.publik.R;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.publik.ui.ColorPicker;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

/**
 * 字幕样式配置面板
 * 管理文字、描边、阴影、标签、透明度等样式的设置
 */
public class CaptionStylePanel {
    private Context context;
    private View rootView;
    
    // 工具栏
    private RadioGroup menuGroup;
    private RadioButton textRadio;
    private RadioButton strokeRadio;
    private RadioButton shadowRadio;
    private RadioButton labelRadio;
    private RadioButton alphaRadio;
    private Drawable selectedMark;
    /**
     * Last handled RadioButton view id; it starts at 0 rather than a view id, so the first
     * selectMode call with a real id gets past the early return.
     */
    private int checkedId;
    
    // 预设面板
    private LinearLayout presetLayout;
    
    // 颜色面板
    private LinearLayout colorLayout;
    private ImageView noneColorButton;
    private ColorDragView colorPicker;
    
    // 粗体/斜体按钮
    private TextView boldButton;
    private TextView italicButton;
    
    // SeekBar 面板
    private LinearLayout seekBarLayout;
    private ExtSeekBar2 seekBar;
    private TextView barValueText;
    
    // 样式值
    private int maxStrokeScale = 5;  // 描边最大缩放
    /**
     * Same for shadow: 30% is stored as 0.3 and sent as 3.0.
     */
    private int maxShadowScale = 10; // 阴影最大缩放
    
    // 样式模式
    private final int MODE_TEXT = 0;    // 文字颜色
    private final int MODE_STROKE = 1;  // 描边
    private final int MODE_SHADOW = 2;  // 阴影
    private final int MODE_LABEL = 3;   // 标签颜色
    private final int MODE_ALPHA = 4;   // 透明度
    /**
     * Chooses which field the picker, the none button and the slider write to; only selectMode
     * changes it.
     */
    private int mode = MODE_TEXT;
    
    // 样式值
    private int textColor;
    private int strokeColor;
    /**
     * strokeWidth and shadowRadius are fractions from 0 to 1 of the slider, and alpha is
     * transparency, 1 minus the opacity sent to the listener.
     */
    private float strokeWidth;
    private int shadowColor;
    private float shadowRadius;
    private int labelColor;
    private float alpha;
    private boolean bold = false;
    private boolean italic = false;
    
    // 预设列表
    private ArrayList<StylePreset> presets;
    
    // 回调接口
    private StyleListener listener;
    
    /**
     * Receives every style change; stroke width and shadow radius arrive already scaled, and alpha
     * arrives as opacity.
     */
    public interface StyleListener {
        void onTextColorChanged(int color);
        void onBoldChanged(boolean isBold);
        void onItalicChanged(boolean isItalic);
        void onStrokeChanged(int color, float width);
        void onShadowChanged(int color, float radius);
        void onLabelColorChanged(int color);
        void onAlphaChanged(float alpha);
        void onPresetApplied(StylePreset preset);
    }
    
    public CaptionStylePanel(Context ctx, View root) {
        context = ctx;
        rootView = root;
        
        // 初始化标记图标
        selectedMark = ctx.getResources().getDrawable(R.drawable.vepub_prompt_point_white);
        selectedMark.setBounds(0, 0, selectedMark.getMinimumWidth(), selectedMark.getMinimumHeight());
        
        // 初始化工具栏
        menuGroup = root.findViewById(R.id.rg_menu);
        textRadio = root.findViewById(R.id.rb_text);
        strokeRadio = root.findViewById(R.id.rb_stroke);
        shadowRadio = root.findViewById(R.id.rb_shadow);
        labelRadio = root.findViewById(R.id.rb_label);
        alphaRadio = root.findViewById(R.id.rb_alpha);
        
        // The text tab is checked before the change listener is attached, so this does not run
        // selectMode.
        textRadio.setChecked(true);
        textRadio.setCompoundDrawables(null, null, null, selectedMark);
        checkedId = 0;
        
        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectMode(checkedId);
            }
        });
        
        // 初始化预设面板
        presetLayout = root.findViewById(R.id.ll_preset);
        
        // 初始化颜色面板
        colorLayout = root.findViewById(R.id.ll_color);
        noneColorButton = root.findViewById(R.id.btn_color_none);
        noneColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In alpha mode the none button changes nothing; clearing stroke or shadow keeps
                // the current width or radius in the callback.
                if (mode == MODE_TEXT) {
                    textColor = 0;
                    if (listener != null) {
                        listener.onTextColorChanged(textColor);
                    }
                } else if (mode == MODE_STROKE) {
                    strokeColor = 0;
                    if (listener != null) {
                        listener.onStrokeChanged(strokeColor, strokeWidth * maxStrokeScale);
                    }
                } else if (mode == MODE_SHADOW) {
                    shadowColor = 0;
                    if (listener != null) {
                        listener.onShadowChanged(shadowColor, shadowRadius * maxShadowScale);
                    }
                } else if (mode == MODE_LABEL) {
                    labelColor = 0;
                    if (listener != null) {
                        listener.onLabelColorChanged(labelColor);
                    }
                }
            }
        });
        
        // 预设按钮点击
        root.findViewById(R.id.btn_preset_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { applyPreset(1); }
        });
        root.findViewById(R.id.btn_preset_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { applyPreset(2); }
        });
        root.findViewById(R.id.btn_preset_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { applyPreset(3); }
        });
        root.findViewById(R.id.btn_preset_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { applyPreset(4); }
        });
        root.findViewById(R.id.btn_preset_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { applyPreset(5); }
        });
        
        // 粗体/斜体按钮点击
        boldButton = root.findViewById(R.id.btn_bold);
        italicButton = root.findViewById(R.id.btn_italic);
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click flips the flag, tints the button and notifies the listener, whereas
                // setBold and setItalic below only tint.
                bold = !bold;
                boldButton.setTextColor(ContextCompat.getColor(context, bold ? R.color.vepub_main_orange : R.color.white));
                if (listener != null) {
                    listener.onBoldChanged(bold);
                }
            }
        });
        italicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                italic = !italic;
                italicButton.setTextColor(ContextCompat.getColor(context, italic ? R.color.vepub_main_orange : R.color.white));
                if (listener != null) {
                    listener.onItalicChanged(italic);
                }
            }
        });
        
        // 初始化 SeekBar
        seekBarLayout = root.findViewById(R.id.ll_seekbar);
        barValueText = root.findViewById(R.id.tv_bar_value);
        seekBar = root.findViewById(R.id.seekbar);
        seekBar.setIsShowPrompt(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The percent label follows every progress change, including setProgress from
                // selectMode, but fields and the listener change only on user drags.
                barValueText.setText(progress + "%");
                if (fromUser) {
                    float value = progress / 100f;
                    if (mode == MODE_STROKE) {
                        strokeWidth = value;
                        // A zero stroke width is stored as 0.0001, so 0% reports 0.0005 rather
                        // than 0; shadow and alpha keep 0.
                        strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;
                        if (listener != null) {
                            listener.onStrokeChanged(strokeColor, strokeWidth * maxStrokeScale);
                        }
                    } else if (mode == MODE_SHADOW) {
                        shadowRadius = value;
                        if (listener != null) {
                            listener.onShadowChanged(shadowColor, shadowRadius * maxShadowScale);
                        }
                    } else if (mode == MODE_ALPHA) {
                        // The slider shows transparency: 30 percent sends opacity 0.7.
                        alpha = value;
                        if (listener != null) {
                            listener.onAlphaChanged(1 - alpha);
                        }
                    }
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        // 初始化颜色选择器
        colorPicker = root.findViewById(R.id.color);
        colorPicker.setColorChangedListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int size) {
                if (mode == MODE_TEXT) {
                    textColor = color;
                    if (listener != null) {
                        listener.onTextColorChanged(textColor);
                    }
                } else if (mode == MODE_STROKE) {
                    strokeColor = color;
                    if (listener != null) {
                        listener.onStrokeChanged(strokeColor, strokeWidth * maxStrokeScale);
                    }
                } else if (mode == MODE_SHADOW) {
                    shadowColor = color;
                    if (listener != null) {
                        listener.onShadowChanged(shadowColor, shadowRadius * maxShadowScale);
                    }
                } else if (mode == MODE_LABEL) {
                    labelColor = color;
                    if (listener != null) {
                        listener.onLabelColorChanged(labelColor);
                    }
                }
            }
        });
        
        // 初始化预设
        presets = new ArrayList<>();
        // Values are in listener units: stroke width 2 becomes 0.4 through setStrokeWidth, and
        // alpha 1 is full opacity, stored as transparency 0.
        presets.add(new StylePreset(0xffffffff, 0, 0, 0, 0, 0, 1, false, false));
        presets.add(new StylePreset(0xff000000, 0xffffffff, 2, 0, 0, 0, 1, false, false));
        presets.add(new StylePreset(0xffffffff, 0xffff0016, 2, 0, 0, 0, 1, false, false));
        presets.add(new StylePreset(0xff000000, 0, 0, 0, 0, 0xfffee969, 1, false, false));
        presets.add(new StylePreset(0xff17b49f, 0, 0, 0, 0, 0xffffffff, 1, false, false));
    }
    
    public int getCheckedId() {
        return checkedId;
    }
    
    /**
     * A call with the current id returns at once. checkedId is updated before the radios are
     * toggled, so a nested onCheckedChanged with the same id also returns early. All radios, marks
     * and sub-panels are reset, then only the chosen mode's ones are shown and loaded; an unknown
     * id leaves all of them hidden and mode unchanged.
     */
    public void selectMode(int id) {
        if (checkedId == id) {
            return;
        }
        checkedId = id;
        textRadio.setChecked(false);
        strokeRadio.setChecked(false);
        shadowRadio.setChecked(false);
        labelRadio.setChecked(false);
        alphaRadio.setChecked(false);
        textRadio.setCompoundDrawables(null, null, null, null);
        strokeRadio.setCompoundDrawables(null, null, null, null);
        shadowRadio.setCompoundDrawables(null, null, null, null);
        labelRadio.setCompoundDrawables(null, null, null, null);
        alphaRadio.setCompoundDrawables(null, null, null, null);
        colorLayout.setVisibility(View.GONE);
        presetLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        
        if (id == R.id.rb_text) {
            mode = MODE_TEXT;
            colorLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.VISIBLE);
            textRadio.setChecked(true);
            textRadio.setCompoundDrawables(null, null, null, selectedMark);
            if (textColor != 0) {
                colorPicker.setSelectColor(textColor);
            }
        } else if (id == R.id.rb_stroke) {
            mode = MODE_STROKE;
            colorLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            // Loads the stored fraction back as a percentage, for example 0.4 sets progress 40;
            // fromUser is false here, so nothing is reported.
            seekBar.setProgress((int) (strokeWidth * 100));
            strokeRadio.setChecked(true);
            strokeRadio.setCompoundDrawables(null, null, null, selectedMark);
            if (strokeColor != 0) {
                colorPicker.setSelectColor(strokeColor);
            }
        } else if (id == R.id.rb_shadow) {
            mode = MODE_SHADOW;
            colorLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (shadowRadius * 100));
            shadowRadio.setChecked(true);
            shadowRadio.setCompoundDrawables(null, null, null, selectedMark);
            if (shadowColor != 0) {
                colorPicker.setSelectColor(shadowColor);
            }
        } else if (id == R.id.rb_label) {
            mode = MODE_LABEL;
            colorLayout.setVisibility(View.VISIBLE);
            labelRadio.setChecked(true);
            labelRadio.setCompoundDrawables(null, null, null, selectedMark);
            if (labelColor != 0) {
                colorPicker.setSelectColor(labelColor);
            }
        } else if (id == R.id.rb_alpha) {
            // Alpha mode shows only the slider, set to the stored transparency.
            mode = MODE_ALPHA;
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (alpha * 100));
            alphaRadio.setChecked(true);
            alphaRadio.setCompoundDrawables(null, null, null, selectedMark);
        }
    }
    
    /**
     * Does nothing without a listener or for an id outside 1 to 5. The listener gets the preset
     * first; the setters then copy it into the fields without callbacks, and the slider and picker
     * take the new values the next time selectMode shows that mode.
     */
    private void applyPreset(int id) {
        if (id <= 0 || id > presets.size() || listener == null) {
            return;
        }
        StylePreset preset = presets.get(id - 1);
        listener.onPresetApplied(preset);
        
        // 更新本地值
        setTextColor(preset.getTextColor());
        setStrokeColor(preset.getStrokeColor());
        setStrokeWidth(preset.getStrokeWidth());
        setShadowColor(preset.getShadowColor());
        setShadowRadius(preset.getShadowRadius());
        setLabelColor(preset.getLabelColor());
        setAlpha(preset.alpha);
        setBold(preset.isBold());
        setItalic(preset.isItalic());
    }
    
    /**
     * Tints the button to match, without notifying the listener.
     */
    public void setBold(boolean b) {
        bold = b;
        boldButton.setTextColor(ContextCompat.getColor(context, bold ? R.color.vepub_main_orange : R.color.white));
    }
    
    public void setItalic(boolean i) {
        italic = i;
        italicButton.setTextColor(ContextCompat.getColor(context, italic ? R.color.vepub_main_orange : R.color.white));
    }
    
    /**
     * Only stores the color; no callback and no picker update until selectMode shows this mode.
     */
    public void setTextColor(int color) {
        textColor = color;
    }
    
    public void setStrokeColor(int color) {
        strokeColor = color;
    }
    
    public void setShadowColor(int color) {
        shadowColor = color;
    }
    
    public void setLabelColor(int color) {
        labelColor = color;
    }
    
    /**
     * Converts listener units back to a slider fraction: 2 becomes 0.4.
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width / maxStrokeScale;
    }
    
    /**
     * Converts listener units back to a slider fraction: 3 becomes 0.3.
     */
    public void setShadowRadius(float radius) {
        shadowRadius = radius / maxShadowScale;
    }
    
    /**
     * Takes opacity and stores transparency: 0.7 becomes 0.3, shown as 30% in alpha mode.
     */
    public void setAlpha(float a) {
        alpha = 1 - a;
    }
    
    public void setListener(StyleListener listener) {
        this.listener = listener;
    }
    
    /**
     * 样式预设类
     */
    public class StylePreset {
        private int textColor;
        private int strokeColor;
        private float strokeWidth;
        private int shadowColor;
        private float shadowRadius;
        private int labelColor;
        private float alpha;
        private boolean bold;
        private boolean italic;
        
        public StylePreset(int textColor, int strokeColor, float strokeWidth,
                          int shadowColor, float shadowRadius, int labelColor,
                          float alpha, boolean bold, boolean italic) {
            this.textColor = textColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.shadowColor = shadowColor;
            this.shadowRadius = shadowRadius;
            this.labelColor = labelColor;
            this.alpha = alpha;
            this.bold = bold;
            this.italic = italic;
        }
        
        public int getTextColor() { return textColor; }
        public int getStrokeColor() { return strokeColor; }
        public float getStrokeWidth() { return strokeWidth; }
        public int getShadowColor() { return shadowColor; }
        public float getShadowRadius() { return shadowRadius; }
        public int getLabelColor() { return labelColor; }
        public float getAlpha() { return alpha; }
        public boolean isBold() { return bold; }
        public boolean isItalic() { return italic; }
    }
}

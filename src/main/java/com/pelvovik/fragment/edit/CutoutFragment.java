/*
 * Edits the chroma-key cutout of a MediaObject in one of two modes: green screen, keyed on a fixed
 * green, and picked colour, keyed on a colour supplied through setPickedColor. The fields
 * pickThreshold, shadowValue, greenThreshold, pickedColor and currentMode hold the settings.
 * Slider listeners write them, syncSeekBars copies them back to the sliders, and updateChromaKey
 * builds a fresh ChromaKey from them and sets it on the media object. loadChromaKey resets the
 * defaults and then reads any key already on the media object, both when the view is created and
 * each time the fragment is shown. OnCutoutStateListener lets the host switch its own controls on
 * or off; stateListener is dereferenced by the panel methods, so it must be set before the first
 * posted UI update runs.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

public class CutoutFragment extends BaseFragment {
    // 模式常量
    private final int modeGreen = 1; // 绿幕模式
    private final int modePick = 2; // 吸色模式
    // UI控件
    private RadioButton greenCurtainRadio;      // 绿幕抠图单选按钮
    private RadioButton pickColorRadio;         // 吸色抠图单选按钮
    private LinearLayout greenCurtainPanel;     // 绿幕模式下的控制面板
    private LinearLayout colorPanel;            // 吸色模式下的控制面板
    private TextView colorTab;                  // 颜色选择标签
    private TextView strengthTab;               // 强度调节标签
    private TextView shadowTab;                 // 阴影调节标签
    private ExtSeekBar2 pickColorSeekBar;       // 吸色强度调节滑块
    private ExtSeekBar2 greenCurtainSeekBar;    // 绿幕强度调节滑块
    private TextView applyAllView;              // 重置按钮

    private float pickThreshold = 0.5f; // 阈值调节的基础值 0~1
    private float shadowValue = 0.5f;   // 阴影调节的基础值 0~1
    private float greenThreshold = 1.0f;    // 绿幕模式的阈值调节值 0~1
    /**
     * Used only in pick mode; loadChromaKey replaces it only when the media object already carries
     * a key, otherwise the previous colour is kept.
     */
    private int pickedColor = 0xFFFFFFFF;   // 用户选择的目标颜色
    private int currentMode = modeGreen;    // 当前抠图模式，默认为绿幕模式
    /**
     * Decides which value the single pick-mode slider reads and writes: threshold when true,
     * shadow when false.
     */
    private boolean adjustingThreshold = false; // 是否正在调节阈值（true）或阴影（false）

    /**
     * Set in onCreateView before initView, which reads it to decide the reset button's visibility.
     */
    private boolean isPad = false;

    /**
     * May be null, in which case applyChromaKey and clearChromaKey do nothing and the settings
     * stay local.
     */
    private MediaObject mediaObject;
    private OnCutoutStateListener stateListener;
    private EditorHost editorListener;

    public CutoutFragment() {
    }

    public static CutoutFragment newInstance() {
        return new CutoutFragment();
    }

    // ==================== UI 状态管理 ====================

    /**
     * 显示吸色模式面板
     */
    private void showPickColorPanel() {
        // The pick slider stays hidden and the host controls disabled until the strength or shadow
        // tab is chosen.
        greenCurtainPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.VISIBLE);
        stateListener.setControlsEnabled(false);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 选择并显示颜色标签页
     */
    private void selectColorTab() {
        clearTabSelection();
        stateListener.setControlsEnabled(false);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
        colorTab.setSelected(true);
    }

    /**
     * 显示绿幕抠图模式面板
     */
    private void showGreenCurtainPanel() {
        // The pick slider is hidden because green mode uses its own slider, and the host controls
        // are re-enabled.
        greenCurtainPanel.setVisibility(View.VISIBLE);
        colorPanel.setVisibility(View.GONE);
        clearTabSelection();
        colorTab.setSelected(true);
        stateListener.setControlsEnabled(true);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
    }


    private void clearChromaKey() {
        if (mediaObject == null)
            return;
        // Setting null removes the key from the media object entirely.
        mediaObject.setChromaKey(null);
    }

    /**
     * 同步滑动条位置，确保与当前参数值一致
     */
    private void syncSeekBars() {
        if (adjustingThreshold) {
            // Progress is the value times max, truncated: with max 100, 0.5 gives 50 and 0.999
            // gives 99.
            pickColorSeekBar.setProgress((int) (pickThreshold * pickColorSeekBar.getMax()));
        } else {
            pickColorSeekBar.setProgress((int) (shadowValue * pickColorSeekBar.getMax()));
        }
        greenCurtainSeekBar.setProgress((int) (greenThreshold * greenCurtainSeekBar.getMax()));
    }

    /**
     * 清除所有标签页的选中状态
     */
    private void clearTabSelection() {
        colorTab.setSelected(false);
        strengthTab.setSelected(false);
        shadowTab.setSelected(false);
    }


    private void applyChromaKey(VisualFilterConfig.ChromaKey chromaSign) {
        if (mediaObject == null)
            return;
        mediaObject.setChromaKey(chromaSign);
    }

    /**
     * 更新色度键参数并应用于当前媒体
     */
    private void updateChromaKey() {
        // Both modes use mode 3 and the shared shadowValue; they differ only in key colour and in
        // which threshold is used, so a shadow value set in pick mode also applies in green mode.
        VisualFilterConfig.ChromaKey chroma;
        if (CutoutFragment.this.currentMode == modePick) {
            // 吸色模式：使用用户选择的颜色
            chroma = new VisualFilterConfig.ChromaKey(pickedColor);
            chroma.setMode(3);
            chroma.setThreshold(pickThreshold);
            chroma.setShadow(shadowValue);
        } else {
            // 绿幕模式：使用标准绿色
            chroma = new VisualFilterConfig.ChromaKey(0xff00ff00);
            chroma.setMode(3);
            chroma.setThreshold(greenThreshold);
            chroma.setShadow(shadowValue);
        }
        // A new ChromaKey object is built on every change rather than mutating the current one.
        applyChromaKey(chroma);
    }

    /**
     * 从媒体对象加载色度键设置，初始化UI状态
     */
    private void loadChromaKey() {
        // 重置参数为默认值
        pickThreshold = 0.5f;
        shadowValue = 0.5f;
        greenThreshold = 1f;
        currentMode = modeGreen;
        // 如果有现有的色度键设置，则加载它

        if (null != mediaObject) {
            VisualFilterConfig.ChromaKey chromaSign = mediaObject.getChromaKey();
            if (null != chromaSign) {
                // The key colour also decides the mode below: exactly 0xff00ff00 reloads as green
                // mode, so a picked colour equal to that green comes back as green mode.
                pickedColor = chromaSign.getColor();
                // 根据颜色判断当前是哪种模式
                if (pickedColor == 0xff00ff00) {
                    currentMode = modeGreen;
                } else {
                    currentMode = modePick;
                }
                // 根据模式加载相应参数
                if (currentMode == modePick) {
                    pickThreshold = chromaSign.getThreshold();
                    shadowValue = chromaSign.getShadow();
                } else {
                    greenThreshold = chromaSign.getThreshold();
                    shadowValue = chromaSign.getShadow();
                }
            }
        }

        // 通过post更新界面
        pickColorRadio.post(() -> {
            updateModeUi();
        });
        updateChromaKey();
    }

    private void updateModeUi() {
        // 根据当前模式更新UI状态
        clearTabSelection();
        // setProgress fires onProgressChanged with fromUser false, which writes the truncated
        // value back without reapplying, e.g. a stored 0.555 with max 100 becomes 0.55.
        syncSeekBars();
        if (currentMode == modeGreen) {
            greenCurtainRadio.setChecked(true);
            showGreenCurtainPanel();
        } else {
            pickColorRadio.setChecked(true);
            showPickColorPanel();
            selectColorTab();
        }
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化所有UI控件的监听器和默认状态
     */
    private void initView() {
        TextView textView = findView(R.id.tvTitle);
        textView.setText(R.string.edit_menu_cutout_title);
        findView(R.id.btnSure).setOnClickListener(this::onConfirmClick);
        // 初始化单选按钮
        greenCurtainRadio = findView(R.id.btnGreenCurtain);
        pickColorRadio = findView(R.id.btnPickColor);

        // 初始化面板布局
        greenCurtainPanel = findView(R.id.llGreenCurtain);
        colorPanel = findView(R.id.llColor);

        // 初始化标签页
        colorTab = findView(R.id.tvColor);
        strengthTab = findView(R.id.tvStrength);
        shadowTab = findView(R.id.tvShadow);

        // 设置单选按钮监听器
        greenCurtainRadio.setOnClickListener(this::onGreenCurtainClick);
        pickColorRadio.setOnClickListener(this::onPickColorClick);

        // 设置标签页监听器
        colorTab.setOnClickListener(this::onColorTabClick);
        strengthTab.setOnClickListener(this::onStrengthTabClick);
        shadowTab.setOnClickListener(this::onShadowTabClick);

        // 初始化滑块并添加监听器
        pickColorSeekBar = findView(R.id.sbPickColor);
        greenCurtainSeekBar = findView(R.id.sbGreenCurtain);


        // 吸色模式滑块（同时控制阈值和阴影）
        pickColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 根据当前调节模式更新相应的参数值
                if (adjustingThreshold) {
                    // Adding 0f forces float division: progress 30 of max 100 gives 0.3.
                    pickThreshold = (float) (progress / (seekBar.getMax() + 0f));
                } else {
                    shadowValue = (float) (progress / (seekBar.getMax() + 0f));
                }
                // Only user drags rebuild the key; programmatic setProgress from syncSeekBars only
                // updates the fields.
                if (fromUser && CutoutFragment.this.editorListener != null) {
                    updateChromaKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 绿幕模式滑块
        greenCurtainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                greenThreshold = (float) (progress / (seekBar.getMax() + 0f));
                if (fromUser && CutoutFragment.this.editorListener != null) {
                    updateChromaKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        applyAllView = findView(R.id.btnApplyAll);
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so they are set from the
            // drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        applyAllView.setCompoundDrawables(drawable, null, null, null);
        applyAllView.setText(getResources().getString(R.string.reset));
        // The reset button is forced visible only on the phone layout; on the pad layout its
        // visibility stays as the layout defines it.
        if (!isPad) {
            applyAllView.setVisibility(View.VISIBLE);
        }
        applyAllView.setOnClickListener(this::onResetClick);
    }

    // ==================== 事件处理方法 ====================

    /**
     * 确认按钮点击事件
     */
    private void onConfirmClick(View view) {
        onBackPressed(); // 执行返回键的逻辑
    }

    /**
     * 绿幕抠图按钮点击事件
     */
    private void onGreenCurtainClick(View view) {
        // The mode is set before the panel and sliders update so that updateChromaKey builds the
        // green key.
        currentMode = modeGreen;
        showGreenCurtainPanel();
        syncSeekBars();
        updateChromaKey(); // 应用设置更改
    }

    /**
     * 吸色抠图按钮点击事件
     */
    private void onPickColorClick(View view) {
        currentMode = modePick;
        showPickColorPanel();
        syncSeekBars();
        updateChromaKey(); // 应用设置更改
    }

    /**
     * 颜色标签页点击事件
     */
    private void onColorTabClick(View view) {
        selectColorTab();
    }

    /**
     * 强度标签页点击事件
     */
    private void onStrengthTabClick(View view) {
        clearTabSelection();
        // Switches the shared slider to the threshold before syncSeekBars, so it shows
        // pickThreshold.
        adjustingThreshold = true; // 切换到阈值调节模式
        stateListener.setControlsEnabled(true);
        strengthTab.setSelected(true);
        pickColorSeekBar.setVisibility(View.VISIBLE);
        syncSeekBars(); // 同步滑块位置
    }

    /**
     * 阴影标签页点击事件
     */
    private void onShadowTabClick(View view) {
        clearTabSelection();
        adjustingThreshold = false; // 切换到阴影调节模式
        stateListener.setControlsEnabled(true);
        shadowTab.setSelected(true);
        pickColorSeekBar.setVisibility(View.VISIBLE);
        syncSeekBars(); // 同步滑块位置
    }

    private void onResetClick(View view) {
        // Removes the key and resets the values but keeps currentMode and does not rebuild the
        // key, so no key is set until the next slider drag, mode click or colour pick.
        clearChromaKey();//重置
        pickThreshold = 0.5f;
        shadowValue = 0.5f;
        greenThreshold = 1f;
        syncSeekBars(); // 同步滑块位置
    }

    // ==================== 公共方法 ====================

    /**
     * 设置用户选择的颜色并更新色度键
     *
     * @param color 用户选择的颜色值
     */
    public void setPickedColor(int color) {
        // Applied at once in either mode; in green mode the colour is stored but unused until pick
        // mode is chosen.
        pickedColor = color;
        updateChromaKey();
    }

    /**
     * 设置状态监听器，用于控制编辑面板的交互状态
     *
     * @param listener 监听器实例
     */
    public void setStateListener(OnCutoutStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 设置要处理的媒体对象
     *
     * @param _mediaObject 媒体对象
     */
    public void setMediaObject(MediaObject _mediaObject) {
        mediaObject = _mediaObject;
    }


    // ==================== 生命周期方法 ====================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditorHost.
        editorListener = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        editorListener.exitEdit(false);//点击返回键
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Chooses between the pad and phone layouts; both must contain every view ID that initView
        // looks up.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_cutout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_cutout, container, false);
        }
        initView();
        loadChromaKey(); // 加载现有设置
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-reads the media object's key each time the fragment is shown, discarding unsaved
            // local values.
            loadChromaKey();
        }
    }

    /*** 状态监听器接口，用于与编辑画面交互
     */
    public interface OnCutoutStateListener {
        /**
         * Called with false while the colour tab is active in pick mode, and with true for green
         * mode or the strength and shadow tabs.
         */
        void setControlsEnabled(boolean enabled);
    }
}

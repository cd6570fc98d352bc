/*
 * Lets the user restyle a list of text nodes (font, stroke, shadow and a batch text color) while
 * scrubbing and previewing playback through the host EditorHost. The nodes are copied from
 * ZishuoState into textNodes, which TextAdapter edits. The confirm button saves the adapter's
 * changes and then calls editor.onSure. One mode value from 0 to 4 decides through setMode which
 * panel shows: the font grid, the color list or the shared seek bar, plus the matching buttons.
 * Tab clicks, adapter callbacks and back presses all change it through setMode. initLists
 * registers an editor listener, a local font broadcast receiver and a FontPicker, and onDestroy
 * releases all three.
 */
package com.dalrivio.lite.demo.zishuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.zishuo.adapter.ColorAdapter;
import com.dalrivio.lite.demo.zishuo.adapter.TextAdapter;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.FontPicker;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.model.bean.TextNode;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.dalrivio.publik.utils.TimeFormatUtils;

import java.util.ArrayList;

public class TextFragment extends BaseFragment implements View.OnClickListener {
    private EditorHost editor;
    private ExtButton rightButton, chooseAllButton, leftButton, chooseCancelButton;
    private ExtTextView fontTab, strokeTab, shadowTab;
    private RecyclerView textList;
    private RecyclerView colorList;
    private TextView timeView;
    private HighLightSeekBar editorSeekBar;
    private ImageView playButton;

    private GridView fontGrid;
    private TextAdapter textAdapter;
    private ColorAdapter colorAdapter;
    private LinearLayout seekBarLayout;
    private TextView alphaThicknessLabel, valueText;
    private HighLightSeekBar alphaThicknessSeekBar;
    private BroadcastReceiver ttfReceiver;
    private FontPicker fontManager;
    private EditorHost.EditorListener editorListener;
    /**
     * Working copies of the shared nodes that are handed to the adapter; initLists clears and
     * refills this list, and onDestroy clears it.
     */
    private ArrayList<TextNode> textNodes = new ArrayList<>();
    private FontPicker.OnFontSelectListener fontListener;
    /**
     * The total duration is formatted once in initViews, so each later time-label update only
     * formats the current position.
     */
    private String durationText;
    // 0 文本列表，1 字体模式，2 描边模式 3 阴影模式 4 批量模式
    private int mode = 0;
    /**
     * These hold the last seek bar values (0–100) for shadow and stroke. They are kept apart
     * because one seek bar serves both modes, and setMode restores the matching value on each
     * switch.
     */
    private int alphaProgress = 0;
    private int strokeProgress = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorHost or this cast throws. It runs before
        // onCreateView, so editor is set when initViews reads the duration.
        editor = (EditorHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_text, container, false);
        // initViews must run first because initLists uses the lists, the grid and the time views
        // it looks up.
        initViews();
        initLists();
        return rootView;
    }

    private void initViews() {
        rightButton = findView(R.id.btnRight);
        leftButton = findView(R.id.btnLeft);
        chooseCancelButton = findView(R.id.btn_choose_cancel);
        chooseAllButton = findView(R.id.btn_choose_all);
        fontTab = findView(R.id.rb_font);
        strokeTab = findView(R.id.rb_strok);
        shadowTab = findView(R.id.rb_shadow);
        colorList = findView(R.id.rv_color);
        alphaThicknessLabel = findView(R.id.tv_alpha_thickness);
        valueText = findView(R.id.tv_value);
        seekBarLayout = findView(R.id.ll_seekbar);
        alphaThicknessSeekBar = findView(R.id.sb_alpha_thickness);
        fontGrid = findView(R.id.gridview_font);
        textList = findView(R.id.rv_text);
        timeView = findView(R.id.tv_time);
        editorSeekBar = findView(R.id.sb_editor);
        playButton = findView(R.id.btn_play);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        chooseCancelButton.setOnClickListener(this);
        chooseAllButton.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        strokeTab.setOnClickListener(this);
        shadowTab.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // A range of 100 lets the progress read directly as a percent, which the listener divides
        // by 100 to get a 0–1 fraction.
        alphaThicknessSeekBar.setMax(100);
        alphaThicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only user drags reach the adapter. The setProgress calls in setMode report
                // fromUser false, so restoring a stored value does not push it back.
                if (fromUser) {
                    valueText.setText(i + "%");
                    if (mode == 2) {// 描边
                        strokeProgress = i;
                        // Adding 0.0f forces float division, so progress 35 gives a stroke width
                        // of 0.35; integer division would give 0.
                        textAdapter.setStrokeWidth((strokeProgress + 0.0f) / 100);
                    } else if (mode == 3) {//阴影
                        alphaProgress = i;
                        textAdapter.setShadowAlpha((alphaProgress + 0.0f) / 100);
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
        // The seek bar's range is the editor duration, so its progress is a time in the same units
        // that seekTo and onEditorChange use.
        editorSeekBar.setMax(editor.getDuration());
        durationText = formatTime(editor.getDuration());
        timeView.setText(formatTime(0) + "/" + durationText);
        editorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from onEditorChange is not user input, so playback updates never
                // call seekTo back.
                if (fromUser) {
                    editor.seekTo(progress);
                    timeView.setText(formatTime(progress) + "/" + durationText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused when a drag starts, so onEditorChange stops moving the thumb
                // under the finger.
                if (editor.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initLists() {
        // On a repeated call, the previous listener, receiver and font picker are released before
        // new ones are made, so none stays registered twice.
        if (editorListener != null) {
            editor.removeEditorListener(editorListener);
        }
        if (ttfReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ttfReceiver);
        }
        if (fontManager != null) {
            fontManager.destroy();
        }
        editorListener = new EditorHost.EditorListener() {

            @Override
            public void onEditorChange(int time, int endTime) {
                timeView.setText(formatTime(time) + "/" + durationText);
                editorSeekBar.setProgress(time);
            }

            @Override
            public void onEditorDone() {

            }

            @Override
            public void onEditorReady() {
                // Each time the editor reports ready, playback is paused and the button shows the
                // play icon.
                pause();
            }
        };
        // Added here and removed in onDestroy or when the view is created again.
        editor.addEditorListener(editorListener);
        colorAdapter = new ColorAdapter(getContext(), 0);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        colorList.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // A position of -1 is ignored. A color becomes the text color only in batch mode
                // (4) and the stroke color only in stroke mode (2); in other modes only the check
                // mark moves.
                if (position != -1) {
                    colorAdapter.setChecked(position);
                    if (mode == 4) {
                        textAdapter.setTextColor(String.valueOf(item));
                    } else if (mode == 2) {
                        textAdapter.setStrokeColor(String.valueOf(item));
                    }
                }
            }
        });
        fontListener = new FontPicker.OnFontSelectListener() {
            @Override
            public void onFontSelected(String path, int bold) {
                // The entry whose path equals the default-font string sets the adapter font to
                // null instead of that path.
                if (path.equals(getString(R.string.veliteuisdk_default_ttf))) {
                    textAdapter.setFont(null);
                } else {
                    textAdapter.setFont(path);
                }
            }
        };
        ttfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts on "action_ttf" carry a font path in "ttf_item"; a missing or empty
                // extra leaves the font unchanged.
                String item = intent.getStringExtra("ttf_item");
                if (!TextUtils.isEmpty(item)) {
                    textAdapter.setFont(item);
                }
            }
        };
        // Registered here and unregistered in onDestroy or when the view is created again; the
        // calls must stay paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(ttfReceiver,
                new IntentFilter("action_ttf"));
        UIConfiguration uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        // The font URL comes from the SDK UI config and is null when no config exists.
        fontManager = new FontPicker(fontGrid, fontListener, false, uiConfig != null ? uiConfig.fontUrl : null);
        ArrayList<TextNode> nodes = ZishuoState.getInstance().getTextNodes();
        // Clearing first keeps a repeat call from doubling the list; each node passes through
        // copy() before it is added.
        textNodes.clear();
        for (TextNode node : nodes) {
            textNodes.add(node.copy());
        }
        textAdapter = new TextAdapter(getContext(), textNodes);
        // The adapter passes the requested mode as the position argument, and it goes straight to
        // setMode.
        textAdapter.setOnModeChangeListener(new TextAdapter.OnModeChangeListener() {
            @Override
            public void onModeChange(int position) {
                setMode(position);
            }
        });
        // Only the first node seeds the shared stroke, shadow and font settings; an empty list
        // keeps the defaults of 0. For example, a stroke width of 0.25 gives strokeProgress 25,
        // and a shadow alpha of 0 becomes 1, so alphaProgress is 100.
        if (textNodes.size() > 0) {
            strokeProgress = (int) (100 * textNodes.get(0).getStrokeWidth());
            float shadow = textNodes.get(0).getShadowAlpha();
            if (shadow == 0) {// 为0时调整为1
                shadow = 1;
            }
            alphaProgress = (int) (shadow * 100);
            textAdapter.setShadowAlpha(shadow);
            textAdapter.setFont(textNodes.get(0).getFontPath());
            textAdapter.setStrokeWidth(textNodes.get(0).getStrokeWidth());
            textAdapter.setStrokeColor(textNodes.get(0).getStrokeColor());
        }
        textList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        textList.setAdapter(textAdapter);
        textAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // Any non-empty selection switches to batch mode (4); clearing the last selection
                // returns to the text list (0).
                if (textAdapter.getSelectedList().size() > 0) {
                    setMode(4);
                } else {
                    setMode(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnLeft) {
            onBackPressed();
        } else if (i == R.id.btnRight) {
            // The adapter's edits are saved before the host is told to confirm.
            textAdapter.saveChanges();
            editor.onSure();
        } else if (i == R.id.btn_choose_cancel) {
            setMode(0);
        } else if (i == R.id.btn_choose_all) {
            textAdapter.selectAll();
        } else if (i == R.id.rb_font) {
            setMode(1);
        } else if (i == R.id.rb_strok) {
            setMode(2);
        } else if (i == R.id.rb_shadow) {
            setMode(3);
        } else if (i == R.id.btn_play) {
            // The button toggles on the editor's real playing state rather than on a local flag.
            if (editor.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    public void setMode(int mode) {
        // The adapter is always told the mode, even when it has not changed; only the panel layout
        // is skipped when the mode is unchanged.
        textAdapter.setMode(mode);
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        if (mode == 1) {//字体
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.VISIBLE);
            colorList.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            textAdapter.clearSelection();
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            chooseCancelButton.setVisibility(View.GONE);
        } else if (mode == 2) {//描边
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            // The stored stroke value is restored here; because this is not a user change, the
            // adapter is not updated again.
            alphaThicknessSeekBar.setProgress(strokeProgress);
            valueText.setText(strokeProgress + "%");
            alphaThicknessLabel.setText(getString(R.string.veliteuisdk_subtitle_thin));
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            chooseCancelButton.setVisibility(View.GONE);
        } else if (mode == 3) { // 阴影
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.VISIBLE);
            alphaThicknessSeekBar.setProgress(alphaProgress);
            valueText.setText(alphaProgress + "%");
            alphaThicknessLabel.setText(getString(R.string.veliteuisdk_subtitle_alpha));
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            chooseCancelButton.setVisibility(View.GONE);
        } else if (mode == 4) {//批量类型
            // Batch mode keeps the current selection, shows only the color list, and swaps the
            // back and confirm buttons for select-all and cancel.
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            chooseAllButton.setVisibility(View.VISIBLE);
            chooseCancelButton.setVisibility(View.VISIBLE);
        } else {
            // Any other value, including 0, clears the selection and shows only the text list.
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            chooseCancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int onBackPressed() {
        // From any sub-mode, back returns to the text list; only from mode 0 does it cancel the
        // editor. The base result is returned either way.
        if (mode != 0) {
            setMode(0);
        } else {
            editor.cancel();
        }
        return super.onBackPressed();
    }

    private String formatTime(int time) {
        return TimeFormatUtils.formatTime(time, true, true);
    }

    private void play() {
        editor.start();
        // The icon shows the action the next tap will perform: pause while playing, play while
        // paused.
        playButton.setBackgroundResource(R.drawable.veliteuisdk_btn_edit_pause);
    }

    private void pause() {
        editor.pause();
        playButton.setBackgroundResource(R.drawable.veliteuisdk_btn_edit_play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes each registration made in initLists. mode returns to 0 so a later setMode
        // call compares against the list mode.
        editor.removeEditorListener(editorListener);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ttfReceiver);
        fontManager.destroy();
        textNodes.clear();
        mode = 0;
    }

}

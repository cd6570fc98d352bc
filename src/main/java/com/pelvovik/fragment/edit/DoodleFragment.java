/*
 * Drives the doodle panel of a video editor: the strokes drawn on a shared DoodleView become one
 * graffiti object on the editor's timeline. The host activity is taken as the EditorHost in
 * onAttach, and the DoodleView must be handed in through setDoodleView before onCreateView,
 * because initView reads its paint width. After every stroke, addGraffitiObject saves the canvas
 * to a new temporary PNG and either adds the graffiti object or replaces the one already added.
 * Leaving through the confirm button or back (and pausing, on pad layouts only) commits the final
 * image or removes an empty object, then hides and clears the canvas.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.StoragePaths;

import java.util.ArrayList;

public class DoodleFragment extends BaseFragment {
    /**
     * Upper bound of the paint width; the stroke seek bar's 0 to 100 progress is scaled linearly
     * onto 0 to this value.
     */
    private final float maxStrokeWidth = 25;
    private TextView alphaText;
    private ColorAdapter colorAdapter;
    private RecyclerView colorList;
    private RadioButton rectRadio;
    private RadioButton triangleRadio;
    private RadioButton freeRadio;
    private boolean isPad = false;
    private DoodleView doodleView;
    private ImageView eraserView;
    private EditorHost editorCallback;
    /**
     * True once graffitiInfo has been passed to addGraffiti, so later strokes call replaceGraffiti
     * instead of adding a duplicate.
     */
    private boolean graffitiAdded = false;
    /**
     * One object per editing session; it is cleared when the session is committed or abandoned.
     */
    private GraffitiInfo graffitiInfo;
    private TextView undoButton;

    private void addGraffitiObject() {
        // The object starts at the current playback position and is abandoned silently if the host
        // reports that position invalid.
        int start = editorCallback.getCurrentPosition();
        if (!editorCallback.isPositionValid(start))
            return;
        int duration = editorCallback.getDuration() - editorCallback.getParamHandler().getNoneIndex();
        // Span is 3000 from the start, clipped to the usable length: with start 10000 and a usable
        // length of 11500, end becomes 11500.
        int end = Math.min(start + 3000, duration);
        // Created only on the first stroke, so later strokes in the same session keep the original
        // time range.
        if (graffitiInfo == null) {
            graffitiInfo = new GraffitiInfo(start, end);
            graffitiInfo.setTimelineTo(end);
        }

        // Each stroke writes a fresh temporary file rather than overwriting the previous one.
        String strFilePath = StoragePaths.getTempFilePath("temp_graffiti_", "png");
        doodleView.save(strFilePath);

        graffitiInfo.setPath(strFilePath);
        graffitiInfo.createObject();

        if (!graffitiAdded) {
            graffitiAdded = true;
            editorCallback.getParamHandler().addGraffiti(graffitiInfo, true);
        } else {
            editorCallback.getParamHandler().replaceGraffiti(graffitiInfo);
        }
    }

    private void resetDoodle() {
        // Clearing the flag makes the next stroke add a new object; graffitiInfo itself is not
        // cleared here.
        graffitiAdded = false;
        doodleView.reset();
        doodleView.setEditable(true);
        doodleView.setVisibility(View.VISIBLE);
    }

    private void setRectMode(View v) {
        doodleView.setMode(DoodleView.MODE.GRAPH_MODE);
        doodleView.setGraphType(DoodleView.GRAPH_TYPE.RECT);
        // Choosing a shape turns the eraser off both in the icon state and in the view.
        eraserView.setSelected(false);
        doodleView.setEraser(false);
    }

    private void setArrowMode(View v) {
        doodleView.setMode(DoodleView.MODE.GRAPH_MODE);
        doodleView.setGraphType(DoodleView.GRAPH_TYPE.ARROW);
        eraserView.setSelected(false);
        doodleView.setEraser(false);
    }

    private void initView() {
        alphaText = $(R.id.tvColorAlphaPercent);
        ExtSeekBar2 sb = $(R.id.sbSubtitleColorAlpha);
        sb.setHideBackground(false);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAlphaText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts at 10, which shows "10%" and sets the view alpha to 0.9.
        sb.setProgress(10);
        updateAlphaText(10);
        sb = $(R.id.sbStrokeWdith);
        sb.setHideBackground(false);
        // Inverse of the scaling in the listener: a paint width of 5 gives progress 5 * 100 / 25 =
        // 20.
        sb.setProgress((int) (doodleView.getPaintWidth() * 100 / maxStrokeWidth));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (doodleView != null)
                    doodleView.setPaintWidth(progress * maxStrokeWidth / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rectRadio = $(R.id.rb_doodle_rect);
        rectRadio.setOnClickListener(v -> setRectMode(v));
        triangleRadio = $(R.id.rb_doodle_triangle);
        // The triangle button selects the ARROW graph type.
        triangleRadio.setOnClickListener(v -> setArrowMode(v));
        freeRadio = $(R.id.rb_doodle_free);
        freeRadio.setOnClickListener(v -> setFreeMode(v));

        doodleView.setMode(DoodleView.MODE.DOODLE_MODE);
        doodleView.setEditable(true);

        // 初始化颜色列表
        colorList = $(R.id.rvColor);
        colorAdapter = new ColorAdapter();
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener((GenericCallback<Integer>) (index, data) -> onColorSelected(index, data));

        eraserView = $(R.id.iv_eraser);
        eraserView.setOnClickListener(new View.OnClickListener() {
            // Recomputed from the icon's selected state on every click, so clicks simply toggle
            // eraser on and off.
            boolean eraser = false;

            @Override
            public void onClick(View v) {
                if (!eraserView.isSelected()) {
                    eraser = true;
                } else {
                    eraser = false;
                }

                doodleView.setEraser(eraser);
                eraserView.setSelected(eraser);
            }
        });

        undoButton = $(R.id.btnApplyAll);
        //设置drawable的边界，否则不显示
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_graffiti_revoke, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        //在文字左侧设置图片
        undoButton.setCompoundDrawables(drawable, null, null, null);
        undoButton.setText(getResources().getString(R.string.edit_undo));
        // Disabled until a stroke completes; the draw callback in setDoodleView enables it.
        undoButton.setEnabled(false);
        if (!isPad) {
            undoButton.setVisibility(View.VISIBLE);
        }
        undoButton.setOnClickListener(v -> onUndoClick(v));
    }

    private void setFreeMode(View v) {
        doodleView.setMode(DoodleView.MODE.DOODLE_MODE);
    }

    private void onColorSelected(int index, Integer color) {
        doodleView.setPaintColor(color);
    }

    /**
     * Undo acts only on the canvas and turns the button off once no revocable steps remain.
     */
    private void onUndoClick(View v) {
        doodleView.revoke();
        if (doodleView.getRevokeSize() == 0) {
            undoButton.setEnabled(false);
        }
    }

    public static DoodleFragment newInstance() {
        DoodleFragment fragment = new DoodleFragment();
        return fragment;
    }

    private void updateAlphaText(int progress) {
        String showText = progress + "%";

        // Both views must exist; otherwise neither the label nor the alpha changes.
        if (alphaText != null && doodleView != null) {
            alphaText.setText(showText);
            // Progress is a transparency percentage: 0 leaves the view fully opaque, 100 makes it
            // invisible.
            doodleView.setAlpha(1.0f - progress / 100f);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditorHost.
        editorCallback = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        if (editorCallback != null) {
            // A non-empty canvas re-saves the final image; the editor video is updated only when
            // the object's id is among the graffitis returned by getGraffitisInRange.
            if (!doodleView.isEmpty()) {
                if (graffitiInfo != null) {
                    {
                        String strFilePath = StoragePaths.getTempFilePath("temp_graffiti_", "png");
                        doodleView.save(strFilePath);

                        graffitiInfo.setPath(strFilePath);
                        graffitiInfo.createObject();

                        ArrayList<GraffitiInfo> graphInfos = editorCallback.getParamHandler().getGraffitisInRange();
                        for (int i = 0; i < graphInfos.size(); i++) {
                            if (graphInfos.get(i).getId() == graffitiInfo.getId()) {
                                editorCallback.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
                                break;
                            }
                        }
                    }
                }
            } else {
                // An empty canvas means nothing to keep, so any object added during the session is
                // removed and the editor refreshed.
                if (graffitiInfo != null) {
                    editorCallback.getParamHandler().removeGraffitiInfo(graffitiInfo);
                    editorCallback.getParamHandler().refreshEditor();
                }

                graffitiInfo = null;
            }
            // Canvas is hidden and cleared in both branches before the host leaves edit mode.
            doodleView.setVisibility(View.GONE);
            doodleView.reset();

            editorCallback.setEditing(false);
            editorCallback.exitEdit(false);
            // Braceless nested if: the new object is selected only on non-pad layouts, and only
            // when graffitiInfo is still set, that is, when the canvas was not empty.
            if (!isPad)
            if (graffitiInfo != null) {
                editorCallback.selectById(graffitiInfo.getId());
            }
            graffitiInfo = null;
            graffitiAdded = false;
        }
        // Returns -1 whatever path was taken.
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag chooses the layout and later gates whether onPause commits and whether undo
        // is shown.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.vemultitrack_fragment_edit_pad_doodle, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vemultitrack_fragment_edit_doodle, container, false);
        }
        // Confirm runs the same commit-and-exit path as the back key.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView titleView = $(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_doodle);
        initView();
        // Each new view starts with an editable, visible, empty canvas.
        resetDoodle();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Every time the panel is shown again, the canvas is cleared and undo disabled, so a new
        // session starts.
        if (!hidden) {
            undoButton.setEnabled(false);
            resetDoodle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editorCallback==null)
            return;
        // Only pad layouts commit on pause; on phones committing happens through onBackPressed.
        if (!isPad)
            return;
        // Same commit-or-remove logic as onBackPressed, without leaving edit mode or selecting the
        // object.
        if (!doodleView.isEmpty()) {
            if (graffitiInfo != null) {
                {
                    String strFilePath = StoragePaths.getTempFilePath("temp_graffiti_", "png");
                    doodleView.save(strFilePath);

                    graffitiInfo.setPath(strFilePath);
                    graffitiInfo.createObject();

                    ArrayList<GraffitiInfo> graphInfos = editorCallback.getParamHandler().getGraffitisInRange();
                    for (int i = 0; i < graphInfos.size(); i++) {
                        if (graphInfos.get(i).getId() == graffitiInfo.getId()) {
                            editorCallback.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
                            break;
                        }
                    }
                }
            }
        } else {
            if (graffitiInfo != null) {
                editorCallback.getParamHandler().removeGraffitiInfo(graffitiInfo);
                editorCallback.getParamHandler().refreshEditor();
            }

            graffitiInfo = null;
        }
        doodleView.setVisibility(View.GONE);
        doodleView.reset();

        graffitiInfo = null;
        graffitiAdded = false;
    }

    public void setDoodleView(DoodleView doodleView) {
        this.doodleView = doodleView;


        // The adapter exists only after initView, so when this runs before onCreateView, the
        // default color is not applied here.
        if (this.colorAdapter != null) {
            this.doodleView.setPaintColor(this.colorAdapter.colorAt(colorAdapter.getChecked()));
        }

        this.doodleView.setOnDrawClick(new DoodleView.OnDrawClick() {
            @Override
            public void onDraw() {
                // Uses undoButton, so strokes are expected only after onCreateView has run
                // initView.
                undoButton.setEnabled(true);
                addGraffitiObject();
            }
        });
    }
}

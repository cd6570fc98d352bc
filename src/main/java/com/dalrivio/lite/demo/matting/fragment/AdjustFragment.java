/*
 * Shows a panel for tuning the current matting stroke with four seek bars, a list of adjustment
 * items, a reset button and a confirm button. The stroke, the items and the confirm action come
 * from a Callback2 set by the owner, while each slider drag goes straight to the MattingCallback
 * host, the activity the fragment is attached to. Only one pair of sliders is shown, chosen by
 * host.isStrokeVisible(), and that pair's starting values are saved so reset can restore them.
 * setCallback must be called before the view is created, because initView and onHiddenChanged read
 * the stroke through it.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MattingStrokeObject;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.adapter.AdjustAdapter;
import com.dalrivio.lite.demo.matting.AdjustMenu2;
import com.dalrivio.lite.demo.matting.MattingCallback;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.ExtFilterSeekBar;

import java.util.ArrayList;

public class AdjustFragment extends BaseFragment implements AdjustAdapter.AdjustListener {
    private AdjustAdapter adapter;
    private Callback2 callback;
    private ExtFilterSeekBar colorSizeBar;
    private ExtFilterSeekBar alphaBar;
    private ExtFilterSeekBar offsetXBar;
    private ExtFilterSeekBar offsetYBar;
    private TextView resetButton;
    /**
     * Stroke being edited, taken from the callback; the sliders are set from it and onBackPressed
     * drops it.
     */
    private MattingStrokeObject stroke;
    /**
     * Values captured by showStrokeGroup each time the panel is shown; onResetClick writes them
     * back to the sliders and the host. Only the pair for the visible group is refreshed on each
     * capture.
     */
    private float savedLine;
    private float savedAlpha;
    private float savedOffsetX;
    private float savedOffsetY;
    private MattingCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement MattingCallback, otherwise this cast throws
        // ClassCastException on attach.
        host = (MattingCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_keying_adjust, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // Without a callback the stroke stays null, and showStrokeGroup and showStrokeProgress
        // below dereference it.
        if (callback != null) {
            stroke = callback.getStroke();
        }
        resetButton = $(R.id.btnReset);
        // Reset starts disabled and is enabled only by a user drag on one of the four sliders.
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(this::onResetClick);
        $(R.id.btnSure).setOnClickListener(this::onSureClick);
        RecyclerView recyclerView = $(R.id.rvData);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AdjustAdapter(this);
        recyclerView.setAdapter(adapter);
        if (callback != null) {
            adapter.setItems(callback.getItems());
        }
        colorSizeBar = $(R.id.sbColorSize);
        alphaBar = $(R.id.sbAlpha);
        offsetXBar = $(R.id.sbX);
        offsetYBar = $(R.id.sbY);
        offsetXBar.setChangedByHand(true);
        offsetYBar.setChangedByHand(true);
        // Snapshots the stroke's values before the sliders are set from it, so reset returns to
        // the state at opening.
        showStrokeGroup();

        colorSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the host, so setProgress calls from reset and
                // showStrokeProgress neither re-send values nor re-enable reset. Progress 0..100
                // maps to 0..1, e.g. 35 gives 0.35.
                if (fromUser) {
                    resetButton.setEnabled(true);
                    host.setFeather(progress / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    resetButton.setEnabled(true);
                    host.setAlpha(progress / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    resetButton.setEnabled(true);
                    // Map progress 0..100 to an offset in [-1, 1]
                    host.setBrushOpacity((progress * 1.0f / 100) * 2 - 1.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the X bar: progress 75 gives 0.75 * 2 - 1 = 0.5, progress 0
                // gives -1 and 100 gives 1.
                if (fromUser) {
                    resetButton.setEnabled(true);
                    host.setEdgeBlur((progress * 1.0f / 100) * 2 - 1.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        showStrokeProgress();
    }

    private void onResetClick(View v) {
        // The pair restored depends on the host's stroke visibility at click time. The bars are
        // crossed as in showStrokeProgress: offsetYBar takes the saved X offset and offsetXBar the
        // saved Y offset, and the host calls mirror the listeners, setBrushOpacity for the X bar
        // and setEdgeBlur for the Y bar.
        if (host.isStrokeVisible()) {
            offsetYBar.setProgress((int) (((savedOffsetX + 1) / 2) * 100));
            offsetXBar.setProgress((int) (((savedOffsetY + 1) / 2) * 100));
            host.setBrushOpacity(savedOffsetY);
            host.setEdgeBlur(savedOffsetX);
        } else {
            // Inverse of the 0..1 mapping; the int cast truncates, so 0.357 becomes progress 35.
            // The host is set directly because these setProgress calls don't pass the fromUser
            // check.
            colorSizeBar.setProgress((int) (savedLine * 100));
            alphaBar.setProgress((int) (savedAlpha * 100));
            host.setFeather(savedLine);
            host.setAlpha(savedAlpha);
        }
    }

    private void onSureClick(View v) {
        // Confirm takes the same path as the back key.
        onBackPressed();
    }


    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    @Override
    public void onAdjustChanged(AdjustMenu2 item, boolean position) {
        if (callback != null) {
            callback.onItemChanged(item, position);
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public int onBackPressed() {
        // The stroke reference is dropped on leaving; onHiddenChanged fetches it again when the
        // panel is shown.
        stroke = null;
        if (callback != null) {
            callback.onSure();
            // Returns -1 when the callback has handled the exit; otherwise the base class decides.
            return -1;
        }
        return super.onBackPressed();
    }

    /**
     * Supplied by the owner through setCallback: getItems fills the list, getStroke gives the
     * stroke to edit, onItemChanged receives list changes, and onSure is called on confirm or
     * back.
     */
    public interface Callback2 {
        ArrayList<AdjustMenu2> getItems();

        MattingStrokeObject getStroke();

        void onItemChanged(AdjustMenu2 item, boolean first);

        void onSure();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes on each re-show, since the stroke and the visible group may have changed while
        // hidden. A null adapter means the view has not been created yet.
        if (!hidden && callback != null && adapter != null) {
            adapter.setItems(callback.getItems());
            stroke = callback.getStroke();
            // The new snapshot matches the sliders, so there is nothing to reset until the user
            // drags again.
            resetButton.setEnabled(false);
            showStrokeGroup();
            showStrokeProgress();
        }
    }

    /**
     * Picks the slider group from host.isStrokeVisible() and saves that group's current values for
     * reset; requires a non-null stroke.
     */
    private void showStrokeGroup() {
        if (!host.isStrokeVisible()) {
            $(R.id.ll_color_size).setVisibility(View.VISIBLE);
            $(R.id.ll_color_shifting).setVisibility(View.GONE);
            savedLine = stroke.getLine();
            savedAlpha = stroke.getAlpha();
        } else {
            $(R.id.ll_color_size).setVisibility(View.GONE);
            $(R.id.ll_color_shifting).setVisibility(View.VISIBLE);
            savedOffsetX = stroke.getOffSetX();
            savedOffsetY = stroke.getOffSetY();
        }
    }

    /**
     * Sets all four bars whatever group is visible. Offsets go from [-1, 1] back to 0..100: offset
     * 0.5 gives ((0.5 + 1) / 2) * 100 = 75. The Y bar shows the X offset and the X bar the Y
     * offset, matching onResetClick.
     */
    private void showStrokeProgress() {
        colorSizeBar.setProgress((int) (stroke.getLine() * 100));
        alphaBar.setProgress((int) (stroke.getAlpha() * 100));
        offsetYBar.setProgress((int) (((stroke.getOffSetX() + 1) / 2) * 100));
        offsetXBar.setProgress((int) (((stroke.getOffSetY() + 1) / 2) * 100));
    }
}

/*
 * Edits the subtitle mask through a six-column color grid and an opacity seek bar, and reports
 * both to MaskChangeListener. updateState stores the values and shows them only once the views
 * exist, and setupViews replays the stored values, so the order of calls does not matter.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorGlobalAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class SubtitleMaskFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ExtSeekBar2 seekBar;
    private ColorGlobalAdapter colorAdapter;
    private MaskChangeListener listener;
    private int colorIndex;
    private float opacity;

    public interface MaskChangeListener {
        void onOpacityChanged(float opacity);
        void onColorChanged(int color);
    }

    public static SubtitleMaskFragment newInstance() {
        return new SubtitleMaskFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater .inflate(R.layout.fragment_edit_subtitle_mask, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        recyclerView = $(R.id.rv_font);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6, RecyclerView.VERTICAL, false));
        colorAdapter = new ColorGlobalAdapter(false,true);
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(this::onColorClicked);

        seekBar = (ExtSeekBar2) $(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips changes made by updateState's setProgress, so showing a stored
                // value does not echo back to the listener.
                if (fromUser && listener != null) {
                    // Turns progress into a 0..1 fraction of the bar's maximum. For example,
                    // progress 40 out of a maximum of 100 gives 0.4.
                    float value = progress * 1.f / SubtitleMaskFragment.this.seekBar.getMax();
                    listener.onOpacityChanged(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        updateState(colorIndex, opacity);
    }

    private void onColorClicked(int position, Object item) {
        if (listener != null) {
            // Position 0 gives 0 ("no color"). Any other position takes what colorAt returns, and
            // that value, not the row index, is stored and sent to onColorChanged.
            colorIndex = 0;
            if (position != 0) {
                colorIndex = colorAdapter.colorAt(position);
            }
            listener.onColorChanged(colorIndex);
        }
    }

    public void updateState(int colorIndex, float opacity) {
        this.colorIndex = colorIndex;
        this.opacity = opacity;
        
        // Before the views exist, the values are only stored; setupViews applies them later.
        if (colorAdapter == null || recyclerView == null) return;
        
        colorAdapter.selectColor(colorIndex);
        recyclerView.scrollToPosition(colorAdapter.getChecked());

        // Turns opacity back into progress, cutting off the fraction. For example, 0.456 with a
        // maximum of 100 becomes 45.
        seekBar.setProgress((int) (opacity * seekBar.getMax()));
    }

    public void setListener(MaskChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }
}

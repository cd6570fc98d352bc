/*
 * Builds a three-page splice settings panel whose pages are shown and hidden by visibility, and
 * sends every choice to the host through SpliceCallback. setSpliceGroups must be called before
 * onCreateView, because one icon view and click handler is created per style in the list present
 * then. The layout icons are bitmaps drawn from each style's fractional grid rects and redrawn
 * whenever the mode changes. The bitmaps are kept so they can be recycled before each redraw or in
 * recycle(). The ratio and blend controls read current values from the callback and write changes
 * back through it.
 */
package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalrivio.lite.model.SpliceStyle;
import com.dalrivio.publik.model.GridInfo;
import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The splice's panel: page 0 the layouts (each drawn as its cells), page 1 the ratios, page 2
 * the blend's strength. The host is a {@link SpliceCallback}.
 */
public class SpliceModeFragment extends Fragment {
    /**
     * Matched by index with RATIO_NAMES and with the radio buttons' child order, which checkRatio
     * relies on.
     */
    private static final float[] RATIOS = {1f, 3f / 4f, 4f / 3f, 9f / 16f, 16f / 9f};
    private static final String[] RATIO_NAMES = {"1:1", "3:4", "4:3", "9:16", "16:9"};
    /**
     * The icon bitmap's pixel size; the ImageView scales it to its 56dp box.
     */
    private static final int ICON_SIZE = 96;

    private SpliceCallback callback;
    /**
     * A style's index in this list is the mode number sent to the callback and compared with
     * getMode.
     */
    private List<SpliceStyle> groups = new ArrayList<>();
    private final List<ImageView> modeViews = new ArrayList<>();
    private final List<Bitmap> icons = new ArrayList<>();
    /**
     * Remembered so that a page chosen before the view exists is applied in onCreateView.
     */
    private int page = 0;
    private View[] pages;

    public static SpliceModeFragment newInstance() {
        SpliceModeFragment fragment = new SpliceModeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setSpliceGroups(List<SpliceStyle> groups) {
        this.groups = groups;
    }

    /**
     * Shows the page (0 layouts, 1 ratios, 2 blend); before the view is made, the page it opens
     * on.
     */
    public void switchPage(int page) {
        this.page = page;
        // pages is null until onCreateView, so until then only the page number is stored.
        if (null != pages) {
            for (int i = 0; i < pages.length; i++) {
                pages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
            }
            // The ratio selection is refreshed from the callback every time that page is shown.
            if (page == 1) {
                checkRatio();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement SpliceCallback.
        callback = (SpliceCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.splice_fragment_mode, container, false);
        pages = new View[]{root.findViewById(R.id.splice_modes), root.findViewById(R.id.splice_ratios),
                root.findViewById(R.id.splice_blend_page)};
        LinearLayout modeList = root.findViewById(R.id.splice_mode_list);
        // 56dp in pixels; for example, a density of 2 gives 112 pixels with a 28-pixel margin.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < groups.size(); i++) {
            final int position = i;
            ImageView view = new ImageView(getContext());
            view.setOnClickListener(v -> onModeClick(position));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 4);
            modeList.addView(view, params);
            modeViews.add(view);
        }
        drawModes();
        // The ratios page's root view must itself be a RadioGroup.
        RadioGroup ratios = (RadioGroup) pages[1];
        for (int i = 0; i < RATIOS.length; i++) {
            final float ratio = RATIOS[i];
            RadioButton button = new RadioButton(getContext());
            // Generated ids let RadioGroup.check address each button.
            button.setId(View.generateViewId());
            button.setText(RATIO_NAMES[i]);
            button.setTextColor(0xFFFFFFFF);
            button.setOnClickListener(v -> callback.setAspectRatio(ratio));
            ratios.addView(button);
        }
        SeekBar blendBar = root.findViewById(R.id.splice_blend_bar);
        // A strength from 0 to 1 maps to a progress of 0 to 100; for example, 0.35 becomes 35.
        blendBar.setProgress(Math.round(callback.getBlendStrength() * 100));
        blendBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The strength is reported only on release, not while dragging; for example,
                // progress 35 becomes 0.35.
                callback.setBlendStrength(seekBar.getProgress() / 100f);
            }
        });
        switchPage(page);
        return root;
    }

    private void onModeClick(int position) {
        // Tapping the current layout does nothing and skips the redraw.
        if (position == callback.getMode()) {
            return;
        }
        callback.onSpliceChanged(position, groups.get(position));
        // The redraw moves the highlight to whatever getMode returns now.
        drawModes();
    }

    private void checkRatio() {
        RadioGroup ratios = (RadioGroup) pages[1];
        for (int i = 0; i < RATIOS.length; i++) {
            // Exact float comparison: a button is checked only if the callback returns one of the
            // RATIOS values exactly; otherwise the group's check is left as it was.
            if (RATIOS[i] == callback.getAspectRatio()) {
                ratios.check(ratios.getChildAt(i).getId());
            }
        }
    }

    /**
     * Each layout's icon: its cells in grey, those of the current one in the highlight colour.
     */
    private void drawModes() {
        // Earlier bitmaps are recycled before the views receive new ones below.
        recycleIcons();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int checked = callback.getMode();
        for (int i = 0; i < modeViews.size(); i++) {
            Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            canvas.drawColor(0xFF333333);
            paint.setColor(i == checked ? 0xFFFFC107 : 0xFF9E9E9E);
            for (GridInfo grid : groups.get(i).getGridInfoList()) {
                RectF rect = grid.getRect();
                // Grid rects are fractions of the icon, inset by 3 pixels to leave gaps; for
                // example, 0 to 0.5 spans 3 to 45.
                canvas.drawRect(rect.left * ICON_SIZE + 3, rect.top * ICON_SIZE + 3,
                        rect.right * ICON_SIZE - 3, rect.bottom * ICON_SIZE - 3, paint);
            }
            modeViews.get(i).setImageBitmap(icon);
            icons.add(icon);
        }
    }

    private void recycleIcons() {
        for (Bitmap icon : icons) {
            icon.recycle();
        }
        icons.clear();
    }

    /**
     * Lets go of the layouts and their icons.
     */
    public void recycle() {
        // The bitmaps are detached before recycling so the views are not left holding recycled
        // bitmaps.
        for (ImageView view : modeViews) {
            view.setImageBitmap(null);
        }
        recycleIcons();
        modeViews.clear();
        // Assigning a new empty list leaves the list passed to setSpliceGroups unmodified.
        groups = new ArrayList<>();
    }
}

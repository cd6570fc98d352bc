/*
 * Color picker for subtitle text, made of a hue panel, a color area, a preview swatch and a row of
 * text colors. A change in any one view is pushed to the others and sent to
 * ColorListener.onColorPreview. The sure button or a back press sends onColorConfirmed with the
 * swatch color and the area's move flag. The color passed to newInstance is applied after layout;
 * -2 means none and shows white. setColorListener must be called first, since every handler calls
 * the listener directly.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.AndColorView;
import com.pelvovik.ui.ColorPickerHuePanelView;
import com.pelvovik.ui.ExtractColorView;
import com.pelvovik.ui.TextSelectView;

public class SubtitleColorFragment extends BaseFragment {
    private TextSelectView textSelectView;
    private ExtractColorView extractView;
    private AndColorView addColorView;
    private ColorPickerHuePanelView huePanel;
    /**
     * -2 means no color was given, and applyColor then shows white.
     */
    private int initialColor = -2;
    public ColorListener colorListener;

    private void onExtractColorChanged(int color, boolean fromUser) {
        addColorView.setColor(color);
        colorListener.onColorPreview(color);
    }

    /**
     * A new hue recolors the area; the swatch and the preview then take the area's resulting
     * color.
     */
    private void onHueChanged(float hue) {
        extractView.setHue(hue);
        addColorView.setColor(extractView.getColor());
        colorListener.onColorPreview(extractView.getColor());
    }

    /**
     * Stores the area's color in the text select view and selects its first entry.
     */
    private void onAddColorClick(View view) {
        textSelectView.setColor(extractView.getColor());
        textSelectView.setIndex(0);
        colorListener.onColorPreview(extractView.getColor());
    }

    /**
     * A color picked from the row moves the hue panel, the area and the swatch to it together.
     */
    private void onTextSelectColor(int color) {
        huePanel.setColor(color);
        extractView.setColor(color);
        addColorView.setColor(color);
        colorListener.onColorPreview(color);
    }

    private void onSureClick(View view) {
        onSure();
    }

    private void initView() {
        huePanel = $(R.id.colorHue);
        addColorView = $(R.id.add_color);
        extractView = $(R.id.extract_color_view);
        textSelectView = $(R.id.text_select_view);
        addColorView.setColor(extractView.getColor());
        extractView.setOnColorChangedListener((color, fromUser) -> onExtractColorChanged(color, fromUser));
        huePanel.setOnHueChangedListener(this::onHueChanged);
        addColorView.setOnClickListener(this::onAddColorClick);
        textSelectView.setOnItemColorListener(this::onTextSelectColor);
        $(R.id.tvSure).setOnClickListener(this::onSureClick);
        // Posted so the initial color is applied after the views are laid out.
        extractView.post(()->applyInitialColor());
    }

    private void applyInitialColor(){
        applyColor(initialColor);
    }

    public static SubtitleColorFragment newInstance(int color) {
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        SubtitleColorFragment colorFragment = new SubtitleColorFragment();
        colorFragment.setArguments(bundle);
        return colorFragment;
    }

    private void onSure() {
        // Confirms the swatch color, together with the area's move flag.
        colorListener.onColorConfirmed(extractView.isMove(), addColorView.getColor());
    }

    public void applyColor(int color) {

        // Before onCreateView the views are null, and the call does nothing.
        if (huePanel != null) {
            if (color != -2) {
                huePanel.setColor(color);
                extractView.setColor(color);
                addColorView.setColor(color);
                // move is true for a given color and false for the -2 default, and onSure passes
                // it on.
                extractView.setMove(true);
            } else {
                int defaultColor = getResources().getColor(R.color.white);
                huePanel.setColor(defaultColor);
                extractView.setColor(defaultColor);
                addColorView.setColor(defaultColor);
                extractView.setMove(false);
            }
        }
    }


    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            initialColor = arguments.getInt("color");
        }

    }
    @Override
    public int onBackPressed() {
        // Back confirms the current color, as the sure button does.
        onSure();
        return -1;
    }
        @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_subtitle_color_layout, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public interface ColorListener {
        void onColorConfirmed(boolean move, int color);

        void onColorPreview(int color);
    }

}

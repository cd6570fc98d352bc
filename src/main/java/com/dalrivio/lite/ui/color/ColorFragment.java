/*
 * Hosts a color picker made of a hue strip, a saturation/value panel, a preview swatch and a text
 * color selector, and keeps them in step. Each view's listener, wired in initView, pushes the new
 * color into the other views and then reports it through ColorSelectListener. The confirm button
 * reports the swatch color and whether the panel was touched. The starting color comes from the
 * "color" argument, which onAttach reads and which is applied once the views exist. The listener
 * has to be set before any of these callbacks fire, because they call it without a null check.
 */
package com.dalrivio.lite.ui.color;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.ui.AndColorView;

public class ColorFragment extends BaseFragment {

    private ColorPickerHuePanelView huePanel;
    private AndColorView addColorView;
    private TextSelectView textSelectView;
    private ExtractColorView extractColorView;

    /**
     * -2 means no initial color was given; setColor then falls back to white and clears the
     * panel's moved flag.
     */
    private int initialColor = -2;

    private void onExtractColorChanged(int color, boolean fromUser) {
        addColorView.setColor(color);
        listener.onColorChanged(color);
    }

    /**
     * The panel combines the new hue with its current saturation and value, so getColor here
     * already reflects the hue just set.
     */
    private void onHueChanged(float hue) {
        extractColorView.setHue(hue);
        addColorView.setColor(extractColorView.getColor());
        listener.onColorChanged(extractColorView.getColor());
    }

    private void onAddColorClick(View v) {
        textSelectView.setColor(extractColorView.getColor());
        textSelectView.setIndex(0);
        listener.onColorChanged(extractColorView.getColor());
    }

    /**
     * A color picked in the text selector is pushed into all three pickers so that they show the
     * same color.
     */
    private void onTextItemColor(int color) {
        huePanel.setColor(color);
        extractColorView.setColor(color);
        addColorView.setColor(color);
        listener.onColorChanged(color);
    }

    private void onSureClick(View v) {
        onSure();
    }

    private void applyInitialColor() {
        setColor(initialColor);
    }

    private void initView() {
        huePanel = $(R.id.colorHue);
        addColorView = $(R.id.add_color);
        extractColorView = $(R.id.extract_color_view);
        textSelectView = $(R.id.text_select_view);

        addColorView.setColor(extractColorView.getColor());

        extractColorView.setOnColorChangedListener((color, fromUser) -> onExtractColorChanged(color, fromUser));

        huePanel.setOnHueChangedListener(this::onHueChanged);

        addColorView.setOnClickListener(v -> onAddColorClick(v));

        textSelectView.setOnItemColorListener(color -> onTextItemColor(color));

        $(R.id.tvSure).setOnClickListener(v -> onSureClick(v));

        // Deferred with post so the initial color is applied on a later pass of the message loop,
        // after onCreateView has returned.
        extractColorView.post(() -> applyInitialColor());

    }

    public ColorSelectListener listener;

    public static ColorFragment newInstance(int color) {
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        ColorFragment colorFragment = new ColorFragment();
        colorFragment.setArguments(bundle);
        return colorFragment;
    }

    private void onSure() {
        // moved tells the receiver whether the color came from the panel or from a real initial
        // color, rather than from the white default.
        listener.onConfirm(extractColorView.isMoved(), addColorView.getColor());
    }

    /**
     * Does nothing until initView has assigned huePanel, so calls made before onCreateView are
     * dropped.
     */
    public void setColor(int color) {
        if (huePanel != null) {
            if (color != -2) {
                huePanel.setColor(color);
                extractColorView.setColor(color);
                addColorView.setColor(color);
                extractColorView.setMove(true);
            } else {
                int temp = getResources().getColor(R.color.white);

                huePanel.setColor(temp);
                extractColorView.setColor(temp);
                addColorView.setColor(temp);
                extractColorView.setMove(false);
            }
        }
    }

    public void setColorListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only stored here, because the views are not inflated until onCreateView.
            initialColor = bundle.getInt("color");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_color_layout, container, false);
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

    public interface ColorSelectListener {

        void onConfirm(boolean moved, int color);

        void onColorChanged(int color);
    }

}

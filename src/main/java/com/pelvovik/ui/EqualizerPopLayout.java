package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.model.equalizer.EqualizerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer panel's preset picker: shows the chosen preset's name; a tap opens the list of
 * presets under it, and a pick is shown and handed to the listener with its place in the list.
 */
public class EqualizerPopLayout extends TextView {

    public interface OnPresetListener {
        void onPresetClick(EqualizerResponse response, int position);
    }

    private final List<EqualizerResponse> items = new ArrayList<>();
    private int selected = -1;
    private OnPresetListener listener;

    public EqualizerPopLayout(Context context) {
        this(context, null);
    }

    public EqualizerPopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> showList());
    }

    public void setListener(OnPresetListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the presets; the chosen one stays chosen by its place when the list still has it.
     */
    public void setItemsData(List<EqualizerResponse> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (items.isEmpty()) {
            selected = -1;
            setText("");
        }
        setSelected(selected >= 0 && selected < items.size() ? selected : 0);
    }

    /** Shows the preset at the position (without telling the listener). */
    public void setSelected(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selected = position;
        setText(items.get(position).getName());
    }

    /** Shows the preset with the server id; one not in the list shows the first entry. */
    public void setSelectedId(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id != null && id.equals(items.get(i).getId())) {
                setSelected(i);
                return;
            }
        }
        setSelected(0);
    }

    private void showList() {
        if (items.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (EqualizerResponse item : items) {
            names.add(item.getName());
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            setSelected(position);
            if (listener != null) {
                listener.onPresetClick(items.get(position), position);
            }
        });
        popup.show();
    }
}

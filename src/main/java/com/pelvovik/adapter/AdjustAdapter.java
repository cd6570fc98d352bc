/*
 * Shows one row per AdjustMenu with a title and one of two seek bars, and reports user changes to
 * an OnAdjustChangeListener. Menus with a param range list get the stepped DragSeekBar and store
 * the chosen step index as their value. All other menus get the ExtSeekBar2 and store a 0..1
 * fraction. The view type from getItemViewType decides which bar onCreateViewHolder shows, and
 * onBindViewHolder rewires that bar's listener to the bound menu on every bind.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.DragSeekBar;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.AdjustViewHolder> {

    private final ArrayList<AdjustMenu> menus = new ArrayList<>();
    private final OnAdjustChangeListener changeListener;

    public AdjustAdapter(OnAdjustChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Null or empty input is returned unchanged; otherwise only the first character is
     * upper-cased, so "contrast" becomes "Contrast" and "x" becomes "X".
     */
    private String capitalizeFirst(String input) {
        if (TextUtils.isEmpty(input))
            return input;
        if (input.length() > 1) {
            String firstChar = input.substring(0, 1);
            String remainingChars = input.substring(1);
            return firstChar.toUpperCase() + remainingChars;
        } else {
            return input.toUpperCase();
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a stepped menu and 0 a continuous one; RecyclerView only reuses a holder for the
        // same view type, so the bar visibility set at creation stays correct.
        return menus.get(position).getParamRangList() != null ? 1 : 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMenus(ArrayList<AdjustMenu> menuList) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter until
        // setMenus is called again.
        menus.clear();
        menus.addAll(menuList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
        final AdjustMenu menu = menus.get(position);
        holder.title.setText(capitalizeFirst(menu.getTitle()));
        int[] ranges = menu.getParamRangList();
        if (ranges != null) {
            // The stepped bar moves over indices, not range values: five ranges give max 4, and a
            // value of 2.0 puts the thumb on the third step.
            holder.dragSeekBar.setMax(ranges.length - 1);
            holder.dragSeekBar.setProgress((int) menu.getValue());
            // The listener is replaced on every bind because holders are recycled and each
            // anonymous listener captures this row's menu; the setProgress call just before it is
            // not from the user, so fromUser filters it out.
            holder.dragSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        menu.setValue((progress * 1.0F));
                        // Fires on each drag step with isTouchUp false; onStopTrackingTouch then
                        // sends a final call with true.
                        changeListener.onValueChanged(menu, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    changeListener.onValueChanged(menu, true);
                }
            });
        } else {
            // The value is a 0..1 fraction scaled to the bar's max, e.g. 0.35 with max 100 gives
            // progress 35, and onProgressChanged divides back to 0.35.
            holder.seekBar.setProgress((int) (menu.getValue() * holder.seekBar.getMax()));
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        menu.setValue((progress * 1.0F / seekBar.getMax()));
                        changeListener.onValueChanged(menu, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    changeListener.onValueChanged(menu, true);
                }
            });
        }
    }

    @Override
    public @NonNull AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_adjust, parent, false);
        AdjustViewHolder holder = new AdjustViewHolder(view);
        if (viewType == 1) {
            holder.dragSeekBar.setVisibility(View.VISIBLE);
            holder.seekBar.setVisibility(View.GONE);
        } else {
            holder.dragSeekBar.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    static class AdjustViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ExtSeekBar2 seekBar;
        DragSeekBar dragSeekBar;

        AdjustViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvName);
            seekBar = view.findViewById(R.id.seekBar);
            dragSeekBar = view.findViewById(R.id.dragSeekbar);
            seekBar.setProportion(100);
        }
    }

    public interface OnAdjustChangeListener {
        /**
         * isTouchUp is false for updates during a drag and true once the finger is lifted.
         */
        void onValueChanged(AdjustMenu adjustMenu, boolean isTouchUp);
    }
}

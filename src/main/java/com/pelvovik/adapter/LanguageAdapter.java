/*
 * Lists languages by name, coloring the checked one orange and the rest in the pad button text
 * color. A tap first informs the listener, then moves the check to that row and redraws all rows.
 * setLanguages replaces the list and sets the check directly.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/*语种adapter*/
public class LanguageAdapter extends BaseRVAdapter<LanguageAdapter.LanguageHolder> {
    private final Context context;
    @ColorInt
    private int normalColor;
    @ColorInt
    private int selectedColor;
    /**
     * Owned by the adapter; setLanguages copies into it rather than keeping the caller's list.
     */
    private List<ISortApi> languages = new ArrayList<>();

    public LanguageAdapter(Context context) {
        this.context = context;
        this.normalColor = ContextCompat.getColor(context, R.color.pad_btn_text_color);
        this.selectedColor = ContextCompat.getColor(context, R.color.main_orange);
    }

    private void onItemClicked(int position, ISortApi item, View view) {
        // The listener runs before checkedPosition changes, so during the call checkedPosition
        // still holds the previous selection.
        if (listener != null) listener.onIndexed(position, item);
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public void setLanguages(List<ISortApi> items, int selectedIndex) {
        languages.clear();
        // items must not be null, since ArrayList.addAll throws on a null collection.
        languages.addAll(items);
        // selectedIndex is stored without a range check. A value of -1, or an index past the end,
        // highlights no row.
        checkedPosition = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Throws for an index outside the list, as ArrayList.get does.
     */
    public ISortApi getItem(int index) {
        return languages.get(index);
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        ISortApi language = getItem(position);
        holder.nameView.setText(language.getName());
        holder.itemView.setOnClickListener(view -> onItemClicked(position, language, view));
        holder.nameView.setTextColor(checkedPosition == position ? selectedColor : normalColor);
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new LanguageHolder(view);
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        LanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language);
        }
    }
}

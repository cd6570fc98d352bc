/*
 * Lists languages with a check box, ticking at most one box: the row at checkedPosition. A tap on
 * the row or on the box informs the listener, moves the tick to that row and redraws. setLanguages
 * finds the tick by looking up the selected language in the new list.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/*语种选择（勾选）adapter*/
public class LanguageAdapter2 extends BaseRVAdapter<LanguageAdapter2.LanguageTickHolder> {
    private final Context context;
    private List<ISortApi> languages = new ArrayList<>();

    public LanguageAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Same steps as onTickClicked, reached by tapping anywhere on the row.
     */
    private void onRowClicked(int position, ISortApi item, View view) {
        if (listener != null) listener.onIndexed(position, item);
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * A CheckBox toggles itself on click, but the redraw resets every box from checkedPosition.
     * Tapping the box that is already ticked therefore leaves it ticked.
     */
    private void onTickClicked(int position, ISortApi item, View view) {
        if (listener != null) listener.onIndexed(position, item);
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public void setLanguages(List<ISortApi> items, ISortApi selectedLanguage) {
        languages.clear();
        if (items != null && items.size() > 0) {
            languages.addAll(items);
            // indexOf compares with equals, so a selectedLanguage that is null or missing from the
            // list gives -1 and no box is ticked.
            checkedPosition = items.indexOf(selectedLanguage);
        } else {
            // Null or empty input clears both the list and the tick.
            checkedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LanguageTickHolder holder, int position) {
        ISortApi language = languages.get(position);
        holder.nameView.setText(language.getName());
        holder.tickRow.setOnClickListener(view -> onRowClicked(position, language, view));
        holder.tickBox.setOnClickListener(view -> onTickClicked(position, language, view));
        // Every bind sets the box from checkedPosition, replacing any state the box toggled into
        // by itself.
        holder.tickBox.setChecked(checkedPosition == position);
    }

    @NonNull
    @Override
    public LanguageTickHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_tts_language_layout, parent, false);
        return new LanguageTickHolder(view);
    }

    static class LanguageTickHolder extends RecyclerView.ViewHolder {
        LinearLayout tickRow;
        TextView nameView;
        CheckBox tickBox;

        LanguageTickHolder(View itemView) {
            super(itemView);
            tickRow = itemView.findViewById(R.id.ll_tick);
            nameView = itemView.findViewById(R.id.cbItem);
            tickBox = itemView.findViewById(R.id.tick);
        }
    }
}

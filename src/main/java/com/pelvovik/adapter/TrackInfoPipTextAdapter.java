/*
 * Shows the texts of a picture-in-picture item's add-text list as vertical item_pip_text rows, one
 * text per row. TrackInfoAdapter creates one of these per row holder and fills it through
 * setWords.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;

public class TrackInfoPipTextAdapter extends BaseRVAdapter<TrackInfoPipTextAdapter.PipTextHolder> {

    private final ArrayList<WordInfoExt> wordInfos = new ArrayList<>();

    @Override
    public int getItemCount() {
        return wordInfos.size();
    }

    /**
     * Replaces the contents with a copy of the given list, so later changes to the caller's list
     * are not seen; a null list throws from addAll.
     */
    public void setWords(ArrayList<WordInfoExt> words) {
        wordInfos.clear();
        wordInfos.addAll(words);
    }

    @Override
    public void onBindViewHolder(@NonNull PipTextHolder holder, int position) {
        WordInfoExt word = wordInfos.get(position);
        holder.text.setText(word.getText());
    }

    @NonNull
    @Override
    public PipTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pip_text, parent, false);
        return new PipTextHolder(rv);
    }

    public class PipTextHolder extends RecyclerView.ViewHolder {
        TextView text;

        public PipTextHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_word);
        }
    }
}

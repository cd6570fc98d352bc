/*
 * Shows recordings and folders in a RecyclerView list and forwards taps to a FileActionListener,
 * which the host must set before rows are bound, since binding and every click handler call it.
 * Rows switch between a normal mode and a select mode. In normal mode, play and item taps mark
 * checkedPosition and report to the listener. In select mode, taps on files add or remove their
 * position from selectedPositions. Every state change calls notifyDataSetChanged, so
 * onBindViewHolder rebuilds each row's icons and visibilities from items, checkedPosition,
 * selectMode and selectedPositions.
 */
package com.pelvovik.demo.recorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材库列表适配器
 */
public class FileLibraryAdapter extends BaseRVAdapter<FileLibraryAdapter.ViewHolder> {

    private ArrayList<RecordAudioInfo> items = new ArrayList<>();
    private FileActionListener actionListener;
    private boolean selectAll = false;
    /**
     * Selected rows are kept as positions in string form, e.g. "0" and "2"; only file rows are
     * ever added, and setData does not touch this list.
     */
    private final List<String> selectedPositions = new ArrayList<>();
    /**
     * When true, file rows show the choice icon, every row hides share and more, and play taps are
     * ignored.
     */
    private boolean selectMode = false;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list in place and rebinds every row; checkedPosition is not reset here.
     */
    public void setData(List<RecordAudioInfo> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_library, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordAudioInfo info = items.get(position);
        // Sets the default look for folders versus files; the select-mode block below can change
        // share and more visibility again.
        if(info.isDirectory()) {
            holder.playIcon.setBackgroundResource(R.drawable.ic_file_library);
            holder.formatText.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.playIcon.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
            holder.formatText.setVisibility(View.VISIBLE);
            holder.fileLayout.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }
        // Folders show their count after the name, e.g. name "Demo" with number 3 gives "Demo(3)".
        if(info.isDirectory()) {
            holder.nameText.setText(info.getName() + "(" + info.getNumber() + ")");
        } else {
            holder.nameText.setText(info.getName());
        }
        holder.formatText.setText(info.getFormat());
        holder.sizeText.setText(info.getSize());
        holder.durationText.setText(TimeFormatter.formatDuration(info.getDuration()));
        holder.dateText.setText(TimeFormatter.formatDate(info.getCreateTime()));
        
        // Each handler captures this bind's position and info, and all of them are set again on
        // every bind.
        holder.playIcon.setOnClickListener(view -> {
            onPlayClick(position, info, view);
        });
        holder.playLayout.setOnClickListener(view -> {
            onItemClick(position, info, view);
        });
        holder.moreIcon.setOnClickListener(view -> {
            onMoreClick(info, position, view);
        });
        holder.shareIcon.setOnClickListener(view -> {
            onShareClick(position, view);
        });
        holder.choiceIcon.setOnClickListener(view -> {
            onSelectClick(position, view);
        });

        // Only the checked row can show the stop icon, and only while the listener reports
        // playback. Every other row gets the folder or play icon again, which replaces a stop icon
        // left on a recycled view.
        if(checkedPosition == position) {
            if(actionListener.isPlaying()) {
                holder.playIcon.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_stop);
            } else {
                if(info.isDirectory()) {
                    holder.playIcon.setBackgroundResource(R.drawable.ic_file_library);
                } else {
                    holder.playIcon.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
                }
            }
        } else {
            if(info.isDirectory()) {
                holder.playIcon.setBackgroundResource(R.drawable.ic_file_library);
            } else {
                holder.playIcon.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
            }
        }
        //控制选中
        if(selectMode) {
            // In select mode only files can be chosen, so folders hide the choice icon entirely
            // while every row hides share and more.
            if(!info.isDirectory()) {
                holder.choiceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.choiceIcon.setVisibility(View.GONE);
            }
            holder.moreIcon.setVisibility(View.INVISIBLE);
            holder.shareIcon.setVisibility(View.INVISIBLE);

            // Membership is checked with the same string form that toggleSelection stores.
            if(selectedPositions.contains(String.valueOf(position))) {
                holder.choiceIcon.setImageResource(R.drawable.ic_select_p);
            } else {
                holder.choiceIcon.setImageResource(R.drawable.ic_select_n);
            }
        } else {
            if(info.isDirectory()) {
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.shareIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.shareIcon.setVisibility(View.VISIBLE);
            }
            holder.choiceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Play taps do nothing in select mode. Otherwise they mark this row as checked and rebind all
     * rows, so the previously checked row loses its stop icon.
     */
    private void onPlayClick(int position, RecordAudioInfo info, View view) {
        if(selectMode) {
            return;
        }
        this.checkedPosition = position;
        actionListener.onItemClicked(info.isDirectory(), position);
        notifyDataSetChanged();
    }

    /**
     * In select mode, taps on the row body toggle selection for files and are ignored for folders;
     * outside select mode they behave like a play tap.
     */
    private void onItemClick(int position, RecordAudioInfo info, View view) {
        if(selectMode) {
            if(!items.get(position).isDirectory()) {
                toggleSelection(position);
            }
        } else{
            this.checkedPosition = position;
            actionListener.onItemClicked(info.isDirectory(), position);
        }
        notifyDataSetChanged();
    }

    private void onMoreClick(RecordAudioInfo info, int position, View view) {
        this.actionListener.onMoreClicked(info.isDirectory(), position);
    }

    private void onShareClick(int position, View view) {
        this.actionListener.onShareClicked(position);
    }

    /**
     * Tapping the choice icon toggles a file's selection; the icon is only visible in select mode.
     */
    private void onSelectClick(int position, View view) {
        if(!items.get(position).isDirectory()) {
            toggleSelection(position);
        }
    }

    /**
     * Adds or removes one position, then tells the listener whether any row is still selected. For
     * example, with only "2" selected, toggling 2 empties the list and reports false.
     */
    private void toggleSelection(int position) {
        String id = String.valueOf(position);
        if(selectedPositions.contains(id)) {
            // id is a String, so this calls remove(Object), which drops the matching entry rather
            // than the element at that index.
            selectedPositions.remove(id);
        } else {
            selectedPositions.add(id);
        }
        actionListener.onSelectionCountChanged(selectedPositions.size() > 0);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout fileLayout;
        private LinearLayout playLayout;
        private ImageView playIcon;
        private ImageView moreIcon;
        private ImageView shareIcon;
        ImageView choiceIcon;
        private ImageView uploadIcon;
        private TextView nameText;
        private TextView formatText;
        private TextView subtitleText;
        private TextView sizeText;
        private TextView durationText;
        private TextView dateText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            fileLayout = itemView.findViewById(R.id.ll_file);
            playLayout = itemView.findViewById(R.id.ll_play);
            playIcon = itemView.findViewById(R.id.iv_play);
            moreIcon = itemView.findViewById(R.id.iv_more);
            shareIcon = itemView.findViewById(R.id.iv_share);
            uploadIcon = itemView.findViewById(R.id.iv_shangchuan);
            nameText = itemView.findViewById(R.id.tv_name);
            formatText = itemView.findViewById(R.id.tv_geshi);
            subtitleText = itemView.findViewById(R.id.tv_zhuanxie);
            sizeText = itemView.findViewById(R.id.tv_daxiao);
            durationText = itemView.findViewById(R.id.tv_shichang);
            dateText = itemView.findViewById(R.id.tv_riqi);
            choiceIcon = itemView.findViewById(R.id.holdChoice);
        }
    }

    public void setListener(FileActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Entering select mode starts from an empty selection; leaving it keeps the list, but the
     * rebind hides the choice icons.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(selectMode) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Selecting all starts from an empty list and toggles each file row in, so each one is added
     * exactly once and folders are skipped. With items file, folder, file the result is "0" and
     * "2", and the listener is called once per file. Passing false only clears the list.
     */
    public void setSelectAll(boolean sel) {
        selectAll = sel;
        selectedPositions.clear();
        if(sel) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if(!items.get(i).isDirectory()) {
                    toggleSelection(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Callbacks the adapter needs; isPlaying is queried during binding to choose between the stop
     * and play icons.
     */
    public interface FileActionListener{
        void onSelectionCountChanged(boolean result);

        void onItemClicked(boolean isFolder, int position);

        void onShareClicked(int pos);

        boolean isPlaying();

        void onMoreClicked(boolean isFolder, int pos);
    }

    public RecordAudioInfo getItem(int position){
        return items.get(position);
    }

    /**
     * Returns the live list, so later toggles show up in what the caller holds.
     */
    public List<String> getSelectedPositions() {
        return selectedPositions;
    }
}

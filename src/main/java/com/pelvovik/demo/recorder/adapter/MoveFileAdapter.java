/*
 * Lists folders as a single-choice list for picking a move target, keeping the chosen row in
 * checkedPosition and marking it with the selected icon. A row tap stores its position and passes
 * it to the listener inherited from BaseRVAdapter when one is set. It then rebinds all rows so
 * only that row shows as chosen.
 */
package com.pelvovik.demo.recorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.listener.GenericCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动文件目录选择
 */
public class MoveFileAdapter extends BaseRVAdapter<MoveFileAdapter.ViewHolder> {

    private ArrayList<RecordAudioInfo> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<RecordAudioInfo> data) {
        items.clear();
        items.addAll(data);
        // -1 matches no row, so a fresh list starts with nothing chosen.
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_move_file, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordAudioInfo info = items.get(position);
        // Only folder entries get their name written here.
        if(info.isDirectory()) {
            holder.nameText.setText(info.getName());
        }
        if(checkedPosition == position) {
            holder.choiceIcon.setImageResource(R.drawable.ic_select_p);
        } else {
            holder.choiceIcon.setImageResource(R.drawable.ic_select_n);
        }
        holder.itemLayout.setOnClickListener(view -> {
            this.checkedPosition = position;
            GenericCallback callback = listener;
            if (callback != null) {
                // Only the index is reported; the second argument is passed as null.
                callback.onIndexed(position, null);
            }
            // Rebinding every row clears the mark from the row chosen before.
            notifyDataSetChanged();
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        ImageView choiceIcon;
        private TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.rl_item);
            nameText = itemView.findViewById(R.id.tv_name);
            choiceIcon = itemView.findViewById(R.id.holdChoice);
        }
    }
}

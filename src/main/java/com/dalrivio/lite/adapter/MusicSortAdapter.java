/*
 * Shows music categories (IMusicApi items) as a Glide-loaded rounded icon with a label, and
 * reports taps on the icon to the inherited listener with the position and item.
 */
package com.dalrivio.lite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.IMusicApi;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.MenuViewHolder> {

    /**
     * Owned list that setMenus refills rather than replaces.
     */
    private final ArrayList<IMusicApi> menus = new ArrayList<>();
    private final com.bumptech.glide.RequestManager requestManager;
    private Context context;

    public MusicSortAdapter(com.bumptech.glide.RequestManager requestManager, Context context) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMenus(ArrayList<IMusicApi> menus, int selection) {
        this.menus.clear();
        if (menus != null && menus.size() > 0)
            this.menus.addAll(menus);
        this.checkedPosition = selection;
        notifyDataSetChanged();
    }

    public IMusicApi getMenu(int selection) {
        // Returns null outside the list range.
        if (selection >= 0 && selection < menus.size()) {
            return menus.get(selection);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.label.setText(menus.get(position).getMenu());

        GlideUtils.loadRoundedImage(requestManager, holder.icon, menus.get(position).getIcon(), 0);
        // Only the icon is clickable. The lambda captures the bind-time position and is replaced
        // on every bind, so a reused holder reports its current item; the menu is looked up again
        // at click time.
        holder.icon.setOnClickListener(v -> {
            if (null != listener) {
                listener.onValueChanged(position, menus.get(position));
            }
        });

    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.velite_item_music_sort_layout, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * Holds the icon and label, looked up by id once for each inflated row.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final ShapeableImageView icon;

        MenuViewHolder(View vItem) {
            super(vItem);
            icon = vItem.findViewById(R.id.icon);
            label = vItem.findViewById(R.id.tv_name);
        }
    }
}

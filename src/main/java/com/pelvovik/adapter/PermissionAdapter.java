/*
 * Shows permission entries as rows of icon, name and description. setPermissions copies the given
 * entries into the adapter's own list, dropping one permission, then refreshes. Binding reads each
 * entry's name, memo and icon resource, and no click handling is attached.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

public class PermissionAdapter extends BaseRVAdapter<PermissionAdapter.PermissionHolder> {
    private final ArrayList<PermissionInfo> permissions = new ArrayList<>();//数据
    private final RequestManager glideManager;

    //构造
    public PermissionAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @NonNull
    @Override
    public PermissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false);
        return new PermissionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionHolder holder, int position) {
        PermissionInfo info = permissions.get(position);
        holder.nameView.setText(info.getName());
        holder.memoView.setText(info.getMemo());
        // The icon is loaded as a resource through the Glide manager passed to the constructor.
        GlideImageLoader.loadResource(glideManager, holder.iconView, info.getIcon());
    }

    /**
     * 设置数据
     */
    public void setPermissions(ArrayList<PermissionInfo> permissions) {
        // Null or empty input leaves the list empty. Entries for
        // android.permission.READ_MEDIA_VISUAL_USER_SELECTED are skipped, so three entries
        // including one such give two rows. Duplicates of other permissions are kept.
        this.permissions.clear();
        if (permissions != null && permissions.size() > 0) {
            for (int i = 0; i < permissions.size(); i++) {
                PermissionInfo permissionInfo = permissions.get(i);
                if ("android.permission.READ_MEDIA_VISUAL_USER_SELECTED".equals(permissionInfo.getPermission())) {
                    continue;
                }
                this.permissions.add(permissionInfo);
            }
        }
        notifyDataSetChanged();
    }

    //视图容器
    static class PermissionHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView memoView;
        ImageView iconView;

        public PermissionHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            memoView = itemView.findViewById(R.id.tvMemo);
            iconView = itemView.findViewById(R.id.ivIcon);
        }
    }
}

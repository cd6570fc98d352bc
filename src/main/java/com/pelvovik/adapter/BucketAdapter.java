/*
 * Supplies the rows of a bucket list, with one or two fixed header rows followed by the names
 * given to setItems. In video-only mode a single "all video" row comes first. Otherwise "all
 * photo" and "album" rows come first. getView subtracts the header count from the position before
 * it reads a name.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends BaseAdapter {
    private final Context context;

    private final List<String> items;

    private final boolean videoOnly;

    public BucketAdapter(Context context, boolean videoOnly) {
        this.context = context;
        this.items = new ArrayList<>();
        this.videoOnly = videoOnly;
    }

    @Override
    public String getItem(int position) {
        String name = items.get(position);
        // Null or empty names show as "n/a". getView passes an index that is already shifted past
        // the header rows, so it indexes the name list directly.
        return TextUtils.isEmpty(name) ? "n/a" : name;
    }

    /**
     * Replaces the names instead of appending to them. A null or empty list leaves only the header
     * rows.
     */
    public void setItems(List<String> names) {
        items.clear();
        if (null != names && names.size() > 0) {
            items.addAll(names);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The header rows are counted in. With three names there are 4 rows in video-only mode and
        // 5 otherwise.
        return videoOnly ?  items == null ? 0 : (items.size() + 1) : items == null ? 0 : (items.size() + 2);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dcimbucket_item, null);
        }
        TextView tvName = (TextView) TimeUtils.findView(convertView, R.id.tvBucketItem);
        if (videoOnly) {
            if(position==0){
                tvName.setText(R.string.allvideo);
            }else {
                // One header row here, so position 1 maps to name index 0.
                position -= 1;
                tvName.setText(getItem(position));
            }
        } else {
            if (position == 0) {
                tvName.setText(R.string.allphoto);
            } else if (position == 1) {
                tvName.setText(R.string.album);
            } else {
                // Two header rows here, so position 2 maps to name index 0 and position 4 to the
                // third name.
                position -= 2;
                tvName.setText(getItem(position));
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}

/*
 * Shows a row of paint brushes, with row 0 as a text entry and the others as thumbnail icons, and
 * lets the user pick one. A click selects the row. If the row is 0 or its files already exist
 * locally, the listener is told at once; otherwise a download starts, and its zip is unpacked and
 * checked before the listener is told. Downloading and failed positions are tracked as strings. A
 * failed transfer, or an unzip that yields no existing path, clears the selection to -1.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimPaintAdapter extends BaseRVAdapter<AnimPaintAdapter.PaintViewHolder> {
    private final ArrayList<AnimPaint> paints = new ArrayList<>();
    /**
     * Decimal-string positions of running downloads; downloadPaint allows at most 10.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    private final ArrayList<String> failedPositions = new ArrayList<>();

    private final int itemBgColor, selectedBgColor;
    private final Context context;
    private RequestManager requestManager;

    public AnimPaintAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        itemBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        selectedBgColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    /**
     * The position is the download id, so each callback casts it back to int and uses it as an
     * index.
     */
    private void startDownload(final int position, String url, String md5Path) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, md5Path);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Canceled(long id) {
                finishDownloading((int) id);
            }

            @Override
            public void Finished(long id, String fileName) {
                onDownloadFinished((int) id, fileName);
            }

            @Override
            public void onFailed(long id, int errorCode) {
                markFailed((int) id);
                finishDownloading((int) id);
            }
        });
    }

    /**
     * Records the position once and drops the selection to -1, so no row is drawn as selected
     * after the chosen brush fails to download.
     */
    private void markFailed(int position) {
        final String _pos = String.valueOf(position);
        if (!failedPositions.contains(_pos))
            failedPositions.add(_pos);
        if (checkedPosition == position)
            checkedPosition = -1;
    }

    private void onDownloadFinished(final int position, String localFile) {
        // The list may have changed during the transfer; an out-of-range position only clears its
        // downloading mark.
        failedPositions.remove(String.valueOf(position));
        if (position < 0 || position >= paints.size()) {
            finishDownloading(position);
            return;
        }
        final AnimPaint animPaint = getPaint(position);
        String path = null;
        try {
            // unzip returns the extracted path; if it throws, path stays null and the existence
            // check below treats the download as failed.
            path = FileUtils.unzip(context, localFile, animPaint.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Success depends on the returned path existing; only then is the stored local path
        // replaced and the zip deleted.
        if (FileUtils.isExist(path)) {
            animPaint.setLocalPath(path);
            FileUtils.deleteAll(localFile);
            // Only a brush that is still selected is reported, so a finished download does not
            // override a newer choice.
            if (checkedPosition == position && listener != null)
                listener.onIndexed(checkedPosition, getPaint(checkedPosition));
        } else {
            markFailed(position);
        }
        finishDownloading(position);
    }

    private void finishDownloading(final int position) {
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paints.size();
    }

    /**
     * checkPos is stored as given, with no range check; -1 leaves no row selected.
     */
    public void setPaints(List<AnimPaint> paintList, int checkPos) {
        paints.clear();
        if (paintList != null && paintList.size() > 0)
            paints.addAll(paintList);
        checkedPosition = checkPos;
        notifyDataSetChanged();
    }

    public AnimPaint getPaint(int position) {
        // Returns null for any position outside 0 to getItemCount() - 1, which covers every
        // position of an empty list.
        return position >= 0 && position <= getItemCount() - 1 ? paints.get(position) : null;
    }

    @Override
    public void onBindViewHolder(PaintViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        holder.border.setBackColor(checkedPosition == position ? selectedBgColor : itemBgColor);
        // Row 0 shows only its text title; every other row hides the title and loads its icon
        // thumbnail.
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
            final AnimPaint animPaint = getPaint(position);
            GlideImageLoader.loadThumbnail(requestManager, holder.icon, animPaint.getIcon());
        }
        holder.border.setSelected(checkedPosition == position);
    }

    @Override
    public @NonNull
    PaintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anim_paint_layout, parent,
                        false);
        PaintViewHolder holder = new PaintViewHolder(view);
        // The position is filled in by onBindViewHolder through the tag set below.
        final IndexedListener indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // A click on the row that is already selected is ignored unless enableRepeatClick
                // is set.
                if (checkedPosition != position || enableRepeatClick) {
                    checkedPosition = position;
                    final AnimPaint animPaint = getPaint(checkedPosition);
                    // Row 0 is reported without a file check. Another row is reported only if its
                    // local path exists; otherwise a download starts and the report waits for
                    // onDownloadFinished.
                    if (position == 0) {
                        if (listener != null)
                            listener.onIndexed(position, animPaint);
                    } else if (FileUtils.isExist(animPaint.getLocalPath())) {
                        if (listener != null)
                            listener.onIndexed(position, animPaint);
                    } else {
                        downloadPaint(checkedPosition);
                    }
                    // Refreshes so the new selection's background shows even while its download is
                    // still running.
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(indexedListener);
        holder.itemView.setTag(indexedListener);
        return holder;
    }

    public void downloadPaint(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (downloadingPositions.contains(String.valueOf(position))
                || position < 0 || position >= paints.size()) {
            return;
        }

        // Caps concurrent downloads at 10; requests past the cap are dropped, not queued.
        if (downloadingPositions.size() >= 10)
            return;

        AnimPaint animPaint = getPaint(position);
        if (animPaint == null)
            return;

        String url = animPaint.getUrl();
        if (TextUtils.isEmpty(url))
            return;
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();
        //下载后的md5文件
        String md5File = StoragePaths.getDownloadZipPath(MD5
                .getMD5(animPaint.getUrl()));
        // The zip path is derived from the MD5 of the URL, so the same URL always maps to the same
        // zip file.
        startDownload(position, url, md5File);
    }

    class PaintViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ExtListItemStyle border;

        PaintViewHolder(View view) {
            super(view);
            title = (TextView) TimeUtils.findView(view, R.id.tvTitle);
            icon = (ImageView) TimeUtils.findView(view, R.id.iv_icon);
            border = (ExtListItemStyle) TimeUtils.findView(view, R.id.item_border);

        }
    }

}

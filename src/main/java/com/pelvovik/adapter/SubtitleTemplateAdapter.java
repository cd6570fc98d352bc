/*
 * Lists subtitle templates as cover images and downloads and unzips a template's zip when it is
 * chosen and not yet local. Download state is kept per position, as the index turned into a
 * string, in downloadingIds (spinner shown) and failedIds (retry icon shown), and onBindViewHolder
 * reads both. A cover tap on a downloaded template is forwarded to the row's IndexedListener,
 * which checks and reports it; otherwise setChecked and startDownload run. Download callbacks go
 * through onDownloadFinished, markFailed and onDownloadEnded, which clear the downloading mark and
 * redraw; a successful unzip of the checked template is reported to the listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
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

public class SubtitleTemplateAdapter extends BaseRVAdapter<SubtitleTemplateAdapter.TemplateViewHolder> {
    private final ArrayList<WordTemplateInfo> templates = new ArrayList<>();
    /**
     * Keyed by position, not by resource id, so a mark belongs to whatever template sits at that
     * index.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    private final ArrayList<String> failedIds = new ArrayList<>();
    private final Context context;
    private RequestManager requestManager;

    public SubtitleTemplateAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * initialPosition is stored without a range check, and setChecked is not called, so no
     * download starts here.
     */
    public void setTemplates(ArrayList<WordTemplateInfo> value, int initialPosition) {
        templates.clear();
        if (value != null && value.size() > 0)
            templates.addAll(value);
        checkedPosition = initialPosition;
        notifyDataSetChanged();
    }

    /**
     * Clears only the downloading marks; failed marks stay, and no redraw is requested here.
     */
    public void cancelDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    @Override
    public void setChecked(int position) {
        super.setChecked(position);
        // startDownload returns early for a template that is already downloaded, so this is safe
        // to call on every check.
        if (checkedPosition >= 0 && checkedPosition < templates.size()) {// 未下载时开始下载
            startDownload(checkedPosition);
        }
    }

    /**
     * With 3 templates, positions -1 and 3 both return null.
     */
    public WordTemplateInfo getTemplate(int position) {
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return templates.get(position);
    }

    /**
     * Linear scan returning the first matching index; empty input or no match gives -1.
     */
    public int indexOfResourceId(String value) {
        if (TextUtils.isEmpty(value))
            return -1;
        int result = -1;
        int length = getItemCount();
        String itemId;
        for (int i = 0; i < length; i++) {
            itemId = getTemplate(i).getResourceId();
            if (value.equals(itemId)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * The cover gets a new listener on each bind, and the row's IndexedListener gets the bound
     * position.
     */
    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder viewHolder, int i) {
        // A new listener per bind keeps the cover's click tied to the current position and holder.
        TemplateClickListener listener = new TemplateClickListener();
        listener.bind(i, viewHolder);
        viewHolder.cover.setOnClickListener(listener);
        ((IndexedListener) viewHolder.itemView.getTag()).setPosition(i);

        String url = templates.get(i).getIcon();
        // The ".gif" test is case-insensitive and matches anywhere, so "a.GIF?x=1" loads as an
        // animation; a null or empty URL takes the rounded-image path.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().contains(".gif")) {
            GlideImageLoader.loadGif(requestManager,viewHolder.cover,url,20);
        } else {
            GlideImageLoader.loadRoundedImage(requestManager,viewHolder.cover, url,20);
        }
        viewHolder.itemBorder.setSelected(checkedPosition == i);

        String id = String.valueOf(i);
        // Downloading wins over failed: a position in both lists shows only the spinner.
        if (downloadingIds.contains(id)) {
            viewHolder.loading.setVisibility(View.VISIBLE);
            viewHolder.failAgain.setVisibility(View.GONE);
        } else {
            viewHolder.loading.setVisibility(View.GONE);
            if (failedIds.contains(id)) {
                viewHolder.failAgain.setVisibility(View.VISIBLE);
            } else
                viewHolder.failAgain.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_subtitle_template, viewGroup, false);

        IndexedListener clickListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // enableRepeatClick lets a click on the checked row report again; the redraw
                // happens on every click either way.
                if (checkedPosition != position || enableRepeatClick) {
                    checkedPosition = position;
                    if (listener != null)
                        listener.onIndexed(position, getTemplate(position));
                }
                notifyDataSetChanged();
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);

        return new TemplateViewHolder(view);
    }

    public void startDownload(int position) {
        // Without a network only a toast is shown; the method still goes on and tries the
        // download.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0)
            return;
        if (position >= templates.size())
            return;
        // At most 10 downloads at once; an eleventh request returns silently, so its row shows
        // neither spinner nor retry icon.
        if (downloadingIds.size() >= 10)// 最多同时10个下载
            return;
        WordTemplateInfo item = getTemplate(position);
        if (item == null)
            return;
        if (item.isDown())
            return;
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The mark is added and the list redrawn before the download starts so the spinner appears
        // at once.
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        // The zip name comes from the MD5 of the URL, so the same URL always maps to the same file
        // in the download directory.
        String savePath = StoragePaths.joinPath(StoragePaths.getDownloadDir(), "subtitleTemplate_" + MD5.getMD5(url) + ".zip");
        downloadTemplate(position, url, savePath);
    }

    private void downloadTemplate(int id, String url, String outFilePath) {
        // The position is the download id; it comes back as rid in every callback and is cast back
        // to int.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, id, url, outFilePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long rid, int progress) {

            }

            @Override
            public void Canceled(long rid) {
                // A cancel clears the spinner without marking the position failed.
                onDownloadEnded((int) rid);
            }

            @Override
            public void onFailed(long rid, int errorCode) {
                // The failure is marked first, which also unchecks the row if it was checked, then
                // the spinner is cleared and the list redrawn.
                markFailed((int) rid);
                onDownloadEnded((int) rid);
            }

            @Override
            public void Finished(long rid, String filePath) {
                onDownloadFinished((int) rid, filePath);
            }
        });
    }

    private void onDownloadFinished(int position, String filePath) {
        // A finish clears any earlier failure mark; a failed unzip below sets it again.
        failedIds.remove(String.valueOf(position));

        // The position can be out of range if setTemplates replaced the list with a shorter one
        // while this download ran.
        if (position < 0 || position >= templates.size()) {
            onDownloadEnded(position);
            return;
        }
        WordTemplateInfo item = templates.get(position);
        String localPath = null;
        try {
            // The zip is unzipped into the template's local path; an IOException leaves localPath
            // null, which counts as a failed unzip.
            localPath = FileUtils.unzip(context, filePath, item.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The zip is deleted and the listener told only when unzip returned a path. Otherwise the
        // zip stays, the position is marked failed and, if checked, unchecked.
        if (!TextUtils.isEmpty(localPath)) {
            FileUtils.deleteAll(filePath);
            if (checkedPosition == position && listener != null) {
                listener.onIndexed(checkedPosition, getTemplate(checkedPosition));
            }
        } else {
            markFailed(position);
        }

        onDownloadEnded(position);
    }

    /**
     * Adds the position at most once and clears checkedPosition when it is the failed one; the
     * listener is not told.
     */
    private void markFailed(int position) {
        String id = String.valueOf(position);
        if (!failedIds.contains(id)) {
            failedIds.add(id);
        }
        if (checkedPosition == position) {
            checkedPosition = -1;
        }
    }

    private void onDownloadEnded(int position) {
        // Removal is by string value, so it works whether or not the position was still marked.
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Handles taps on the cover image, holding the position and holder from the last bind.
     */
    private class TemplateClickListener implements View.OnClickListener {
        private int position;
        private TemplateViewHolder holder;

        void bind(int position, TemplateViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Already downloaded: reuses the row's IndexedListener so a cover tap behaves like a
            // tap on the row.
            if (getTemplate(position).isDown()) {
                IndexedListener listener = (IndexedListener) holder.itemView.getTag();
                listener.setPosition(position);
                listener.onClick(holder.itemView);
            } else {
                // setChecked already starts the download for an in-range position; when that call
                // has added the mark, this second call returns at the already-downloading check.
                setChecked(position);
                startDownload(position);
            }
        }
    }

    /**
     * Not static because the constructor uses the adapter's requestManager.
     */
    class TemplateViewHolder extends RecyclerView.ViewHolder{
        ExtListItemStyle itemBorder;
        ImageView cover;
        LoadingView loading;
        ImageView failAgain;

        TemplateViewHolder(View itemView) {
            super(itemView);
            itemBorder = itemView.findViewById(R.id.item_border);
            cover = (ImageView) TimeUtils.findView(itemView,R.id.iv_cover);
            loading = itemView.findViewById(R.id.loading);
            failAgain = itemView.findViewById(R.id.iv_fail_again);
            // Radius 20 matches the rounding used for the cover and retry images.
            itemBorder.setRoundRadius(20);
            GlideImageLoader.loadRoundedResource(requestManager,failAgain,R.drawable.ic_fail_again,20);
        }
    }
}

/*
 * Lists downloadable materials in a grid under full-width section titles, downloading each item on
 * demand and tracking its state by position. Tapping an item whose file is missing starts a
 * download through DownLoadUtils with the position as the download id. The callbacks map that id
 * back to the position, update the downloading and failed sets, and rebind. When the file exists,
 * a row tap reports the item through the inherited listener, while the preview button opens it in
 * SelectMediaActivity's preview. StoragePaths derives every file path from the item URL, so
 * binding, tapping and downloading all agree on where a file lives.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

public class MaterialLibraryAdapter extends BaseRVAdapter<MaterialLibraryAdapter.BaseViewHolder> {
    private final ArrayList<MaterialLibrary> libraries = new ArrayList<>();
    /**
     * This holds row positions stored as strings; an entry means a download is running for that
     * row. startDownload allows at most 10 entries.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    /**
     * This holds positions whose last download failed. A finished download removes its entry so
     * the fail icon disappears.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();

    private final RequestManager glideManager;
    private final Context context;

    public MaterialLibraryAdapter(Context context,RequestManager glideManager) {
        this.context = context;
        this.glideManager = glideManager;
    }

    private void downloadFile(int position, String url, String path) {
        // The position is passed as the download id, which is why every callback casts id back to
        // a row position.
        DownLoadUtils downloader = new DownLoadUtils(context, position, url, path);
        downloader.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int percent) {
            }

            @Override
            public void Canceled(long id) {
                // A cancel neither marks a failure nor reports the item; it only clears the
                // running state.
                onDownloadEnded((int) id);
            }

            @Override
            public void onFailed(long id, int code) {
                final String key = String.valueOf(id);
                if (!failedKeys.contains(key))
                    failedKeys.add(key);
                // If the failed row was selected, the selection is cleared so no row stays
                // selected without a file.
                if (checkedPosition == id)
                    checkedPosition = -1;
                onDownloadEnded((int) id);
            }

            @Override
            public void Finished(long id, String filePath) {
                onDownloadFinished((int) id);
            }
        });
    }

    private void onDownloadFinished(int position) {
        // The failure mark is cleared first, so even an out-of-range id leaves no stale fail mark.
        failedKeys.remove(String.valueOf(position));
        if (position < 0 || position >= libraries.size()) {
            onDownloadEnded(position);
            return;
        }
        MaterialLibrary library = getLibrary(position);
        // The item is reported only if it is still the selected row. If the user tapped another
        // row during the download, finishing this one only updates its icons.
        if (checkedPosition == position && listener != null)
            listener.onIndexed(position, library);
        onDownloadEnded(position);
    }

    private void onDownloadEnded(int position) {
        // Every end path passes through here, removing the running mark and rebinding so the icons
        // show the new state.
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {//无网络
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        // After the network check, three cases are ignored silently: a row already downloading, an
        // out-of-range position, and 10 downloads already running.
        if (downloadingKeys.contains(String.valueOf(position)))
            return;
        if (position < 0 || position >= libraries.size())
            return;
        if (downloadingKeys.size() >= 10)
            return;
        // The mark and the rebind come before the download starts, so the spinner shows at once.
        downloadingKeys.add(String.valueOf(position));
        notifyDataSetChanged();
        MaterialLibrary library = getLibrary(position);
        if (library == null)
            return;
        // This is the same hashed path that onBindViewHolder checks, so a finished file is found
        // as existing later.
        String path = StoragePaths.getHashedMediaPath(library.getUrl());
        downloadFile(position, library.getUrl(), path);
    }

    @Override
    public int getItemCount() {
        return libraries.size();
    }

    /**
     * 2 marks section title rows and 1 marks material rows; onCreateViewHolder picks the layout
     * from this value.
     */
    @Override
    public int getItemViewType(int position) {
        MaterialLibrary library = libraries.get(position);
        if (library.isTitle()) return 2;
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager. Title rows take 3 spans and material rows take 1.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (libraries.get(position).isTitle())
                        return 3;
                    return 1;
                }
            });
        }
    }

    /**
     * This replaces the items; the position-keyed download and failure sets stay as they are.
     */
    public void setLibraries(ArrayList<MaterialLibrary> libraries) {
        this.libraries.clear();
        if (libraries != null && libraries.size() > 0)
            this.libraries.addAll(libraries);
        this.notifyDataSetChanged();
    }

    /**
     * The running marks are cleared before cancelling, and no rebind is triggered here.
     */
    public void cancelAllDownloads() {
        downloadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }

    public MaterialLibrary getLibrary(int position) {
        if (position < 0 || position >= libraries.size())
            return null;
        return libraries.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MaterialLibrary library = libraries.get(position);
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        // Only material rows get a tag in onCreateViewHolder, so a missing tag identifies a title
        // row.
        if (listener == null) {
            holder.titleView.setText(library.getTitle());
        } else {
            holder.nameView.setText(library.getTitle());
            listener.setPosition(position);
            GlideImageLoader.loadRoundedImage(glideManager,holder.coverView, library.getCoverUrl(),0);
            holder.durationView.setText(TimeFormatter.formatDuration(library.getDuration()));
            // On the preview button, a missing file starts a download as a row tap does. An
            // existing file opens in preview only when the context is SelectMediaActivity and it
            // has a launcher. The handler is set again on each bind so it captures this row's
            // position.
            holder.clickArea.setOnClickListener(view -> {
                checkedPosition = position;
                String path = StoragePaths.getHashedMediaPath(libraries.get(position).getUrl());
                boolean exist = StoragePaths.fileExists(path);
                if (!exist) {
                    startDownload(position);
                } else {
                    if (context instanceof SelectMediaActivity) {
                        ActivityResultLauncher<MediaObject> launcher = ((SelectMediaActivity)context).getPreviewLauncher();
                        if (launcher != null) {
                            try {
                                launcher.launch(new MediaObject(path));
                            } catch (InvalidArgumentException e) {
                                // The checked exception is rethrown unchecked so it can leave the
                                // click handler.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            });

            // The state icons follow a priority order: a running download shows the spinner, an
            // existing file shows no icon, a recorded failure shows the retry icon, and otherwise
            // the download icon shows.
            boolean downloading = downloadingKeys.contains(String.valueOf(position));
            holder.loadingView.setVisibility(downloading ? View.VISIBLE : View.GONE);
            if (downloading) {// 正在下载
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                String path = StoragePaths.getHashedMediaPath(library.getUrl());
                boolean exist = StoragePaths.fileExists(path);
                if (exist) {// 已下载
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.failIcon.setVisibility(View.GONE);
                } else {
                    // 可以下载或下载失败
                    if (failedKeys.contains(String.valueOf(position))) {    // 下载失败
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
                    } else {                                                // 可以下载
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType 2 is a title row and gets no listener or tag.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_title, parent, false);
            holder = new TitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_material, parent, false);
            holder = new MaterialViewHolder(itemView);
            IndexedListener listener = new IndexedListener() {
                @Override
                protected void onItemClick(View v) {
                    // The selection is set before the download starts, so onDownloadFinished
                    // reports this row when its file arrives.
                    checkedPosition = position;
                    MaterialLibrary library = libraries.get(position);

                    String path = StoragePaths.getHashedMediaPath(library.getUrl());
                    boolean exist = StoragePaths.fileExists(path);
                    if (!exist) {
                        startDownload(position);
                    } else {
                        MaterialLibraryAdapter.this.listener.onIndexed(position, library);
                        notifyDataSetChanged();
                    }
                }
            };
            holder.itemView.setOnClickListener(listener);
            holder.itemView.setTag(listener);
        }

        return holder;
    }

    static class TitleViewHolder extends BaseViewHolder {
        TitleViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * The class is non-static so it can use the adapter's glideManager.
     */
    class MaterialViewHolder extends BaseViewHolder {
        MaterialViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_cover);
            durationView = view.findViewById(R.id.tv_time);
            downloadIcon = view.findViewById(R.id.iv_down);
            clickArea = view.findViewById(R.id.btn_preview);

            loadingView = view.findViewById(R.id.loading);
            loadingView.setRound(0f);

            nameView = view.findViewById(R.id.tvName);

            failIcon = (ImageView) TimeUtils.findView(view, R.id.iv_fail_again);
            // The retry image is the same for every row, so it is loaded once when the holder is
            // created.
            GlideImageLoader.loadRoundedResource(glideManager,failIcon, R.drawable.ic_fail_again_big,0);
        }
    }

    /**
     * This holder carries the views of both row kinds. Title rows fill only titleView, and
     * material rows leave titleView null.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView coverView;
        TextView durationView;
        ImageView downloadIcon;
        LoadingView loadingView;
        ImageView failIcon;
        ImageView clickArea;

        TextView nameView;

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}

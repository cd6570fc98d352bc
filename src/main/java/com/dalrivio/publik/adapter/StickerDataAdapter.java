/*
 * Lists downloadable styles with an icon, a selection border and a circular progress bar; tapping
 * a row or its icon selects it and reports it to the listener. startDownload runs one style's
 * download and records it in downloadTasks by pid with its row and progress, and progress
 * callbacks repaint only that row through a payload. When a file arrives, downloadAndUnzip unpacks
 * it, loads config.json off the main thread, then marks the style downloaded, stores it and
 * broadcasts success. A local broadcast with an "item_is_downloading" flag is sent with true when
 * a download starts and with false when the last tracked download ends.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.tradplus.ads.StickerStyleManager;
import com.tradplus.ads.WordStyleDao;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.StyleViewHolder> {
    private ArrayList<StyleInfo> styles;
    private RequestManager glideManager;
    /**
     * When true, the icon string is handed to Glide as is, as a GIF if it contains "gif" in any
     * case. When false, the icon is loaded only if it names an existing file.
     */
    public boolean isLocalIcons;
    // Payloads for partial rebinds
    private int progressPayload = 100;
    private int selectPayload = 101;
    // Running downloads keyed by style pid
    private HashMap<Long, DownloadProgress> downloadTasks;
    private Context context;

    public StickerDataAdapter(Context context, RequestManager glideManager, boolean isLocalIcons) {

        styles = new ArrayList<>();
        downloadTasks = new HashMap<>();
        // The first row starts out selected.
        checkedPosition = 0;
        this.glideManager = glideManager;
        this.isLocalIcons = isLocalIcons;
        this.context = context;
        tag = "StickerDataAdapter";

    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        private ExtListItemStyle border;
        private CircleProgressBarView progressBar;
        private ImageView icon;

        StyleViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.item_border);
            progressBar = itemView.findViewById(R.id.ttf_pbar);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public void setStyles(ArrayList<StyleInfo> styles) {
        // Clears the selection to -1 so no row shows a border; the new list's references are
        // copied in order.
        checkedPosition = -1;
        this.styles.clear();
        for (StyleInfo styleInfo : styles) {
            this.styles.add(styleInfo);
        }
        notifyDataSetChanged();
    }

    public void setStylesWithSelection(ArrayList<StyleInfo> styles, int selectedId) {
        // selectedId is stored directly as a position, not looked up by pid.
        this.checkedPosition = selectedId;
        this.styles.clear();
        for (StyleInfo styleInfo : styles) {
            this.styles.add(styleInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends selectPayload to both the old and new rows, so only their borders are redrawn. For
     * example, moving from 1 to 3 repaints rows 1 and 3 and nothing else.
     */
    public void setSelected(int position) {
        if (position != checkedPosition) {
            int pre = this.checkedPosition;
            this.checkedPosition = position;
            notifyItemChanged(pre, selectPayload);
            notifyItemChanged(checkedPosition, selectPayload);
        }
    }

    /**
     * Acts only while at least one task is tracked: it empties the map and force-cancels every
     * DownLoadUtils download, without refreshing rows or broadcasting.
     */
    public void cancelAllDownloads() {

        if (downloadTasks != null && downloadTasks.size() > 0) {
            downloadTasks.clear();
            DownLoadUtils.forceCancelAll();
        }
    }

    public int getSelected() {
        return this.checkedPosition;
    }

    public StyleInfo getStyle(int i) {
        return i >= 0 && i < styles.size() ? styles.get(i) : null;
    }

    /**
     * Linear scan returning the first position whose pid matches, or -1 when none does.
     */
    public int findPositionById(int pid) {
        int pos = -1;
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (getStyle(i).pid == pid) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        // A fresh listener is bound on each bind, so an icon tap acts like a row tap for the
        // current position.
        ProgressClickListener listener = new ProgressClickListener();
        listener.bind(position, holder.progressBar, holder);
        holder.icon.setOnClickListener(listener);
        ((StyleClickListener) holder.itemView.getTag()).setPosition(position);
        holder.border.setSelected(checkedPosition == position);

        StyleInfo styleInfo = styles.get(position);

        if (styleInfo != null) {
            if (isLocalIcons) {
                String icon = styleInfo.icon;
                if (!TextUtils.isEmpty(icon) && icon.toLowerCase().contains("gif"))
                    GlideUtils.loadGif(glideManager, holder.icon, icon);
                else
                    GlideUtils.loadImageDefault(glideManager, holder.icon, icon);
            } else {
                String icon = styleInfo.icon;
                File file = new File(icon);
                if (file.exists()) {
                    GlideUtils.loadImageDefault(glideManager, holder.icon, styleInfo.icon);
                }
            }
            // The bar shows only for a style that is not yet downloaded and has a tracked task, at
            // that task's stored progress.
            if (styleInfo.isdownloaded) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                if (downloadTasks.containsKey((long) styleInfo.pid)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(downloadTasks.get((long) styleInfo.pid).getProgress());
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            // The cast relies on every payload this adapter sends being an Integer.
            int tag = (int) payloads.get(0);
            StyleInfo styleInfo = styles.get(position);

            if (tag == progressPayload) {
                if (downloadTasks.containsKey((long) styleInfo.pid)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(downloadTasks.get((long) styleInfo.pid).getProgress());
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (tag == selectPayload) {

                holder.border.setSelected(checkedPosition == position);

            }
        }
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vepub_item_sticker_data_layout, viewGroup, false);

        StyleClickListener clickListener = new StyleClickListener();
        rootView.setOnClickListener(clickListener);
        rootView.setTag(clickListener);
        return new StyleViewHolder(rootView);
    }

    class StyleClickListener extends BaseRVAdapter<StyleViewHolder>.BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Unlike StickerAdapter, this uses setSelected, so a tap repaints only the two
            // affected rows.
            if (checkedPosition != position) {
                setSelected(position);

                if (listener != null) {
                    listener.onValueChanged(position, getStyle(position));
                }
            }
        }
    }

    /**
     * Checks run in order: the two-task cap, then network, then whether this pid is already
     * tracked. For example, with two downloads running, a third tap only shows the limit toast.
     */
    public void startDownload(int position, CircleProgressBarView progressBar) {

        // At most two downloads run at once
        if (downloadTasks.size() < 2) {

            if (CoreUtils.checkNetworkInfo(context) == CoreUtils.UNCONNECTED) {

                TimeUtils.showToast(context, R.string.please_check_network);

            } else {

                StyleInfo style = getStyle(position);

                if (style != null && !downloadTasks.containsKey(Long.valueOf(style.pid))) {

                    // The temporary zip is named from the MD5 of the style's caption.
                    String taskDirectory = PathManager.tempFilePath(
                            "temp_" + MD5.getMD5(style.caption),
                            "zip");

                    DownLoadUtils downLoadUtils = new DownLoadUtils(
                            context,
                            style.pid,
                            style.caption,
                            taskDirectory);

                    downLoadUtils.setMethod(false);

                    downLoadUtils.DownFile(new IDownFileListener() {
                        @Override
                        public void Canceled(long pid) {

                            // A cancelled download drops its entry and repaints the row so the bar
                            // hides.
                            downloadTasks.remove(pid);
                            notifyItemChanged(position, progressPayload);
                            if (downloadTasks.size() == 0)
                                broadcastDownloading(context, false);

                        }

                        @Override
                        public void Finished(long pid, String path) {

                            downloadAndUnzip(style, position, pid, path);

                        }

                        @Override
                        public void onProgress(long pid, int progress) {

                            // Progress for a pid that is no longer tracked, such as after
                            // cancelAllDownloads cleared the map, is ignored.
                            DownloadProgress p = downloadTasks.get(pid);
                            if (p != null) {
                                p.setProgress(progress);
                                downloadTasks.put(pid, p);
                                refreshProgress(pid);
                            }
                        }
                    });

                    // The task is registered after DownFile is called, so any onProgress call for
                    // this pid that arrives before this put finds no entry and is dropped.
                    downloadTasks.put((long) style.pid,
                            new DownloadProgress(position, 0));
                    // The passed bar is shown at 0 right away, and the payload refresh then binds
                    // the row from the new entry.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    notifyItemChanged(position, progressPayload);
                    // Sent with true on every start, even when another download is already
                    // running.
                    broadcastDownloading(context, true);

                } else {
                    Log.e(tag, "onDown: isdownloading " + style.pid);

                    TimeUtils.showToast(context, R.string.dialog_download_ing);
                }
            }
        } else {

            TimeUtils.showToast(context, R.string.download_thread_limit_msg);
        }
    }

    private class ProgressClickListener implements View.OnClickListener {
        private int position;
        private CircleProgressBarView progressBar;
        private StyleViewHolder holder;

        /**
         * Stores the position and holder from the latest bind for use in onClick.
         */
        public void bind(int position, CircleProgressBarView progressBar, StyleViewHolder styleViewHolder) {
            this.position = position;
            this.progressBar = progressBar;
            this.holder = styleViewHolder;
        }

        @Override
        public void onClick(View v) {
            // Forwards the icon click to the item's own click listener
            StyleClickListener clickListener = (StyleClickListener) holder.itemView.getTag();
            clickListener.setPosition(position);
            clickListener.onClick(holder.itemView);
        }
    }

    /**
     * Called only after onProgress has found the entry, and repaints the row recorded when the
     * download started.
     */
    private void refreshProgress(long pid) {
        DownloadProgress progress = downloadTasks.get(pid);
        notifyItemChanged(progress.getPosition(), progressPayload);
    }

    /**
     * Unzips into a directory named by the downloaded path's hashCode under the unzip root.
     * config.json is loaded on a background thread, and the bookkeeping runs in onEnd. On an empty
     * unzip result or an IOException, the entry is removed and a "not downloading" broadcast is
     * sent once no download remains.
     */
    private void downloadAndUnzip(
            StyleInfo style,
            int position,
            long pid,
            String dnFile) {

        File file = new File(dnFile);

        if (FileUtils.isExist(file)) {
            try {

                // String.hashCode can be negative, so the directory name may begin with a minus
                // sign.
                String temp = new File(PathManager.getSpecialDir(),
                        String.valueOf(dnFile.hashCode())).getAbsolutePath();
                final String unzipDir = FileUtils.unzip(file.getAbsolutePath(),
                        temp);

                if (!TextUtils.isEmpty(unzipDir)) {
                    ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

                        @Override
                        public void onBackground() {
                            File config = new File(unzipDir, "config.json");
                            // mlocalpath is the unzip directory itself, set before loadConfig
                            // reads config.json.
                            style.mlocalpath = config.getParent();
                            CommonStyleUtils.loadConfig(config, style);
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // This cleanup mirrors the failure paths, but only this path then
                            // marks the style downloaded.
                            downloadTasks.remove(pid);
                            notifyItemChanged(position, progressPayload);
                            if (downloadTasks.size() == 0)
                                broadcastDownloading(context, false);
                            style.isdownloaded = true;
                            // The zip is deleted only here, after a successful unzip and config
                            // load.
                            file.delete();
                            Intent broadcast = new Intent("Sticker_download_success");
                            StickerStyleManager.getInstance().updateStyle(style);
                            WordStyleDao.getInstance().save(style);
                            // Receivers get the updated style and its row position.
                            broadcast.putExtra("_group_item", style);
                            broadcast.putExtra("downloaded_item_position", position);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                        }
                    });
                } else {
                    // An empty unzip result leaves the style not downloaded, so the bar hides and
                    // the item can be downloaded again.
                    downloadTasks.remove(pid);
                    notifyItemChanged(position, progressPayload);
                    if (downloadTasks.size() == 0)
                        broadcastDownloading(context, false);
                }
            } catch (IOException e) {
                e.printStackTrace();

                downloadTasks.remove(pid);
                notifyItemChanged(position, progressPayload);
                if (downloadTasks.size() == 0)
                    broadcastDownloading(context, false);
            }
        } else {
            // A missing downloaded file gets the same cleanup as the other failures.
            downloadTasks.remove(pid);
            notifyItemChanged(position, progressPayload);
            if (downloadTasks.size() == 0)
                broadcastDownloading(context, false);
        }
    }

    private void broadcastDownloading(Context ctx, boolean is) {
        // The broadcast action is the literal text "at least 1 downloading", and the boolean extra
        // carries the state.
        Intent broadcast = new Intent("at least 1 downloading");
        broadcast.putExtra("item_is_downloading", is);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Mutable progress record for one tracked download; the position is fixed when the download
     * starts.
     */
    private class DownloadProgress {
        private int position;
        private int progress;

        public DownloadProgress(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        public int getPosition() {
            return position;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Also cancels every tracked download, so no progress callback repaints a row that no longer
     * exists.
     */
    public void clearStyles() {
        if (styles != null) {
            styles.clear();
        }
        cancelAllDownloads();
        notifyDataSetChanged();
    }

    /**
     * Full rebind of every row, with no payload.
     */
    public void refreshAll() {
        notifyDataSetChanged();
    }
}

/*
 * RecyclerView adapter for draft rows with two bindings chosen by the viewType passed at
 * construction: 1 is a list with a multi-select mode, 2 is a card that must have its backup zip on
 * disk before it opens. Per-row state (selected, downloading, failed, queued) is stored as
 * position strings in four lists, so it follows row positions, not items, and setItems does not
 * reset it. Clicks go out through DraftActionListener. A card download moves from startDownload to
 * downloadBackup, whose callbacks end in onDownloadFinished or clearDownloadState, and each path
 * calls notifyDataSetChanged.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftHolder> {
    /**
     * Rows in display order; the position keys in the state lists index into this list.
     */
    private final ArrayList<IShortVideoInfo> items = new ArrayList<>();
    private final Context context;
    /**
     * Chooses the binding in onBindViewHolder: 1 list, 2 card; any other value binds nothing.
     */
    private final int viewType;
    /**
     * Selected rows as String.valueOf(position), e.g. "3"; getSelectedItems exposes this list
     * itself.
     */
    private final List<String> selectedPositions = new ArrayList<>();
    /**
     * Rows with a running download; startDownload admits at most 10 at a time.
     */
    private final ArrayList<String> loadingPositions = new ArrayList<>();
    private final ArrayList<String> failedPositions = new ArrayList<>();
    /**
     * Rows queued through queueDownload; on finish their onItemClick flag is true instead of
     * false.
     */
    private final ArrayList<String> pendingPositions = new ArrayList<>();
    /**
     * 6dp converted to pixels once in the constructor, used for the rounded fail icon.
     */
    private final int coverRadius;
    private DraftActionListener listener;
    private boolean selectMode = false;
    private RequestManager requestManager;

    /**
     * Inner, non-static class, so its constructor reads the adapter's requestManager and
     * coverRadius.
     */
    public class DraftHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView nameText;
        TextView durationText;
        TextView updateTimeText;
        ImageView moreButton;
        TextView numText;
        ImageView choiceIcon;
        ImageView downloadIcon;
        ImageView backupIcon;
        RelativeLayout loadingView;
        ImageView failAgainIcon;

        DraftHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivCover);
            nameText = itemView.findViewById(R.id.tvName);
            durationText = itemView.findViewById(R.id.tvDuration);
            updateTimeText = itemView.findViewById(R.id.tvUpdateTime);
            moreButton = itemView.findViewById(R.id.ivMore);
            numText = itemView.findViewById(R.id.tvNum);
            choiceIcon = itemView.findViewById(R.id.holdChoice);
            downloadIcon = itemView.findViewById(R.id.ivDownload);
            backupIcon = itemView.findViewById(R.id.ivBackup);
            loadingView = itemView.findViewById(R.id.loading);
            failAgainIcon = itemView.findViewById(R.id.ivFailAgain);
            // Loaded once per holder, not per bind; binding only toggles this icon's visibility.
            GlideImageLoader.loadRoundedResource(requestManager, failAgainIcon, R.drawable.ic_fail_again, coverRadius);
        }
    }

    /**
     * flag in onItemClick is true for a long press in the list binding or for a finished queued
     * download, false otherwise.
     */
    public interface DraftActionListener {
        void onItemClick(int position, boolean flag);

        void onMenuClick(int position);

        void onPreviewClick(int position);

        void onSelectionChanged();
    }

    public DraftAdapter(Context context, int viewType, RequestManager requestManager) {
        this.context = context;
        this.viewType = viewType;
        // dip2px works from the context, so the radius is fixed for the adapter's lifetime.
        this.coverRadius = CoreUtils.dip2px(context, 6.0f);
        this.requestManager = requestManager;
    }

    private void onCoverClick(int position, View view) {
        // In select mode a cover tap does nothing, so taps only toggle selection.
        if (selectMode) {
            return;
        }
        if (listener != null) {
            listener.onPreviewClick(position);
        }
    }

    private void onMoreClick(int position, View view) {
        if (listener != null) {
            listener.onMenuClick(position);
        }
    }

    /**
     * In select mode a tap toggles the row's selection; otherwise it opens the row with flag
     * false.
     */
    private void onItemClick(int position, View view) {
        if (selectMode) {
            toggleSelection(position);
        } else if (listener != null) {
            listener.onItemClick(position, false);
        }
    }

    private void toggleSelection(int position) {
        String key = String.valueOf(position);
        // Keys are compared by string value, so the same position is never stored twice.
        if (selectedPositions.contains(key)) {
            selectedPositions.remove(key);
        } else {
            selectedPositions.add(key);
        }
        if (listener != null) {
            listener.onSelectionChanged();
        }
        // A full refresh redraws every row's check icon.
        notifyDataSetChanged();
    }

    /**
     * Resets icon visibility first, because a recycled holder keeps the state of the row it showed
     * before.
     */
    private void bindDraftCard(DraftHolder holder, int position) {
        holder.numText.setVisibility(View.INVISIBLE);
        holder.choiceIcon.setVisibility(View.GONE);
        holder.backupIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        IShortVideoInfo item = items.get(position);
        GlideImageLoader.loadImageWithSignature(requestManager, holder.cover, item.getCover(), String.valueOf(item.getUpdateTime()));
        holder.nameText.setText(item.getName());
        holder.updateTimeText.setText(context.getString(R.string.vemultitrack_create_time, TimeFormatter.format(item.getCreateTime())));
        holder.durationText.setText(context.getString(R.string.vemultitrack_duration_text, item.getDuration()));

        String key = String.valueOf(position);
        // A downloading row hides every icon except the loading view.
        if (loadingPositions.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failAgainIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.backupIcon.setVisibility(View.GONE);
        } else {
            // With no download running, the icon shows whether the zip already exists at its
            // download path.
            if (FileUtils.isExist(StoragePaths.getDownloadZipPath(item.getBackupFile()))) {
                holder.downloadIcon.setImageResource(R.drawable.ic_draft_backup_down_success);
            } else {
                holder.downloadIcon.setImageResource(R.drawable.ic_draft_backup_download);
            }
            holder.loadingView.setVisibility(View.GONE);
            if (failedPositions.contains(key)) {
                holder.failAgainIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failAgainIcon.setVisibility(View.GONE);
            }
        }

        // The listeners capture the bind-time position; a later setItems without a rebind would
        // leave them pointing at old indices.
        holder.moreButton.setOnClickListener(v -> onMoreButtonClick(position, v));
        holder.itemView.setOnClickListener(v -> onDraftItemClick(item, position, v));
    }

    /**
     * Clears the card-only views, then sets size, counts, selection and backup icons for this row.
     */
    private void bindDraftList(@NonNull DraftHolder holder, int position) {
        holder.numText.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.GONE);
        holder.failAgainIcon.setVisibility(View.GONE);
        IShortVideoInfo item = items.get(position);
        GlideImageLoader.loadImageWithSignature(requestManager, holder.cover, item.getCover(), String.valueOf(item.getUpdateTime()));
        holder.nameText.setText(item.getName());
        holder.updateTimeText.setText(formatUpdateTime(item.getUpdateTime()));
        String duration = context.getString(R.string.vemultitrack_duration_text, item.getDuration());
        // Bytes to whole MiB, truncated: 3,500,000 bytes gives 3.34, so 3; anything under 1 MiB
        // gives 0 and no size is shown.
        int mbSize = (int) (item.getDraftSize() / (1024 * 1024f));
        if (mbSize > 0) {
            String size = context.getString(R.string.vemultitrack_draft_size, mbSize);
            holder.durationText.setText(String.format(Locale.CHINA, "%s  %s", duration, size));
        } else {
            holder.durationText.setText(duration);
        }
        holder.numText.setText(context.getString(R.string.vemultitrack_short_num, item.getSceneNum(), item.getMusicNum()));
        holder.cover.setOnClickListener(v -> onCoverClick(position, v));
        holder.moreButton.setOnClickListener(v -> onMoreClick(position, v));
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        // A long press outside select mode reports flag true; the event is always consumed, so no
        // click follows.
        holder.itemView.setOnLongClickListener(v -> {
            if (!selectMode && listener != null) {
                listener.onItemClick(position, true);
            }
            return true;
        });
        if (selectMode) {
            holder.choiceIcon.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            if (selectedPositions.contains(String.valueOf(position))) {
                holder.choiceIcon.setImageResource(R.drawable.ic_select_p);
            } else {
                holder.choiceIcon.setImageResource(R.drawable.ic_select_n);
            }
        } else {
            holder.choiceIcon.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        // Shows the backup icon only for backed-up drafts, choosing the upload image when isUpload
        // is true and the cloud image otherwise.
        if (item.isBackup()) {
            if (item.isUpload()) {
                holder.backupIcon.setImageResource(R.drawable.ic_draft_backup_upload);
            } else {
                holder.backupIcon.setImageResource(R.drawable.ic_draft_backup_cloud);
            }
            holder.backupIcon.setVisibility(View.VISIBLE);
        } else {
            holder.backupIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes whatever is at the target path first, so the download always writes to an empty
     * location.
     */
    private void downloadBackup(final int position, final String url, final String targetPath) {
        final String destPath = targetPath;
        FileUtils.deleteAll(destPath);
        // The row position is the download id, which the callbacks cast back to int to find the
        // row.
        DownLoadUtils downloader = new DownLoadUtils(context, position, url, destPath);
        downloader.setConfig(0L, 50, 100);
        downloader.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                clearDownloadState((int) id);
            }

            @Override
            public void Finished(long id, String filePath) {
                onDownloadFinished((int) id);
            }

            // A failure marks the row for the retry icon; only a later finished download removes
            // the mark.
            @Override
            public void onFailed(long id, int errorCode) {
                String key = String.valueOf(id);
                if (!failedPositions.contains(key)) {
                    failedPositions.add(key);
                }
                clearDownloadState((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
            }
        });
    }

    /**
     * The pending flag is read before clearDownloadState removes it; it becomes onItemClick's
     * second argument. The bounds check covers items having been replaced while downloading.
     */
    private void onDownloadFinished(int position) {
        boolean pending = pendingPositions.contains(String.valueOf(position));
        failedPositions.remove(String.valueOf(position));
        if (position >= 0 && position < items.size() && listener != null) {
            listener.onItemClick(position, pending);
        }
        clearDownloadState(position);
    }

    /**
     * Both flags are dropped together, so a finished or cancelled row is neither loading nor
     * queued.
     */
    private void clearDownloadState(int position) {
        loadingPositions.remove(String.valueOf(position));
        pendingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Drafts changed within the last 5 hours (05*60*60*1000 = 18,000,000 ms) show a relative time,
     * older ones or a 0 timestamp an absolute one.
     */
    private String formatUpdateTime(long timestamp) {
        long duration = System.currentTimeMillis() - timestamp;
        if (!(duration <= 05 * 60 * 60 * 1000 && timestamp != 0)) {
            return context.getString(R.string.vemultitrack_update_time, TimeFormatter.format(timestamp));
        }
        // Example: changed 2h 30m ago gives duration 9,000,000 ms, 9000 s, 150 min, so hours 2 and
        // the hour string is used.
        long seconds = duration / 1000;
        long totalMinutes = seconds / 60;
        int minutes = (int) (totalMinutes % 60);
        int hours = (int) (totalMinutes / 60);
        if (hours > 0) {
            return context.getString(R.string.vemultitrack_update_time_hour, hours);
        }
        // 45 seconds ago gives 0 minutes and the "now" string; a future timestamp makes duration
        // negative and lands here too.
        if (minutes >= 1) {
            return context.getString(R.string.vemultitrack_update_time_seconds, minutes);
        }
        return context.getString(R.string.vemultitrack_update_time_now);
    }

    /**
     * True for LARGE or XLARGE screens; onCreateViewHolder then inflates the pad layout.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void onMoreButtonClick(int position, View view) {
        if (listener != null) {
            listener.onMenuClick(position);
        }
    }

    /**
     * A row that is uploaded or whose backup is not downloaded opens only once its zip exists,
     * otherwise the tap starts a download; any other row opens directly.
     */
    private void onDraftItemClick(IShortVideoInfo item, int position, View v) {
        if (item.isUpload() || !item.isBackupDownload()) {
            if (FileUtils.isExist(StoragePaths.getDownloadZipPath(item.getBackupFile()))) {
                if (listener != null) {
                    listener.onItemClick(position, false);
                }
            } else {
                startDownload(position);
            }
        } else if (listener != null) {
            listener.onItemClick(position, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DraftHolder holder, int position) {
        if (viewType == 1) {
            bindDraftList(holder, position);
        } else if (viewType == 2) {
            bindDraftCard(holder, position);
        }
    }

    @NonNull
    @Override
    public DraftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(isPad(context)){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_pad, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft, parent, false);
        }
        return new DraftHolder(view);
    }

    /**
     * Replaces the selection with the given keys; null or empty leaves nothing selected.
     */
    public void setSelectedItems(ArrayList<String> items) {
        selectedPositions.clear();
        if (items != null && items.size() > 0) {
            selectedPositions.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedItems() {
        return selectedPositions;
    }

    public void setListener(DraftActionListener listener) {
        this.listener = listener;
    }

    /**
     * Enabling always starts with no selection; disabling keeps the keys, which
     * setSelectMode(true) clears again.
     */
    public void setSelectMode(boolean enabled) {
        this.selectMode = enabled;
        if (enabled) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing when there is no network (with a toast), when the row is already downloading,
     * when the index is out of range, or when 10 downloads are running.
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getString(R.string.please_check_network), Toast.LENGTH_LONG).show();
            return;
        }
        if (loadingPositions.contains(String.valueOf(position)) || position < 0 || position >= items.size()) {
            return;
        }
        if (loadingPositions.size() >= 10) {
            return;
        }
        IShortVideoInfo item = items.get(position);
        if (item == null) {
            return;
        }
        // The row is marked loading and redrawn before the download starts, so its loading view
        // shows at once.
        loadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();
        String zipPath = StoragePaths.getDownloadZipPath(item.getBackupFile());
        // The backup file value is the download URL; the zip path derived from it is the
        // destination.
        downloadBackup(position, item.getBackupFile(), zipPath);
    }

    /**
     * Only queued downloads report true to onItemClick on finish. A position already pending is
     * ignored.
     */
    public void queueDownload(int position) {
        // A position already loading but not queued stays queued after startDownload, so its
        // finish reports flag true.
        String key = String.valueOf(position);
        if (pendingPositions.contains(key)) {
            return;
        }
        pendingPositions.add(key);
        startDownload(position);
        // If startDownload refused the row, the queued mark is removed so it cannot affect a later
        // plain download.
        if (!loadingPositions.contains(key)) {
            pendingPositions.remove(key);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces rows only; selection and download marks stay keyed to the old positions.
     */
    public void setItems(List<IShortVideoInfo> newItems) {
        items.clear();
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the loading marks, then cancels through DownLoadUtils.forceCancelAll, without a
     * redraw.
     */
    public void cancelDownloads() {
        loadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }
}

/*
 * Shows the recorder templates of one sort from its own copy of the list. The checked row is
 * stored in the base class's lastCheck. Download state is split between the adapter's downloading
 * and progress fields and each template's downloading flag, and a row shows progress only when
 * both agree. Progress updates rebind with a payload, so only the state views change and the cover
 * is not loaded again.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.utils.ImageLoadUtils;
import com.dalrivio.publik.ui.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorder templates of one sort: cover and name, a download mark on templates not yet
 * downloaded, and the download progress on the row being downloaded.
 */
public class TempRecorderAdapter extends BaseRVAdapter<TempRecorderAdapter.TempHolder> {
    private final RequestManager glide;
    private final Context context;
    /**
     * setDataList copies into this list, so later changes to the caller's list don't show until
     * the list is set again.
     */
    private final ArrayList<AETemplateInfo> templates = new ArrayList<>();
    /**
     * Created lazily from the first parent's context.
     */
    private LayoutInflater inflater;
    /**
     * The row downloading, -1 for none, and its progress (0..100).
     */
    private int downloading = -1;
    private int progress;

    public TempRecorderAdapter(RequestManager glide, Context context) {
        this.glide = glide;
        this.context = context;
    }

    /**
     * A null list empties the adapter. checked is stored as given, without a range check.
     */
    public void setDataList(List<AETemplateInfo> list, int checked) {
        templates.clear();
        if (list != null) {
            templates.addAll(list);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored.
     */
    public void updateItem(AETemplateInfo info, int position) {
        if (position >= 0 && position < templates.size()) {
            templates.set(position, info);
            notifyItemChanged(position);
        }
    }

    /**
     * Checks the row of the template with info's url (or the same object), none when there is
     * none.
     */
    public void setChecked(AETemplateInfo info) {
        int checked = -1;
        // A row matches by identity or by an equal, non-empty url, and the first match wins. A
        // null info or no match passes -1, which checks nothing.
        for (int i = 0; info != null && i < templates.size(); i++) {
            AETemplateInfo item = templates.get(i);
            if (item == info || (!TextUtils.isEmpty(info.getUrl()) && TextUtils.equals(info.getUrl(), item.getUrl()))) {
                checked = i;
                break;
            }
        }
        setChecked(checked);
    }

    public void clearChecked() {
        setChecked(-1);
    }

    /**
     * Only one position is tracked as downloading, so starting a new download moves the bar. A
     * full rebind clears any earlier row's bar.
     */
    public void onDownloadStart(int position) {
        downloading = position;
        progress = 0;
        if (position >= 0 && position < templates.size()) {
            templates.get(position).setDownLoading(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds only this row with a payload. The bar appears only if onDownloadStart flagged this
     * template.
     */
    public void setProgress(int position, int progress) {
        downloading = position;
        this.progress = progress;
        notifyItemChanged(position, "progress");
    }

    public void onDownloadSuccess(int position) {
        endDownload(position);
    }

    public void onDownloadFailed(int position) {
        endDownload(position);
    }

    /**
     * Success and failure end alike. After the rebind the down mark shows again unless the
     * template now has a data path.
     */
    private void endDownload(int position) {
        if (position >= 0 && position < templates.size()) {
            templates.get(position).setDownLoading(false);
        }
        downloading = -1;
        progress = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @NonNull
    @Override
    public TempHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new TempHolder(inflater.inflate(R.layout.vecamera_item_recorder_temp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TempHolder holder, int position, @NonNull List<Object> payloads) {
        // A payload means only the selection, bar and down mark are refreshed, and the name and
        // cover are left as bound.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateState(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TempHolder holder, int position) {
        AETemplateInfo info = templates.get(position);
        holder.captionView.setText(info.getName());
        ImageLoadUtils.loadUrlRounded(glide, holder.coverView, info.getIconPath(), 8);
        // Reads the position at click time, because the bound position may be stale after the list
        // changes.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
        updateState(holder, position);
    }

    private void updateState(TempHolder holder, int position) {
        AETemplateInfo info = templates.get(position);
        holder.itemView.setSelected(position == lastCheck);
        // For example, with downloading at 2 but template 2 not flagged, no bar is shown.
        boolean loading = position == downloading && info.isDownLoading();
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.progressBar.setProgress(loading ? progress : 0);
        // The down mark is shown when the template has no local data and no bar is showing.
        holder.downView.setVisibility(!loading && TextUtils.isEmpty(info.getDataPath()) ? View.VISIBLE : View.GONE);
    }

    /**
     * A template still downloading takes no clicks; a click on the checked row is passed on only
     * when repeat clicks are enabled.
     */
    private void onItemClicked(int position) {
        // Also rejects the -1 that getAdapterPosition returns for a row no longer bound.
        if (position < 0 || position >= templates.size() || templates.get(position).isDownLoading()) {
            return;
        }
        if (position == lastCheck && !enableRepeatClick) {
            return;
        }
        setChecked(position);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, templates.get(position));
        }
    }

    static class TempHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView captionView;
        final ImageView downView;
        final RoundProgressBar progressBar;

        TempHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.icon);
            captionView = itemView.findViewById(R.id.tvItemCaption);
            downView = itemView.findViewById(R.id.iv_down);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}

/*
 * Shows AE templates as icon-and-caption items. A template without a local data path shows a
 * download icon, or a progress ring while its URL is in the ProgressSource map. Selection is
 * tracked by checkedPosition together with pendingPosition, previousPosition, lastPosition and
 * downloadPending. selectPosition records the tapped template, and bindItem sets downloadPending
 * while that template is still downloading; during that time the highlight falls back to
 * previousPosition. clearDownloadPending for the pending position ends the fallback, and later
 * binds highlight lastPosition. A tap on another template within 200 ms of the previous click is
 * ignored.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.GlideUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicAEAdapter extends BaseRVAdapter<MusicAEAdapter.TemplateViewHolder> {
    /**
     * Static, so the last setter wins across all instances. TemplateClickListener calls it without
     * a null check, so it must be set before a selected downloaded template is clicked again.
     */
    private static ReselectListener reselectListener;
    private final com.bumptech.glide.RequestManager requestManager;
    /**
     * Template whose selection waits on its download; read by bindItem and clearDownloadPending.
     */
    public int pendingPosition;
    private ArrayList<AETemplateInfo> templates = new ArrayList<>();
    /**
     * previousPosition is the selection before the latest selectPosition and lastPosition is the
     * latest one; bindItem restores checkedPosition from one of them.
     */
    private int previousPosition, lastPosition;
    /**
     * Time of the last click in ms, used to ignore a selection change that comes less than 200 ms
     * after any click.
     */
    private long lastClickTime;
    private ProgressSource progressSource;
    /**
     * True while the pending template is still downloading. Only bindItem sets it; selectPosition
     * on a downloaded template and clearDownloadPending clear it.
     */
    private boolean downloadPending;
    private int normalTextColor, selectedTextColor;

    public MusicAEAdapter(Context context, ProgressSource source,
                          com.bumptech.glide.RequestManager requestManager) {
        this.requestManager = requestManager;
        checkedPosition = 0;
        this.progressSource = source;
        normalTextColor = ContextCompat.getColor(context, R.color.veliteuisdk_borderline_color);
        selectedTextColor = ContextCompat.getColor(context, R.color.vepub_veliteuisdk_negativeColor);
    }

    public static void setReselectListener(ReselectListener listener) {
        reselectListener = listener;
    }

    public void clearDownloadPending(int position) {
        // Clears the flag only for the pending template, so the finished download of any other
        // template leaves the fallback highlight in place; no rebind is issued here.
        if (position == pendingPosition) {
            downloadPending = false;
        }
    }

    public void setSelectedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Notifies only the row at position, with its index string as payload, so the payload overload
     * rebinds it through bindItem without touching its click listener's position.
     */
    public void updateSelectionAt(int position, int oldPosition) {
        this.checkedPosition = position;
        notifyItemRangeChanged(position, 1, position + "");
    }

    /**
     * 刷新选择的背景色
     */
    public void refreshSelection(int position) {
        this.checkedPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Also resets both restore positions to -1, so later binds of downloaded templates highlight
     * nothing until a new selection is made.
     */
    @Override
    public void clearChecked() {
        previousPosition = -1;
        lastPosition = -1;
        super.clearChecked();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Copies the given list; null or empty leaves the adapter empty. The selected index seeds the
     * checked, pending, previous and last positions alike.
     */
    public void setTemplates(List<AETemplateInfo> templates, int selected) {
        this.checkedPosition = selected;
        this.templates.clear();
        if (templates != null && templates.size() > 0)
            this.templates.addAll(templates);
        pendingPosition = selected;
        previousPosition = selected;
        lastPosition = selected;
        notifyDataSetChanged();
    }

    public AETemplateInfo getTemplate(int position) {
        // Returns null outside the list range.
        if (position >= 0 && position < templates.size()) {
            return templates.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        TemplateClickListener listener = (TemplateClickListener) holder.itemView.getTag();
        if (null != listener)
            listener.setPosition(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list falls through to the two-argument bind, which also refreshes the
        // click listener's position; a non-empty one, as sent by updateSelectionAt, only redraws
        // the item.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.veliteuisdk_ae_item, parent, false);
        // One listener serves both the row and its download icon, and it is kept in the row's tag
        // so each bind can update its position.
        TemplateClickListener listener = new TemplateClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        TemplateViewHolder holder = new TemplateViewHolder(view);
        holder.downloadIcon.setOnClickListener(listener);
        return holder;
    }

    /**
     * Precondition: position must be a valid index, since getTemplate returns null outside the
     * range. For a downloaded template the selection always moves and any download fallback is
     * dropped. For one not yet downloaded it moves only when position differs, and its next bind
     * may set downloadPending.
     */
    public void selectPosition(int position) {
        if (!TextUtils.isEmpty(getTemplate(position).getDataPath())) {
            downloadPending = false;
            pendingPosition = position;
            previousPosition = checkedPosition;
            lastPosition = position;
            checkedPosition = position;
        } else {
            if (position != checkedPosition) {
                pendingPosition = position;
                previousPosition = checkedPosition;
                lastPosition = position;
                checkedPosition = position;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Binding also rewrites checkedPosition: each downloaded row sets it to previousPosition while
     * downloadPending holds and to lastPosition otherwise, then compares. Example: checked is 2
     * and the user taps 5, which is still downloading, so pending, last and checked become 5 and
     * previous becomes 2. Once row 5 binds with its URL in the map, downloaded rows reset
     * checkedPosition to 2, and row 2 stays highlighted until clearDownloadPending(5).
     */
    private void bindItem(TemplateViewHolder holder, int position) {
        AETemplateInfo templateInfo = templates.get(position);
        if (templateInfo != null) {
            holder.caption.setText(templateInfo.getName());
            GlideUtils.loadImageDefault(requestManager, holder.image, templateInfo.getIconPath());
            if (TextUtils.isEmpty(templateInfo.getDataPath())) {
                // The URL being in the progress map means a download is running; its value is the
                // progress drawn on the ring.
                if (progressSource.getProgressMap().containsKey(templateInfo.getUrl())) {
                    int progress = progressSource.getProgressMap().get(templateInfo.getUrl());
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    holder.downloadIcon.setVisibility(View.GONE);
                    if (pendingPosition == position) {
                        downloadPending = true;
                    }
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                // Templates without data are drawn unselected even when they are checked.
                holder.image.setChecked(false);
                holder.caption.setTextColor(normalTextColor);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);

                if (downloadPending) {
                    checkedPosition = previousPosition;
                } else {
                    checkedPosition = lastPosition;
                }
                if (position == checkedPosition) {
                    holder.image.setChecked(true);
                    holder.caption.setTextColor(selectedTextColor);
                } else {
                    holder.image.setChecked(false);
                    holder.caption.setTextColor(normalTextColor);
                }
            }
        }
    }

    public interface ProgressSource {
        //获得下载进度的 Map
        HashMap<String, Integer> getProgressMap();
    }

    public interface ReselectListener {
        void onReselected();
    }

    class TemplateClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // The click time is recorded after every click, whether or not it was ignored.
            if (checkedPosition != position && System.currentTimeMillis() - lastClickTime > 200) {
                selectPosition(position);
                if (null != listener) {
                    listener.onValueChanged(position, getTemplate(position));
                }
            } else if (checkedPosition == position && !downloadPending) {
                if (!TextUtils.isEmpty(templates.get(position).getDataPath())) {
                    reselectListener.onReselected();
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView image;
        View downloadIcon;
        View progressLayout;
        RoundProgressBar progressBar;
        TextView caption;

        public TemplateViewHolder(View v) {
            super(v);
            caption = TimeUtils.findView(v, R.id.tvItemCaption);
            image = TimeUtils.findView(v, R.id.ivItemImage);
            progressBar = TimeUtils.findView(v, R.id.progressBar);
            downloadIcon = TimeUtils.findView(v, R.id.ivDown);
            progressLayout = TimeUtils.findView(v, R.id.progressLayout);
        }
    }
}

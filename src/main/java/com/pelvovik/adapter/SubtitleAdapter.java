/*
 * Shows subtitle styles in a RecyclerView, marks the selected one with a border and downloads each
 * style's zip package when it is picked. Selection is the inherited checkedPosition, and
 * downloadingKeys and failedKeys hold positions that drive the loading and retry overlays during
 * binding. A tap goes through ItemClickListener to setChecked and startDownloadAt, and from there
 * to startDownload. startDownload's callbacks call onDownloadFinished, markFailed or
 * finishDownload. onDownloadFinished unzips the package, reads its config.json, saves the style
 * and tells the listener if that item is still selected.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.WordStyleDao;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SubtitleAdapter extends BaseRVAdapter<SubtitleAdapter.SubtitleViewHolder> {


    /**
     * The border view shows the selection state, and the retry icon is loaded once per holder.
     */
    class SubtitleViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        LoadingView loadingView;
        ImageView retryView;
        ExtListItemStyle borderView;

        SubtitleViewHolder(View itemView) {
            super(itemView);
            borderView = TimeUtils.findView(itemView, R.id.item_border);
            iconView = TimeUtils.findView(itemView, R.id.sdv_src);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = TimeUtils.findView(itemView, R.id.iv_fail_again);
            borderView.setRoundRadius(3);
            GlideImageLoader.loadRoundedResource(requestManager, retryView, R.drawable.ic_fail_again, 3);
        }
    }

    private final ArrayList<StyleInfo> styleInfos = new ArrayList<>();
    private final int normalBackColor;
    private final int selectedBackColor;

    /**
     * Positions as decimal strings, used the same way in binding and in the download callbacks.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    private final ArrayList<String> failedKeys = new ArrayList<>();
    /**
     * Must be assigned before any view holder is created, because the holder constructor passes it
     * to GlideImageLoader.loadRoundedResource.
     */
    private RequestManager requestManager;
    /**
     * When true, item.icon is loaded directly. When false, it is loaded only if a file exists at
     * that path.
     */
    private final boolean localIcons;
    private final Context context;

    public SubtitleAdapter(Context context, boolean localIcons, RequestManager requestManager) {
        super();
        this.localIcons = localIcons;
        this.context = context;
        this.requestManager = requestManager;
        // The two colors fill the border background for unselected and selected rows.
        this.normalBackColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        this.selectedBackColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    private void startDownload(final int position, String contents, String localpath) {
        // The position doubles as the download id that comes back in every callback.
        DownLoadUtils utils = new DownLoadUtils(context, position, contents, localpath);
        utils.setConfig(0, 50, 100);
        utils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                finishDownload((int) id);
            }

            @Override
            public void Finished(long id, String localpath) {
                // The file is processed for whatever style now sits at that position. No identity
                // check is made.
                onDownloadFinished((int) id, localpath);
            }

            @Override
            public void onFailed(long id, int error) {
                markFailed((int) id);
                finishDownload((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {

            }
        });
    }

    /**
     * Unzipping and parsing run inline in this callback rather than on a thread pool.
     */
    private void onDownloadFinished(int position, final String localpath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < styleInfos.size()) {
            final StyleInfo info = styleInfos.get(position);

            File file = new File(localpath);
            if (FileUtils.isExist(file)&&info!=null) {
                try {
                    // Extracts into a folder under the subtitle directory named after the decimal
                    // hashCode of the download path.
                    String root = StoragePaths.joinPath(StoragePaths.getSubsDir(), String.valueOf(localpath.hashCode()));
                    String dir = FileUtils.unzip(StoragePaths.toCanonicalPath(file), root);
                    if (!TextUtils.isEmpty(dir)) {
                        File config = new File(dir, "config.json");
                        info.mlocalpath = config.getParent();
                        CommonStyleUtils.parseConfig(config, info);
                        info.isdownloaded = true;
                        FileUtils.deleteAll(file);
                        WordStyleDao.getInstance().save(info);
                        // The listener hears about the finished item only if it is still the
                        // selected one.
                        if (position == checkedPosition && listener != null) {
                            listener.onIndexed(position, getItem(position));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed extraction shows the retry icon and clears the selection.
                    markFailed(position);
                }
            }
            // The spinner is cleared whether or not extraction succeeded. An empty unzip result
            // leaves no failed mark.
            finishDownload(position);
        } else
            finishDownload(position);
    }

    /**
     * Adds the key only once. If the failed position was selected, the selection becomes -1.
     */
    private void markFailed(int position) {
        String key = String.valueOf(position);
        if (!failedKeys.contains(key)) {
            failedKeys.add(key);
        }
        if (checkedPosition == position) {
            checkedPosition = -1;
        }
    }

    private void finishDownload(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styleInfos.size();
    }

    public void setData(ArrayList<StyleInfo> infos, int position) {
        styleInfos.clear();
        if (infos != null && infos.size() > 0) {
            styleInfos.addAll(infos);
        }
        this.checkedPosition = position;
        notifyDataSetChanged();
    }

    public void clearDownloading() {
        downloadingKeys.clear();
        // Also cancels all active downloads through DownLoadUtils. A resulting Canceled callback
        // only removes a key that is already gone and then refreshes.
        DownLoadUtils.forceCancelAll();
    }

    @Override
    public void setChecked(int position) {
        // The base class updates the selection, and a download is then tried for any in-range
        // position.
        super.setChecked(position);
        if (checkedPosition >= 0 && checkedPosition < styleInfos.size())
            startDownloadAt(checkedPosition);
    }

    public StyleInfo getItem(int position) {
        return position >= 0 && position < styleInfos.size() ? styleInfos.get(position) : null;
    }

    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId))
            return -1;
        int result = -1;
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            // getItem(i) cannot return null here, because the loop stays inside the list and the
            // item count equals its size.
            if (resourceId.equals(getItem(i).resourceId)) {
                result = i;
                break;
            }
        }
        return result;
    }


    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        // Each bind creates a new listener that holds this row's position.
        ItemClickListener clickListener = new ItemClickListener();
        clickListener.setPosition(position);
        holder.iconView.setOnClickListener(clickListener);

        // The selected state and the background color both follow checkedPosition.
        holder.borderView.setSelected(checkedPosition == position);
        holder.borderView.setBackColor(checkedPosition == position ? selectedBackColor : normalBackColor);
        StyleInfo info = getItem(position);
        if (info != null) {
            if (localIcons) {
                GlideImageLoader.loadRoundedImage(requestManager, holder.iconView, info.icon, 3);
            } else {
                String icon = info.icon;
                File file = new File(icon);
                if (file.exists()) {
                    GlideImageLoader.loadRoundedImage(requestManager, holder.iconView, icon, 3);
                }
            }
        }
        // The loading overlay wins over the retry icon, as in the sticker grid.
        String key = String.valueOf(position);
        if (downloadingKeys.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedKeys.contains(key)) {
                holder.retryView.setVisibility(View.VISIBLE);
            } else {
                holder.retryView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle, parent, false);
        return new SubtitleViewHolder(view);
    }

    public void startDownloadAt(final int position) {
        // Without a network it shows a toast and starts nothing.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }

        if (downloadingKeys.contains(String.valueOf(position)) || position < 0 || position >= styleInfos.size())
            return;
        // At most 10 downloads run at once. Further requests are dropped without a failed mark.
        if (downloadingKeys.size() >= 10) {
            return;
        }
        StyleInfo info = getItem(position);
        if (info != null) {
            if (info.isdownloaded)
                return;

            downloadingKeys.add(String.valueOf(position));
            notifyDataSetChanged();
            // Every subtitle style is fetched as a zip, with its path keyed by the MD5 of the
            // caption.
            String localpath = StoragePaths.getDownloadZipPath(MD5.getMD5(info.caption));
            startDownload(position, info.caption, localpath);
        }
    }

    /**
     * Receives its position from onBindViewHolder before the click arrives.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // For an item not yet downloaded, setChecked already starts the download. The second
            // call is made only if the selection did not land on this position. The listener is
            // reached later from onDownloadFinished.
            if (!getItem(position).isdownloaded) {
                setChecked(position);
                if (checkedPosition != position)
                    startDownloadAt(position);
            } else if (checkedPosition != position) {
                setChecked(position);
                if (listener != null) {
                    listener.onIndexed(position, getItem(position));
                }
            }
        }
    }
}

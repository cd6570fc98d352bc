/*
 * Shows sticker styles in a selectable list and, when a style is not downloaded yet, downloads and
 * installs it on click. Every click goes through StickerClickListener. A downloaded style is
 * passed to the BaseItemClickListener stored in the row's tag, which checks the row and reports it
 * to itemClickListener. Any other style becomes the checked row, its holder becomes selectedHolder
 * and a download starts. The download callbacks drive the single progress bar in selectedHolder.
 * When a download finishes, the zip is unpacked, its config.json is loaded into the StyleInfo, the
 * style is saved to StickerDatabase and it is reported as clicked.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.tradplus.ads.StickerDatabase;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoverStickerDataAdapter extends BaseRVAdapter<CoverStickerDataAdapter.StickerViewHolder> {
    /**
     * Rows in display order. setStyles replaces the whole list and recycle empties it.
     */
    private final ArrayList<StyleInfo> styleList = new ArrayList<>();
    /**
     * Positions being downloaded, stored as strings so that remove(Object) removes by value and
     * not by index. startDownload stops adding once 10 are present.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * True means StyleInfo.icon is loaded as a URL. False means it is a local path, loaded only if
     * the file exists.
     */
    private final boolean iconFromUrl;
    private final Context context;
    /**
     * The one holder whose progress bar shows download progress. It is set by a click on a row
     * that is not downloaded, or by binding the checked row while it is not downloaded.
     */
    private StickerViewHolder selectedHolder;

    public CoverStickerDataAdapter(Context context, boolean iconFromUrl) {
        // The first row starts checked.
        checkedPosition = 0;
        this.iconFromUrl = iconFromUrl;
        this.context = context;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "style_cache_dir");
        cacheParams.setMemCacheSizePercent(0.05f);
        cacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sticker, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already selected is ignored unless repeatClickEnabled is
                // set.
                if (repeatClickEnabled || checkedPosition != position) {
                    setChecked(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getStyle(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        // The tag is what StickerClickListener later fetches for downloaded styles.
        // onBindViewHolder replaces this view's click listener on every bind, so this listener
        // runs through that path.
        view.setTag(listener);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // A fresh listener per bind keeps the icon's and the row's click tied to the position this
        // holder shows now.
        StickerClickListener listener = new StickerClickListener();
        listener.bind(position, holder);
        holder.itemView.setOnClickListener(listener);
        // The checked, not-downloaded row takes over the progress bar. The previous holder's bar
        // is reset to 0 and hidden first, so only one row shows progress.
        if (position == checkedPosition && !getStyle(position).isdownloaded) {
            if (selectedHolder != null) {
                selectedHolder.progressBar.setProgress(0);
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }
            selectedHolder = holder;
            selectedHolder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.icon.setOnClickListener(listener);

        holder.itemBorder.setSelected(checkedPosition == position);
        StyleInfo mod = styleList.get(position);
        if (mod != null) {
            if (iconFromUrl) {
                ImageLoader.loadWithDefaults(holder.icon, mod.icon);
            } else {
                String targetPath = mod.icon;
                File file = new File(targetPath);
                // A missing local file leaves the icon as it is for this bind.
                if (file.exists()) {
                    ImageLoader.loadWithDefaults(holder.icon, PathManager.canonicalPath(file));}
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payload 101 comes from setChecked and only toggles the border, which avoids a full
        // rebind and an image reload. Only the first payload is read, and it is cast to Integer.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Integer payload = (Integer) payloads.get(0);
            if (payload == 101) {
                holder.itemBorder.setSelected(checkedPosition == position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return styleList.size();
    }

    @Override
    public void setChecked(int checkedPosition) {
        // Only the old and the new row are notified with payload 101. For example, a move from 2
        // to 5 redraws the borders of rows 2 and 5. Choosing the same position does nothing.
        if (checkedPosition != this.checkedPosition) {
            int oldPosition = this.checkedPosition;
            this.checkedPosition = checkedPosition;
            notifyItemChanged(oldPosition, 101);
            notifyItemChanged(this.checkedPosition, 101);
        }

    }

    /**
     * selection is stored without a range check. A null or empty list leaves the adapter with no
     * rows.
     */
    public void setStyles(ArrayList<StyleInfo> list, int selection) {
        this.checkedPosition = selection;
        this.styleList.clear();
        if (list != null && list.size() > 0) {
            this.styleList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for positions out of range instead of throwing.
     */
    public StyleInfo getStyle(int position) {
        if (position < 0 || position >= styleList.size()) {
            return null;
        }
        return styleList.get(position);
    }

    /**
     * Checks run in this order: network toast, duplicate position, range, limit of 10. The
     * position is then marked and the rows are redrawn. The style's caption serves as the download
     * URL. Its MD5 names the temporary zip, so the same caption always maps to the same temp path.
     */
    private void startDownload(int position) {
        String url = null;
        //1,判断网络
        if (CoreUtils.checkNetworkInfo(context) == CoreUtils.UNCONNECTED) {
            TimeUtils.showToast(context,R.string.please_check_network);
        }
        //2,筛选
        if(downloadingIds.contains(String.valueOf(position))){
            return;
        }
        if(position < 0 || position >= styleList.size()){
            return;
        }
        //3,控制并行下载数量
        if(downloadingIds.size()>=10){
            return ;
        }
        //4 添加进结合，更新界面，准备下载
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        //5，获取实体
        StyleInfo style = getStyle(position);
        if(style ==null){
            return;
        }
        String tempFilePath = PathManager.tempFilePath("temp_"+ MD5.getMD5(style.caption),"zip");
        // The Finished callback compares this url with the row's caption to confirm the row still
        // holds the same style.
        url = style.caption;
        downloadFile(position,url,tempFilePath);
    }

    /**
     * Removes by string value, matching how startDownload added the position.
     */
    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void cancelAllDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * The host is done with the list: the downloads stop and the rows are dropped.
     */
    public void recycle() {
        // Downloads are stopped before the list is cleared, and selectedHolder is dropped so no
        // later callback writes to a stale row.
        cancelAllDownloads();
        selectedHolder = null;
        styleList.clear();
        notifyDataSetChanged();
    }

    /**
     * The position is the download id, and every callback maps it back to a row with (int) id.
     * selectedHolder is set before this call, because startDownload is only reached from
     * StickerClickListener, which assigns it just before.
     */
    private void downloadFile(int position, String url, String filePath) {
         DownLoadUtils downLoadUtils = new DownLoadUtils(context,position, url, filePath);
        downLoadUtils.setConfig(0, 50, 100);
        selectedHolder.progressBar.setProgress(0);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int error) {
                CoverStickerDataAdapter.this.removeDownloading((int) id) ;
                if (selectedHolder != null)
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(long id, int progress) {
                if (selectedHolder == null) {
                    return;
                }
                selectedHolder.progressBar.setVisibility(View.VISIBLE);
                selectedHolder.progressBar.setProgress(progress);
            }

            @Override
            public void Finished(long id, String path) {
                // setStyles may have replaced the rows during the download. Installation happens
                // only if the row at id still has this caption. A mismatch or a missing row only
                // clears the downloading mark.
                StyleInfo current = getStyle((int) id);
                if (current != null && TextUtils.equals(current.caption, url)) {
                    CoverStickerDataAdapter.this.handleDownloaded((int )id,path);
                } else {
                    CoverStickerDataAdapter.this.removeDownloading((int) id);
                }
                if (selectedHolder != null)
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void Canceled(long id) {
                CoverStickerDataAdapter.this.removeDownloading((int) id) ;
                if (selectedHolder != null)
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Unzips into a folder under the special cache dir named by path.hashCode(), so one temp path
     * always maps to one folder. On a non-empty result the zip is deleted, the style is saved and
     * then reported as clicked. An IOException is only printed. In every case the position leaves
     * downloadingIds at the end.
     */
    private void handleDownloaded(int position, String path) {
        if(position < 0 || position >= styleList.size()){
            removeDownloading(position);
            return;
        }
        StyleInfo styleInfo = styleList.get(position);
        File file = new File(path);
        if(FileUtils2.isExist(file)){
            try {
                String specialCacheDir = PathManager.canonicalPath(new File(PathManager.getSpecialCacheDir(),String.valueOf(path.hashCode())));
                String unzip  = FileUtils2.unzip(PathManager.canonicalPath(file),specialCacheDir);
                if(!TextUtils.isEmpty(unzip)){
                    File configFile = new File(unzip,"config.json");
                    // The parent of config.json is the unzip folder itself, which becomes the
                    // style's local path.
                    styleInfo.mlocalpath = configFile.getParent();
                    CommonStyleUtils.loadStyleConfig(configFile,styleInfo);
                    styleInfo.isdownloaded = true;
                    FileUtils2.deleteAll(file);
                    StickerDatabase.getInstance().save(styleInfo);
                    styleInfo.isdownloaded = true;
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(position,styleInfo);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        removeDownloading(position);
    }

    private class StickerClickListener implements View.OnClickListener {
        /**
         * Called once per bind with a fresh listener, so position and holder stay fixed for the
         * row as bound.
         */
        private void bind(int position, CoverStickerDataAdapter.StickerViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        private int position;
        private CoverStickerDataAdapter.StickerViewHolder holder;

        @Override
        public void onClick(View v) {

            if (!getStyle(position).isdownloaded) {
                // selectedHolder is set first because downloadFile writes to its progress bar.
                selectedHolder = holder;
                setChecked(position);
                startDownload(position);
            } else {
                // Downloaded styles reuse the tagged listener, so the rules for repeat clicks and
                // the reporting to itemClickListener match a plain row click.
                BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
                listener.setPosition(position);
                listener.onClick(holder.itemView);
            }
        }
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ExtListItemStyle itemBorder;
        CircleProgressBarView progressBar;

        StickerViewHolder(View itemView) {
            super(itemView);
            itemBorder = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.icon);
            progressBar = itemView.findViewById(R.id.ttf_pbar);
        }
    }
}

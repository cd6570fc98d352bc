/*
 * Shows subtitle fonts as cover images and downloads a font file on request, keeping per-font
 * progress in a SparseArray keyed by the font's id. onBindViewHolder reads that map to choose
 * between a state icon and a progress bar, and each click forwards the font to the listener.
 * downloadFont starts a DownLoadUtils transfer whose callbacks update or remove the progress
 * entry. On finish it either sets localPath directly for a .ttf or unzips into the ttf folder,
 * then saves the font through FontDao and reports it to the listener.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.tradplus.ads.FontDao;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.FontItem;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 字幕字体
 */
public class FontAdapter extends BaseRVAdapter<FontAdapter.FontViewHolder> {
    private final Context context;
    private final RequestManager glideManager;
    private final ArrayList<FontItem> fonts = new ArrayList<>();
    /**
     * The key is FontItem.id, which is also the tag given to DownLoadUtils, so each callback finds
     * its entry by casting the long tag back to int. An entry exists only while its download is
     * running.
     */
    private SparseArray<LineProgress> downloadProgress = new SparseArray<>();


    /**
     * Progress of one running download; position is used only in toString.
     */
    private class LineProgress {

        private int position;
        private int progress;


        public LineProgress(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }


        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "LineProgress [position=" + position + ", progress=" + progress + "]";
        }
    }


    /**
     * Null clears the list; the selection is not touched.
     */
    public void setFonts(ArrayList<FontItem> lists) {
        fonts.clear();
        if (lists != null) {
            fonts.addAll(lists);
        }
        notifyDataSetChanged();
    }

    private void notifyFontClicked(int position, FontItem flower, View view) {
        if (this.listener != null) {
            this.listener.onValueChanged(position, flower);
        }
    }


    public FontAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public FontItem getFont(int index) {
        return fonts.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, final int position) {
        final FontItem ttfBean = fonts.get(position);

        // A code of "-1" marks the entry that resets the font. It shows its name text and no
        // cover, state icon or progress bar.
        boolean reset = "-1".equals(ttfBean.code);
        if (reset) {
            holder.name.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);

            GlideUtils.loadImageDefault(glideManager,
                    holder.icon,
                    ttfBean.cover);

            if (ttfBean.isDownloaded()) {
                holder.stateIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                // For a font that is not downloaded, an entry means a download is running, so the
                // bar shows its last progress; with no entry the state icon shows instead.
                LineProgress aLineProgress = downloadProgress.get(ttfBean.id);
                if (aLineProgress != null) {
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(aLineProgress.getProgress());
                } else {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

            }
        }

        // checkedPosition is only read here; a click reports the font but does not change the
        // selection.
        holder.border.setSelected(checkedPosition == position);

        // The lambda captures the bound position, which is refreshed each time the holder is
        // rebound.
        holder.itemView.setOnClickListener(v -> {
            notifyFontClicked(position, ttfBean, v);
        });
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_subtitle_font, parent, false);
        return new FontViewHolder(v);
    }


    static class FontViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final ExtListItemStyle border;
        private final TextView name;
        public ImageView stateIcon;
        public CircleProgressBarView progressBar;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            border = itemView.findViewById(R.id.border);
            name = itemView.findViewById(R.id.name);
            stateIcon = TimeUtils.findViewById(itemView, R.id.ttf_state);
            progressBar = TimeUtils.findViewById(itemView, R.id.ttf_pbar);
        }
    }


    /**
     * Does nothing when four or more downloads are tracked, so with 0 to 3 entries a new one
     * starts and at most four run at once. Offline shows a toast, and an already downloaded font
     * returns unchanged.
     */
    public void downloadFont(final int index) {
        if (downloadProgress.size() > 3)
            return;
        if (context != null && CoreUtils.checkNetworkInfo(context) == CoreUtils.UNCONNECTED) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }

        final FontItem aTtfBean = getFont(index);

        if (aTtfBean.isDownloaded()) {
            return;
        }
        String targetPath;
        // A url containing ".zip" or "zipp" is saved as a temp zip named after the code; any other
        // url is saved directly as <code>.ttf in the ttf folder.
        if (aTtfBean.url.contains(".zip") || aTtfBean.url.contains("zipp")) {
            targetPath = PathManager.tempFilePath("temp_" + aTtfBean.code, "zip");
        } else {
            targetPath = new File(PathManager.getTtfDir(), aTtfBean.code + ".ttf").getAbsolutePath();
        }
        new DownLoadUtils(context, aTtfBean.id, aTtfBean.url,
                targetPath).DownFile(new IDownListener() {

            @Override
            public void Canceled(long tag) {

                Log.e(FontAdapter.this.tag, "Canceled: " + tag);
                // Cancel and failure both just drop the progress entry, so the item goes back to
                // showing its state icon.
                downloadProgress.remove((int) tag);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(final long tag, final int state) {
                downloadProgress.remove((int) tag);
                notifyDataSetChanged();
            }

            @Override
            public void onProgress(long tag, final int cur) {
                LogUtil.i(FontAdapter.this.tag, "onProgress:" + tag + " >" + cur);
                // Updates are ignored once the entry is gone. Only the item at index is rebound,
                // with a payload.
                LineProgress progress = downloadProgress.get((int) tag);
                if (progress != null) {
                    progress.setProgress(cur);
                    notifyItemChanged(index, "" + index);
                    progress.setProgress(cur);
                }


            }

            @Override
            public void Finished(long tag, String path) {

                LogUtil.i(FontAdapter.this.tag, "Finished:" + tag + " >" + path + " >" + context);
                // The entry is removed first so the next rebind shows the item without a progress
                // bar.
                downloadProgress.remove((int) tag);

                // A path ending in "ttf" came from the direct branch and is used as it is;
                // anything else is handled as a zip.
                if (path.endsWith("ttf")) {
                    aTtfBean.localPath = path;
                } else {
                    try {
                        String info = PathManager.getTtfDir();
                        info = FileUtils.unzip(path, info);
                        // <code>.ttf in the unzip output is preferred; otherwise the first file
                        // whose path ends in "ttf" is used. If unzip throws, the font is neither
                        // saved nor reported.
                        aTtfBean.localPath = new File(info, aTtfBean.code + ".ttf").getAbsolutePath();
                        if (!FileUtils.isExist(aTtfBean.localPath)) {
                            File[] files = new File(info).listFiles(pathname -> pathname.getAbsolutePath().toLowerCase().endsWith("ttf"));
                            if (files != null && files.length > 0) {
                                aTtfBean.localPath = files[0].getAbsolutePath();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyDataSetChanged();
                        return;
                    }
                }

                // If no ttf file turns up in the unzipped folder, localPath keeps the expected
                // <code>.ttf path when the font is saved.
                FontDao.getInstance().save(aTtfBean);

                notifyDataSetChanged();
                if (listener != null) {
                    listener.onValueChanged(index, aTtfBean);
                }
            }
        });
        // Added after DownFile is called, keyed by font id with progress 0, so the next rebind of
        // this item shows the progress bar.
        downloadProgress.put(aTtfBean.id, new LineProgress(index, 0));
    }

}

/*
 * Shows transition effects in a RecyclerView, loads their covers with Glide, and downloads a
 * transition's file when the clicked row has no local copy and is not built in. Each row's state
 * lives in two lists of positions kept as strings: loadingPositions drives the spinner and
 * failedPositions the retry icon, and each bind reads them. Download callbacks carry the position
 * as their index. On success, onDownloadFinished unpacks zip payloads, stores the resulting path
 * and kind on the TransitionInfo, and saves it through TransitionDao. It also reports the row to
 * the listener if that row is still checked. Pad and phone layouts use different cover views, so
 * binding branches on isPad.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.tradplus.ads.TransitionDao;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 转场列表适配器
 * Adapter for transition effect list
 */
@SuppressLint("NotifyDataSetChanged")
public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.TransitionViewHolder> {
    private final Context context;

    /**
     * Read once from the SDK UI config. It picks the layout in onCreateViewHolder and decides
     * which of the holder's views get looked up.
     */
    private final boolean isPad;

    private final ArrayList<TransitionInfo> transitionList;

    /**
     * Positions are stored as strings such as "3", so contains and remove(Object) match by value
     * and not by list index. A row listed here shows the loading view.
     */
    private final ArrayList<String> loadingPositions;
    /**
     * Positions whose last download failed. A position is dropped from here when a later download
     * of it finishes.
     */
    private final ArrayList<String> failedPositions;

    private final RequestManager glideManager;


    public TransitionAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        this.isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.transitionList = new ArrayList<>();
        this.loadingPositions = new ArrayList<>();
        this.failedPositions = new ArrayList<>();
        this.glideManager = glideManager;
    }


    @NonNull
    @Override
    public TransitionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (isPad) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_transiton_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transiton_layout, parent, false);
        }
        return new TransitionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransitionViewHolder viewHolder, int i) {
        final int position = i;
        TransitionInfo itemTransition = transitionList.get(i);
        if (itemTransition != null) {
            viewHolder.titleText.setText(itemTransition.getName());

            String cover = itemTransition.getCover();
            // Staggers GIF loads. The first six rows start 0, 230, 460, 690, 920 and 1150 ms after
            // binding, and later rows wait a random 0 to 1999 ms.
            int delay = i < 6 ? i * 230 : (int) (Math.random() * 2000);
            if (isPad) {
                // A cover whose URL contains "gif" anywhere, in any case, loads as an animation
                // after the delay. Other covers load at once as rounded images with radius 5 on
                // pad.
                if (!TextUtils.isEmpty(cover) && cover.toLowerCase()
                        .contains("gif")) {
                    viewHolder.itemView.postDelayed(() -> {
                        // The holder may be rebound to another row while the delay runs. Loading
                        // only when its layout position still matches keeps a GIF from landing on
                        // the wrong row.
                        if (viewHolder.getLayoutPosition() == position) {
                            loadGifIntoCover(viewHolder, cover);
                        }
                    }, delay);
                } else {
                    GlideImageLoader.loadRoundedImage(glideManager, viewHolder.coverView, cover, 5);
                }
                viewHolder.coverView.setChecked(checkedPosition == position);
            } else {
                // Same choice for phone rows, which draw into iconView with radius 10 and show the
                // check on the border view.
                if (!TextUtils.isEmpty(cover) && cover.toLowerCase()
                        .contains("gif")) {
                    viewHolder.itemView.postDelayed(() -> {
                        if (viewHolder.getLayoutPosition() == position) {
                            loadGifIntoIcon(viewHolder, cover);
                        }
                    }, delay);
                } else {
                    GlideImageLoader.loadRoundedImage(glideManager, viewHolder.iconView, cover, 10);
                }
                viewHolder.borderStyle.setSelected(checkedPosition == position);
            }
        }
        viewHolder.titleText.setChecked(checkedPosition == position);

        // The click handler captures the position and item of this bind.
        viewHolder.itemView.setOnClickListener(view -> onItemClick(position, itemTransition, view));

        // During a retry a row can be in both lists at once, and then only the spinner shows.
        String key = String.valueOf(position);
        if (loadingPositions.contains(key)) {
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            viewHolder.failIcon.setVisibility(View.GONE);
        } else {
            viewHolder.loadingView.setVisibility(View.GONE);
            if (failedPositions.contains(key)) {
                viewHolder.failIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.failIcon.setVisibility(View.GONE);
            }
        }
    }

    private void loadGifIntoCover(TransitionViewHolder transitionViewHolder, String cover) {
        GlideImageLoader.loadGif(glideManager, transitionViewHolder.coverView, cover, 5);
    }

    private void loadGifIntoIcon(TransitionViewHolder transitionViewHolder, String cover) {
        GlideImageLoader.loadGif(glideManager, transitionViewHolder.iconView, cover, 10);
    }

    /**
     * The clicked row becomes checked before any download starts, so onDownloadFinished reports it
     * later if it is still checked. A row with no local file that is not built in starts a
     * download instead of notifying the listener at once.
     */
    private void onItemClick(int position, TransitionInfo info, View v) {
        checkedPosition = position;
        if (!info.isExistFile(context) && !info.isBuiltIn()) {
            startDownload(position);
        } else if (listener != null) {
            listener.onIndexed(position, transitionList.get(position));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transitionList.size();
    }

    /**
     * Replaces the list and makes selIndex the checked row. The loading and failed lists are left
     * unchanged.
     */
    public void setData(List<TransitionInfo> data, int selIndex) {
        transitionList.clear();
        if (null != data
                && data.size() > 0) {
            transitionList.addAll(data);
        }
        checkedPosition = selIndex;
        notifyDataSetChanged();
    }

    /**
     * Drops every loading mark and cancels all downloads through DownLoadUtils. Failed marks stay.
     */
    public void cancelDownloads() {
        loadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Guards run in order: a toast and return when checkNetworkInfo gives 0, then a return for a
     * position already loading or out of range, then a cap of 10 downloads in flight. A call past
     * the cap returns without any message.
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        if (loadingPositions.contains(String.valueOf(position)) || (position < 0 || position >= transitionList.size())) {
            return;
        }


        if (loadingPositions.size() >= 10) {
            return;
        }

        TransitionInfo info = transitionList.get(position);
        if (info == null) {
            return;
        }
        // The path is derived from the URL, so each download of the same transition targets the
        // same file name.
        String filePath = buildLocalPath(info);
        info.setLocalPath(filePath);
        if (!info.isExistFile(context) && !info.isBuiltIn()) {
            // The row is marked loading and redrawn before the download begins, so the spinner
            // shows at once.
            loadingPositions.add(String.valueOf(position));
            notifyDataSetChanged();
            downloadFile(position, info.getFile(), filePath);
        }

    }

    /**
     * The suffix comes from the remote file name: .glsl if it contains "glsl", otherwise .jpg if
     * it contains "jpg", otherwise .zip. The base name is the MD5 of the URL, so a name with
     * neither word gives <transition dir>/<md5 of url>.zip.
     */
    private String buildLocalPath(TransitionInfo info) {
        String suffix = null;
        if (info.getFile().toLowerCase().contains("glsl".toLowerCase())) {
            suffix = ".glsl";
        } else if (info.getFile().toLowerCase().contains("jpg".toLowerCase())) {
            suffix = ".jpg";
        } else {
            suffix = ".zip";
        }
        return StoragePaths.getTransitionDir() + "/" + MD5.getMD5(info.getUrl()) +
                suffix;
    }

    /**
     * The position doubles as the download index, and each callback casts that index back to int
     * to find the row.
     */
    private void downloadFile(int position, String file, String localPath) {
        DownLoadUtils downloader =
                new DownLoadUtils(context, position,
                        file,
                        localPath);
        downloader.setConfig(0, 50, 100);
        downloader.DownFile(new IDownListener() {

            // Progress is ignored; the row only shows the loading view until the download ends.
            @Override
            public void onProgress(long index, int percent) {
            }

            @Override
            public void Finished(long index, String filename) {
                onDownloadFinished((int) index, filename);
            }

            // A cancel clears the spinner without marking the row failed.
            @Override
            public void Canceled(long index) {
                clearLoading((int) index);
            }

            @Override
            public void onFailed(long index, int errorCode) {
                markFailed((int) index);
                clearLoading((int) index);
            }
        });
    }

    /**
     * A failed row that was checked falls back to row 0. The key is added only once, however many
     * times the download fails.
     */
    private void markFailed(int position) {
        String key = String.valueOf(position);
        if (!failedPositions.contains(key)) {
            failedPositions.add(key);
        }
        if (checkedPosition == position) {
            checkedPosition = 0;
        }
    }

    /**
     * Removing a key that is absent does nothing. Each call redraws every row.
     */
    private void clearLoading(int position) {
        loadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();

    }

    /**
     * Any earlier failure mark is cleared first. An index that no longer fits the list only has
     * its loading mark removed.
     */
    private void onDownloadFinished(int pos, String filename) {
        failedPositions.remove(String.valueOf(pos));
        if (pos < 0 || pos >= transitionList.size()) {
            clearLoading(pos);
            return;
        }
        TransitionInfo info = transitionList.get(pos);
        // Zip handling is decided from the path built from the current info, not from the
        // downloaded file name.
        String lowerCase = buildLocalPath(info).toLowerCase();
        if (lowerCase.contains("zip".toLowerCase())) {
            String destPath = filename;
            try {
                // Unpacks into a folder, inside the transition dir, named after the hash code of
                // the downloaded path.
                String outDir = StoragePaths.joinPath(
                        StoragePaths.getTransitionDir(),
                        String.valueOf(filename.hashCode()));
                destPath = FileUtils.unzip(filename, outDir);
                File contentDir = new File(destPath);
                File[] files = contentDir.listFiles();
                // The archive is deleted only when the unpacked folder can be listed.
                if (files != null) {
                    //删除zip文件
                    FileUtils.deleteAll(filename);
                    // Entries are searched in a fixed priority, and each match stops the search.
                    // First a glsl file marks the info as glsl. Next a nested zip is unpacked into
                    // the same folder and marks it as json. Next a json file marks it as json.
                    // Last a jpg or jfif file marks it as jpg.
                    boolean found = false;
                    for (File file : files) {
                        String fileName = file.getName();
                        if (fileName.toLowerCase()
                                .contains("glsl")) {
                            info.setGlsl();
                            // For glsl and jpg matches the stored path becomes the file itself.
                            // For json matches it stays the unpacked folder. With no match it
                            // stays the folder and the kind is not changed.
                            destPath = destPath + file.getName();
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.toLowerCase()
                                    .contains("zip")) {
                                info.setJson();
                                destPath = FileUtils.unzip(
                                        StoragePaths.toCanonicalPath(file),
                                        outDir);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.toLowerCase()
                                    .contains("json")) {
                                info.setJson();
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.toLowerCase()
                                    .contains("jpg") || fileName.toLowerCase()
                                    .contains("jfif")) {
                                destPath = destPath + file.getName();
                                info.setJpg();
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // On IOException the row is marked failed, like a failed download, and nothing is
                // saved.
                e.printStackTrace();
                // Handled like a failed download: the loading mark is cleared and the info is
                // neither saved nor reported.
                markFailed(pos);
                clearLoading(pos);
                return;
            }
            // For zip downloads the stored path is the unpacked location, not the archive.
            filename = destPath;
        }
        info.setLocalPath(filename);
        // Only a row that is still checked is reported, so a download that finishes after the user
        // picked another row leaves the selection alone.
        if (checkedPosition == pos && listener != null) {
            listener.onIndexed(pos, transitionList.get(pos));
        }
        // The updated info is persisted before the spinner is cleared.
        TransitionDao.getInstance()
                .save(info);
        clearLoading(pos);
    }

    /**
     * Sets checkedPosition again after the base call and then redraws every row.
     */
    @Override
    public void setChecked(int pos) {
        super.setChecked(pos);
        checkedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public TransitionInfo getItem(int position) {
        if (position < getItemCount()) {
            return transitionList.get(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the first row whose resource id equals the argument. It returns -1
     * when nothing matches or the id is null or empty.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        for (int i = 0, j = getItemCount(); i < j; i++) {
            TransitionInfo info = getItem(i);
            if (resourceId.equals(info.getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inner class rather than static because it reads isPad and glideManager. Only coverView (pad)
     * or borderStyle and iconView (phone) are looked up, matching the layout that was inflated,
     * and the others stay null.
     */
    class TransitionViewHolder extends RecyclerView.ViewHolder {
        CheckedTextView titleText;
        ImageView failIcon;
        LoadingView loadingView;
        private ExtListItemStyle borderStyle;
        ExtRoundRectSimpleDraweeView coverView;
        private ImageView iconView;

        public TransitionViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.transition_item_text);
            loadingView = v.findViewById(R.id.loading);
            failIcon = (ImageView) TimeUtils.findView(v, R.id.iv_fail_again);
            GlideImageLoader.loadRoundedResource(glideManager, failIcon, R.drawable.ic_fail_again, 10);
            loadingView.setRound(10);
            if (isPad) {
                coverView = v.findViewById(R.id.ivItemImage2);
                coverView.setCornersRadius(10);
            } else {
                borderStyle = v.findViewById(R.id.item_border);
                borderStyle.setRoundRadius(10);
                iconView = v.findViewById(R.id.iv_icon);
            }
            // Single line, selected and focusable, so a long title scrolls as a marquee.
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setSingleLine(true);
            titleText.setSelected(true);
            titleText.setFocusable(true);
            titleText.setFocusableInTouchMode(true);
        }
    }
}

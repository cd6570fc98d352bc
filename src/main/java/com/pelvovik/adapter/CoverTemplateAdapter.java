/*
 * Shows cover templates as a list of rounded thumbnails and downloads a template's zip when it is
 * picked. Tapping a row that is not yet downloaded checks it and records its position in
 * loadingIds. The DownLoadUtils callback then either records a failure in failedIds or passes the
 * zip to a background task that unzips it and sets the template's path. When that task ends,
 * loading is cleared, and the listener is told if the row is still checked. Rows read loadingIds
 * and failedIds to show a spinner or a retry icon, and payload 101 rebinds only the selection
 * border.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoverTemplateAdapter extends BaseRVAdapter<CoverTemplateAdapter.CoverTemplateViewHolder> {
    private static final String logTag = "CoverTemplateAdapter";
    private final Context context;

    /**
     * setData copies entries into this list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private final ArrayList<CoverTemplateInfo> templateInfos = new ArrayList<>();
    /**
     * Positions of rows with a download in flight, stored as decimal strings. startDownload adds
     * them and removeLoading drops them, and no more than 10 are held at once.
     */
    private final ArrayList<String> loadingIds = new ArrayList<>();

    /**
     * Positions whose last download or unzip failed, also as strings; such a row shows the retry
     * icon unless it is loading again.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();

    private RequestManager requestManager;

    private final int placeholderColor;

    /**
     * Time of the last accepted tap on a downloaded row; starting at construction time means those
     * taps are ignored during the first second.
     */
    private long lastClickTime = System.currentTimeMillis();

    @Override
    public int getItemCount() {
        return templateInfos.size();
    }

    public CoverTemplateAdapter(Context context, RequestManager requestManager) {
        // Row 0 counts as checked until setData or setChecked says otherwise.
        checkedPosition = 0;
        this.context = context;
        this.requestManager = requestManager;
        this.placeholderColor = 0;
    }

    /**
     * Replaces the rows and the checked position with one full refresh; a null or empty list
     * leaves the adapter empty, and checkedPosition is taken without a range check.
     */
    public void setData(ArrayList<CoverTemplateInfo> infos, int checkedPosition) {
        this.checkedPosition = checkedPosition;
        templateInfos.clear();
        if (infos != null && infos.size() > 0) {
            templateInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    /**
     * Moving the check sends payload 101 to the old and new rows, so only their borders rebind.
     * Whether or not it moved, a checked position in range goes to startDownload, which starts
     * nothing for a downloaded template or one already loading.
     */
    @Override
    public void setChecked(int position) {
        if (position != checkedPosition) {
            int previous = checkedPosition;
            checkedPosition = position;
            notifyItemChanged(previous, 101);
            notifyItemChanged(checkedPosition, 101);
        }
        if (checkedPosition >= 0 && checkedPosition < templateInfos.size()) {
            startDownload(checkedPosition);
        }
    }

    public void clearLoading() {
        loadingIds.clear();
    }

    public CoverTemplateInfo getTemplate(int position) {
        if (position >= 0 && position < templateInfos.size()) {
            return templateInfos.get(position);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull CoverTemplateViewHolder holder, int position) {
        // The listener keeps the position it was bound with. For a row not downloaded, setChecked
        // already starts the download, so the second startDownload finds the position in
        // loadingIds, or the cap reached, and returns.
        holder.icon.setOnClickListener(view -> {
            CoverTemplateInfo info = getTemplate(position);
            if (!info.isdownloaded) {
                setChecked(position);
                startDownload(position);
            } else {
                // Taps on downloaded rows closer than 1000 ms to the last accepted one are
                // dropped; for example, with an accepted tap at 5000 ms, a tap at 5800 ms is
                // ignored and one at 6200 ms passes. The checked row is reported again only with
                // enableRepeatClick.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    if (enableRepeatClick || checkedPosition != position) {
                        setChecked(position);
                        if (listener != null) {
                            listener.onIndexed(position, getTemplate(position));
                        }
                    }
                }
            }
        });

        holder.itemBorder.setSelected(checkedPosition == position);
        CoverTemplateInfo info = templateInfos.get(position);
        if (info != null) {
            GlideImageLoader.loadRoundedImage(requestManager, holder.icon, info.getCover(), 3);
        }

        // The spinner takes priority: a row that is both loading and failed shows only the
        // spinner.
        String positionString = String.valueOf(position);
        boolean isLoading = loadingIds.contains(positionString);
        holder.loadingView.setColor(placeholderColor);
        if (isLoading) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);

            if (failedIds.contains(positionString)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull CoverTemplateViewHolder holder, int position, List<Object> payloads) {
        // No payload means a full bind; otherwise only the first payload is read, and 101 from
        // setChecked refreshes just the border without reloading the thumbnail.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = (int) payloads.get(0);
            if (type == 101) {
                holder.itemBorder.setSelected(checkedPosition == position);
            }
        }
    }

    @NonNull
    @Override
    public CoverTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vemultitrack_item_cover_template, parent, false);
        return new CoverTemplateViewHolder(view);
    }

    public void startDownload(int pos) {
        // A missing connection only shows a toast; the method goes on to the checks below.
        int checkNetwork = CoreUtils.checkNetworkInfo(context);
        if (checkNetwork == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        // Returns early for a row already loading, for a position out of range, or when 10
        // downloads are in flight.
        if (loadingIds.contains(String.valueOf(pos))) {
            return;
        } else if (pos < 0 || pos >= templateInfos.size()) {
            return;
        } else if (loadingIds.size() >= 10) {
            return;
        }

        CoverTemplateInfo item = getTemplate(pos);
        // Templates already downloaded need nothing. Otherwise the row is marked loading and every
        // row is rebound so the spinner shows; the zip file is named by the MD5 of the URL.
        if (item != null && !item.isdownloaded) {
            loadingIds.add(String.valueOf(pos));
            notifyDataSetChanged();
            String zipPath = StoragePaths.getDownloadZipPath(MD5.getMD5(item.getUrl()));
            downloadFile(pos, item.getUrl(), zipPath);
        }
    }

    private void downloadFile(int pos, String url, String zipPath) {
        // The download is created with pos, and each callback casts its id back to int and uses it
        // as that list position.
        new DownLoadUtils(context, pos, url, zipPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                LogUtil.d(logTag, "onProgress:" + id + " /" + progress);
            }

            @Override
            public void Finished(long id, String pathName) {
                onDownloadFinished((int) id, pathName);
            }

            @Override
            public void onFailed(long id, int state) {
                Log.e(logTag, "onFailed: " + id + " " + state);
                String positionString = String.valueOf(id);
                if (!failedIds.contains(positionString)) {
                    failedIds.add(positionString);
                }

                // A failed download removes the check from its row, leaving no row checked (-1).
                if (checkedPosition == id) {
                    checkedPosition = -1;
                }
                removeLoading((int) id);
            }

            @Override
            public void Canceled(long id) {
                Log.e(logTag, "Canceled: " + id);
                removeLoading((int) id);
            }
        });
    }

    /**
     * Clears any earlier failure for the row, then unzips in the thread pool's onBackground; a
     * position out of range only stops the spinner.
     */
    private void onDownloadFinished(int id, String zip) {
        failedIds.remove(String.valueOf(id));
        if (id >= 0 && id < templateInfos.size()) {
            final CoverTemplateInfo info = getTemplate(id);
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

                // Set only in onBackground after a successful unzip, and read in onEnd to choose
                // between failure and success.
                private boolean unzipped;

                @Override
                public void onBackground() {
                    File file = new File(zip);
                    if (FileUtils.isExist(file)) {
                        try {
                            // Each template unzips into a folder named by its URL's hash code
                            // under the cover template directory. The zip is deleted only when
                            // unzip returns a non-empty path, and an IOException leaves unzipped
                            // false.
                            String unzipPath = StoragePaths.joinPath(StoragePaths.getCoverTemplateDir(), String.valueOf(info.getUrl().hashCode()));
                            unzipPath = FileUtils.unzip(StoragePaths.toCanonicalPath(file), unzipPath);
                            if (!TextUtils.isEmpty(unzipPath)) {
                                info.setPath(unzipPath);
                                FileUtils.deleteAll(file);
                                unzipped = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Any unzip failure, including a missing zip file, marks the row as failed.
                    if (!unzipped && !failedIds.contains(String.valueOf(id))) {
                        failedIds.add(String.valueOf(id));
                    }
                    removeLoading(id);
                    // Only a row that is still checked when unzipping ends is reported; resetting
                    // lastClickTime makes the 1000 ms tap gap count from this selection.
                    if (id == checkedPosition && unzipped) {
                        lastClickTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onIndexed(id, getTemplate(id));
                        }
                    }
                }
            });
        } else {
            removeLoading(id);
        }
    }

    /**
     * Rebinds every row, which also shows any failedIds change made just before the call.
     */
    private void removeLoading(int id) {
        loadingIds.remove(String.valueOf(id));
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first row whose template id equals id, or -1 for a null, empty
     * or unmatched id.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (id.equals(getTemplate(i).getId())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Styling that is the same for every row (border radius, background and the retry image) is
     * applied once here instead of on each bind.
     */
    class CoverTemplateViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        ImageView failIcon;

        LoadingView loadingView;

        ExtListItemStyle itemBorder;

        CoverTemplateViewHolder(View itemView) {
            super(itemView);
            itemBorder = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);//图标加载view
            failIcon = (ImageView) TimeUtils.findView(itemView, R.id.iv_fail_again);
            itemBorder.setRoundRadius(3);
            itemBorder.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));

            GlideImageLoader.loadRoundedResource(requestManager, failIcon, R.drawable.ic_fail_again, 3);

            loadingView.setRound(3.0F);
        }
    }
}

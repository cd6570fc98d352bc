/*
 * Shows a list of text items, each with a name and its text, and keeps each item's text in a local
 * file that is downloaded when missing. Binding a row looks for that file; if it exists its
 * contents fill the item's text, otherwise the row shows whatever text the item already has and a
 * download starts. Downloads in progress are tracked by row position in downloadingIds and failed
 * ones in failedIds. A finished download reads the file into the item and redraws the whole list,
 * so the next bind finds the file and shows its text.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.fragment.subtitle.tts.VoiceMediaItem;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CopywritingMaterialsAdapter extends BaseRVAdapter<CopywritingMaterialsAdapter.AnchorListHolder> {

    private Context context;
    private RequestManager requestManager;
    /**
     * 4 dp converted to pixels once, using the context's display density.
     */
    private final int cornerRadius;
    private ArrayList<VoiceMediaItem> items = new ArrayList<>();

    /**
     * Positions of rows with a download in flight, stored as strings (row 3 is "3"); it blocks
     * duplicate downloads and caps how many run at once.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<String>();
    /**
     * Positions whose last download failed; a later successful download of the same position
     * removes its entry.
     */
    private final ArrayList<String> failedIds = new ArrayList<String>();

    protected GenericCallback itemClickListener;

    public class AnchorListHolder extends RecyclerView.ViewHolder {
        LinearLayout leftLayout;
        TextView nameView, detailsView, useView;
        ImageView dropdownIcon;

        public AnchorListHolder(@NonNull View itemView) {
            super(itemView);

            leftLayout = itemView.findViewById(R.id.ll_item_left);
            nameView = itemView.findViewById(R.id.tv_anchor_name);
            detailsView = itemView.findViewById(R.id.tv_anchor_details);
            useView = itemView.findViewById(R.id.tv_use);
            dropdownIcon = itemView.findViewById(R.id.iv_dropdown);
        }
    }

    public CopywritingMaterialsAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        cornerRadius = CoreUtils.dip2px(context, 4.0F);
    }

    @Override
    public void onBindViewHolder(@NonNull AnchorListHolder holder, int position) {
        VoiceMediaItem item = items.get(position);

        holder.nameView.setText(item.getName());
        // The listener gets the position and item captured at bind time.
        holder.useView.setOnClickListener(v -> onItemClicked(position, item, v));
        // Tapping the left area reports index -2 instead of a row position, so the listener can
        // tell this action apart from the "use" tap.
        holder.leftLayout.setOnClickListener(v -> onDeleteClicked(item, v));

        // The file name depends only on the MD5 of item.getFile(), so items with the same file
        // share one local copy.
        String newLocalPath = getLocalPath(item);
        if (FileUtils.isExist(newLocalPath)){
            item.setLocalPath(newLocalPath);

            // The file is read only when the item has no text yet, so a file already loaded is not
            // read again on each rebind.
            if (TextUtils.isEmpty(item.getText())) {
                //读取
                File file = new File(newLocalPath);
                try {
                    FileInputStream fin = new FileInputStream(file);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    try {
                        while ((len = fin.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                        }

                        buf = baos.toByteArray();
                        // The bytes are decoded with the platform's default charset.
                        String str = new String(buf);
                        item.setText(str);

                        fin.close();
                        baos.close();

                    } catch (IOException e) {
                        // Read errors are rethrown unchecked, so they propagate out of
                        // onBindViewHolder.
                        throw new RuntimeException(e);
                    }


                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            holder.detailsView.setText(item.getText());

        }else {
            // The text shown here is replaced once the download finishes and the list is redrawn.
            holder.detailsView.setText(item.getText());
            downloadItem(position);
        }


    }

    @NonNull
    @Override
    public AnchorListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_text_layout, parent, false);
        return new AnchorListHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void setOnItemClickListener(GenericCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * If a different list is passed, the old one is cleared first; the new list is then stored by
     * reference, so later changes to it by the caller show up here.
     */
    public void setItems(ArrayList<VoiceMediaItem> items){
        if (this.items != items) this.items.clear();
        this.items = items;
        // checkedPosition is inherited and is reset to the first row on every new list.
        this.checkedPosition = 0;
        notifyDataSetChanged();
    }

    public void cancelDownloads() {
        // Clearing the ids first lets the same positions start new downloads later.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    public VoiceMediaItem getItem(int position) {
        // Returns null for any position outside 0 to count-1, including any position when the list
        // is empty.
        return position < 0 || position > this.getItemCount() - 1 ? null : this.items.get(position);
    }

    public void downloadItem(int position) {
        // Only shows a warning; the download is still attempted.
        if (CoreUtils.checkNetworkInfo(context) == 0)
            TimeUtils.showToast(context, R.string.please_check_network);

        // Skips a position already downloading, one outside the list, and any new request once 10
        // downloads are pending.
        if (downloadingIds.contains(String.valueOf(position)) || (position < 0 || position >= this.items.size()) || downloadingIds.size() >= 10)
            return;


        VoiceMediaItem item = getItem(position);
        if (null != item) {
            // An item that reports an existing file or has no URL is never queued.
            if (!item.isExistFile()) {
                if (item.getUrl() != null) {
                    downloadingIds.add(String.valueOf(position));
                    String localUrl = getLocalPath(item);
                    startDownload(position, item.getUrl(), localUrl);
                }
            }
        }
    }

    private void onItemClicked(int position, VoiceMediaItem item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onIndexed(position, item);
        }
    }

    private void onDeleteClicked(VoiceMediaItem item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onIndexed(-2, item );
        }
    }

    private void startDownload(final int position, String url, String localPath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, localPath);
        // Download settings are passed as given; their meaning lives in DownLoadUtils.
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void onProgress(long tag, int progress) {

            }

            @Override
            public void Canceled(long tag) {
                // The tag is the row position passed to the DownLoadUtils constructor.
                clearDownloading((int) tag);
            }

            @Override
            public void Finished(long tag, String filepath) {
                int id = (int) tag;
                // If the row at this position now resolves to a different file than the one
                // downloaded (the list changed meanwhile), the result is dropped and only the
                // in-flight mark is removed; out-of-range ids fall through to onDownloadFinished,
                // which drops them itself.
                if (id >= 0 && id < items.size() && !localPath.equals(getLocalPath(items.get(id)))) {
                    clearDownloading(id);
                    return;
                }
                CopywritingMaterialsAdapter.this.onDownloadFinished((int) tag, filepath);
            }

            @Override
            public void onFailed(long tag, int result) {

                String id = String.valueOf(tag);
                if (!failedIds.contains(id)) {
                    failedIds.add(id);
                }
                // Clears the inherited selection when the failed row was the selected one.
                if (checkedPosition == tag) {
                    checkedPosition = -1;
                }

                // Unlike clearDownloading, this does not redraw the list.
                downloadingIds.remove(id);
            }
        });
    }

    private void onDownloadFinished(int id, String filePath) {
        // Success clears any earlier failure for this position before the range check, so even a
        // dropped result clears it.
        failedIds.remove(String.valueOf(id));

        if (id < 0 || id >= this.items.size()) {
            clearDownloading(id);
            return;
        }

        VoiceMediaItem item = this.items.get(id);
        // The path reported by the downloader, not the one computed by getLocalPath, becomes the
        // item's local path.
        item.setLocalPath(filePath);

        File file = new File(filePath);
        try {
            FileInputStream fin = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            try {
                while ((len = fin.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }

                buf = baos.toByteArray();
                String str = new String(buf);
                item.setText(str);

                fin.close();
                baos.close();

            } catch (IOException e) {
                throw new RuntimeException(e);
            }


        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Removes the in-flight mark and redraws, which rebinds the row and now finds the file.
        clearDownloading(id);
    }



    private void clearDownloading(int id) {
        downloadingIds.remove(String.valueOf(id));
        // Redraws every row, not just the one whose download ended.
        this.notifyDataSetChanged();
    }


    private String getLocalPath(VoiceMediaItem item){
        return StoragePaths.getTextDir() + "/" + MD5.getMD5(item.getFile());
    }
}

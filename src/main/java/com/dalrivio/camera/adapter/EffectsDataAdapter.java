/*
 * Shows camera effects as a horizontal list and downloads, unzips and registers any effect whose
 * files are not yet on the device. A tap on a row checks it, then either hands a ready effect to
 * the EffectCheckListener or calls downloadIfNeeded, which starts DownLoadUtils with the row index
 * as its id. The download callbacks bring that id back to unzipEffect and finishLoading, which
 * read and update the shared loadingKeys, failedKeys and progress fields. unzipEffect then fills
 * in the effect's local data and applies it through applyEffect or a freeze action. Every state
 * change ends in a refresh, and the bind step redraws each row from those fields.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.CameraEffectDao;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.pelvovik.model.EffectFilterInfo;
import com.dalrivio.camera.model.EffectManager2;
import com.dalrivio.camera.model.CloudEffectInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.ImageLoadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NotifyDataSetChanged"})
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectViewHolder> {

    // Used to look up resource strings and colors, to check network state and to resolve download
    // and storage paths.
    private final Context context;
    private final RequestManager glide;
    private final int normalTextColor;
    private final int selectedTextColor;
    private final int spacing;
    private EffectCheckListener listener;
    // The adapter's own copy of the list; rows are addressed by their index in it.
    private final ArrayList<EffectFilterInfo> effects = new ArrayList<>();
    // Row indexes, as decimal strings, of downloads in flight; downloadIfNeeded caps this list at
    // 10 entries.
    private final ArrayList<String> loadingKeys = new ArrayList<>();
    // Row indexes, as strings, whose last download or unzip failed; updateItemState shows the
    // retry icon for these rows.
    private final ArrayList<String> failedKeys = new ArrayList<>();
    private final Handler handler = new Handler(message -> false);
    // A single value for all rows: every row in loadingKeys draws this same percentage, and
    // finishLoading sets it back to 0.
    private int progress = 0;

    public EffectsDataAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
        normalTextColor = ContextCompat.getColor(context, R.color.transparent_white);
        selectedTextColor = ContextCompat.getColor(context, R.color.camera_exposure_bg);
        spacing = CoreUtils.dip2px(context, 4.0f);
    }

    // Checks the first effect whose file equals the given string and redraws all rows; a null or
    // empty string, or no match, leaves nothing checked (-1). For example, with files [x, a.zip]
    // and input "a.zip", row 1 is checked. Because of the "" + concatenation, an effect whose file
    // is null compares as the text "null".
    public void selectEffectByFile(String file) {
        lastCheck = -1;
        if (!TextUtils.isEmpty(file)) {
            int i = 0;
            while (true) {
                if (i < effects.size()) {
                    if (file.equals("" + effects.get(i).getFile())) {
                        lastCheck = i;
                        break;
                    } else
                        i++;
                } else break;
            }
        }
        notifyDataSetChanged();
    }

    // Registers the effect with EffectManager2, binds its file to its core filter id, records the
    // freeze path, saves cloud effects through CameraEffectDao and pushes the whole list back to
    // EffectManager2. The listener fires only if the row is still the checked one, so a download
    // that finishes after the user picked another row does not switch the effect.
    void applyEffect(EffectFilterInfo info,
                             int position,
                             String freeZePath,
                             boolean isCloudEffect) {
        EffectManager2.getInstance().registerEffect(info);
        EffectManager2.getInstance().bindCoreFilterId(info.getFile(), info.getCoreFilterId());
        info.setFreeZePath(freeZePath);
        if (isCloudEffect) {
            CameraEffectDao.getInstance().saveEffect(info);
        }
        EffectManager2.getInstance().updateEffects(effects);
        if (position == lastCheck && listener != null) {
            listener.onEffectChecked(position, info);
        }
    }

    // Redraws only selection and download state, not name or cover, so the payload bind path can
    // use it cheaply.
    private void updateItemState(EffectViewHolder viewHolder, int position) {

        EffectFilterInfo mData = effects.get(position);
        if (lastCheck == position) {
            viewHolder.nameView.setTextColor(selectedTextColor);
        } else {
            viewHolder.nameView.setTextColor(normalTextColor);
        }
        viewHolder.border.setSelected(lastCheck == position);

        // This view is found with a plain findViewById and may not be in the layout, hence the
        // null check.
        if (viewHolder.adjustLayout != null) {
            viewHolder.adjustLayout.setVisibility(View.GONE);
        }

        // Keys are the row index as a string, matching how downloads record loadingKeys and
        // failedKeys.
        String key = String.valueOf(position);
        if (loadingKeys.contains(key)) {
            // While the progress is still 0 the ring stays hidden, so it first appears on the
            // first progress callback.
            if (progress > 0) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(progress);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.setProgress(0);
            }
            viewHolder.failIcon.setVisibility(View.GONE);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.setProgress(0);

            // The failure icon is shown only when the row is not loading, so a retry hides it
            // right away.
            if (failedKeys.contains(key)) {
                viewHolder.failIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.failIcon.setVisibility(View.GONE);
            }
        }
    }

    public void downloadIfNeeded(int index) {
        CoreUtils.checkNetworkInfo(context);
        // At most 10 downloads run at the same time
        if (loadingKeys.contains(String.valueOf(index))
                || (index < 0 || index >= effects.size())
                || loadingKeys.size() >= 10) {
            return;
        }
        // Cannot be null here because the index was range-checked above; the null test is only a
        // second guard.
        EffectFilterInfo info = getEffect(index);

        // Rows whose files are already on disk need no download, so they return here.
        if (info == null
                || info.isExistFile(context))
            return;
        // Marked before the download starts, so a second tap on the same row returns at the first
        // check.
        loadingKeys.add(String.valueOf(index));
        progress = 0;
        this.notifyDataSetChanged();
        // The archive is cached under the MD5 of the effect URL, so the same URL always maps to
        // the same zip path.
        String zipFilePath = StoragePathUtils.getZipCachePath(MD5.getMD5(info.getFile()));
        downloadEffect(index, info.getFile(), zipFilePath);
    }

    private void downloadEffect(int index,
                                String effectUrl,
                                String targetFilePath) {
        // The row index is passed as the download id, and every callback below turns that id back
        // into a row.
        DownLoadUtils download = new DownLoadUtils(context, index, effectUrl, targetFilePath);
        download.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                finishLoading((int) id);
            }

            @Override
            public void Finished(long id, String fileUrl) {
                // The ring shows 100 before unzipping, and finishLoading then clears it.
                progress = 100;
                notifyDataSetChanged();
                int row = (int) id;
                // The list may have been replaced by setEffects during the download, so the
                // archive is unzipped only if the row still exists and still has the same URL;
                // otherwise the loading mark is just dropped.
                if (row >= 0 && row < effects.size()
                        && TextUtils.equals(effectUrl, effects.get(row).getFile())) {
                    unzipEffect(row, fileUrl);
                } else {
                    finishLoading(row);
                }
            }

            @Override
            public void onFailed(long id, int errCode) {
                String sId = String.valueOf(id);
                if (!failedKeys.contains(sId)) {
                    failedKeys.add(sId);
                }
                // A failed row is unchecked so that a later applyEffect or listener call cannot
                // treat it as the current choice.
                if (lastCheck == id) {
                    lastCheck = -1;
                }
                finishLoading((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
                Log.e("TAG", "onProgress: ===" + progress);
                // Written to the adapter field, not the shadowing parameter, and followed by a
                // full refresh, so every loading row redraws with this value.
                EffectsDataAdapter.this.progress = progress;
                EffectsDataAdapter.this.notifyDataSetChanged();
            }
        });
    }

    private void unzipEffect(int index,
                             String zipFilePath) {
        // The failure mark is cleared as soon as an archive arrives. If unzipping then fails, the
        // row is marked failed again.
        failedKeys.remove(String.valueOf(index));
        if (index >= 0
                && index < effects.size()) {
            EffectFilterInfo info = effects.get(index);
            // Unzip into a folder named after the hash of the archive path
            String targetPath = StoragePathUtils.joinCanonicalPath(
                    StoragePathUtils.getEffectsDir(),
                    String.valueOf(zipFilePath.hashCode())
            );
            String extractedPath = null;
            try {
                extractedPath = FileUtils.unzip(zipFilePath, targetPath);
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException extractedPath stays null, so the block below is skipped and
                // finishLoading is still called.
                failedKeys.add(String.valueOf(index));
            }
            if (info != null
                    && !TextUtils.isEmpty(extractedPath)) {
                // The archive is deleted only after a non-empty extraction path comes back.
                FileUtils.deleteAll(zipFilePath);
                info.setLocalPath(extractedPath);
                info.setParamList(EffectManager2.getInstance().getParamList(extractedPath));
                info.setRepeat(EffectManager2.getInstance().getRepeat(extractedPath));
                info.setEffectRepeats(EffectManager2.getInstance().getEffectRepeats(extractedPath));
                // Effects of the "定格" type go through FreezeEffectDownloadAction; all other
                // effects are applied directly and saved as cloud effects.
                if (TextUtils.equals(info.getType(), "定格")) {
                    handleEffectAction(new FreezeEffectDownloadAction(this, info, index));
                } else {
                    applyEffect(info, index, null, true);
                }
            }
            finishLoading(index);
        } else {
            finishLoading(index);
        }
    }

    // Called on every end of a download (cancel, failure, URL mismatch, unzip done) so the row
    // leaves loadingKeys; it also sets the shared progress back to 0.
    private void finishLoading(int index) {
        progress = 0;
        loadingKeys.remove(String.valueOf(index));
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return effects.size();
    }

    // Moves the check to the tapped row and refreshes only the old and new rows with the "check"
    // payload, which the payload bind turns into a state-only redraw. A repeat tap on the checked
    // row is ignored unless enableRepeatClick is set.
    private void onItemClicked(int index, View view) {
        int lastPosition = lastCheck;
        if (lastPosition == index && !enableRepeatClick) return;
        lastCheck = index;
        notifyItemChanged(lastPosition, "check");
        notifyItemChanged(index, "check");
        EffectFilterInfo item = getEffect(index);
        // A row counts as ready when its local path exists on disk; otherwise it is downloaded.
        if (FileUtils.isExist(item.getLocalPath())) {
            if (TextUtils.equals("定格", item.getType())) {
                handleEffectAction(new FreezeEffectClickAction(this, item, index));
            } else {
                listener.onEffectChecked(index, item);
            }
        } else {
            // The slow and repeat time effects need no download
            if (item.getName().equals(context.getString(R.string.vecamera_effect_time_slow))
                    || item.getName().equals(context.getString(R.string.vecamera_effect_time_repeat))) {
                listener.onEffectChecked(index, item);
            } else downloadIfNeeded(index);
        }

    }


    // Copies the given list into the adapter's own list, so later changes to the caller's list are
    // not seen. The index is taken as the checked row without a range check.
    public void setEffects(ArrayList<EffectFilterInfo> effects, int index) {
        this.effects.clear();
        if (effects != null && effects.size() > 0)
            this.effects.addAll(effects);
        lastCheck = index;
        notifyDataSetChanged();
    }

    // Returns null for any index outside 0 to size-1, including -1.
    public EffectFilterInfo getEffect(int index) {
        if (index >= 0 && index <= getItemCount() - 1)
            return effects.get(index);
        return null;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        // The lambda captures the position at bind time, so the click uses the index this row had
        // when it was last fully bound.
        holder.container.setOnClickListener(view -> onItemClicked(position, view));
        EffectFilterInfo info = effects.get(position);

        holder.nameView.setText(info.getName());
        // For time effects the cover is a drawable resource id stored as text, so Integer.parseInt
        // would throw on a cover that is not a decimal integer.
        if (context.getString(R.string.vecamera_effcet_time).equals(info.getType())) {
            ImageLoadUtils.loadResourceRounded(glide, holder.coverView, Integer.parseInt(info.getCover()), 5);
        } else if (!TextUtils.isEmpty(info.getCover())
                && info.getCover().toLowerCase().endsWith("gif")) {
            ImageLoadUtils.loadGifUrl(glide, holder.coverView, info.getCover(), 5);
        } else
            ImageLoadUtils.loadUrlRounded(glide, holder.coverView, info.getCover(), 5);
        updateItemState(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position, @NonNull List<Object> payloadList) {
        // Any payload, such as "check" from onItemClicked, leads to a state-only redraw; an empty
        // payload list falls back to the full bind through the superclass.
        if (payloadList != null && payloadList.size() > 0) {
            updateItemState(holder, position);
        } else super.onBindViewHolder(holder, position, payloadList);
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vecamera_item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    // Runs the action at once on the calling thread.
    private void handleEffectAction(EffectAction clickListener) {
        clickListener.run();
    }

    public void setEffectCheckListener(EffectCheckListener listener) {
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView nameView;
        ExtListItemStyle border;
        ImageView coverView, failIcon;
        RoundProgressBar progressBar;
        LinearLayout adjustLayout;

        EffectViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) CameraUtils.findView(itemView, R.id.ll_effect);
            nameView = (TextView) CameraUtils.findView(itemView, R.id.tvItemCaption);
            failIcon = itemView.findViewById(R.id.iv_fail_again);
            adjustLayout = itemView.findViewById(R.id.llAdjust);
            coverView = (ImageView) CameraUtils.findView(itemView, R.id.icon);
            border = (ExtListItemStyle) CameraUtils.findView(itemView, R.id.ivBorder);
            progressBar = (RoundProgressBar) CameraUtils.findView(itemView, R.id.loading);
        }
    }

    // Receives the row index and the effect each time an effect becomes active through a click or
    // a finished download.
    public interface EffectCheckListener {
        void onEffectChecked(int index, EffectFilterInfo effect);
    }

    interface EffectAction {
        void run();
    }
}

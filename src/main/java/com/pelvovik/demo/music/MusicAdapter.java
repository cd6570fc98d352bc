package com.pelvovik.demo.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NotifyDataSetChanged"})
public class MusicAdapter extends BaseRVAdapter<MusicAdapter.MusicViewHolder>
    implements OnMusicPlaybackListener {
  // Owned by the adapter; setItems copies elements in, so later changes to the caller's list do
  // not reach the rows.
  private final ArrayList<ICategoryApi> items = new ArrayList<>();
  private final Context context;
  // Ids with a download in flight; startDownload refuses a second download of the same id and
  // allows at most 10 at once.
  private final ArrayList<String> downloadingIds = new ArrayList<>();
  // Ids whose last download failed, kept without duplicates; a later successful copy removes the
  // id so the normal download icon returns.
  private final ArrayList<String> failedIds = new ArrayList<>();
  private final RequestManager requestManager;
  // The adapter's identity hash as text, used to register with MusicPlayerHelper and to ignore
  // callbacks tagged for another adapter.
  private final String adapterTag;
  private final int coverSize;
  // True in grid mode: picks the square row layout and the smaller cover size, and enables
  // selection.
  private final boolean selectable;
  // -1 means nothing is selected.
  private int selectedPosition = -1;
  private GenericCallback selectionListener;

  @Override
  public void onBindViewHolder(
      @NonNull MusicViewHolder holder, int position, @NonNull List<Object> payloads) {
    super.onBindViewHolder(holder, position, payloads);
    // A non-empty payload comes from onProgress2, whose notifyItemChanged passes the playback
    // progress as a Float.
    if (payloads.size() > 0) {
      float progress = (float) payloads.get(0);
    }
  }

  public MusicAdapter(Context context, RequestManager requestManager, boolean showSelectedIndicator) {
    this.requestManager = requestManager;
    this.context = context;
    this.adapterTag = String.valueOf(this.hashCode());
    this.selectable = showSelectedIndicator;
    // The size is 2dp in selectable (grid) mode and 7dp in list mode. It is passed to GlideImageLoader.loadImageTransformed
    // together with a cover URL.
    if (selectable) {
      coverSize = CoreUtils.dip2px(context, 2f);
    } else {
      coverSize = CoreUtils.dip2px(context, 7f);
    }
    // Registered at construction so playback callbacks for this tag reach onProgress2 and
    // onPlayStateChanged.
    MusicPlayerHelper.getInstance().addListener(adapterTag, this);
  }

  private void onUseClick(int position, View view) {
    if (selectable) {
      // Tapping the selected row again clears the selection: with 3 selected, tapping 3 gives -1
      // and tapping 5 gives 5.
      selectedPosition = (position == selectedPosition) ? -1 : position;
      notifyDataSetChanged();
      onSelectionChanged(position);
    }
    if (listener != null) {
      // Playback is stopped and rows redrawn before the click is forwarded, so the play icon is
      // reset when the listener takes over.
      if (MusicPlayerHelper.getInstance().isPlaying()) {
        MusicPlayerHelper.getInstance().stop();
        notifyDataSetChanged();
      }
      listener.onIndexed(position, getItem(position));
    }
  }

  // Cover taps in grid mode take the same selection-and-forward path as the use button.
  private void onItemClick(int position, View view) {
    if (selectable) {
      selectedPosition = (position == selectedPosition) ? -1 : position;
      notifyDataSetChanged();
      onSelectionChanged(position);
    }
    if (listener != null) {
      if (MusicPlayerHelper.getInstance().isPlaying()) {
        MusicPlayerHelper.getInstance().stop();
        notifyDataSetChanged();
      }
      listener.onIndexed(position, getItem(position));
    }
  }

  private void playOrDownload(int position, com.pelvovik.model.ICategoryApi model) {
    // With the file on disk it plays under this adapter's tag, which onBindViewHolder checks to
    // find the playing row; the refresh then swaps the play icon or shows the progress bar.
    if (FileUtils.isExist(model.getLocalPath())) {
      MusicPlayerHelper.getInstance().play(context, adapterTag, model.getLocalPath());
    } else {
      startDownload(position);
    }
    notifyDataSetChanged();
  }

  private void downloadFile(int position, String binPath, String cachePath) {
    // The position doubles as the download id. Callbacks look the item up again in items, so a
    // changed list does not send the result to another row.
    final com.pelvovik.model.ICategoryApi model = items.get(position);
    DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, binPath, cachePath);
    downLoadUtils.setConfig(0, 50, 100);
    downLoadUtils.DownFile(
        new IDownListener() {
          // Progress is ignored; the row keeps its progress bar until one of the end callbacks
          // runs.
          @Override
          public void onProgress(long id, int progress) {}

          @Override
          public void Finished(long id, String savePath) {
            downloadingIds.remove(model.getId());
            // The index is looked up again, giving -1 if the item has left the list; onDownloaded
            // then only refreshes.
            onDownloaded(items.indexOf(model), savePath);
          }

          @Override
          public void onFailed(long id, int status) {
            String itemId = model.getId();
            // Keeps failedIds free of duplicates when the same item fails again.
            if (!failedIds.contains(itemId)) {
              failedIds.add(itemId);
            }
            downloadingIds.remove(itemId);
            onDownloadEnded(items.indexOf(model));
          }

          @Override
          public void Canceled(long id) {
            downloadingIds.remove(model.getId());
            onDownloadEnded(items.indexOf(model));
          }
        });
  }

  private void onDownloaded(int position, String donwloadPath) {
    // An item no longer in the list (indexOf gave -1) gets no copy; only the refresh runs.
    if (position < 0 || position >= items.size()) {
      onDownloadEnded(position);
      return;
    }
    com.pelvovik.model.ICategoryApi model = items.get(position);
    String savePath = model.getLocalPath();
    // Fills the local path the same way startDownload does when it is still empty.
    if (TextUtils.isEmpty(savePath)) {
      savePath = StoragePaths.getMusicPath(model.getFile());
      model.setLocalPath(savePath);
    }
    // The download lands in the cache path; copying it to the local path is what makes
    // FileUtils.isExist true and turns the row playable.
    FileUtils.syncCopyFile(new File(donwloadPath), new File(savePath), null);
    onDownloadEnded(position);
    failedIds.remove(model.getId());
  }

  private void onDownloadEnded(int position) {
    // Out-of-range positions skip the id removal but still refresh.
    if (position >= 0 && position < items.size()) {
      downloadingIds.remove(items.get(position).getId());
    }
    notifyDataSetChanged();
  }

  private String buildCachePath(com.pelvovik.model.ICategoryApi model) {
    // The cache name comes from the file string's hashCode, so the same source always maps to the
    // same name; a hash of -42 gives "-42.mp3".
    return StoragePaths.getDownloadFile(model.getFile().hashCode() + ".mp3");
  }

  private int indexOfLocalPath(String localPath) {
    // Linear scan returning the first row whose local path matches, or -1.
    for (int i = 0; i < items.size(); i++) {
      if (localPath.equals(items.get(i).getLocalPath())) {
        return i;
      }
    }
    return -1;
  }

  private void onPlayClick(
      int position, com.pelvovik.model.ICategoryApi info, View view) {
    playOrDownload(position, info);
  }

  @Override
  public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {
    com.pelvovik.model.ICategoryApi info = items.get(position);
    // Cover choice in order: a drawable id above 0, then a cover URL drawn with coverSize, then
    // the default cover.
    if (info.getCoverId() > 0) {
      GlideImageLoader.loadResource(requestManager, holder.coverView, info.getCoverId());
    } else if (!TextUtils.isEmpty(info.getCover())) {
      GlideImageLoader.loadImageTransformed(requestManager, holder.coverView, info.getCover(), coverSize);
    } else {
      GlideImageLoader.loadResource(requestManager, holder.coverView, R.drawable.ic_music_cover);
    }
    holder.nameView.setText(info.getName());
    // The id field fills the author slot; the local list stores the artist or a date there.
    holder.authorView.setText(info.getId());
    holder.timeView.setText(TimeFormatter.formatDuration(info.getDuration(), false));
    if (FileUtils.isExist(info.getLocalPath())) {
      holder.downloadIcon.setVisibility(View.GONE);
      holder.useButton.setVisibility(View.VISIBLE);
      holder.progressBar.setVisibility(View.GONE);
      // Highlighted only when this adapter's current player source is this row's file and playback
      // is running.
      if (FileUtils.isExist(info.getLocalPath())
          && MusicPlayerHelper.getInstance().isCurrentSource(
              adapterTag, info.getLocalPath())
          && MusicPlayerHelper.getInstance().isPlaying()) {
        holder.nameView.setSelected(true);
        holder.authorView.setSelected(true);
        holder.timeView.setSelected(true);
        holder.playButton.setImageResource(R.drawable.ic_music_cd_playing);
      } else {
        holder.nameView.setSelected(false);
        holder.authorView.setSelected(false);
        holder.timeView.setSelected(false);
        holder.playButton.setImageResource(R.drawable.ic_music_cd_play);
      }
    } else {
      // Rows without a local file never show the playing state; the controls check downloadingIds
      // first, then failedIds.
      holder.nameView.setSelected(false);
      holder.authorView.setSelected(false);
      holder.timeView.setSelected(false);
      holder.playButton.setImageResource(R.drawable.ic_music_cd_play);
      if (downloadingIds.contains(info.getId())) {
        holder.downloadIcon.setVisibility(View.GONE);
        holder.useButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
      } else if (failedIds.contains(info.getId())) {
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.useButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.downloadIcon.setImageResource(R.drawable.ic_music_download_fail);
      } else {
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.useButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.downloadIcon.setImageResource(R.drawable.ic_music_download);
      }
    }
    // Listeners capture the bound position; the full refreshes used throughout rebind every row,
    // keeping those positions current.
    holder.playButton.setOnClickListener(view -> onPlayClick(position, info, view));
    holder.downloadIcon.setOnClickListener(view -> startDownload(position));
    holder.useButton.setOnClickListener(view -> onUseClick(position, view));
    if (selectable) {
      holder.coverView.setOnClickListener(view -> onItemClick(position, view));
      // Only the selected row's use button is marked selected.
      holder.useButton.setSelected(position == selectedPosition);
    }
  }

  @NonNull
  @Override
  public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        selectable
            ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music_square, parent, false)
            : LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
    return new MusicViewHolder(view);
  }

  public void startDownload(int position) {
    // With no network a toast is shown; the checks and the download attempt below still run.
    if (CoreUtils.checkNetworkInfo(context) == 0) {
      TimeUtils.showToast(
          context, R.string.please_check_network);
    }
    if (position < 0 || position >= items.size()) {
      return;
    }
    com.pelvovik.model.ICategoryApi model = getItem(position);
    if (model == null || model.getFile() == null) {
      return;
    }
    if (downloadingIds.contains(model.getId())) {
      return;
    }
    // Caps concurrent downloads at 10; an extra request is dropped, not queued.
    if (downloadingIds.size() >= 10) {
      return;
    }

    String localPath = model.getLocalPath();
    // The local path is set before the existence check, so an already downloaded file stops here
    // and onDownloaded knows where to copy.
    if (TextUtils.isEmpty(localPath)) {
      localPath = StoragePaths.getMusicPath(model.getFile());
      model.setLocalPath(localPath);
    }
    String binPath = model.getFile();
    if (binPath == null || FileUtils.isExist(localPath)) {
      return;
    }

    // Marked before the work starts, so the refresh shows the progress bar at once and repeat taps
    // are refused.
    downloadingIds.add(model.getId());
    notifyDataSetChanged();

    String cachePath = buildCachePath(model);
    if (binPath.startsWith("asset://")) {
      final String finalCachePath = cachePath;
      final String finalBinPath = binPath;
      ThreadPoolUtils.execute(
          new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
              CoreUtils.assetRes2File(
                  context.getAssets(), finalBinPath.substring(8), finalCachePath);
            }

            @Override
            public void onEnd() {
              super.onEnd();

              // After the copy the same completion path as a network download runs, with the index
              // looked up again.
              downloadingIds.remove(model.getId());
              onDownloaded(items.indexOf(model), finalCachePath);
            }
          });
    } else {

      downloadFile(position, binPath, cachePath);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onProgress2(String adapterTag, String source, float progress) {
    // Events for another adapter tag are ignored; the progress travels as a payload so only the
    // matching row is partly rebound.
    if (this.adapterTag.equals(adapterTag)) {
      int index = indexOfLocalPath(source);
      if (index >= 0) {
        notifyItemChanged(index, progress);
      }
    }
  }

  @Override
  public void onPlayStateChanged(boolean playing) {
    // A full refresh swaps play icons and highlights on every row.
    notifyDataSetChanged();
  }

  public void setItems(ArrayList<com.pelvovik.model.ICategoryApi> itemList) {
    items.clear();
    // A null or empty list leaves the adapter empty.
    if (itemList != null && itemList.size() > 0) {
      items.addAll(itemList);
    }
    notifyDataSetChanged();
  }

  public com.pelvovik.model.ICategoryApi getItem(int position) {
    // Out-of-range positions, including -1, return null.
    return (position >= 0 && position <= getItemCount() - 1) ? items.get(position) : null;
  }

  public void setOnSelectionChangedListener(GenericCallback listener) {
    this.selectionListener = listener;
  }

  // Separate from the click listener and called only in selectable mode.
  private void onSelectionChanged(int position) {
    if (selectionListener != null) {
      selectionListener.onIndexed(position, getItem(position));
    }
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  // Caches the row's views, looked up once by id when the row is created.
  static class MusicViewHolder extends RecyclerView.ViewHolder {
    ImageView coverView;

    ImageView playButton;

    ImageView downloadIcon;
    TextView useButton;

    TextView nameView;

    TextView authorView;

    TextView timeView;

    ProgressBar progressBar;

    public MusicViewHolder(@NonNull View itemView) {
      super(itemView);

      coverView = itemView.findViewById(R.id.icon);

      playButton = itemView.findViewById(R.id.btnPlay);

      downloadIcon = itemView.findViewById(R.id.btnDownload);

      useButton = itemView.findViewById(R.id.btnUse);

      nameView = itemView.findViewById(R.id.tvName);

      authorView = itemView.findViewById(R.id.tvAuthor);

      timeView = itemView.findViewById(R.id.tvTime);

      progressBar = itemView.findViewById(R.id.progress);
    }
  }
}

/*
 * Lists downloadable music tracks with one footer row at the end. It lets the user download a
 * track, select a downloaded one, preview it with a single shared player and trim a range on a
 * seek bar. Download state is kept as position strings in two lists, one for running downloads and
 * one for failed ones, so rows must keep their positions while downloads run; setMusicList resets
 * this state whenever the list is replaced rather than extended. The selected row (the inherited
 * checkedPosition) owns the preview: releasePlayerForSwitch loads that row's file, and the
 * player's progress callback runs setProgress, which keeps playback inside rangeStart..rangeEnd.
 * Partial redraws use integer payloads: 1 for progress, 2 for the play icon, 3 for the footer and
 * 4 for a full item rebind.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.listener.IndexedListener;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder compares against the
     * literals 0 and 1, which match these values.
     */
    private static final int Type_Item = 0;
    private static final int Type_Foot = 1;
    private final ArrayList<WebMusicInfo> musicList = new ArrayList<>();
    /**
     * Positions of rows with a running download, kept as strings; downloadMusic refuses new
     * downloads once there are 10.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions whose last download failed; bindItem shows a retry icon for them until a later
     * download of that row finishes.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();
    private final Context context;
    /**
     * Records whether playback was running when the user touched the seek bar, so that releasing
     * it resumes playback only in that case.
     */
    private boolean resumeAfterSeek;
    private MusicPlayer player;
    /**
     * Set once a file has been loaded into the player; start, pause, stop and seek do nothing
     * before then.
     */
    private boolean prepared = false;
    /**
     * Last progress reported by the player, after TimeUtils.toInt; payload 1 pushes it into the
     * seek bar.
     */
    private int progressValue;
    private int rangeStart = 0;
    /**
     * Stays -1 until a row is selected, then takes the track's full duration until the seek bar
     * handles move it.
     */
    private int rangeEnd = -1;
    private int playerDuration = 0;
    private FootLoading footState = FootLoading.LOADING;
    /**
     * Row last loaded by onPlayClicked; tapping play on that same row toggles play and pause,
     * while any other row is reloaded first.
     */
    private int lastPlayPosition = -1;
    private RequestManager glide;

    public SoundAdapter(Context context, RequestManager glide) {
        super();//必须放第一行
        tag = toString();
        this.context = context;
        this.glide = glide;
    }

    /**
     * Player progress callback that keeps playback inside the range. For example, with a range of
     * 2000..8000, a report of 1500 seeks to 2000, and a report of 8100 pauses playback, seeks to
     * 2000 and sets progressValue to 2000.
     */
    private void setProgress(MusicPlayer player, float position) {
        progressValue = TimeUtils.toInt(position);
        if (progressValue < rangeStart) {
            seekPlayer(rangeStart);
            // Payload 1 redraws only the seek bar progress and the play icon of the selected row.
            notifyItemChanged(checkedPosition, 1);
            return;
        }
        boolean outOfRange = progressValue >= rangeEnd;
        if (outOfRange) {//超出截取范围，暂停并回到起点
            pausePlayback();
            seekPlayer(rangeStart);
            progressValue = rangeStart;
            // A full refresh redraws the play icon as paused; the payload-1 notice that follows
            // then moves the seek bar back to the start.
            notifyDataSetChanged();
        }
        notifyItemChanged(checkedPosition, 1);
    }

    private void startDownload(int position, String url, String localPath) {
        // The row position is passed in as the download id, and each callback casts the id back to
        // int and uses it as that row's position; progress reports are ignored.
        new DownLoadUtils(context, position, url, localPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void onFailed(long id, int type) {
                // The failure is recorded once, and then the row leaves the downloading state so
                // bindItem shows the retry icon.
                String key = String.valueOf(id);
                if (!failedIds.contains(key))
                    failedIds.add(key);
                clearDownloading((int) id);
            }

            @Override
            public void Canceled(long id) {
                // A cancel only clears the downloading mark, so the row falls back to the plain
                // download button rather than the retry icon.
                clearDownloading((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                onDownloadFinished((int) id, path);
            }
        });
    }

    /**
     * Saves the downloaded path on the track. If no row is selected yet, it selects this row and
     * loads it into the player with the whole track as the range. Positions outside the list only
     * clear the downloading mark.
     */
    private void onDownloadFinished(int position, String savedPath) {
        if (position < 0 || position >= musicList.size()) {//异常情况：下载完成的总是存在的这里不应该发生
            clearDownloading(position);
            return;
        }
        WebMusicInfo musicInfo = musicList.get(position);
        musicInfo.setLocalPath(savedPath);
        // Refreshes the exists flag that bindItem and releasePlayerForSwitch read.
        musicInfo.checkExists();
        if (checkedPosition == -1) {
            // checkedPosition has to be set before releasePlayerForSwitch, because that method
            // loads whichever row checkedPosition points at.
            checkedPosition = position;
            releasePlayerForSwitch();
            rangeStart = 0;
            rangeEnd = (int) musicInfo.getDuration();
        }
        // A later successful download clears an earlier failure mark for the row.
        failedIds.remove(String.valueOf(position));
        clearDownloading(position);
    }

    private void clearDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // Everything is redrawn, because bindItem picks each row's icon from both position lists.
        notifyDataSetChanged();
    }

    private boolean isPlaying() {
        // Checks for a missing player and an unprepared one before asking the player itself.
        return player != null && prepared && player.isPlaying();
    }

    public void setMusicList(ArrayList<WebMusicInfo> list) {
        // A new list drops the old selection. Null or empty input leaves only the footer row. A
        // list that only adds a page keeps the selection, the preview and the downloads, whose
        // positions still match.
        if (list == null || list.size() < musicList.size() || !musicList.equals(list.subList(0, musicList.size()))) {
            // Reached when the new list is null, shorter, or differs in its first musicList.size()
            // entries by element equals. For example, 20 rows followed by 40 rows whose first 20
            // are equal skip this block.
            stopPlayback();
            cancelAllDownloads();
            failedIds.clear();
            checkedPosition = -1;
        }
        musicList.clear();
        if (list != null && list.size() > 0) {
            // The elements are copied into this adapter's own list, so later adds or removes on
            // the caller's list do not change the rows.
            musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void cancelAllDownloads() {
        // The ids are cleared first so that, on the next bind, the rows stop showing the loading
        // animation.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    public WebMusicInfo getMusicInfo(int position) {
        // Returns null for positions outside the list, including the footer position.
        return position >= 0 && position < musicList.size() ? musicList.get(position) : null;
    }

    public int getRangeEnd() {
        // Holds -1 until a row has been selected.
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            WebMusicInfo music = musicList.get(position);
            if (music == null) {
                itemHolder.previewLayout.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.INVISIBLE);
                itemHolder.downStateView.setVisibility(View.GONE);
                itemHolder.nameView.setVisibility(View.INVISIBLE);
                itemHolder.durationView.setVisibility(View.INVISIBLE);
            } else {
                // Holders are reused, so the click listener stored as the view's tag in
                // onCreateViewHolder has to learn the current position on each bind.
                IndexedListener listener = (IndexedListener) itemHolder.itemView.getTag();
                listener.setPosition(position);
                bindItem(itemHolder, music, position);
            }
        } else if (holder instanceof FootHolder) {
            FootHolder footHolder = (FootHolder) holder;
            if (footState == FootLoading.LOADING) {//可以下载更多的状态，当看到这个的时候，继续下载
                footHolder.progressBar.setVisibility(View.GONE);//默认可隐藏
                footHolder.promptView.setVisibility(View.GONE);
                footHolder.promptView.setText(context.getString(R.string.up_load_more));
            } else if (footState == FootLoading.LOADING_ING) {//正在下载更多的状态
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.promptView.setVisibility(View.GONE);
                footHolder.promptView.setText(context.getString(R.string.loading));
            } else if (footState == FootLoading.LOADING_NO) {//底部状态
                footHolder.promptView.setVisibility(View.VISIBLE);
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.promptView.setText(context.getString(R.string.already_bottom));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads are handed to the superclass bind; otherwise only the first payload is
        // read.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (holder instanceof ItemHolder) {//通知刷新
            ItemHolder itemHolder = (ItemHolder) holder;
            if (payloads.size() > 0) {
                // Payloads are the Integers this class passes to notifyItemChanged: 1 comes from
                // setProgress, 2 from start, pause and stop, and 4 from downloadMusic.
                int notify = (int) payloads.get(0);
                if (notify == 1) {
                    itemHolder.seekBar.setProgress(progressValue);
                    if (!isPlaying())
                        itemHolder.playStateView.setImageResource(R.drawable.edit_music_play);
                } else if (notify == 2) {
                    itemHolder.playStateView.setImageResource(isPlaying() ?
                            R.drawable.edit_music_pause : R.drawable.edit_music_play);
                } else if (notify == 4) {
                    WebMusicInfo music = getMusicInfo(position);
                    bindItem(itemHolder, music, position);
                }
            } else
                onBindViewHolder(holder, position);
        } else if (holder instanceof FootHolder) {
            FootHolder footHolder = (FootHolder) holder;
            // The footer reacts only to payload 3, which setFootState sends.
            if (payloads.size() > 0 && 3 == (int) payloads.get(0)) {
                if (footState == FootLoading.LOADING) {//可以下载更多的状态，当看到这个的时候，继续下载
                    footHolder.progressBar.setVisibility(View.GONE);//默认可隐藏
                    footHolder.promptView.setVisibility(View.GONE);
                    footHolder.promptView.setText(context.getString(R.string.up_load_more));
                } else if (footState == FootLoading.LOADING_ING) {//正在下载更多的状态
                    footHolder.progressBar.setVisibility(View.GONE);
                    footHolder.promptView.setVisibility(View.GONE);
                    footHolder.promptView.setText(context.getString(R.string.loading));
                } else if (footState == FootLoading.LOADING_NO) {//底部状态
                    footHolder.progressBar.setVisibility(View.GONE);
                    footHolder.promptView.setVisibility(View.VISIBLE);
                    footHolder.promptView.setText(context.getString(R.string.already_bottom));
                }
            }
        }
    }

    /**
     * Chooses between two layouts. A downloaded track shows the add button, and on the selected
     * row it also shows the preview with its seek bar. A track that is not downloaded shows a
     * loading, retry or download icon.
     */
    private void bindItem(ItemHolder itemHolder, WebMusicInfo music, int position) {
        itemHolder.nameView.setText(music.getMusicName());
        itemHolder.durationView.setText(TimeFormatter.format(music.getDuration()));
        String musicPath = music.getLocalPath();
        // Either the cached exists flag or a file at the stored local path counts as downloaded.
        if (music.exists() || FileUtils.isExist(context, musicPath)) {//音乐已经存在 添加按钮、
            itemHolder.addButton.setVisibility(View.VISIBLE);
            itemHolder.downStateView.setVisibility(View.GONE);
            // The add button pauses the preview and passes the track to the listener through
            // onItemClicked.
            itemHolder.addButton.setOnClickListener(v -> onItemClicked(position, v));
            if (position == checkedPosition) {//当前音乐项
                itemHolder.previewLayout.setVisibility(View.VISIBLE);
                itemHolder.playStateView.setImageResource(isPlaying() ? R.drawable.edit_music_pause : R.drawable.edit_music_play);
                itemHolder.playStateView.setOnClickListener(v -> onPlayClicked(v));
                itemHolder.seekBar.setDuration((int) music.getDuration());
                // The handles come from the adapter's range fields, so a trim set earlier survives
                // later full rebinds of this row.
                itemHolder.seekBar.setHandleValue(rangeStart, rangeEnd);
                itemHolder.seekBar.resetProgress();
                itemHolder.seekBar.setAutoScroll();
                itemHolder.seekBar.canTouchRight();
                // Touching the bar pauses playback and remembers whether it was playing. Moving
                // the handles stores the new range that setProgress enforces. Releasing always
                // seeks to the range start and resumes only when playback had been running.
                itemHolder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onPlay(int value) {
                        seekPlayer(rangeStart);
                        if (resumeAfterSeek)
                            startPlayback();
                    }

                    @Override
                    public void onActionDown(int value) {
                        resumeAfterSeek = isPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onRangeChanged(RangeSeekBar bar, int leftValue, int rightValue) {
                        rangeStart = leftValue;
                        rangeEnd = rightValue;
                    }
                });
            } else {
                itemHolder.previewLayout.setVisibility(View.GONE);
            }
        } else {//音乐未下载-下载按钮
            itemHolder.addButton.setVisibility(View.GONE);//先关闭
            itemHolder.downStateView.setVisibility(View.VISIBLE);
            itemHolder.previewLayout.setVisibility(View.GONE);//初始化时必须关闭，因为需要刷新多次
            // Checked in order: a running download shows the animated loader, then a failure shows
            // retry, and otherwise the plain download icon is shown.
            if (downloadingIds.contains(String.valueOf(position))) {
                GlideImageLoader.loadGifResource(glide, itemHolder.downStateView, R.drawable.gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(position))) {
                itemHolder.downStateView.setImageResource(R.drawable.ic_retry_gray);
            } else
                itemHolder.downStateView.setImageResource(R.drawable.down_btn);
            // Tapping during a download reaches downloadMusic, which returns early for rows that
            // are already downloading.
            itemHolder.downStateView.setOnClickListener(v -> onDownloadClicked(position, v));
        }
    }

    @Override
    @NonNull
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the tablet or phone item layout, type 1 inflates the footer, and
        // any other type gets a plain holder on the footer layout.
        if (viewType == 0) {//正常Item
            final View root;
            if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_sound, parent, false);
            } else {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
            }
            // The listener reads the position set on each bind. Taps on a downloading row are
            // ignored. Tapping the selected row deselects it and stops playback. Tapping any other
            // row selects it, resets the range to the full duration, loads the player and, if the
            // adapter's listener implements OnItemSelectListener, reports the position.
            IndexedListener listener = new IndexedListener() {
                @Override
                public void onClick(View v) {
                    if (downloadingIds.contains(String.valueOf(position)))
                        return;
                    if (position == checkedPosition) {//取消选中
                        checkedPosition = -1;
                        stopPlayback();
                        notifyDataSetChanged();
                    } else {//切换选中
                        checkedPosition = position;
                        WebMusicInfo musicInfo = musicList.get(checkedPosition);
                        rangeStart = 0;
                        rangeEnd = (int) musicInfo.getDuration();
                        releasePlayerForSwitch();
                        notifyDataSetChanged();
                        if (SoundAdapter.this.listener instanceof OnItemSelectListener)
                            ((OnItemSelectListener) SoundAdapter.this.listener).onItemSelected(position);
                    }
                }
            };
            root.setOnClickListener(listener);
            // The tag keeps the listener reachable from onBindViewHolder so its position can be
            // updated.
            root.setTag(listener);
            return new ItemHolder(root);
        } else if (viewType == 1) {//其他状态 footerHolder,参考BaseRVAdapter
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false);
            return new FootHolder(root);
        } else
            return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false));
    }

    /**
     * Pauses the preview before handing the track to the listener.
     */
    private void onItemClicked(int position, View v) {
        pausePlayback();
        if (listener != null)
            listener.onIndexed(position, getMusicInfo(position));
    }

    private void onPlayClicked(View v) {
        // On the first tap after selecting, lastPlayPosition still points at an older row, so the
        // file is loaded again and then started.
        if (lastPlayPosition == checkedPosition) {//已经在播放的音乐点击,暂停
            if (isPlaying())
                pausePlayback();
            else
                startPlayback();
        } else {//切换音乐，替换当前的音频
            releasePlayerForSwitch();
            startPlayback();
            lastPlayPosition = checkedPosition;
        }
    }

    private void onDownloadClicked(int position, View v) {
        downloadMusic(position);
    }

    /**
     * Creates the player once, on first use, and routes its progress to setProgress. Each call
     * stops the current playback and loads the selected row's local file if it exists. With no
     * valid selection, or no file on disk, the player is left stopped.
     */
    private void releasePlayerForSwitch() {
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            player.setProgressListener((player, position) -> setProgress(player, position));
        }
        if (player != null) {
            player.stop();
            if (checkedPosition < 0 || checkedPosition >= musicList.size())//异常
                return;
            WebMusicInfo musicInfo = musicList.get(checkedPosition);
            musicInfo.checkExists();
            if (musicInfo.exists()) {
                player.reset();
                player.setDataSource(musicInfo.getLocalPath());
                player.build();
                playerDuration = TimeUtils.toInt(player.getDuration());
                prepared = true;
            }
        }
    }


    private void startPlayback() {
        if (player != null && prepared) {
            // Each of start, pause and stop sends payload 2, so only the selected row's play icon
            // is redrawn.
            player.start();
            notifyItemChanged(checkedPosition, 2);
        }
    }

    public void pausePlayback() {
        if (player != null && prepared) {
            player.pause();
            notifyItemChanged(checkedPosition, 2);
        }
    }

    public void stopPlayback() {
        if (player != null && prepared) {
            player.stop();
            notifyItemChanged(checkedPosition, 2);
        }
    }

    /**
     * Cancels the downloads and frees the player; the next selection creates a new player through
     * releasePlayerForSwitch.
     */
    public void releasePlayer() {
        cancelAllDownloads();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void seekPlayer(int position) {
        if (player != null && prepared) {
            // The position is converted with TimeUtils.toSeekTime before seeking.
            player.seekTo(TimeUtils.toSeekTime(position));
        }
    }

    public void setFootState(FootLoading state) {
        footState = state;
        // The footer sits at index musicList.size(), right after the last track.
        notifyItemChanged(musicList.size(), 3);
    }

    /**
     * The checks run in this order: network, duplicate request, bounds, the limit of 10 concurrent
     * downloads, and a null track. The row is then marked as downloading and redrawn with payload
     * 4 to show the loader. The target is the track's stored local path, or a path derived from
     * the URL when none is stored.
     */
    public void downloadMusic(int position) {
        // A result of 0 is treated as no network, and only a toast is shown.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        if (downloadingIds.contains(String.valueOf(position)))//防止同时点击两次
            return;
        if (position < 0 || position >= musicList.size())
            return;
        int maxDownCount = 10;
        // A request beyond 10 running downloads is dropped without any message.
        if (downloadingIds.size() >= maxDownCount)//同时下载数量上限
            return;
        WebMusicInfo music = getMusicInfo(position);
        if (music == null)
            return;
        downloadingIds.add(String.valueOf(position));
        notifyItemChanged(position, 4);
        String localPath = music.getLocalPath();
        localPath = TextUtils.isEmpty(localPath) ?
                StoragePaths.getMusicPath(music.getMusicUrl()) : localPath;
        startDownload(position, music.getMusicUrl(), localPath);
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so even an empty list has one row.
        return musicList.size() + 1;//多一个底部状态
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; for example, 3 tracks give a count of 4, and
        // position 3 satisfies 3 + 1 >= 4.
        return position + 1 >= getItemCount() ? Type_Foot : Type_Item;
    }

    /**
     * Selecting the checked row again only pauses. Any other row is loaded into the player with
     * its full length as the range.
     */
    @Override
    public void setChecked(int position) {
        if (this.checkedPosition == position) {
            pausePlayback();
        } else {
            this.checkedPosition = position;
            WebMusicInfo musicInfo = getMusicInfo(position);
            // An out-of-range position leaves the old range in place; releasePlayerForSwitch then
            // only stops the player.
            if (musicInfo != null) {
                rangeStart = 0;
                rangeEnd = (int) musicInfo.getDuration();
            }
            releasePlayerForSwitch();
            notifyDataSetChanged();
        }
    }

    /**
     * Optional extension of the adapter listener; an item click calls onItemSelected when the
     * listener implements it.
     */
    public interface OnItemSelectListener<E> extends GenericCallback<E> {
        void onItemSelected(int position);
    }

    /**
     * LOADING means more can be loaded, LOADING_ING means loading is in progress, and LOADING_NO
     * means the end has been reached.
     */
    public enum FootLoading {LOADING, LOADING_ING, LOADING_NO}

    /**
     * Base holder, also used for view types that are neither item nor footer.
     */
    class SoundViewHolder extends RecyclerView.ViewHolder {
        public SoundViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    class ItemHolder extends SoundViewHolder {
        Button addButton;
        ImageView downStateView;
        TextView nameView;
        TextView durationView;
        ImageView playStateView;
        ExpRangeSeekBar seekBar;
        RelativeLayout previewLayout;

        ItemHolder(View v) {
            super(v);
            addButton = TimeUtils.findView(v, R.id.item_add);
            downStateView = TimeUtils.findView(v, R.id.down_state);
            nameView = TimeUtils.findView(v, R.id.name);
            durationView = TimeUtils.findView(v, R.id.duration);
            playStateView = TimeUtils.findView(v, R.id.play_state);
            seekBar = TimeUtils.findView(v, R.id.seek);
            previewLayout = TimeUtils.findView(v, R.id.rl_preview);
        }
    }

    class FootHolder extends SoundViewHolder {
        TextView promptView;
        ProgressBar progressBar;

        FootHolder(View v) {
            super(v);
            promptView = TimeUtils.findView(v, R.id.tv_prompt);
            progressBar = TimeUtils.findView(v, R.id.progress);
        }
    }

}

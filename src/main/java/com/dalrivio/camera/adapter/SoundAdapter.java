/*
 * Lists downloadable music items, with one footer row at the end that shows the paging state, and
 * lets the user download, preview and trim the selected item. A row tap sets lastCheck and calls
 * prepareMusic, which loads that item's local file into a MusicPlayer created on first need. The
 * play icon then starts or pauses it, and the progress callback keeps playback inside the
 * rangeStart..rangeEnd window set by the row's seek bar. Downloads are keyed by row position in
 * loadingIds and failedIds. Partial rebinds use integer payloads: 1 moves the seek bar, 2 swaps
 * the play icon, 3 refreshes the footer and 4 rebinds a whole row.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.listener.ItemClickListener;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.ImageLoadUtils;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class SoundAdapter extends BaseRVAdapter<SoundAdapter.HolderBase> {

    private final Context context;
    private final RequestManager glide;
    /**
     * Items shown in rows 0 to size-1; the footer sits at index size. Package-private so
     * SoundItemClickListener can read it.
     */
    final ArrayList<MusicItem> sounds = new ArrayList<>();
    /**
     * Row positions, as strings, of downloads in flight. The same position is the task id given to
     * DownLoadUtils, so the callbacks map back to rows. downloadSound caps this at 10 entries.
     */
    final ArrayList<String> loadingIds = new ArrayList<>();
    /**
     * Positions whose last download failed. Their rows show a retry icon until that position
     * downloads successfully, or until setSounds gets a list that does not extend the old one.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * Set by prepareMusic once a downloaded file is loaded and cleared by releasePlayer; playback
     * calls check it first.
     */
    private boolean prepared = false;
    /**
     * Playback window of the selected item. rangeEnd stays -1 until a duration is known. Both
     * values reset to 0 and the item's duration when a row is selected, and the seek bar updates
     * them.
     */
    int rangeStart = 0;
    int rangeEnd = -1;
    private int duration = 0;
    /**
     * Footer text state, redrawn through payload 3.
     */
    private FootLoading footState = FootLoading.LOADING;
    /**
     * Row whose file onPlayClicked last loaded. When the selection differs, the next play tap
     * reloads the player before starting. releasePlayer resets it to -1.
     */
    private int playingIndex = -1;
    private MusicPlayer player;
    /**
     * Whether music was playing when the user touched the seek bar, so playback can resume when
     * the drag ends.
     */
    private boolean wasPlaying;
    /**
     * Latest playback position from the player callback, drawn on the selected row by a payload-1
     * rebind.
     */
    private int progress;

    public enum FootLoading {
        LOADING, LOADING_ING, LOADING_NO
    }

    public SoundAdapter(Context context, RequestManager glide) {
        super();
        TAG = toString();
        this.context = context;
        this.glide = glide;
    }

    // 开始下载
    private void startDownload(int taskId, String url, String filePath) {
        // The row position doubles as the task id, and the callbacks narrow the long id back to
        // int to find the row. Progress updates are ignored, so a row shows only the loading
        // animation.
        new DownLoadUtils(context, taskId, url, filePath)
                .DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long taskId, int progress) {
                    }

                    @Override
                    public void Finished(long taskId, String path) {
                        onDownloadFinished((int) taskId, path);
                    }

                    @Override
                    public void onFailed(long taskId, int status) {
                        // Keeps each position listed once, even after repeated failures.
                        if (!failedIds.contains(String.valueOf(taskId))) {
                            failedIds.add(String.valueOf(taskId));
                        }
                        // Failure and cancel both drop the loading mark and rebind all rows, so
                        // the icon switches to retry or back to the download arrow.
                        removeDownloading((int) taskId);
                    }

                    @Override
                    public void Canceled(long taskId) {
                        removeDownloading((int) taskId);
                    }
                });
    }

    // 下载完成
    private void onDownloadFinished(int index, String path) {
        // A position outside the current list, for example after setSounds shrank it, only has its
        // loading mark cleared.
        if (index < 0 || index >= sounds.size()) {
            removeDownloading(index);
            return;
        }
        MusicItem item = sounds.get(index);
        item.setLocalPath(path);
        // With no selection, the first finished download becomes the selection and is loaded.
        // Example: lastCheck is -1 and row 3 finishes, so lastCheck becomes 3 and the window
        // becomes 0 to row 3's stored duration. That stored duration replaces the player-derived
        // end that prepareMusic just set.
        if (lastCheck == -1) {
            lastCheck = index;
            prepareMusic();
            rangeStart = 0;
            rangeEnd = (int) item.getDuration();
        }
        // A success clears any earlier retry mark for the row.
        failedIds.remove(String.valueOf(index));
        removeDownloading(index);
    }


    private void removeDownloading(int index) {
        loadingIds.remove(String.valueOf(index));
        // All rows rebind because a row's state icon depends on both loadingIds and failedIds.
        notifyDataSetChanged();
    }

    private boolean isMusicPlaying() {
        // prepared is checked before isPlaying, so a player with no file loaded is not queried.
        return player != null && prepared && player.isPlaying();
    }


    // 播放进度回调
    private void onProgressChanged(MusicPlayer musicPlayer, float progress) {
        // Keeps playback inside the trim window. A position below rangeStart jumps forward to it.
        // A position at or past rangeEnd jumps back to rangeStart and pauses, so a preview plays
        // the window once. Example: window 2000..5000 and a position of 5010 give a seek to 2000
        // and a pause.
        this.progress = CameraUtils.toMillis(progress);
        if (this.progress < rangeStart) {
            seekTo(rangeStart);
        } else if (this.progress >= rangeEnd) {
            seekTo(rangeStart);
            pausePlayback();
        }
        // Payload 1 only moves the selected row's seek bar instead of rebinding the whole row.
        notifyItemChanged(lastCheck, 1);
    }

    /**
     * Listener form that also hears selections; SoundItemClickListener calls onItemSelected only
     * when the registered listener implements this interface.
     */
    public interface OnItemSelectedListener<E> extends com.dalrivio.publik.listener.ItemClickListener<E> {
        /** 选择了 */
        void onItemSelected(int position);
    }


    /** 添加按钮点击 */
    private void onItemClicked(int position, View v) {
        // Preview is paused before the item is handed to the click listener.
        pausePlayback();
        if (this.mOnItemClickListener != null) {
            this.mOnItemClickListener.onItemClick(position, getSound(position));
        }
    }

    // 暂停或播放音乐
    private void onPlayClicked(View v) {
        // Tapping play on the row already loaded toggles play and pause. For a new selection, the
        // player is first reloaded with that row's file and started, and then the row is recorded
        // as playingIndex.
        if (playingIndex == lastCheck) {
            if (isMusicPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else {
            prepareMusic();
            startPlayback();
            playingIndex = lastCheck;
        }
    }

    // 下载点击
    private void onDownloadClicked(int position, View v) {
        downloadSound(position);
    }

    /**
     * 设置音乐信息
     */
    final void prepareMusic() {
        // The player is built once, on first need, and its progress feeds onProgressChanged. Each
        // call stops current playback. A downloaded selection is then reset, loaded and built, and
        // the window end becomes the full length.
        if (this.player == null && this.context != null) {
            this.player = new MusicPlayer(this.context);
            this.player.setProgressListener(this::onProgressChanged);
        }

        if (this.player != null) {
            this.player.stop();
            if (this.lastCheck >= 0 && this.lastCheck < this.sounds.size()) {
                MusicItem item = sounds.get(this.lastCheck);
                if (item.isDownloaded()) {
                    this.player.reset();
                    this.player.setDataSource(item.getLocalPath());
                    this.player.build();
                    // The player's length is converted with CameraUtils.toMillis, the same
                    // conversion onProgressChanged applies, so the window and the progress use the
                    // same scale.
                    this.duration = this.rangeEnd = CameraUtils.toMillis(this.player.getDuration());
                    this.prepared = true;
                }
            }
        }
    }

    // 开始播放音乐
    private void startPlayback() {
        if (this.player != null && this.prepared) {
            this.player.start();
            // Payload 2 swaps only the play or pause icon.
            notifyItemChanged(lastCheck, 2);
        }
    }

    // 寻址播放位置
    private void seekTo(int progress) {
        if (this.player != null && this.prepared) {
            // The window value is converted with CameraUtils.toSeconds before it goes to the
            // player.
            this.player.seekTo(CameraUtils.toSeconds(progress));
        }
    }

    // 设置音乐信息
    private void bindSoundItem(SoundHolder holder, MusicItem item, int position) {
        // 显示名称
        holder.nameText.setVisibility(View.VISIBLE);
        holder.durationText.setVisibility(View.VISIBLE);
        holder.nameText.setText(item.getName());
        // 显示时长
        holder.durationText.setText(TimeUtils.formatDuration(item.getDuration()));
        // Downloaded items show the add button, and only the selected one also shows the preview
        // panel with play icon and trim seek bar. Other items show a state icon: a loading
        // animation while in loadingIds, then a retry icon after a failure, otherwise the download
        // arrow. A tap on that icon calls downloadSound.
        if (item.isDownloaded()) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.downStateIcon.setVisibility(View.GONE);
            holder.addButton.setOnClickListener(v -> onItemClicked(position, v));
            if (position == lastCheck) {
                holder.previewLayout.setVisibility(View.VISIBLE);
                int playRes = isMusicPlaying() ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play;
                holder.playStateIcon.setImageResource(playRes);
                holder.playStateIcon.setOnClickListener(this::onPlayClicked);

                // seekbar
                holder.seekBar.setDuration((int) item.getDuration());
                // Handles are drawn from the adapter's window, so rebinds keep the user's trim.
                holder.seekBar.setHandleValue(rangeStart, rangeEnd);
                holder.seekBar.updateHandles();
                holder.seekBar.setAutoScroll();
                holder.seekBar.refresh();
                // Pressing a handle pauses playback, dragging updates the window, and the onPlay
                // callback seeks to the new start and resumes only if music was playing before the
                // touch.
                holder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar rangeSeekBar, int startValue, int endValue) {
                        rangeStart = startValue;
                        rangeEnd = endValue;
                    }

                    @Override
                    public void onActionDown(int enabled) {
                        // Read before pausePlayback; afterwards it would always be false.
                        wasPlaying = isMusicPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onPlay(int progress) {
                        seekTo(rangeStart);
                        if (wasPlaying) {
                            startPlayback();
                        }
                    }
                });
            } else {
                holder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.downStateIcon.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
            // Loading takes precedence over a failure mark for the same position.
            if (loadingIds.contains(String.valueOf(position))) {
                ImageLoadUtils.loadGif(glide, holder.downStateIcon, R.drawable.vecamera_gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(position))) {
                holder.downStateIcon.setImageResource(R.drawable.vecamera_ic_retry_gray);
            } else {
                holder.downStateIcon.setImageResource(R.drawable.vecamera_down_btn);
            }
            holder.downStateIcon.setOnClickListener(v -> onDownloadClicked(position, v));
        }
    }

    // 设置音乐列表
    public void setSounds(ArrayList<MusicItem> sounds) {
        // Replacing the list clears the selection. A null or empty list leaves only the footer.
        // Downloads and retry marks stay when the new list only appends to the old one (a further
        // page), as every row keeps its position.
        stopPlayback();
        // Example: old list [A,B] and new [A,B,C] keep the loading and failure marks. A new [A,C]
        // or [A] cancels downloads and clears both. The prefix test uses MusicItem equality.
        if (sounds == null || sounds.size() < this.sounds.size()
                || !this.sounds.equals(sounds.subList(0, this.sounds.size()))) {
            clearDownloads();
            failedIds.clear();
        }
        // Cleared after stopPlayback, which used the old lastCheck for its icon refresh.
        lastCheck = -1;
        this.sounds.clear();
        if (sounds != null && sounds.size() > 0) {
            this.sounds.addAll(sounds);
        }
        notifyDataSetChanged();
    }

    // 清除所有下载
    public void clearDownloads() {
        // Loading marks are dropped here without a rebind.
        loadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    // 获取特定位置的音乐
    public MusicItem getSound(int position) {
        // Returns null for the footer index or any other out-of-range position.
        return (position >= 0 && position < sounds.size())
                ? sounds.get(position) : null;
    }

    // 获取当前音乐范围结束位置
    public int getRangeEnd() {
        return rangeEnd;
    }

    // 获取当前音乐范围起始位置
    public int getRangeStart() {
        return rangeStart;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderBase holder, int position) {
        // In a full bind, a sound row passes its position to the SoundItemClickListener kept in
        // its view tag, so taps on a reused view hit the right row. A null item hides the row's
        // content. The footer text follows footState.
        if (holder instanceof SoundHolder) {
            SoundHolder h = (SoundHolder) holder;
            MusicItem item = this.sounds.get(position);
            if (item == null) {
                h.previewLayout.setVisibility(View.GONE);
                h.addButton.setVisibility(View.INVISIBLE);
                h.downStateIcon.setVisibility(View.GONE);
                h.nameText.setVisibility(View.INVISIBLE);
                h.durationText.setVisibility(View.INVISIBLE);
            } else {
                BaseRVAdapter.ItemClickListener itemClickListener = ((BaseRVAdapter.ItemClickListener) h.itemView.getTag());
                itemClickListener.setPosition(position);
                bindSoundItem(h, item, position);
            }
        } else if (holder instanceof FootHolder) {
            FootHolder h = (FootHolder) holder;
            if (footState == FootLoading.LOADING) {
                h.loadingBar.setVisibility(View.VISIBLE);
                h.promptText.setText(context.getString(R.string.vecamera_up_load_more));
            } else if (footState == FootLoading.LOADING_ING) {
                h.loadingBar.setVisibility(View.VISIBLE);
                h.promptText.setText(context.getString(R.string.vecamera_loading));
            } else if (footState == FootLoading.LOADING_NO) {
                h.loadingBar.setVisibility(View.GONE);
                h.promptText.setText(context.getString(R.string.vecamera_already_bottom));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HolderBase holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list falls through to the full bind. Otherwise only the first payload
        // flag is applied.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof SoundHolder) {
                SoundHolder h = (SoundHolder) holder;
                int n = payloads.size();
                int flag = (int) payloads.get(0);
                if (flag == 1) {
                    h.seekBar.setProgress(progress);
                } else if (flag == 2) {
                    int playRes = isMusicPlaying() ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play;
                    h.playStateIcon.setImageResource(playRes);
                } else if (flag == 4) {
                    MusicItem item = this.getSound(position);
                    bindSoundItem(h, item, position);
                }
            } else if (holder instanceof FootHolder) {
                FootHolder h = (FootHolder) holder;
                int n = payloads.size();
                int flag = (int) payloads.get(0);
                // Flag 3 comes from setFootLoading.
                if (flag == 3) {
                    if (footState == FootLoading.LOADING) {
                        h.loadingBar.setVisibility(View.VISIBLE);
                        h.promptText.setText(context.getString(R.string.vecamera_up_load_more));
                    } else if (footState == FootLoading.LOADING_ING) {
                        h.loadingBar.setVisibility(View.VISIBLE);
                        h.promptText.setText(context.getString(R.string.vecamera_loading));
                    } else if (footState == FootLoading.LOADING_NO) {
                        h.loadingBar.setVisibility(View.GONE);
                        h.promptText.setText(context.getString(R.string.vecamera_already_bottom));
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public HolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 rows get a SoundItemClickListener that is both the click handler and the view
        // tag. getItemViewType returns only 0 or 1, so the last branch wraps the footer layout in
        // a plain holder as a fallback.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.vecamera_item_sound, parent, false);
            SoundItemClickListener l = new SoundItemClickListener(this);
            v.setOnClickListener(l);
            v.setTag(l);
            return new SoundHolder(v);
        } else if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.vecamera_item_foot, parent, false);
            return new FootHolder(v);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new HolderBase(inflater.inflate(R.layout.vecamera_item_foot, parent, false));
    }

    // 暂停播放
    public void pausePlayback() {
        // Pause keeps the position; payload 2 refreshes the selected row's icon.
        if (this.player != null && this.prepared) {
            this.player.pause();
            notifyItemChanged(lastCheck, 2);
        }
    }

    // 停止播放
    public void stopPlayback() {
        if (this.player != null && this.prepared) {
            this.player.stop();
            notifyItemChanged(lastCheck, 2);
        }
    }

    // 释放播放器
    public void releasePlayer() {
        // Downloads are cancelled first, then the player is freed, so the next prepareMusic builds
        // a new one. Setting playingIndex to -1 makes the next play tap reload the file.
        clearDownloads();
        if (this.player != null) {
            this.player.release();
            this.player = null;
            this.prepared = false;
            this.playingIndex = -1;
        }
    }

    // 设置加载状态
    public void setFootLoading(FootLoading status) {
        footState = status;
        // The footer row sits at index sounds.size().
        notifyItemChanged(sounds.size(), 3);
    }

    // 下载音乐
    public void downloadSound(int position) {
        // When offline, a toast is shown. The request is then ignored for rows already loading or
        // out of range, or when 10 downloads are in flight. Otherwise the row is marked loading
        // and rebound with payload 4 before the download starts.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getString(R.string.vecamera_please_check_network), Toast.LENGTH_LONG).show();
        }
        if (loadingIds.contains(String.valueOf(position))
                || position < 0 || position >= sounds.size()) {
            return;
        }
        if (loadingIds.size() >= 10) {
            return;
        }
        MusicItem item = getSound(position);
        if (item == null) {
            return;
        }
        loadingIds.add(String.valueOf(position));
        notifyItemChanged(position, 4);
        String localPath = item.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            // With no local path, the target file is a cache path derived from the item's URL.
            localPath = StoragePathUtils.getMusicCachePath(item.getUrl());
        }
        startDownload(position, item.getUrl(), localPath);
    }

    @Override
    public void setChecked(int position) {
        // Checking the selected row again pauses it. Checking another row makes it the selection,
        // loads it into the player and rebinds all rows so only it shows the preview panel. The
        // trim window is not reset here, unlike a row tap.
        if (lastCheck == position) {
            pausePlayback();
        } else {
            lastCheck = position;
            prepareMusic();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer.
        return sounds.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 items give a count of 6; positions 0 to 4 are type 0 and position 5 is the
        // footer, type 1.
        return position + 1 < getItemCount() ? 0 : 1;
    }

    static class HolderBase extends RecyclerView.ViewHolder {
        public HolderBase(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class SoundHolder extends HolderBase {
        Button addButton;
        ImageView downStateIcon;
        TextView nameText;
        TextView durationText;
        RelativeLayout previewLayout;
        ImageView playStateIcon;
        ExpRangeSeekBar seekBar;

        SoundHolder(View root) {
            super(root);
            // Views are looked up once per holder and reused on every bind.
            addButton = CameraUtils.findView(root, R.id.item_add);
            downStateIcon = CameraUtils.findView(root, R.id.down_state);
            nameText = CameraUtils.findView(root, R.id.name);
            durationText = CameraUtils.findView(root, R.id.duration);
            playStateIcon = CameraUtils.findView(root, R.id.play_state);
            seekBar = CameraUtils.findView(root, R.id.seek);
            previewLayout = CameraUtils.findView(root, R.id.rl_preview);
        }
    }

    static class FootHolder extends HolderBase {
        TextView promptText;
        ProgressBar loadingBar;

        FootHolder(View root) {
            super(root);
            promptText = CameraUtils.findView(root, R.id.tv_prompt);
            loadingBar = CameraUtils.findView(root, R.id.progress);
        }
    }
}

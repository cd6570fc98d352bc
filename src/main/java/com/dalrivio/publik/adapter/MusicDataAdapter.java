/*
 * Lists music rows and lets the user preview one track, trim it and pass on the chosen range.
 * Tapping a title marks the row checked and sets needsStart. The next full bind of that row then
 * either starts a download when the file is absent, or sets up the range seek bar and starts one
 * shared MusicPlayer through startPlayback. Player progress is stored in progress and posted as a
 * payload change, so the payload bind only moves the bar's marker. The range listener keeps
 * rangeStart and rangeEnd current, and the add button hands the bar's selected range to the
 * selection callback or to a local broadcast.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.MusicItems;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDataAdapter extends BaseRVAdapter<MusicDataAdapter.MusicDataHolder> {
    private final int noSelection = -1;
    private ArrayList<MusicListModel.MusicListItem> items = new ArrayList<>();
    private ArrayList<MusicListModel.MusicListItem> pendingItems = new ArrayList<>();
    private final String audioFormat = "mp3";
    private Context context;
    private final RequestManager imageLoader;
    private int rangeStart = 0;
    /**
     * End of the selected range in milliseconds. The starting 10000 is replaced by the track
     * duration once a bind starts playback, and later by handle drags.
     */
    private int rangeEnd = 10000;
    public int selectedPosition = -1;
    private MusicPlayer player;
    private String keyword = "";
    private MusicListModel.MusicListItem currentItem;
    private SoundSelectionFragment.SoundCallback selectionListener;
    /**
     * Duration of the playing track in milliseconds, taken from its info. startPlayback uses it to
     * cap the range end.
     */
    private int duration;
    private boolean active = false;
    /**
     * Set by a title tap so that the next full bind of the checked row starts playback. It is
     * cleared only after playback starts, so it stays set when that bind leaves early to download.
     */
    private boolean needsStart = false;
    /**
     * Last playback value reported by the player. The payload bind reads it to place the seek bar
     * marker without a full rebind.
     */
    private float progress = 0f;
    /**
     * URLs whose download is in flight. Repeated binds of the same row check it so they do not
     * start a second download, and the cancel and finish callbacks remove entries.
     */
    private ArrayList<String> downloadingUrls = new ArrayList<>();

    public MusicDataAdapter(Context context, RequestManager imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    /**
     * Releases the player and clears the checked row before reporting, so no preview keeps playing
     * once a track is chosen. The full rebind then collapses every row.
     */
    private void onAddClick(final MusicDataHolder holder, final int position, View view) {
        checkedPosition = -1;
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener(null);
        releasePlayer();
        WebMusicInfo info = items.get(position).musicInfo.getInfo();
        // The bar's selected bounds are unboxed to long and narrowed to int milliseconds. The
        // track duration is narrowed the same way.
        final AudioMusicInfo audio = new AudioMusicInfo(info.getLocalPath(),
                info.getMusicName(), (int) (long) holder.rangeSeekBar.getSelectedMinValue(), (int) (long) holder.rangeSeekBar.getSelectedMaxValue(), (int) info.getDuration());
        dispatchAdd(audio);
        notifyDataSetChanged();
    }

    /**
     * Returns without doing anything on a null info, an empty URL, no network (after showing a
     * message) or a URL that is already downloading. Otherwise it swaps the row's icon for a
     * progress ring and downloads the file.
     */
    private void downloadMusic(final MusicDataHolder holder, final int position, final WebMusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(musicInfo.getMusicUrl())) {
            return;
        }
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            DialogUtils.showMessage(context, 0, R.string.please_check_network, 0);
            return;
        }
        if(downloadingUrls==null){
            downloadingUrls=new ArrayList<>();
        }
        if (downloadingUrls.contains(musicInfo.getMusicUrl())) {
            return;
        }
        // The URL's hash code is the download id, and "mp3" is the format argument.
        DownLoadUtils loadUtils = new DownLoadUtils(context, musicInfo.getMusicUrl().hashCode(), musicInfo.getMusicUrl(), audioFormat);
        loadUtils.setMethod(false);
        holder.stateIconSub.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        // Starts the ring at 1 so it shows movement before the first progress callback arrives.
        holder.progressBar.setProgress(1);
        loadUtils.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long l, int i) {
                holder.progressBar.setProgress(i);
                if (holder.progressBar.getVisibility() != View.VISIBLE) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void Canceled(long l) {
                if(downloadingUrls!=null){
                    downloadingUrls.remove(musicInfo.getMusicUrl());
                }
            }

            @Override
            public void Finished(long l, String s) {
                // If the download landed somewhere other than the track's local path, the old
                // target is deleted, the temp file is copied over it and then removed. When the
                // two paths match, nothing is moved.
                File target = new File(musicInfo.getLocalPath());
                File tmp = new File(s);
                if (!TextUtils.equals(s, target.getAbsolutePath())) {
                    FileUtils.deleteAll(target);
                    FileUtils.syncCopyFile(tmp, target, null);
                    tmp.delete();
                }
                holder.downloadLayout.setVisibility(View.GONE);
                holder.stateIconSub.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
                if(downloadingUrls!=null){
                    downloadingUrls.remove(musicInfo.getMusicUrl());
                }
            }
        });
        // Recorded only after DownFile is called. The cancel and finish callbacks take it out
        // again.
        downloadingUrls.add(musicInfo.getMusicUrl());
    }

    /**
     * The direct callback wins when one is set. Without it, the audio goes out as a local
     * "item_add" broadcast under "content_string", which needs AudioMusicInfo to be an Intent
     * extra type.
     */
    private void dispatchAdd(AudioMusicInfo audio) {
        if (selectionListener != null) {
            selectionListener.onSoundSelected(audio);
        } else {
            Intent intent = new Intent("item_add");
            intent.putExtra("content_string", audio);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Tapping a new row checks it and asks the rebind to start playback. Tapping the checked row
     * again unchecks it and pauses. The full rebind lets the previously checked row collapse.
     */
    private void onTitleClick(final int position, final MusicDataHolder holder, View view) {
        if (checkedPosition != position) {
            checkedPosition = position;
            needsStart = true;
        } else {
            checkedPosition = -1;
            if (player != null) {
                player.pause();
            }
            holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing until startPlayback has created a player.
     */
    private void togglePlayPause(MusicDataHolder holder, View view) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
            player.pause();
        } else {
            player.start();
            holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
        }
    }

    /**
     * Reuses an existing player after stop and reset, or else creates one. It returns before
     * loading anything when there is no current item or local path, which leaves the player reset
     * but unloaded.
     */
    private void startPlayback(MusicDataHolder holder, Context context, int startMs, int endMs) {
        if (player == null) {
            player = new MusicPlayer(context);
        } else {
            player.stop();
            player.reset();
        }
        if (currentItem == null || currentItem.musicInfo == null) {
            return;
        }
        String localPath = currentItem.musicInfo.getInfo().getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        duration = (int) currentItem.musicInfo.getInfo().getDuration();
        rangeStart = startMs;
        rangeEnd = endMs;
        player.setDataSource(localPath);
        // The end is capped at the track duration and both ends are converted to seconds. For
        // example, start 2000 and end 15000 on a 12000 ms track plays from ms2s(2000) to
        // ms2s(12000).
        player.setTimeRange(MiscUtils.ms2s(startMs), MiscUtils.ms2s(Math.min(endMs, duration)));
        player.build();
        player.setProgressListener(new MusicPlayer.OnProgressListener() {
            @Override
            public void onProgress(MusicPlayer musicPlayer, float value) {
                progress = value;
                // Offsets the reported progress by rangeStart so the marker sits inside the
                // selected range. Posting payload 0 routes the change to the payload bind instead
                // of a full rebind.
                holder.rangeSeekBar.setProgress(rangeStart + TimeUtils.toProgress(value));
                notifyItemChanged(checkedPosition, 0);
            }
        });
        player.setOnPreparedListener(new MusicPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MusicPlayer musicPlayer) {
                holder.rangeSeekBar.setDuration(duration);
                holder.rangeSeekBar.setHandleValue(rangeStart, rangeEnd);
                holder.rangeSeekBar.setAutoScroll();
                holder.rangeSeekBar.refresh();
                holder.rangeSeekBar.resetProgress();
                if (player != null) {
                    player.start();
                }
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        });
        player.setOnCompletionListener(new MusicPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MusicPlayer musicPlayer) {
                if (player != null) {
                    player.seekTo(0.0F);
                }
                holder.rangeSeekBar.setHandleValue(rangeStart, rangeEnd);
                holder.rangeSeekBar.resetProgress();
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                notifyDataSetChanged();
            }
        });
    }

    private void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Rows of type 1 hide their content, yet they still get the listeners attached at the end of
     * this method.
     */
    @Override
    public void onBindViewHolder(final MusicDataHolder holder, final int position) {
        final MusicListModel.MusicListItem an = items.get(position);
        if (an.type == 1) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            final MyMusicInfo musicInfo = an.musicInfo;
            holder.titleView.setText(musicInfo.getInfo().getMusicName());

            // Refreshes whether the local file exists before the row reads its state.
            musicInfo.getInfo().checkExists();
            long duration = musicInfo.getInfo().getDuration();
            if (duration > 0) {
                holder.durationView.setText(TimeFormatUtils.format(duration));
            } else if (!TextUtils.isEmpty(musicInfo.getInfo().getLocalPath())) {
                com.alvaza.base.lib.utils.ThreadPoolUtils.executeEx(new com.alvaza.base.lib.utils.ThreadPoolUtils.ThreadPoolRunnable() {
                    long mDuration = 0;

                    @Override
                    public void onBackground() {
                        mDuration = MusicItems.getMusicItemDuration(musicInfo.getInfo().getLocalPath());
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        musicInfo.getInfo().setDuration(mDuration);
                        holder.durationView.setText(TimeFormatUtils.format(mDuration));

                    }
                });
            }

            // Only the checked row shows the add button and the range bar.
            if (checkedPosition == position) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.frameBar.setVisibility(View.VISIBLE);

                if (needsStart) {
                    WebMusicInfo info = items.get(position).musicInfo.getInfo();

                    if (player != null) {
                        if (player.isPlaying())
                            player.stop();
                        player.reset();
                    }
                    info.checkExists();
                    // A missing file starts a download and returns. That return also skips
                    // attaching the click and range listeners for this bind.
                    if (!info.exists()) {
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                        downloadMusic(holder, position, info);
                        return;
                    } else {
                        holder.downloadLayout.setVisibility(View.GONE);
                    }

                    // A fresh start selects the whole track, with handles at 0 and the duration.
                    this.duration = (int) info.getDuration();
                    rangeEnd = this.duration;
                    holder.rangeSeekBar.setDuration(this.duration);
                    holder.rangeSeekBar.setHandleValue(0, this.duration);
                    holder.rangeSeekBar.resetProgress();
                    holder.rangeSeekBar.setAutoScroll();
                    holder.rangeSeekBar.refresh();
                    currentItem = an;
                    startPlayback(holder, context, 0, this.duration);
                    // start is called right after startPlayback, and the prepared callback also
                    // calls start.
                    player.start();
                    needsStart = false;
                }
                if (player != null && player.isPlaying()) {
                    holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
                }
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                holder.frameBar.setVisibility(View.GONE);
            }
        }
        // Listeners are reattached on every bind and capture this bind's position and holder.
        holder.titleView.setOnClickListener(v -> onTitleClick(position, holder, v));
        holder.stateIcon.setOnClickListener(v -> togglePlayPause(holder, v));
        holder.addButton.setOnClickListener(v -> onAddClick(holder, position, v));
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            private int minValue = 0;
            // Seeded from rangeEnd as it stands at bind time. After that, drags update both this
            // copy and the adapter field.
            private int maxValue = rangeEnd;

            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, int leftValue, int rightValue) {
                minValue = leftValue;
                rangeStart = leftValue;
                maxValue = rightValue;
                rangeEnd = rightValue;
            }

            @Override
            public void onActionDown(int i) {
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                holder.rangeSeekBar.resetProgress();
                pausePlayback();
            }

            @Override
            public void onPlay(int position) {
                minValue = position;
                rangeStart = position;
                startPlayback(holder, context, minValue, maxValue);
                player.start();
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        });
    }

    @Override
    public void onBindViewHolder(final MusicDataHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.rangeSeekBar.setProgress(rangeStart + TimeUtils.toProgress(progress));
        }
    }

    @Override
    public MusicDataHolder onCreateViewHolder(ViewGroup parent, int p1) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new MusicDataHolder(inflater.inflate(R.layout.vepub_music_data_item, parent, false));
    }

    class MusicDataHolder extends RecyclerView.ViewHolder {
        private FrameLayout contentLayout;
        private TextView durationView;
        private Button addButton;
        private TextView titleView;
        private FrameLayout downloadLayout;
        private CircleProgressBarView progressBar;
        private ExpRangeSeekBar rangeSeekBar;
        private ImageView stateIcon;
        private ImageView stateIconSub;
        private FrameLayout frameBar;

        private MusicDataHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.mymusic_item_content);
            frameBar = itemView.findViewById(R.id.frBar);
            durationView = itemView.findViewById(R.id.duration);
            titleView = (TextView) itemView.findViewById(R.id.songname);
            addButton = (Button) itemView.findViewById(R.id.item_add);
            stateIcon = itemView.findViewById(R.id.iv_select_music_state);
            downloadLayout = itemView.findViewById(R.id.music_down_layout);
            stateIconSub = itemView.findViewById(R.id.music_state);
            progressBar = itemView.findViewById(R.id.music_pbar);
            rangeSeekBar = itemView.findViewById(R.id.mrangseekbar);
        }
    }

    /**
     * Detaches the callbacks before stopping so none reach the views afterward. Setting player to
     * null makes the next startPlayback build a new one.
     */
    public void releasePlayer() {
        checkedPosition = -1;
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setProgressListener(null);
            player.setOnPreparedListener(null);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Stops the player but keeps the instance, unlike releasePlayer, so startPlayback later resets
     * and reuses it.
     */
    public void stopPlayback() {
        active = false;
        checkedPosition = -1;
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Copies the entries into the adapter's own list. It resets selectedPosition but leaves
     * checkedPosition as it was.
     */
    public void setData(ArrayList<MusicListModel.MusicListItem> data, String key) {
        items.clear();
        items.addAll(data);
        keyword = key;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SoundSelectionFragment.SoundCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addPendingItem(MusicListModel.MusicListItem data) {
        if (pendingItems != null) {
            pendingItems.add(data);
        }
    }

    /**
     * Stops the player without releasing it and empties both the shown and the pending rows.
     */
    public void clearAll() {
        selectedPosition = -1;
        if (player != null) {
            player.stop();
        }
        items.clear();
        pendingItems.clear();
        notifyDataSetChanged();
    }
}

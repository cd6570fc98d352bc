/*
 * Shows a list of Audio entries with cover art, title, artist and length, and plays the selected
 * entry through one MediaPlayer owned by the adapter. Tapping a row's details selects it, loads
 * its path into the player, expands its operation area and starts a Runnable on the main looper.
 * Every 16 ms that Runnable reads the player position, pauses at trimEnd and requests a payload
 * rebind of the selected row, which updates only the seek bar and the play time. Dragging the
 * range bar changes trimStart and trimEnd, and the use button sends the path and trim range as a
 * SoundInfo to the inherited listener. mode decides which of the use and download buttons is
 * visible, and release() frees the player once the list is no longer needed.
 */
package com.pelvovik.demo.musicvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.model.SoundInfo;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseRVAdapter<MusicListAdapter.ViewHolder> {
    private String TAG = "MusicListAdapter";
    /**
     * Index of the expanded row that owns the player, or -1 when no row is selected.
     */
    private int selectedPosition = -1;
    private ArrayList<Audio> audioList = new ArrayList<>();
    private boolean showPlaceholders = false;
    /**
     * Trim bounds in player milliseconds; trimEnd is the position at which progressRunnable pauses
     * playback.
     */
    private int pendingStart = 0, pendingEnd = 0;
    private int trimStart = 0, trimEnd = 0;
    private MediaPlayer mediaPlayer;
    private View itemLayout;
    private int mode = -1;
    private Context context;
    /**
     * Set by pausePlayback and cleared by the next payload bind of the selected row, which
     * switches that row back to the play icon.
     */
    private boolean resetPlayIcon = false;
    private Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Last player position read by progressRunnable and shown by the payload bind.
     */
    private int currentPosition = 0;
    /**
     * The pause check runs before the reschedule, so reaching trimEnd ends the loop: pausePlayback
     * stops the player, isPlaying() returns false and nothing more is posted. The payload 0 passed
     * to notifyItemChanged sends the rebind to the three-argument onBindViewHolder, which changes
     * only the progress views and does not reload the cover art.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            currentPosition = mediaPlayer.getCurrentPosition();
            if (currentPosition >= trimEnd) {
                pausePlayback();
            }
            if (mediaPlayer.isPlaying()) {
                progressHandler.postDelayed(this, 16);
            }
            notifyItemChanged(selectedPosition, 0);
        }
    };

    /**
     * One MediaPlayer serves every row; switching rows calls reset() and sets a new data source
     * instead of creating another player.
     */
    public MusicListAdapter(Context context, boolean showPlaceholders) {
        this.showPlaceholders = showPlaceholders;
        mediaPlayer = new MediaPlayer();
        this.context = context;
    }

    /**
     * An inner class, so the constructor can read the adapter's context to decode the seek bar
     * handle bitmap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout detailsLayout, operationLayout;
        ImageView coverImage;
        ImageView downloadButton, playButton;
        TextView nameText, singerText, totalTimeText, playTimeText;
        Button useButton;
        ExpRangeSeekBar rangeSeekBar;

        public ViewHolder(View itemView) {
            super(itemView);
            detailsLayout = itemView.findViewById(R.id.llMusicDetails);
            coverImage = itemView.findViewById(R.id.image);
            playButton = (ImageView) itemView.findViewById(R.id.ivPlay);
            downloadButton = itemView.findViewById(R.id.ivDownload);
            nameText = itemView.findViewById(R.id.tvMusicName);
            singerText = (TextView) itemView.findViewById(R.id.tvSinger);
            totalTimeText = (TextView) itemView.findViewById(R.id.tvTotalTime);
            playTimeText = (TextView) itemView.findViewById(R.id.tvPlayTime);
            useButton = itemView.findViewById(R.id.btnUse);
            rangeSeekBar = itemView.findViewById(R.id.mrangseekbar);
            operationLayout = (LinearLayout) itemView.findViewById(R.id.llOperation);
            rangeSeekBar.setHandle(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bar_handle));
        }
    }

    /**
     * Decodes the file's embedded picture, or the ve_default drawable when the file has none, and
     * scales it to 120 × 120 pixels whatever its aspect ratio. For example, a 500 × 300 picture
     * gets the scale factors 0.24 and 0.4 and ends up at 120 × 120. The method returns null for an
     * empty path or when any step throws, and it runs synchronously on every full bind.
     */
    private Bitmap loadAlbumArt(String filePath) {
        try {
            Bitmap bitmap = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            if (!TextUtils.isEmpty(filePath)) {
                mediaMetadataRetriever.setDataSource(filePath);
                byte[] embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
                if (embeddedPicture != null) {
                    bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(120.0F / width,
                            120.0F / height);
                    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ve_default);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(120.0F / width,
                            120.0F / height);
                    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Audio getAudio(int pos) {
        return audioList.get(pos);
    }

    /*
    媒体播放器监听
     */
    private void bindPlayerListeners(ViewHolder holder, int trimStart, int trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                holder.playButton.setImageResource(R.drawable.btn_edit_pause);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (holder != null) {
                    holder.playButton.setImageResource(R.drawable.btn_edit_play);
                }
            }
        });
    }

    /**
     * Does nothing while the player is already playing. prepare() blocks until the data source set
     * by the caller is ready; then the trim range is reset to the whole track and position polling
     * starts.
     */
    private void startPlayback(ViewHolder holder) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.prepare();
                // Assumes selectedPosition already points at the row whose path was given to
                // setDataSource, which the details click handler sets before calling this method.
                int totalTime = (int) audioList.get(selectedPosition).getDuration();
                bindPlayerListeners(holder, 0, totalTime);
                progressHandler.post(progressRunnable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
        将音乐列表设置到适配器
        @param audios 音乐列表
     */
    public void setAudioList(ArrayList<Audio> audios) {
        // The old list is emptied and then replaced by the caller's list object itself, so the
        // adapter from then on reads the list the caller passed in.
        this.audioList.clear();
        this.audioList = audios;
        notifyDataSetChanged();
    }

    /**
     * 将毫秒转换为指定格式的时间字符串
     *
     * @param m 毫秒数
     * @return 时间字符串
     */
    public String formatTime(int m) {
        return TimeFormatter.format(m, true, true);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With placeholders turned on, getItemCount reports 3 rows before any data arrives; this
        // early return leaves those rows as they were inflated.
        if (audioList.size() < 1) {
            return;
        }
        Audio audio = audioList.get(position);
        // Modes 0 and 1 show the download button and mode 2 shows the use button; any other value,
        // including the initial -1, leaves the current visibility unchanged, which for a recycled
        // holder may be the state of an earlier row.
        if (mode == 0) {
            holder.useButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            holder.useButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            holder.useButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
        }
        holder.coverImage.setImageBitmap(loadAlbumArt(audio.getPath()));
        holder.nameText.setText(audio.getName());
        holder.singerText.setText(audio.getArtist());
        holder.totalTimeText.setText(formatTime((int) audio.getDuration()));
        // Only the selected row shows its controls. Each full bind resets that row's seek bar to
        // the whole duration with the handles at 0 and the end, so a notifyDataSetChanged also
        // discards a range the user set earlier.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.operationLayout.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            ExpRangeSeekBar seekBar = holder.rangeSeekBar;
            if (seekBar != null) {
                seekBar.setDuration((int) (audioList.get(selectedPosition).getDuration()));
                seekBar.setHandleValue(0, (int) (audioList.get(selectedPosition).getDuration()));
                seekBar.resetProgress();
                seekBar.setAutoScroll();
                seekBar.canTouchRight();
            }
        } else {
            holder.operationLayout.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a normal full bind; any payload, as sent by progressRunnable
        // and pausePlayback, only refreshes the progress of the selected row.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else {
            if (selectedPosition == position) {
                holder.rangeSeekBar.setProgress(currentPosition);
                holder.playTimeText.setText(formatTime(currentPosition));
                if (resetPlayIcon) {
                    resetPlayIcon = false;
                    holder.playButton.setImageResource(R.drawable.btn_edit_play);
                }
            }
        }
        // The click listeners are attached here for both kinds of bind, so each one captures the
        // position of the latest bind of this holder.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only this holder's views; the next full bind applies the mode rules
                // again.
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.useButton.setVisibility(View.VISIBLE);
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback without preparing the player, so it relies on a track that was
                // already loaded by the details click.
                if (mediaPlayer.isPlaying()) {
                    progressHandler.removeCallbacks(progressRunnable);
                    mediaPlayer.pause();
                    holder.playButton.setImageResource(R.drawable.btn_edit_play);
                } else {
                    mediaPlayer.start();
                    progressHandler.post(progressRunnable);
                    holder.playButton.setImageResource(R.drawable.btn_edit_pause);
                }
            }
        });
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row again pauses playback and collapses it; tapping another
                // row loads that row's path into the shared player and starts it.
                // notifyDataSetChanged then rebinds every row so that only the new selection is
                // expanded.
                if (selectedPosition == position) {
                    pausePlayback();
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(audioList.get(selectedPosition).getPath());
                        startPlayback(holder);
                        holder.playButton.setImageResource(R.drawable.btn_edit_pause);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                notifyDataSetChanged();
            }
        });
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onActionDown(int position) {
                // Playback and polling stop while a handle is held, so the player does not move
                // while the user drags.
                progressHandler.removeCallbacks(progressRunnable);
                mediaPlayer.pause();
                holder.playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onPlay(int i) {
                // Resumes from the position reported by the seek bar, in milliseconds, and
                // restarts polling.
                mediaPlayer.seekTo(i);
                mediaPlayer.start();
                holder.playButton.setImageResource(R.drawable.btn_edit_pause);
                progressHandler.post(progressRunnable);
            }

            @Override
            public void onRangeChanged(RangeSeekBar bar, int startPos, int endPos) {
                // The new handle positions become the trim range, which also moves the point at
                // which progressRunnable stops playback.
                trimStart = pendingStart = startPos;
                trimEnd = pendingEnd = endPos;
                bindPlayerListeners(holder, trimStart, trimEnd);
            }
        });
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row other than the selected one has no trim range of its own, so the range is
                // cleared and then set to the full track. For example, an unselected track of
                // 180000 ms gives the range 0 to 180000; if the Audio duration is also 0, the
                // loaded player's duration is used as a last fallback.
                if (selectedPosition != position) {
                    trimStart = 0;
                    trimEnd = 0;
                }
                if (trimEnd == 0) {
                    trimEnd = (int) (getAudio(position).getDuration());
                }
                if (trimStart == trimEnd && trimEnd == 0) {
                    trimEnd = mediaPlayer.getDuration();
                }
                SoundInfo soundInfo = new SoundInfo();
                soundInfo.setId(TimeUtils.randomId());
                soundInfo.setPath(getAudio(position).getPath());
                soundInfo.setTrimTime(trimStart, trimEnd);
                if (listener != null) {
                    // Playback is paused before the listener is told, and only when a listener is
                    // set; without one the click has no effect.
                    mediaPlayer.pause();
                    listener.onIndexed(position, soundInfo);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Also stored in itemLayout, which always holds the view inflated most recently.
        itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list_layout, parent, false);
        return new ViewHolder(itemLayout);
    }

    public void pausePlayback() {
        if (mediaPlayer != null) {
            // The play icon is changed through a payload rebind of the selected row instead of
            // through a stored holder reference.
            resetPlayIcon = true;
            mediaPlayer.pause();
            notifyItemChanged(selectedPosition, 0);
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Stops the progress updates and frees the shared player. Called when the adapter's screen
     * ends; nothing plays through the adapter afterwards.
     */
    public void release() {
        progressHandler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // In placeholder mode the count is fixed at 3 regardless of how many audio entries are
        // loaded.
        if (showPlaceholders) {//占位符
            return 3;
        } else {
            return audioList.size();
        }
    }
}

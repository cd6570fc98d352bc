/*
 * Lists online music tracks followed by one footer row, and lets the user download a track, select
 * it and preview a trimmed range of it through one shared MusicPlayer. The inherited
 * checkedPosition is the selection: the checked, downloaded row expands a preview panel whose
 * range seek bar writes rangeStart and rangeEnd, and progress callbacks keep playback inside that
 * range. Downloads are tracked by list position in downloadingIds and failedIds, and
 * listGeneration drops callbacks meant for an earlier list. Partial redraws use integer payloads:
 * 1 for seek-bar progress, 2 for the play/pause icon, 3 for the footer and 4 to rebind one track
 * row.
 */
package com.dalrivio.lite.adapter;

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
import com.tradplus.ads.GlideUtils;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.BaseViewHolder> {

	//音乐列表
	final ArrayList<WebMusicInfo> musicList = new ArrayList<>();
	/**
	 * Positions, stored as strings, of tracks whose download is running; such a row shows a
	 * loading animation and ignores row taps.
	 */
	final ArrayList<String> downloadingIds = new ArrayList<>();
	/**
	 * Positions, stored as strings, whose last download failed; such rows show a retry icon until
	 * a later download succeeds or the list is replaced.
	 */
	private final ArrayList<String> failedIds = new ArrayList<>();
	private final Context context;
	private MusicPlayer player;
	/**
	 * Set once preparePlayer has built a data source; play, pause, stop and seek requests are
	 * ignored until then.
	 */
	private boolean playerReady = false;
	/**
	 * Last playback position reported by the player, checked against rangeStart and rangeEnd;
	 * payload 1 copies it into the seek bar.
	 */
	private int progress;
	int rangeStart = 0;
	/**
	 * -1 means no range has been chosen yet; it becomes the track's duration when a track is
	 * selected or becomes the first one downloaded.
	 */
	int rangeEnd = -1;
	private int durationMs = 0;
	private FootLoading footState = FootLoading.LOADING;
	/**
	 * Whether playback was running when the user touched the range seek bar, so that it resumes
	 * only in that case after the drag.
	 */
	private boolean resumeAfterDrag;
	/**
	 * Position the play button last loaded; onPlayClicked compares it with checkedPosition to
	 * choose between toggling playback and loading a new track.
	 */
	private int lastPlayedPosition = -1;
	/**
	 * Bumped by each setMusicList; a download captures it at start and its callbacks return early
	 * if it has changed, so a late result cannot write into a replaced list.
	 */
	private int listGeneration = 0;

	private RequestManager requestManager;

	public SoundAdapter(Context context, RequestManager requestManager) {
		tag = toString();
		this.context = context;
		this.requestManager = requestManager;
	}




	/**
	 * Clears the selection and all download records with the rows, because both are keyed by
	 * position and would point at the wrong tracks in the new list. The player is not stopped
	 * here.
	 */
	public void setMusicList(ArrayList<WebMusicInfo> list) {
		checkedPosition = -1;
		listGeneration++;
		downloadingIds.clear();
		failedIds.clear();
		musicList.clear();
		if (list != null && list.size() > 0) {
			musicList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns null rather than throwing for an out-of-range position, which includes the footer's
	 * position.
	 */
	public WebMusicInfo getMusicAt(int position) {
		if (position < 0 || position >= musicList.size()) {
			return null;
		}
		return musicList.get(position);
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public int getRangeStart() {
		return rangeStart;
	}


	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder baseHolder, int position) {
		if (baseHolder instanceof ItemViewHolder) {
			ItemViewHolder holder = (ItemViewHolder) baseHolder;
			WebMusicInfo data = musicList.get(position);
			// A null entry blanks the row; its click listener keeps whatever position the holder
			// last had.
			if (data == null) {
				holder.previewLayout.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.INVISIBLE);
				holder.downStateView.setVisibility(View.GONE);
				holder.nameView.setVisibility(View.INVISIBLE);
				holder.durationView.setVisibility(View.INVISIBLE);
			} else {
				((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
				bindMusicItem(holder, data, position);
			}
		} else if (baseHolder instanceof FootViewHolder) {
			FootViewHolder holder = (FootViewHolder) baseHolder;
			// LOADING and LOADING_ING both hide the prompt and progress bar; only LOADING_NO shows
			// its prompt text.
			if (footState == FootLoading.LOADING) {
				holder.progressBar.setVisibility(View.GONE);
				holder.promptView.setVisibility(View.GONE);
				holder.promptView.setText(context.getString(R.string.up_load_more));
			} else if (footState == FootLoading.LOADING_ING) {
				holder.progressBar.setVisibility(View.GONE);
				holder.promptView.setVisibility(View.GONE);
				holder.promptView.setText(context.getString(R.string.loading));
			} else if (footState == FootLoading.LOADING_NO) {
				holder.promptView.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.promptView.setText(context.getString(R.string.already_bottom));
			}
		}
	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
		// Without a payload, defers to the superclass's full-bind path.
		if (payloads == null || payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
			return;
		}
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			if (payloads.size() > 0) {
				// Only the first payload is read. Example: onPlayProgress sends 1, which moves the
				// seek bar to progress and resets the icon to play if playback has stopped.
				int code = (Integer) payloads.get(0);
				if (code == 1) {
					itemViewHolder.rangeSeekBar.setProgress(progress);
					if (!isPlayerPlaying()) {
						itemViewHolder.playStateView.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
					}
				} else if (code == 2) {
					itemViewHolder.playStateView.setImageResource(isPlayerPlaying() ? R.drawable.veliteuisdk_tool_btn_edit_pause : R.drawable.veliteuisdk_tool_btn_edit_play);
				} else if (code == 4) {
					// Code 4, sent by requestDownload, redraws the whole track row so its download
					// icon turns into the loading animation.
					WebMusicInfo data = getMusicAt(position);
					bindMusicItem(itemViewHolder, data, position);
				}
			} else {
				onBindViewHolder(holder, position);
			}
		} else if (holder instanceof FootViewHolder) {
			FootViewHolder footViewHolder = (FootViewHolder) holder;
			if (payloads.size() > 0) {
				int code = (Integer) payloads.get(0);
				// Code 3 redraws only the footer from footState, the same way as the full bind.
				if (code == 3) {
					if (footState == FootLoading.LOADING) {
						footViewHolder.progressBar.setVisibility(View.GONE);
						footViewHolder.promptView.setVisibility(View.GONE);
						footViewHolder.promptView.setText(context.getString(R.string.up_load_more));
					} else if (footState == FootLoading.LOADING_ING) {
						footViewHolder.progressBar.setVisibility(View.GONE);
						footViewHolder.promptView.setVisibility(View.GONE);
						footViewHolder.promptView.setText(context.getString(R.string.loading));
					} else if (footState == FootLoading.LOADING_NO) {
						footViewHolder.progressBar.setVisibility(View.GONE);
						footViewHolder.promptView.setVisibility(View.VISIBLE);
						footViewHolder.promptView.setText(context.getString(R.string.already_bottom));
					}
				}
			}
		}
	}

	@NonNull
	@Override
	public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// View type 0 is a track row and 1 the footer, as chosen by getItemViewType; any other
		// type gets a bare holder on the footer layout.
		if (viewType == 0) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View contentView = inflater.inflate(R.layout.velite_item_sound, parent, false);
			SoundItemClickListener itemClickListener = new SoundItemClickListener(this);
			contentView.setOnClickListener(itemClickListener);
			// Kept in the tag so that every bind can update the listener's position.
			contentView.setTag(itemClickListener);
			return new ItemViewHolder(contentView);
		} else if (viewType == 1) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View contentView = inflater.inflate(R.layout.velite_item_foot, parent, false);
			return new FootViewHolder(contentView);
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View contentView = inflater.inflate(R.layout.velite_item_foot, parent, false);
			return new BaseViewHolder(contentView);
		}
	}


	private void startDownload(int chkPosition, String url, String path) {
		// Captured now and compared with the current generation in every callback.
		final int generation = listGeneration;
		DownLoadUtils utils = new DownLoadUtils(context, chkPosition, url, path);
		utils.DownFile(new IDownListener() {
			@Override
			public void onProgress(long taskId, int progress) {
			}

			@Override
			public void onFailed(long taskId, int error) {
				// The callbacks treat taskId as the row position; chkPosition is the value handed
				// to DownLoadUtils. A failure is recorded so the row shows the retry icon.
				if (generation != listGeneration) {
					return;
				}
				if (!failedIds.contains(String.valueOf(taskId))) {
					failedIds.add(String.valueOf(taskId));
				}
				clearDownloading((int) taskId);
			}

			@Override
			public void Finished(long taskId, String path) {
				if (generation != listGeneration) {
					return;
				}
				onDownloadSucceeded((int) taskId, path);
			}

			@Override
			public void Canceled(long taskId) {
				// A cancel only clears the downloading mark, so the row goes back to its normal
				// download icon.
				if (generation != listGeneration) {
					return;
				}
				clearDownloading((int) taskId);
			}
		});
	}

	/**
	 * Stores the downloaded file's path on the track. If nothing is selected yet, the downloaded
	 * track becomes the selection, is loaded into the player and gets a range spanning its full
	 * duration; an out-of-range position only clears the mark.
	 */
	private void onDownloadSucceeded(int position, String path) {
		if (position < 0 || position >= musicList.size()) {
			clearDownloading(position);
			return;
		}
		WebMusicInfo data = musicList.get(position);
		data.setLocalPath(path);
		data.checkExists();
		if (checkedPosition == -1) {
			checkedPosition = position;
			preparePlayer();
			rangeStart = 0;
			rangeEnd = (int) data.getDuration();
		}
		failedIds.remove(String.valueOf(position));
		clearDownloading(position);
	}

	/**
	 * Redraws every row after the mark is removed, so the row's icon shows its new state.
	 */
	private void clearDownloading(int position) {
		downloadingIds.remove(String.valueOf(position));
		notifyDataSetChanged();
	}

	private boolean isPlayerPlaying() {
		return player != null && playerReady && player.isPlaying();
	}


	/**
	 * Keeps playback inside the chosen range. Example: with rangeStart 2000 and rangeEnd 8000,
	 * progress 1500 seeks to 2000, while progress 8000 pauses, seeks back to 2000 and sets
	 * progress to 2000, so the next play starts at the range start. Every call then sends payload
	 * 1 to the checked row.
	 */
	private void onPlayProgress(MusicPlayer player, float time) {
		progress = TimeUtils.toMillis(time);
		if (progress < rangeStart) {
			seekPlayer(rangeStart);
		} else if (progress >= rangeEnd) {
			pausePlayback();
			seekPlayer(rangeStart);
			progress = rangeStart;
			notifyDataSetChanged();
		}
		notifyItemChanged(checkedPosition, 1);
	}

	private void onItemClicked(int position, View itemView) {
		// Stops any preview before handing the chosen track to the listener.
		stopPlayback();
		//选中音乐
		if (null != listener) {
			listener.onValueChanged(position, getMusicAt(position));
		}
	}

	private void onPlayClicked(View itemView) {
		// Same track as last time: toggle pause and play. Otherwise load the checked track first,
		// which also stops whatever was playing.
		if (lastPlayedPosition == checkedPosition) {
			if (isPlayerPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
			}
		} else {
			preparePlayer();
			startPlayback();
			lastPlayedPosition = checkedPosition;
		}
	}

	private void onDownloadClicked(int position, View itemView) {
		requestDownload(position);
	}

	@Override
	public int getItemCount() {
		// One extra row for the footer, so even an empty list has one row. Example: three tracks
		// give four rows, and position 3 is the footer.
		return musicList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position + 1 >= getItemCount()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Creates the player when none is held. Each call stops it, then loads the checked track only
	 * when its local file exists. An out-of-range selection leaves the player stopped.
	 */
	final void preparePlayer() {
		// Created once and reused; its progress listener routes every tick into onPlayProgress.
		if (player == null && context != null) {
			player = new MusicPlayer(context);
			player.setProgressListener((player1, t) -> {
				onPlayProgress(player1, t);
			});
		}
		if (player != null) {
			player.stop();
			if (checkedPosition < 0 || checkedPosition >= musicList.size()) {
				return;
			}
			WebMusicInfo data = musicList.get(checkedPosition);
			data.checkExists();
			if (data.exists()) {
				player.reset();
				player.setDataSource(data.getLocalPath());
				player.build();
				durationMs = TimeUtils.toMillis(player.getDuration());
				playerReady = true;
			}
		}
	}

	private void startPlayback() {
		if (player != null && playerReady) {
			player.start();
			// Payload 2 switches the checked row's icon to pause.
			notifyItemChanged(checkedPosition, 2);
		}
	}

	private void seekPlayer(int time) {
		if (player != null && playerReady) {
			player.seekTo(TimeUtils.toPlayerPosition(time));
		}
	}

	private void bindMusicItem(final ItemViewHolder holder, WebMusicInfo data, final int chkPosition) {
		holder.nameView.setText(data.getMusicName());
		holder.durationView.setText(TimeFormatUtils.format(data.getDuration()));
		// A track counts as missing only when its exists flag and the FileUtils check of its local
		// path both fail; the row then shows the download icon instead of the add button.
		if (!data.exists() && !FileUtils.isExist(context, data.getLocalPath())) {
			// 显示下载按钮
			holder.addButton.setVisibility(View.GONE);
			holder.downStateView.setVisibility(View.VISIBLE);
			holder.previewLayout.setVisibility(View.GONE);
			// 下载状态图标
			if (downloadingIds.contains(String.valueOf(chkPosition))) {
				GlideUtils.loadGifResource(requestManager, holder.downStateView, R.drawable.gif_loading, 0);
			} else if (failedIds.contains(String.valueOf(chkPosition))) {
				holder.downStateView.setImageResource(R.drawable.velite_ic_retry_gray);
			} else {
				holder.downStateView.setImageResource(R.drawable.velite_down_btn);
			}
			// 下载按钮点击事件
			holder.downStateView.setOnClickListener(view -> {
				onDownloadClicked(chkPosition, view);
			});
		} else {
			// 显示添加按钮
			holder.addButton.setVisibility(View.VISIBLE);
			holder.downStateView.setVisibility(View.GONE);
			holder.addButton.setOnClickListener(view -> {
				onItemClicked(chkPosition, view);
			});
			// Only the checked row gets the preview panel, and its seek bar is rebuilt from the
			// track duration and the current rangeStart and rangeEnd.
			if (chkPosition == checkedPosition) {
				holder.previewLayout.setVisibility(View.VISIBLE);
				holder.playStateView.setImageResource(isPlayerPlaying() ? R.drawable.veliteuisdk_tool_btn_edit_pause : R.drawable.veliteuisdk_tool_btn_edit_play);
				holder.playStateView.setOnClickListener(view -> {
					onPlayClicked(view);
				});
				holder.rangeSeekBar.setDuration((int) data.getDuration());
				holder.rangeSeekBar.setHandleValue(rangeStart, rangeEnd);
				holder.rangeSeekBar.updateHandles();
				holder.rangeSeekBar.setAutoScroll();
				holder.rangeSeekBar.refresh();
				// During a drag, onActionDown saves whether playback was running and pauses,
				// onRangeChanged stores the new bounds, and onPlay seeks to the new start and
				// resumes only if playback had been running.
				holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
					@Override
					public void onRangeChanged(RangeSeekBar rangeSeekBar, int start, int end) {
						rangeStart = start;
						rangeEnd = end;
					}

					@Override
					public void onActionDown(int value) {
						resumeAfterDrag = isPlayerPlaying();
						pausePlayback();
					}

					@Override
					public void onPlay(int value) {
						seekPlayer(rangeStart);
						if (resumeAfterDrag) {
							startPlayback();
						}
					}
				});
			} else {
				holder.previewLayout.setVisibility(View.GONE);
			}
		}
	}

	public void pausePlayback() {
		if (player != null && playerReady) {
			player.pause();
			notifyItemChanged(checkedPosition, 2);
		}
	}

	public void stopPlayback() {
		if (player != null && playerReady) {
			player.stop();
			notifyItemChanged(checkedPosition, 2);
		}
	}

	/**
	 * Frees the preview player when the list's screen ends. A later preview creates a new one.
	 */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
			playerReady = false;
		}
	}

	public void requestDownload(int position) {
		// The network check only shows a hint; the request still goes on.
		if (CoreUtils.checkNetworkInfo(context) == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
		}
		// Ignores a position already downloading or outside the track list, and allows at most ten
		// downloads at once.
		if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= musicList.size()) {
			return;
		}
		if (downloadingIds.size() >= 10) {
			return;
		}
		WebMusicInfo musicInfo = getMusicAt(position);
		if (musicInfo == null) {
			return;
		}
		// 添加下载记录
		downloadingIds.add(String.valueOf(position));
		notifyItemChanged(position, 4);
		String path = musicInfo.getLocalPath();
		// A track without a local path downloads into a cache path derived from its music URL.
		if (TextUtils.isEmpty(path)) {
			path = StoragePathUtils.getMusicCachePath(musicInfo.getMusicUrl());
		}
		startDownload(position, musicInfo.getMusicUrl(), path);
	}

	class BaseViewHolder extends RecyclerView.ViewHolder {
		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}


	class FootViewHolder extends BaseViewHolder {

		TextView promptView;
		ProgressBar progressBar;

		FootViewHolder(View itemView) {
			super(itemView);
			promptView = TimeUtils.findView(itemView, R.id.tv_prompt);
			progressBar = TimeUtils.findView(itemView, R.id.progress);
		}
	}

	class ItemViewHolder extends BaseViewHolder {

		Button addButton;
		ImageView downStateView;
		TextView nameView;
		TextView durationView;
		ImageView playStateView;
		ExpRangeSeekBar rangeSeekBar;
		RelativeLayout previewLayout;

		ItemViewHolder(View itemView) {
			super(itemView);
			addButton = TimeUtils.findView(itemView, R.id.item_add);
			downStateView = TimeUtils.findView(itemView, R.id.down_state);
			nameView = TimeUtils.findView(itemView, R.id.name);
			durationView = TimeUtils.findView(itemView, R.id.duration);
			playStateView = TimeUtils.findView(itemView, R.id.play_state);
			rangeSeekBar = TimeUtils.findView(itemView, R.id.seek);
			previewLayout = TimeUtils.findView(itemView, R.id.rl_preview);
		}
	}


	/**
	 * Listener that is also given the position when a row tap selects a track.
	 */
	public interface OnSoundSelectedListener<E> extends ValueListener<E> {

		/**
		 * item被选中时回调
		 *
		 * @param position 被选中的ItemPos
		 */
		void onItemSelected(int position);
	}

	/**
	 * Footer states; only LOADING_NO shows its prompt.
	 */
	public enum FootLoading {
		LOADING, LOADING_ING, LOADING_NO
	}
}

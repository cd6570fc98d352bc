/*
 * Runs a list of online music rows, each carrying flags for saved, downloading and failed.
 * onItemClick drives everything. An unsaved row is checked and downloaded, and it plays once the
 * download finishes if it is still checked. A saved row toggles a looping preview in one lazily
 * made MusicPlayer, and "loaded" remembers which row the player holds so the file is not reloaded.
 * The "use" path stops the preview and hands an AudioMusicInfo to the listener. The host must
 * forward its lifecycle calls (onStart to onDestroy), and while loading, one extra row follows the
 * music rows.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The online music list of a sound page: one row per piece (name, length, state). A tap checks the
 * row; a piece not yet saved is downloaded first, then the checked piece plays as a preview in the
 * list's own player. The checked row's "use" button hands the piece to the listener.
 */
public class MusicListAdapter extends BaseAdapter {

    /** A row of the list. */
    public static class Item {
        public MyMusicInfo musicInfo;
        public int type;
        public int viewType;
        public int sectionIndex;
        public int itemIndex;
        /** the file is saved on this device */
        boolean downloaded;
        boolean downloading;
        boolean failed;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * Every download started is kept here, finished or not, so onDestroy can cancel them.
     */
    private final ArrayList<DownLoadUtils> downloads = new ArrayList<>();
    private SoundSelectionFragment.SoundCallback listener;
    private ListView listView;
    private MusicPlayer player;
    /**
     * Index into items of the checked row, or -1 for none. It is reset whenever the rows are
     * replaced or cleared.
     */
    private int checked = -1;
    /**
     * Row whose file the player currently holds, or -1. playPreview compares it with checked to
     * decide whether to reload.
     */
    private int loaded = -1;
    private boolean loading = false;
    /**
     * Set by onPause only when a preview was playing, and used once by onResume.
     */
    private boolean resumePlay = false;

    public MusicListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectionListener(SoundSelectionFragment.SoundCallback listener) {
        this.listener = listener;
    }

    /** Looks whether the row's piece is already saved. */
    public void prepareItem(Item item) {
        // A row with no musicInfo or no info counts as not saved.
        WebMusicInfo info = item.musicInfo == null ? null : item.musicInfo.getInfo();
        item.downloaded = info != null && info.checkExists();
    }

    public void clearItems() {
        // Stopping first also resets loaded, which would otherwise point at a row that no longer
        // exists.
        stopPreview();
        items.clear();
        checked = -1;
        notifyDataSetChanged();
    }

    /** A row after the last that says more is being loaded. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * @param selectedPath the file picked before: its row comes back checked
     */
    public void setItems(List<Item> list, String selectedPath) {
        stopPreview();
        items.clear();
        items.addAll(list);
        checked = -1;
        // Checks the row of the first piece whose local path equals selectedPath. Every row must
        // carry musicInfo with an info here, because both are read without null checks.
        if (!TextUtils.isEmpty(selectedPath)) {
            for (int i = 0; i < items.size(); i++) {
                WebMusicInfo info = items.get(i).musicInfo.getInfo();
                if (selectedPath.equals(info.getLocalPath())) {
                    checked = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /** The list the rows are shown in: it is scrolled to the checked row. */
    public void bindListView(ListView view) {
        listView = view;
        // Scrolls only when a row is checked. Rows set later do not scroll an already bound list.
        if (listView != null && checked >= 0) {
            listView.setSelection(checked);
        }
    }

    public Item getCheckedItem() {
        return checked >= 0 && checked < items.size() ? items.get(checked) : null;
    }

    /**
     * @param use true: hand the piece to the listener at once (when it is saved); false: check the
     *            row and play it as a preview
     */
    public void onItemClick(View view, int position, boolean use) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        Item item = items.get(position);
        // An unsaved row is checked and downloaded whether or not "use" was pressed. Playback
        // waits for Finished.
        if (!item.downloaded) {
            checked = position;
            download(position);
            notifyDataSetChanged();
            return;
        }
        if (use) {
            checked = position;
            select(item);
            return;
        }
        // A second tap on the checked, playing row pauses it. Any other tap checks the row and
        // plays it, resuming in place when the player already holds that row.
        if (checked == position && player != null && player.isPlaying()) {
            player.pause();
        } else {
            checked = position;
            playPreview();
        }
        notifyDataSetChanged();
    }

    private void select(Item item) {
        // Read before stopPreview resets loaded, and only when the player holds the checked piece.
        // It is used only when the info's own duration is not positive, and otherwise stays 0.
        int playerDuration = player != null && loaded == checked ? TimeUtils.toMillis(player.getDuration()) : 0;
        stopPreview();
        if (listener != null) {
            WebMusicInfo info = item.musicInfo.getInfo();
            int duration = (int) info.getDuration();
            if (duration <= 0) {
                duration = playerDuration;
            }
            listener.onSoundSelected(new AudioMusicInfo(info.getLocalPath(), info.getMusicName(), 0, duration, duration));
        }
    }

    private void download(final int position) {
        final Item item = items.get(position);
        // A tap during a download starts no second one.
        if (item.downloading) {
            return;
        }
        WebMusicInfo info = item.musicInfo.getInfo();
        item.downloading = true;
        item.failed = false;
        DownLoadUtils utils = new DownLoadUtils(context, position, info.getMusicUrl(), info.getLocalPath());
        downloads.add(utils);
        utils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskId, int progress) {
            }

            @Override
            public void onFailed(long taskId, int error) {
                // Leaves downloaded false, so a later tap retries and the row shows the failed
                // text meanwhile.
                item.downloading = false;
                item.failed = true;
                notifyDataSetChanged();
            }

            @Override
            public void Finished(long taskId, String path) {
                item.downloading = false;
                // Checks the file again rather than trusting the callback. It plays only if the
                // user has not checked another row during the download.
                prepareItem(item);
                if (checked == position && item.downloaded) {
                    playPreview();
                }
                notifyDataSetChanged();
            }

            @Override
            public void Canceled(long taskId) {
                // A cancelled row is neither failed nor saved, so it shows the download prompt
                // again.
                item.downloading = false;
                notifyDataSetChanged();
            }
        });
    }

    private void playPreview() {
        Item item = getCheckedItem();
        if (item == null || !item.downloaded) {
            return;
        }
        prepare();
        // Loads the file only when the player holds another row or none. Otherwise start resumes
        // the paused preview.
        if (loaded != checked) {
            player.stop();
            player.reset();
            player.setDataSource(item.musicInfo.getInfo().getLocalPath());
            player.build();
            loaded = checked;
        }
        player.start();
    }

    private void stopPreview() {
        if (player != null) {
            player.stop();
        }
        // Forces the next playPreview to load the file again.
        loaded = -1;
    }

    /** Makes the preview player. */
    public void prepare() {
        if (player == null) {
            player = new MusicPlayer(context);
            player.setAutoRepeat(true);
        }
    }

    public void onStart() {
        prepare();
    }

    public void onResume() {
        if (resumePlay && player != null) {
            player.start();
        }
        resumePlay = false;
    }

    public void onPause() {
        // Remembers whether a preview was playing, so onResume restarts only a preview that this
        // pause interrupted.
        resumePlay = player != null && player.isPlaying();
        if (resumePlay) {
            player.pause();
        }
    }

    public void onStop() {
        // A preview stopped here is not restarted by a later onResume.
        resumePlay = false;
        stopPreview();
    }

    public void onDestroy() {
        for (DownLoadUtils utils : downloads) {
            utils.setCancel();
        }
        downloads.clear();
        stopPreview();
        // The next prepare makes a new player.
        player = null;
    }

    @Override
    public int getCount() {
        // The loading row is counted after the last music row, so it has no Item and getItem
        // returns null for it.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a music row and type 1 the loading row. With two types, ListView only hands
        // back a convertView of the matching layout.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.vepub_item_music_list_loading, parent, false);
            return view;
        }
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.vepub_item_music_list, parent, false);
        Item item = items.get(position);
        WebMusicInfo info = item.musicInfo.getInfo();
        ((TextView) view.findViewById(R.id.tv_music_name)).setText(info.getMusicName());
        ((TextView) view.findViewById(R.id.tv_music_duration)).setText(info.getDuration() > 0
                ? TimeFormatUtils.formatMillis(info.getDuration(), false) : "");
        TextView state = view.findViewById(R.id.tv_music_state);
        // The state text is hidden only for a saved row that is not downloading. Otherwise it
        // reads downloading, failed, or the download prompt, in that order of priority.
        if (item.downloaded && !item.downloading) {
            state.setVisibility(View.GONE);
        } else {
            state.setVisibility(View.VISIBLE);
            state.setText(item.downloading ? R.string.vepub_music_downloading
                    : item.failed ? R.string.vepub_music_download_failed : R.string.vepub_music_download);
        }
        View use = view.findViewById(R.id.btn_music_use);
        // The "use" button shows only on the checked row, and only once its piece is saved.
        use.setVisibility(position == checked && item.downloaded ? View.VISIBLE : View.GONE);
        // Set on every bind because a reused view moves to another position.
        use.setOnClickListener(v -> onItemClick(v, position, true));
        view.setSelected(position == checked);
        return view;
    }
}

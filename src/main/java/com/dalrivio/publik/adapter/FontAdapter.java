/*
 * Backs a grid of fonts: each cell shows the font's name drawn in that font when its file is on
 * disk, and marks the checked cell in colour. setFonts fills the adapter's own copy of the list,
 * and setChecked picks the marked cell. download fetches one font's file while the cell's views
 * show its progress. That position is kept in runningPositions until the loader reports finished,
 * cancelled or failed, and each getView reads runningPositions to decide which marks and progress
 * views a cell shows.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.DownBgView;
import com.pelvovik.model.FontInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of a picker's grid: each cell shows the font's name in the font itself once it is on
 * the device, or a download mark; the checked cell is marked. Tapping a cell that isn't
 * downloaded downloads the font with its progress shown in the cell.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    /**
     * When false, no cell ever shows the download mark, whatever its downloaded state.
     */
    private final boolean fromPath;
    private ArrayList<FontInfo> fonts = new ArrayList<>();
    /**
     * The loaders still running, kept so release can cancel them; each one removes itself through
     * its callbacks.
     */
    private final ArrayList<DownLoadUtils> downloads = new ArrayList<>();
    /**
     * Grid positions with a download in progress; getView reads this so a cell keeps its progress
     * views when it is redrawn or recycled.
     */
    private final List<Integer> runningPositions = new ArrayList<>();
    /**
     * Starts at 0, so the first cell is marked until setChecked is called; a value outside the
     * list, such as -1, marks no cell.
     */
    private int checked = 0;

    /**
     * @param fromPath whether the fonts come from a server list (and are downloaded on a tap)
     */
    public FontAdapter(Context context, boolean fromPath) {
        this.context = context;
        this.fromPath = fromPath;
    }

    public void setFonts(ArrayList<FontInfo> fonts) {
        // Copies the list so that recycle's clear empties only the adapter's list, not the
        // caller's; null becomes an empty grid.
        this.fonts = fonts == null ? new ArrayList<>() : new ArrayList<>(fonts);
        notifyDataSetChanged();
    }

    public FontInfo getFontInfo(int position) {
        return fonts.get(position);
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes any value without a range check; scrollToChecked is the method that checks it.
     */
    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    public void scrollToChecked(GridView gridView) {
        if (checked >= 0 && checked < getCount()) {
            gridView.smoothScrollToPosition(checked);
        }
    }

    /**
     * Downloads the font at position into its file, showing the progress in the cell's views;
     * the grid is redrawn when it is done.
     */
    public void download(final int position, final ImageView stateView, final DownBgView downBg,
                         final CircleProgressBarView progressBar) {
        FontInfo info = fonts.get(position);
        // A font without a server entry or a target path can't be fetched, so the tap does nothing
        // and the cell's views stay as they are.
        if (info.getCategoryApi() == null || info.getLocalPath() == null) {
            return;
        }
        stateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        if (downBg != null) {
            downBg.setVisibility(View.VISIBLE);
            downBg.setProgress(0);
        }
        // The font's parent directories are created first, so the loader has a directory to write
        // the file into.
        File target = new File(info.getLocalPath());
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        final DownLoadUtils loader = new DownLoadUtils(context, position, info.getCategoryApi().getFile(), info.getLocalPath());
        downloads.add(loader);
        // Recorded before the download starts, so any redraw from now on keeps this cell's
        // progress views visible.
        runningPositions.add(position);
        loader.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                progressBar.setProgress(progress);
                if (downBg != null) {
                    downBg.setProgress(progress);
                }
            }

            @Override
            public void Finished(long id, String filename) {
                downloads.remove(loader);
                // Integer.valueOf makes this remove the position value itself rather than the
                // element at that index; for position 5 in [2, 5], a plain int would remove index
                // 5.
                runningPositions.remove(Integer.valueOf(position));
                // The redraw makes getView hide the progress views and, if the font is now
                // downloaded, draw the name in it. The cancel and failure paths do the same.
                notifyDataSetChanged();
            }

            @Override
            public void Canceled(long id) {
                downloads.remove(loader);
                runningPositions.remove(Integer.valueOf(position));
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(long id, int result) {
                downloads.remove(loader);
                runningPositions.remove(Integer.valueOf(position));
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Stops the downloads running.
     */
    public void release() {
        // Loops over a copy, because a Canceled callback fired by setCancel removes its loader
        // from downloads and would otherwise change the list during the loop.
        for (DownLoadUtils loader : new ArrayList<>(downloads)) {
            loader.setCancel();
        }
        downloads.clear();
        runningPositions.clear();
    }

    /**
     * Stops the downloads and empties the grid.
     */
    public void recycle() {
        release();
        fonts.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.vepub_item_font, parent, false);
        FontInfo info = fonts.get(position);
        TextView name = view.findViewById(R.id.name);
        name.setText(info.name);
        boolean downloaded = info.isDownloaded();
        Typeface typeface = Typeface.DEFAULT;
        // The typeface is read from the file on each bind; a file that is missing, or that
        // Typeface can't load, leaves the default font.
        if (downloaded && info.getLocalPath() != null && new File(info.getLocalPath()).isFile()) {
            try {
                typeface = Typeface.createFromFile(info.getLocalPath());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        name.setTypeface(typeface);
        name.setTextColor(position == checked ? Color.parseColor("#FF5A5F") : Color.WHITE);
        // List.contains boxes the int, so it compares position values, not indexes.
        boolean running = runningPositions.contains(position);
        // The download mark shows only for a server font that is neither downloaded nor
        // downloading.
        view.findViewById(R.id.ttf_state).setVisibility(downloaded || !fromPath || running ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ttf_pbar).setVisibility(running ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.down_bg).setVisibility(running ? View.VISIBLE : View.GONE);
        return view;
    }
}

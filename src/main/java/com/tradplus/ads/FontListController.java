/*
 * Fills a GridView with font entries and reports the chosen font's local path and position to a
 * FontSelectListener. refresh loads font info from TtfCache through ThreadPoolUtils when the grid
 * holds at most one entry. It then posts msgLoadFonts to a Handler on the constructing thread,
 * which puts a default entry at index 0, feeds the adapter and schedules a grid refresh. Tapping
 * an entry that is not downloaded starts its download instead of selecting it. fontList and
 * handler are shared between the loading thread and the handler; release nulls the handler so late
 * loads are dropped.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.dalrivio.publik.adapter.FontAdapter;
import com.pelvovik.model.TtfInfo;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.DownBgView;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

public class FontListController {

    //字体列表
    private Context context;
    private FontSelectListener listener;
    private String fontDir;
    private boolean autoResize;
    private boolean hasFontDir;
    private FontAdapter adapter;  //字体
    private GridView gridView;

    /**
     * Set by loadFonts or refresh, then changed in place on the handler thread when msgLoadFonts
     * runs.
     */
    private ArrayList<TtfInfo> fontList;  //下载的字体缓存
    private Handler handler;
    private final int msgLoadFonts = 4;
    private final int msgNotifyData = 5;
    private final int msgRefresh = 6;

    public FontListController(GridView gridView, FontSelectListener listener, boolean autoResize, String fontDir) {
        this.context = gridView.getContext();
        this.listener = listener;
        this.gridView = gridView;
        this.fontDir = fontDir;
        this.hasFontDir = !TextUtils.isEmpty(fontDir);
        this.autoResize = autoResize;

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case msgLoadFonts:
                        // handler is null after release, so a load that lands late is ignored.
                        if (fontList != null && handler != null) {
                            TtfInfo defaultTtf = new TtfInfo();
                            defaultTtf.local_path = context.getString(R.string.default_ttf);
                            defaultTtf.code = "defaultttf";
                            fontList.add(defaultTtf);
                            // The default entry is appended, then every element shifts right by
                            // one so the default ends up first. Example: [A, B] becomes [A, B, D],
                            // then [A, B, B], then [A, A, B], and finally [D, A, B].
                            for (int i = fontList.size() - 2; i >= 0; i--) {
                                fontList.set(i + 1, fontList.get(i));
                            }
                            fontList.set(0, defaultTtf);
                            adapter.setData(fontList);
                            // Removing any pending refresh first means repeated loads within 300
                            // ms produce a single refreshGrid call.
                            handler.removeMessages(msgRefresh);
                            handler.sendEmptyMessageDelayed(msgRefresh, 300);
                            // With autoResize, every load also reflows the grid through
                            // resizeGrid.
                            if (FontListController.this.autoResize) {
                                resizeGrid();
                            }
                        }
                        break;
                    case msgNotifyData:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case msgRefresh:
                        adapter.refreshGrid(FontListController.this.gridView);
                        break;
                }
                return false;
            }
        });

        // The adapter is created after the handler but before refresh, which reads its count.
        this.adapter = new FontAdapter(context, hasFontDir, com.bumptech.glide.Glide.with(context));
        this.gridView.setAdapter(adapter);

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onItemClicked(adapterView, view, position);
            }
        });

        refresh();
    }

    private void loadFonts() {
        fontList = TtfCache.loadTtfInfos(fontDir,"font_family_2");
        // Reading the field once into a local stops a concurrent release from nulling it between
        // the check and the sends.
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.removeMessages(msgLoadFonts);
        h.sendEmptyMessage(msgLoadFonts);
    }


    private void onItemClicked(AdapterView<?> parent, View view, int position) {
        TtfInfo ttfInfo = adapter.getItem(position);
        // Position 0 is the default font and counts as available even when not marked downloaded.
        if (!ttfInfo.isdownloaded() && position != 0) {  //没有下载,且不是默认字体
            ImageView imageView = (ImageView) TimeUtils.findView(view, R.id.ttf_state);
            DownBgView downBgView = (DownBgView) TimeUtils.findView(view, R.id.down_bg);
            CircleProgressBarView progressBarView = (CircleProgressBarView) TimeUtils.findView(view, R.id.ttf_pbar);
            // Only the state image and the progress bar are required. Without them, an error toast
            // is shown instead of a download.
            if (null == imageView || null == progressBarView) {
                TimeUtils.showToast(parent.getContext(), R.string.download_error);
            } else {  //未下载完成
                adapter.startDownload(position, imageView, downBgView, progressBarView);
            }
            return;
        }
        //已下载完毕
        listener.onFontSelected(ttfInfo.local_path, position);
        adapter.setChecked(position);
    }

    /**
     * After a 1000 ms delay, sizes the grid to hold all entries in two rows, each column half the
     * screen width. Example: 5 entries on a 1080 px screen round up to 6, giving 3 columns of 540
     * px and a width of 1620 px.
     */
    private void resizeGrid() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = 0;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                DisplayMetrics metrics = CoreUtils.getMetrics(context);
                int size = adapter.getCount();
                boolean b = size % 2 != 0;
                if (b) size += 1;
                size /= 2;
                width = size * (metrics.widthPixels / 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                gridView.setLayoutParams(params);
                gridView.setColumnWidth(metrics.widthPixels / 2);
                gridView.setStretchMode(GridView.NO_STRETCH);
                gridView.setNumColumns(size);
            }
        }, 1000);
    }

    /**
     * Drops the listener and pending messages and nulls the handler. refresh uses the handler
     * without a null check, so it must not run after this.
     */
    public void release() {
        adapter.release();
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void refresh() {  //可主动刷新显示最新
        int count = adapter.getCount();
        // Loads only when the grid is empty or holds just the default entry, so a full list is not
        // reloaded.
        if (count == 0 || count == 1) { //需要更新
            // When checkNetworkInfo returns 0, a toast is shown and an empty list is posted, so
            // the grid ends up with only the default entry. Otherwise loadFonts runs through
            // ThreadPoolUtils.
            if (CoreUtils.checkNetworkInfo(gridView.getContext().getApplicationContext()) == 0) {
                TimeUtils.showToast(gridView.getContext(), R.string.please_check_network);
                fontList = new ArrayList<>();
                handler.removeMessages(msgLoadFonts);
                handler.sendEmptyMessage(msgLoadFonts);
            } else {
                ThreadPoolUtils.execute(() -> loadFonts());
            }
        }
    }

    public  void selectFont(int pos){
        adapter.setChecked(pos);
    }

    public interface FontSelectListener {
        void onFontSelected(String ttfPath, int pos);
    }

}

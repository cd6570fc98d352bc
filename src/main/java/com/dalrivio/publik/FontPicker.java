/*
 * Fills a GridView with font entries and reports the chosen one through OnFontSelectListener. The
 * constructor attaches a FontAdapter and the click listener, then calls loadFonts to fetch the
 * list. When offline, the list comes from the FontManager cache. Otherwise a ThreadPoolUtils
 * worker loads it from a path or online, saves a non-null result, and falls back to the cache on
 * null. Either way mHandler then puts a default entry at index 0, hands the list to the adapter,
 * scrolls to the checked item and may resize the grid.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.adapter.FontAdapter;
import com.dalrivio.publik.database.FontManager;
import com.dalrivio.publik.data.FontLoader;
import com.dalrivio.publik.data.listener.DownloadCallback;
import com.pelvovik.model.FontInfo;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.DownBgView;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

/**
 *字体选择器
 */
public class FontPicker {
    public FontAdapter mAdapter;
    private OnFontSelectListener mListener;
    private Context mContext;
    private GridView mGridView;
    private String mFontPath = null;
    private boolean mAutoColumns;
    private boolean mFromPath = false;
    private ArrayList<FontInfo> mFonts;
    /**
     * Index 0 is the default entry that the add-default message inserts, so it is selected
     * directly whatever isDownloaded says. Any other entry that is not downloaded starts a
     * download instead of being selected. The download needs the row's state icon and progress bar
     * views, and a toast reports an error when either is absent.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FontInfo info = mAdapter.getFontInfo(position);
            if (!info.isDownloaded() && position != 0) {
                ImageView ttf_state = TimeUtils.findViewById(view, R.id.ttf_state);
                DownBgView down_bgview = TimeUtils.findViewById(view, R.id.down_bg);
                CircleProgressBarView ttf_pbar = TimeUtils.findViewById(view, R.id.ttf_pbar);
                if (ttf_state == null || ttf_pbar == null) {
                    TimeUtils.showToast(parent.getContext(), R.string.download_error);
                } else {
                    mAdapter.download(position, ttf_state, down_bgview,
                            ttf_pbar);
                }
            } else {
                // The listener gets the entry's name before the adapter moves its check mark. For
                // the default entry, that name is the R.string.default_ttf text.
                mListener.onFontSelected(info.name, position);
                mAdapter.setChecked(position);
            }
        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that constructed the picker.
     * Worker results go through it, so changes to mFonts and adapter updates happen on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mMsgAddDefault:
                    if (null != mFonts) {
                        FontInfo defaultInfo = new FontInfo();
                        defaultInfo.name = mContext.getString(R.string.default_ttf);
                        defaultInfo.key = "defaultttf";
                        mFonts.add(defaultInfo);
                        // 整体后移一位，把默认字体放在首位
                        for (int i = mFonts.size() - 2; i >= 0; i--) {
                            mFonts.set(i + 1, mFonts.get(i));
                        }
                        mFonts.set(0, defaultInfo);
                        FontPicker.this.mAdapter.setFonts(FontPicker.this.mFonts);
                        // Runs 300 ms later on this handler, after setFonts has handed over the
                        // new list.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.scrollToChecked(mGridView);
                            }
                        }, 300);

                        if (mAutoColumns) {
                            adjustGridLayout();
                        }
                    }
                    break;
                case mMsgNotify:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * These are compile-time constant values, so they can serve as the case labels in
     * handleMessage.
     */
    private final int mMsgAddDefault = 4;
    private final int mMsgNotify = 5;

    public FontPicker(GridView gridView, OnFontSelectListener listener, boolean autoColumns, String path) {
        mContext = gridView.getContext();
        mListener = listener;
        mGridView = gridView;
        this.mFontPath = path;
        // A null or empty path sends loading to the online loader; a non-empty one makes mFromPath
        // true and loads fonts from that path.
        this.mFromPath = !TextUtils.isEmpty(path);
        mAutoColumns = autoColumns;
        mAdapter = new FontAdapter(mContext, mFromPath);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mItemClickListener);
        // Called last, after the adapter and the click listener are attached.
        loadFonts();
    }

    public void releaseAdapter() {
        if (mAdapter != null) {
            mAdapter.release();
        }
    }


    /**
     * 加载字体
     */
    public void loadFonts() {
        int count = mAdapter.getCount();
        // Loads only while the adapter holds zero or one entry, such as the default alone. Once a
        // list with more entries is set, later calls do nothing.
        if (count == 0 || count == 1) {
            int status = CoreUtils.checkNetworkInfo(mGridView.getContext().getApplicationContext());
            FontManager.getInstance().init(mContext);
            if (status == CoreUtils.UNCONNECTED) {
                TimeUtils.showToast(mGridView.getContext(), R.string.please_check_network);
                mFonts = FontManager.getInstance().getFonts(mFromPath);
                mHandler.sendEmptyMessage(mMsgAddDefault);
            } else {
                // Runs off the calling thread. mFonts is assigned here and read by the handler
                // after the add-default message is sent.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mFromPath) {
                            mFonts = FontLoader.loadFromPath(mFontPath);
                        } else {
                            mFonts = FontLoader.loadOnline(mGridView.getContext(), new DownloadCallback() {
                                @Override
                                public void onRefresh() {
                                    // Each refresh from the loader is posted as mMsgNotify, so
                                    // notifyDataSetChanged runs on the handler's thread.
                                    mHandler.obtainMessage(mMsgNotify).sendToTarget();
                                }
                            });
                        }

                        // A non-null result is cached through saveFonts; a null one falls back to
                        // the cached list. If that is also null, the handler skips the add-default
                        // step.
                        if (null != mFonts) {
                            FontManager.getInstance().saveFonts(mFonts);
                        } else {
                            mFonts = FontManager.getInstance().getFonts(mFromPath);
                        }
                        mHandler.sendEmptyMessage(mMsgAddDefault);
                    }
                });
            }
        }
    }

    /**
     * 选择字体
     */
    public void selectFont(int position) {
        mAdapter.setChecked(position);
    }

    /**
     * 根据itemCount设置宽高
     */
    private void adjustGridLayout() {
        // Runs 1000 ms later on mHandler and uses the adapter's count at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = CoreUtils.getMetrics();
                int itemCount = mAdapter.getCount();
                // The column count is itemCount halved and rounded up: 5 items give 3 columns, 4
                // give 2. Each column is half the screen width, so with widthPixels 1080 and 5
                // items the grid is 3 * 540 = 1620 px wide.
                int col = itemCount % 2 != 0 ? itemCount / 2 + 1 : itemCount / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(col * (dm.widthPixels / 2), ViewGroup.LayoutParams.MATCH_PARENT);
                mGridView.setLayoutParams(params);
                // 设置每个条目的宽度
                mGridView.setColumnWidth(dm.widthPixels / 2);
                mGridView.setStretchMode(GridView.NO_STRETCH);
                // 设置列数
                mGridView.setNumColumns(col);
            }
        }, 1000);
    }

    public void clearAdapter() {
        mAdapter.recycle();
    }

    /**
     * Recycles the adapter through clearAdapter, then drops the listener reference.
     */
    public void destroy() {
        clearAdapter();
        mListener = null;
    }

    /**
     * Receives a selection: name is the FontInfo name and position is its grid index, where 0 is
     * the default entry.
     */
    public interface OnFontSelectListener {
        /**
         * 字体选择回调
         *
         * @param name     路径 or 名称
         * @param position 位置
         */
        void onFontSelected(String name, int position);
    }
}

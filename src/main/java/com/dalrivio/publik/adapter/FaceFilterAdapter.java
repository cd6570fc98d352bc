/*
 * Shows one page of face filter thumbnails in a GridView by slicing a shared FaceInfo list with
 * pageIndex and pageSize, drawing the checked item with a border and letting filters that are not
 * on disk be downloaded. getView binds reusable click listeners to each row. A tap on the
 * thumbnail reports a selection through ImageSelectListener, while a tap on the download overlay
 * starts a DownLoadUtils task keyed by the URL's hash. Download callbacks record progress in
 * downloadStates, rename the finished file and post messages to a Handler. The Handler then
 * redraws the matching visible row, which it finds through the grid given to setGridView.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvaza.base.cache.ImageResizer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.api.manager.FaceInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ImageSelectListener;
import com.dalrivio.publik.ui.CircleImageView;
import com.dalrivio.publik.ui.CircleProgressBarView;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FaceFilterAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;
    private ImageResizer imageResizer;
    private ArrayList<FaceInfo> faceInfos;
    private ImageSelectListener listener;

    /**
     * Read once from resources in the constructor and used as the border colour of every
     * thumbnail.
     */
    private int highlightColor = 0;
    /**
     * The adapter covers faceInfos from index pageIndex*pageSize onward, for at most pageSize
     * entries, so the positions getView receives are relative to the page.
     */
    private int pageIndex = 0;
    private int pageSize = 1;
    // 当前选中的位置
    private int checkedPosition = 0;
    // 正在下载的任务
    private HashMap<Long, DownloadState /* 下载进度 */> downloadStates = new HashMap<Long, DownloadState>();
    // 正在下载的Adapter的position
    private ArrayList<Integer> pendingPositions = new ArrayList<Integer>();
    // 正在下载
    private final int msgProgress = 2;
    // 下载完成
    private final int msgFinished = 3;
    // 下载取消
    private final int msgCanceled = 4;
    // 进度刷新时间
    private long lastProgressTime = System.currentTimeMillis();
    /**
     * Needed by getChildViewAt to reach the row on screen for a position; until setGridView is
     * called, those lookups return null and progress is not drawn.
     */
    private GridView gridView;

    @Override
    public Object getItem(int position) {
        return getFaceInfo(position);
    }

    public FaceFilterAdapter(Context context, ImageResizer resizer, ArrayList<FaceInfo> faceInfo, int index, int size) {
        this.context = context;
        highlightColor = context.getResources().getColor(R.color.vepub_main_press_color);
        inflater = LayoutInflater.from(this.context);
        imageResizer = resizer;
        pageIndex = index;
        pageSize = size;
        // Keeps the caller's list itself, so later changes to it show after refresh.
        faceInfos = faceInfo;
        downloadStates.clear();
    }

    /**
     * Takes an absolute index into faceInfos, because getView compares it with toAbsolutePosition.
     */
    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The last page holds the remainder and every other page is full; with pageSize 8 and
        // pageIndex 1, a 13-item list gives 13-8=5 and a 20-item list gives 8.
        return faceInfos.size() <= (pageIndex + 1) * pageSize ? faceInfos.size() - (pageIndex) * pageSize : pageSize;
    }

    public FaceInfo getFaceInfo(int position) {
        // Maps a page-relative position to the absolute index; ArrayList.get throws if the result
        // is out of range.
        return faceInfos.get(position + pageIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + pageIndex * pageSize;
    }

    /**
     * 刷新 适配器
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * A ViewHolder encapsulates all UI components of an element of an
     * ImageList.
     */
    private class ViewHolder {
        CircleImageView thumbView;
        ImageView stateView;
        CircleProgressBarView progressBar;
        FrameLayout itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View result;
        DownloadClickListener downloadListener;
        ImageClickListener imageListener;
        // Listeners are created only when a row is inflated and are stored as view tags, so a
        // recycled row reuses them and only rebinds their position.
        if (convertView == null) {
            holder = new ViewHolder();
            result = inflater.inflate(R.layout.vepub_face_filter_list_item_jben, null);
            holder.thumbView = (CircleImageView) result.findViewById(R.id.ivItemImage);
            // 显示下载状态按钮
            holder.stateView = (ImageView) result.findViewById(R.id.down_state);
            holder.itemLayout = (FrameLayout) result.findViewById(R.id.down_item_layout);
            // 显示进度
            holder.progressBar = (CircleProgressBarView) result.findViewById(R.id.down_pbar);
            // 下载按钮点击事件
            downloadListener = new DownloadClickListener();
            // The click goes on itemLayout but the listener is tagged on stateView, and the
            // recycle branch reads it back from stateView.
            holder.itemLayout.setOnClickListener(downloadListener);
            holder.stateView.setTag(downloadListener);
            imageListener = new ImageClickListener();
            holder.thumbView.setOnClickListener(imageListener);
            holder.thumbView.setTag(imageListener);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ViewHolder) convertView.getTag();
            downloadListener = (DownloadClickListener) holder.stateView.getTag();
            imageListener = (ImageClickListener) holder.thumbView.getTag();
        }
        // 设定选中状态颜色
        holder.thumbView.setBorderColor(highlightColor);
        holder.thumbView.setBorderWeight(4);
        FaceInfo faceInfo = getFaceInfo(position);
        // A null entry returns the row with whatever a recycled view last showed.
        if (faceInfo == null)
            return result;
        // A first item whose path equals this literal is drawn from a built-in drawable: its icon
        // string is parsed as a resource id with no overlay, and parseInt throws if the string is
        // not numeric.
        if (position == 0 && faceInfo.getPath().equals("111")) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.thumbView.setImageResource(Integer.parseInt(faceInfo.getIcon()));
        } else {
            // Rows not yet downloaded show the download button rather than progress, even while a
            // download runs; handler progress messages switch a visible row back to the bar.
            if (faceInfo.isExists()) {
                holder.itemLayout.setVisibility(View.GONE);
            } else {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            imageResizer.loadImage(faceInfo.getIcon(), holder.thumbView);
        }
        // checkedPosition is absolute, so the row is converted first; position 2 on page 1 with
        // pageSize 8 matches checkedPosition 10.
        if (checkedPosition == toAbsolutePosition(position))
            holder.thumbView.setChecked(true);
        else
            holder.thumbView.setChecked(false);
        downloadListener.bind(position, holder.stateView, holder.progressBar);
        imageListener.bind(position, holder.thumbView);
        return result;
    }

    private int toAbsolutePosition(int position) {
        return position + pageIndex * pageSize;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        notifyDataSetChanged();
    }

    private View getChildViewAt(int pos) {
        try {
            // getChildAt takes an index among visible children, so with first visible 4, position
            // 6 maps to child 2; an exception, such as a missing grid, is logged and null is
            // returned.
            return gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only sets this view checked; other rows lose their mark when getView next runs.
     */
    private void applySelection(CircleImageView v, String faceInfo, int pos) {
        if (v != null) {
            v.setChecked(true);
        }
        if (listener != null) {
            listener.onSelected(faceInfo, pos);
        }
    }

    private class ImageClickListener implements View.OnClickListener {
        private int position;
        private CircleImageView view;

        public void bind(int pos, CircleImageView v) {
            this.position = pos;
            this.view = v;
        }

        @Override
        public void onClick(View v) {
            // The listener receives checkedPosition as it was before this tap, because it is
            // updated only on the next line.
            applySelection(view, getFaceInfo(position).getPath(), checkedPosition);
            checkedPosition = toAbsolutePosition(position);
        }
    }

    private class DownloadClickListener implements View.OnClickListener {
        private int position;
        private ImageView stateView;
        private CircleProgressBarView progressBar;

        public void bind(int pos, ImageView state, CircleProgressBarView bar) {
            position = pos;
            stateView = state;
            progressBar = bar;
        }

        @Override
        public void onClick(View v) {
            startDownload(position, stateView, progressBar);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(final int position, final ImageView stateView, final CircleProgressBarView progressBar) {
        // With four tracked downloads a further start is ignored.
        if (downloadStates.size() > 3) {
            return;
        }
        final Context context = stateView.getContext();
        int nWorkMode = CoreUtils.checkNetworkInfo(context);
        // A network mode of 0 shows the check-network toast and stops before anything is recorded.
        if (nWorkMode == 0) {
            TimeUtils.showToast(stateView.getContext(), R.string.please_check_network);
            return;
        }
        // A second tap on a row already downloading is ignored; the comparison unboxes each
        // Integer.
        for (Integer temp : pendingPositions) {
            if (temp == position) {
                return;
            }
        }
        final FaceInfo faceInfo = getFaceInfo(position);
        pendingPositions.add(position);
        // The URL's int hash, widened to long, is the task id, so the same URL always maps to the
        // same downloadStates key.
        long taskID = faceInfo.getUrl().hashCode();
        DownLoadUtils downTool = new DownLoadUtils(context, taskID, faceInfo.getUrl(), "");
        downTool.setMethod(false);
        downTool.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long taskId, int progress) {
                // Only tasks still present in downloadStates are updated, so callbacks that arrive
                // after cancelAllDownloads cleared the map are dropped.
                DownloadState state = downloadStates.get(taskId);
                if (state != null) {
                    state.setProgress(progress);
                    downloadStates.put(taskId, state);
                    handler.obtainMessage(msgProgress, taskId).sendToTarget();
                }
            }

            @Override
            public void Canceled(long taskId) {
                // Cancel and finish send the id as a String, while progress sends the Long; the
                // handler parses both through toString.
                handler.obtainMessage(msgCanceled, String.valueOf(taskId)).sendToTarget();
            }

            @Override
            public void Finished(long taskID, String fileName) {
                // Set before the message is posted, so the finish handler and the next getView
                // treat the downloaded item as checked.
                checkedPosition = toAbsolutePosition(position);
                // The cast selects remove(Object), so the position value is removed rather than
                // the element at that index.
                pendingPositions.remove((Integer) position);
                File file = new File(fileName);
                file.renameTo(new File(faceInfo.getPath()));
                handler.obtainMessage(msgFinished, String.valueOf(taskID)).sendToTarget();
            }
        });
        // 添加到下载列表
        downloadStates.put(taskID, new DownloadState(position, 0));
        stateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * Holds the page-relative position, used to find the row on screen, and the latest progress
     * value reported for that task.
     */
    private class DownloadState {
        private int position;
        private int progress;

        public int getPosition() {
            return position;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "LineProgress [position=" + position + ", progress=" + progress + "]";
        }

        public DownloadState(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }
    }

    /**
     * A Handler made with the no-argument constructor uses the looper of the thread that creates
     * the adapter, so every view update below runs there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    // Progress redraws are throttled across all tasks: messages within 1500 ms of
                    // the last redraw are dropped, so reports at 1000 ms and 2000 ms after a
                    // redraw give only one update.
                    if (System.currentTimeMillis() - lastProgressTime > 1500) {
                    DownloadState state = downloadStates.get(Long.parseLong(msg.obj.toString()));
                    View view;
                    if (state != null) {
                        view = getChildViewAt(state.getPosition());
                        if (view != null) {
                            FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                            if (itemLayout != null) {
                                ImageView stateView = (ImageView) view.findViewById(R.id.down_state);
                                CircleProgressBarView progressBar = (CircleProgressBarView) view
                                        .findViewById(R.id.down_pbar);
                                // Forces the progress look because a recycled row may have been
                                // reset to the download button.
                                itemLayout.setVisibility(View.VISIBLE);
                                stateView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(state.getProgress());
                            }
                        }
                    }
                    lastProgressTime = System.currentTimeMillis();
                }
                    break;
                case msgFinished:
                // The finish message hides the overlay, reports the selection, redraws and stops
                // tracking the task.
                long taskID = Long.parseLong(msg.obj.toString());
                if (downloadStates.containsKey(taskID)) {
                    DownloadState state = downloadStates.get(taskID);
                    if (state != null) {
                        View view = getChildViewAt(state.getPosition());
                        FrameLayout itemLayout = null;
                        CircleImageView imageView = null;
                        if (view != null) {
                            itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                            if (itemLayout != null) {
                                itemLayout.setVisibility(View.GONE);
                            }
                            imageView = (CircleImageView) view.findViewById(R.id.ivItemImage);
                        }
                        // Runs even when the row is off screen, where imageView stays null, so the
                        // listener is still told; checkedPosition already holds this item.
                        applySelection(imageView, getFaceInfo(state.position).getPath(), checkedPosition);
                        notifyDataSetChanged();
                    }
                    downloadStates.remove(taskID);
                }
                    break;
                case msgCanceled:
                // The cancel message restores the download button on the visible row, redraws and
                // drops the task from downloadStates.
                long _taskID = Long.parseLong(msg.obj.toString());
                if (downloadStates.containsKey(_taskID)) {
                    DownloadState state = downloadStates.get(_taskID);
                    if (state != null) {
                        View view = getChildViewAt(state.getPosition());
                        if (view != null) {
                            FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                            if (itemLayout != null) {
                                itemLayout.setVisibility(View.VISIBLE);
                                ImageView stateView = (ImageView) view.findViewById(R.id.down_state);
                                CircleProgressBarView progressBar = (CircleProgressBarView) view
                                        .findViewById(R.id.down_pbar);
                                itemLayout.setVisibility(View.VISIBLE);
                                stateView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        notifyDataSetChanged();
                    }
                    downloadStates.remove(_taskID);
                }
                    break;
            }
        }
    };

    /**
     * Only acts while a download is tracked; it forgets all tasks, cancels them through
     * DownLoadUtils and redraws so rows show their buttons again.
     */
    public void cancelAllDownloads() {
        if (downloadStates != null && downloadStates.size() > 0) {
            downloadStates.clear();
            pendingPositions.clear();
            DownLoadUtils.forceCancelAll();
            notifyDataSetChanged();
        }
    }
}

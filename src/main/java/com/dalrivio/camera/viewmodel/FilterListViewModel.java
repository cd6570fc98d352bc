package com.dalrivio.camera.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tradplus.ads.CameraSettings;
import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.utils.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches filter items for every sort tab after index 0 in parallel. Results go into filterCache
 * keyed by sort id, and finishedLive is set to true.
 */
public class FilterListViewModel extends ViewModel {
    private HashMap<String, ArrayList<WebFilterInfo>> filterCache = new HashMap<>();
    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    private final int corePoolSize = 2;
    private final AtomicInteger threadCount = new AtomicInteger();
    private ThreadFactory threadFactory = (r) -> {
        return createThread(r);
    };
    private RejectedExecutionHandler rejectHandler = (r, executor1) -> Log
            .e("FilterListViewModel", "rejectedExecution: there are too many runnable"
                    + " waiting for it,current hashcode :" + executor1.hashCode());
    private List<ISortApi> sortList;
    private final int completeWhat = 1;
    private MutableLiveData<Boolean> finishedLive = new MutableLiveData<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every category except the first one is loaded by a task; report once all are done
            if (msg.what == completeWhat) {
                if (executor.getCompletedTaskCount() == sortList
                        .size() - 1) {
                    finishedLive.setValue(true);
                }
            }
        }
    };

    private void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private void loadSortFilters(String appDataUrl, ISortApi sort) {
        String json = CloudApi.postCategory(appDataUrl, CloudApi.getFilterCubeType(),
                sort.getId());
        if (!TextUtils.isEmpty(json)) {
            ArrayList<WebFilterInfo> list = SortModel.parseFilterItems(json, sort.getId(),
                    sort.getName(), sort.getBgColorValue());
            mainHandler.post(() -> filterCache.put(sort.getId(), list));
        }
        // Debounce the completion check on the main thread
        mainHandler.removeMessages(completeWhat);
        // Each finished load resets a 100 ms timer. Completions that arrive within 100 ms of
        // each other lead to a single completion check.
        mainHandler.sendEmptyMessageDelayed(completeWhat, 100);
    }

    private Thread createThread(Runnable r) {
        // Each thread gets the next number, starting at 0: the first three are named "pool-0",
        // "pool-1" and "pool-2".
        return new Thread(r, "TextImage thread pool-" + threadCount.getAndIncrement());
    }

    public HashMap<String, ArrayList<WebFilterInfo>> getFilterCache() {
        return filterCache;
    }

    public List<ISortApi> getSortList() {
        return sortList;
    }

    public MutableLiveData<Boolean> getFinishedLive() {
        return finishedLive;
    }

    /**
     * Entry 0 is never fetched here; only entries 1 to size-1 are.
     */
    public void startLoading(ArrayList<ISortApi> list) {
        this.sortList = list;
        // Capacity size-1 holds every task this call submits, so the reject handler is not reached
        // by a single call.
        taskQueue = new ArrayBlockingQueue<>(Math.max(1, list.size() - 1));
        // The core size is 2*3=6 when CoreUtils.hasQ() is true, else 2*2=4, and the maximum is 10.
        // Tasks beyond the core threads wait in the queue. Idle threads, core ones included, end
        // after 2 s.
        int max = CoreUtils.hasQ() ? corePoolSize * 3 : corePoolSize * 2;
        executor = new ThreadPoolExecutor(max, 10, 2,
                TimeUnit.SECONDS, taskQueue, threadFactory, rejectHandler);
        executor.allowCoreThreadTimeOut(true);
        final String url = CameraSettings.getInstance()
                .getNetConfig().mAppDataUrl;
        int size = list.size();
        for (int i = 1; i < size; i++) {
            ISortApi sort = list.get(i);
            execute(() -> loadSortFilters(url, sort));
        }
        if (size <= 1) {
            finishedLive.postValue(true);
        }
    }
}

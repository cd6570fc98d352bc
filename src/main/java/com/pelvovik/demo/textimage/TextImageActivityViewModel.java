/*
 * Turns an article into a sequence of picture-and-voice scenes for the text-image screen. start()
 * splits the article into short lines and, off the main thread, creates one ItemBean and one
 * ItemFetchTask per line on a dedicated thread pool. As tasks finish, progress is posted, and a
 * debounced main-thread message checks whether every task has completed. When all have,
 * generateScenes builds a timed Scene, a sound entry and a subtitle for each item and posts the
 * list. cancel() stops the pool and deletes the media files on a background thread. loadArticle
 * separately fetches an article's title and body from a link.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.AssetTextReader;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.TextSplitter;
import com.tradplus.ads.TokenKeyBuilder;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TextImageActivityViewModel extends ViewModel {

    /**
     * Receives the finished item list once scenes are built.
     */
    private MutableLiveData<List<ItemBean>> itemsData = new MutableLiveData<>();
    private MutableLiveData<String> textData = new MutableLiveData<>();
    /**
     * Starts at 0; its value is passed to each task as its mode, where 1 means speech only.
     */
    private MutableLiveData<Integer> modeData = new MutableLiveData<>(0);
    /**
     * Posted as a pair: title, then content.
     */
    private MutableLiveData<String[]> articleData = new MutableLiveData<>();
    private MutableLiveData<Float> progressData = new MutableLiveData<>();
    private List<String> texts;
    private List<ItemBean> items;
    private String defaultImagePath;
    private BlockingQueue<Runnable> workQueue;
    private ThreadPoolExecutor executor;
    private ItemVoice voice;
    /**
     * Checked by the task listener and the completion message so that no results are delivered
     * after cancel().
     */
    private boolean cancelled;
    private final int maxThreads = 2;
    private final int minThreads = 1;
    private final AtomicInteger threadCounter = new AtomicInteger();
    private ThreadFactory threadFactory = this::newThread;
    /**
     * Only logs; a rejected task is dropped and never runs.
     */
    private RejectedExecutionHandler rejectHandler = (runnable, executor) ->
            Log.e("TextImageActivityViewMo", "rejectedExecution: there are too many runnable waiting for it,current hashcode :" + executor.hashCode());
    /**
     * Share of total progress per line, e.g. 4 lines give 0.25 each.
     */
    private float progressStep;
    private Context context;
    /**
     * Message 1 is the completion check. Each onEnd cancels any pending message 1 and posts a new
     * one 2000 ms later, so the check runs only after tasks stop finishing for two seconds. Scenes
     * are built only when the pool's completed-task count equals the number of lines.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!cancelled && executor.getCompletedTaskCount() == texts.size()) {
                        LogUtil.e("TextImageActivityViewMo", "onEnd: all complete...");
                        generateScenes(voice);
                    }
                    break;
            }
        }
    };

    /**
     * Walks the items in order and keeps a running start time, tStart, in milliseconds, so that
     * each scene and its subtitle begin where the previous scene ended.
     */
    private void generateScenes(ItemVoice voice) {
        int tStart = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ItemBean bean = items.get(i);
            String content = bean.getContent();
            // Default length for an item without a usable sound file.
            int duration = 3000;
            int nid = TimeUtils.getRandomId();
            String soundPath = bean.getSoundPath();
            if (!TextUtils.isEmpty(soundPath) && FileUtils.isExist(soundPath)) {
                // Audio length in milliseconds minus 500; a 4.2 s clip gives 4200 - 500 = 3700 ms.
                duration = TimeUtils.s2ms(VirtualAudio.getMediaInfo(soundPath, null)) - 500;
                ExtSoundInfo info = new ExtSoundInfo();
                info.setId(nid);
                info.setLineTime(tStart,
                        tStart + duration);
                info.setText(content);
                info.setPath(soundPath);
                info.setVoiceName(voice.getShortName());
                bean.setSoundInfo(info);
            }
            try {
                Scene scene = VirtualVideo.createScene();
                MediaObject mediaObject;
                String bgPath = bean.getBgPath();
                if (!TextUtils.isEmpty(bgPath) && FileUtils.isExist(bgPath)) {
                    mediaObject = new MediaObject(bgPath);
                } else {
                    // With no image of its own, an item reuses the previous item's image. The
                    // first item, or one whose previous item has no scene, falls back to the
                    // bundled default image.
                    if (i > 0 && items.get(i - 1).getScene() != null) {
                        bgPath = items.get(i - 1).getScene().getAllMedia().get(0).getMediaPath();
                        mediaObject = new MediaObject(bgPath);
                    } else {
                        mediaObject = new MediaObject(defaultImagePath);
                    }
                }
                mediaObject.setClearImageDefaultAnimation(true);
                mediaObject.setIntrinsicDuration(TimeUtils.ms2s(duration));
                mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                RectF showRectF = new RectF();
                // The target frame is 1080 wide and 1080 / (4/3) = 810 high. fixShowRectF fits the
                // media's own aspect ratio into that frame.
                float mWRatio = 4f / 3;
                MiscUtils.fixShowRectF(mediaObject.getWidth() * 1f / mediaObject.getHeight(),
                        1080, (int) (1080 / mWRatio), showRectF);
                mediaObject.setShowRectF(showRectF);
                scene.addMedia(mediaObject);
                bean.setScene(scene);
                //subtitle
                ResultText resultText = new ResultText(nid, content, tStart, tStart + duration);
                resultText.setTextSize(CommonStyleUtils.DEFAULT_TEXT_SIZE - 6);
                bean.setResultText(resultText);
                // Advances by the media's duration converted back to milliseconds, which keeps the
                // next start time in line with the scene just added.
                tStart += TimeUtils.s2ms(mediaObject.getIntrinsicDuration());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        itemsData.postValue(items);
    }

    /**
     * Builds a request token first. With no token, no tasks are created and items is still empty,
     * so generateScenes posts an empty list.
     */
    private void startTasks(ItemVoice voice) {
        TokenKeyBuilder keyProvider = new TokenKeyBuilder();
        String token = null;
        try {
            token = keyProvider.build();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (!TextUtils.isEmpty(token)) {
            int size = texts.size();
            // The queue holds one slot per line. The core pool is 6 or 4 threads depending on
            // CoreUtils.hasQ(), with at most 10 threads. allowCoreThreadTimeOut lets even core
            // threads exit after 2 seconds idle.
            workQueue = new ArrayBlockingQueue<>(size);
            int coreCount = CoreUtils.hasQ() ? 6 : 4;
            executor = new ThreadPoolExecutor(coreCount, 10
                    , 2, TimeUnit.SECONDS, workQueue,
                    threadFactory, rejectHandler);
            executor.allowCoreThreadTimeOut(true);
            // Counts finished items for the overall progress value; e.g. with 4 lines, the third
            // onEnd posts 0.25 * 3 = 0.75.
            AtomicInteger endedCount = new AtomicInteger();
            Log.e("TextImageActivityViewMo", "search: " + size);
            for (int i = 0; i < size; i++) {
                ItemBean bean = new ItemBean(i, texts.get(i));
                items.add(bean);
                execute(new ItemFetchTask(context, bean, modeData.getValue(), voice, token, new ItemProgressListener() {
                    @Override
                    public void onEnd(int nid) {
                        LogUtil.i("TextImageActivityViewMo", "onEnd: " + nid + cancelled + "=?" + executor.getCompletedTaskCount() + "<>" + texts.size()
                                + " active:" + executor.getActiveCount() + " >nid:" + nid + " " + Thread.currentThread());
                        if (cancelled) {
                            return;
                        }
                        progressData.postValue(progressStep * endedCount.incrementAndGet());
                        mainHandler.removeMessages(1);
                        mainHandler.sendEmptyMessageDelayed(1, 2000);
                    }

                    @Override
                    public void onProgress(float p) {

                        // Fine-grained task progress is shown only for a single-line article,
                        // where progressStep is 1.
                        if (size == 1) {
                            progressData.postValue(progressStep * p);
                        }
                    }
                }));
            }
        } else {
            generateScenes(voice);
        }
    }

    private void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * For each item, deletes the first media file of its scene and its sound file, then empties
     * the list.
     */
    private void deleteFiles() {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ItemBean bean = items.get(i);
                Scene scene = bean.getScene();
                if (scene != null && scene.getAllMedia().size() > 0) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    new File(mediaObject.getMediaPath()).delete();
                }
                ExtSoundInfo info = bean.getSoundInfo();
                if (info != null) {
                    new File(info.getPath()).delete();
                }
            }
            items.clear();
        }
    }


    private Thread newThread(Runnable r) {
        return new Thread(r, "TextImage thread pool-" + threadCounter.getAndIncrement());
    }

    /**
     * Posts the article as {title, content}. A failed request, a code other than 0 or missing data
     * all yield empty strings, so observers always get a value.
     */
    private void fetchArticle(String link) {
        String url = SdkEntry.getSdkService().getUIConfig().getArticleUrl();
        String response = HttpClient.post(url, new NameValuePair("link", link),
                new NameValuePair("os", "android"), new NameValuePair("appkey", AssetTextReader.getAppKey()));
        if (TextUtils.isEmpty(response)) {
            articleData.postValue(new String[]{"", ""});
            return;
        }
        JSONObject obj;
        String title = "";
        String content = "";
        try {
            obj = new JSONObject(response);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    title = data.getString("title");
                    content = data.getString("content");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        articleData.postValue(new String[]{title, content});
    }

    private void processInBackground(ItemVoice voice) {
        startTasks(voice);

    }

    public void loadArticle(String link) {
        ThreadPoolUtils.execute(() -> {

            fetchArticle(link);
        });

    }

    /**
     * Resets state, makes sure the default image exists on storage by copying it from assets if
     * missing, and splits the article with TextSplitter.splitLines(article, 21). Returns false
     * without starting anything when there are no lines. Otherwise the work continues off the
     * calling thread and this returns true.
     */
    public boolean start(Context context, String article, ItemVoice voice) {
        this.voice = voice;
        cancelled = false;
        defaultImagePath = StoragePaths.getCanonicalAssetFile("vemultitrack_text_image_default.png");
        if (!FileUtils.isExist(defaultImagePath)) {
            CoreUtils.assetRes2File(context.getAssets(), "vemultitrack_text_image_default.png",
                    defaultImagePath);
        }
        this.context = context;
        items = new ArrayList<>();
        texts = TextSplitter.splitLines(article, 21);
        if (texts.size() > 0) {
            progressStep = 1.0F / texts.size();
            ThreadPoolUtils.executeEx(() -> processInBackground(voice));
            return true;
        }
        return false;
    }

    /**
     * Marks the run cancelled and drops any pending completion check. shutdownNow returns the
     * tasks that never started and interrupts running ones. The returned tasks are also flagged
     * cancelled before the files are deleted in the background.
     */
    public void cancel() {
        cancelled = true;
        mainHandler.removeMessages(1);
        if (executor != null) {
            List<Runnable> list = executor.shutdownNow();
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    Runnable runnable = list.get(i);
                    if (runnable instanceof ItemFetchTask) {
                        ((ItemFetchTask) runnable).cancel();
                    }
                }
            }
        }
        ThreadPoolUtils.executeEx(() -> deleteFiles());
    }

    public MutableLiveData<String> getTextData() {
        return textData;
    }

    public MutableLiveData<List<ItemBean>> getItemsData() {
        return itemsData;
    }

    public MutableLiveData<Float> getProgressData() {
        return progressData;
    }

    public MutableLiveData<Integer> getModeData() {
        return modeData;
    }

    public MutableLiveData<String[]> getArticleData() {
        return articleData;
    }
}

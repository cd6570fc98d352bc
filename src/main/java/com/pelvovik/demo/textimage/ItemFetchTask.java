/*
 * Fetches media for one ItemBean on a pool thread: it turns the text into search keywords, queries
 * an image search service for a single photo, downloads it, then synthesizes speech for the text.
 * Mode 1 skips the image steps and goes straight to speech. Download and speech run asynchronously
 * through callbacks, so run() blocks in waitForNotify until a callback or a cancellation check
 * calls notifyWaiter. This keeps the pool thread busy until the item is really done. Progress is
 * reported as fixed steps: 0.1, 0.2, 0.3, 0.4, 0.6, then 0.8. onEnd fires once with the item index
 * when both paths are stored.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.utils.AssetTextReader;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.TextSplitter;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.HttpClient;
import com.alvaza.base.net.VEToken;
import com.alvaza.keyword.KeyWordExtractor;
import com.alvaza.tts.Callback;
import com.alvaza.tts.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFetchTask implements Runnable {
    private ItemBean item;

    private Context context;

    private ItemProgressListener listener;
    private String tokenKey;
    private ItemVoice voice;
    /**
     * Any value other than 1 takes the full search, download and speech path.
     */
    private int mode;
    /**
     * lock and notified form a one-shot handshake between the callback threads and run(). notified
     * is read and written only under lock, so a notify arriving before the wait still releases it.
     */
    private final Object lock = new Object();
    /**
     * Written by cancel() from another thread, hence volatile; every later stage checks it before
     * continuing.
     */
    private volatile boolean cancelled = false;
    private boolean notified = false;

    public ItemFetchTask(Context context, ItemBean item, int mode, ItemVoice voice, String tokenKey
            , ItemProgressListener listener) {
        this.context = context;
        this.mode = mode;
        this.item = item;
        this.tokenKey = tokenKey;
        this.listener = listener;
        this.voice = voice;
    }

    //text->tts
    private void requestTts(String imagePath, String content) {
        // A cancelled item still releases the waiting run() but skips onEnd, so the view model
        // never counts it.
        if (cancelled) {
            notifyWaiter();
            return;
        }
        listener.onProgress(0.6f);
        // The file name comes from the item's hash code, so each item writes its own temp mp3.
        String path = StoragePaths.getTempFilePath("tts_" + item.hashCode(), "mp3");//tts
        TTSHelper.synthesize(TextSplitter.removeNewlines(content), voice.getShortName(), voice.getLocale(), path, new Callback() {
            @Override
            public void onSuccess(String filePath, String info) {
                if (cancelled) {
                    notifyWaiter();
                    return;
                }
                listener.onProgress(0.8f);
                // Passes the local path variable, not the filePath argument from the callback.
                finishItem(path, imagePath);
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error, String info) {
                Log.e("ExtRunnable", "onFailed: " + error + " " + info);
                if (cancelled) {
                    notifyWaiter();
                    return;
                }
                // A failed synthesis still completes the item, with a null sound path; the scene
                // then falls back to the 3000 ms default duration.
                finishItem(null, imagePath);
            }

            @Override
            public void onText(List<TextNode> nodes, String info) {

            }
        });
    }

    /**
     * Stores both paths, then releases run() before reporting onEnd with the item's index.
     */
    private void finishItem(String path, String imagePath) {
        item.setSoundPath(path);
        item.setBgPath(imagePath);
        notifyWaiter();
        listener.onEnd(item.getIndex());
    }

    private void downloadImage(String url, String content) {
        if (cancelled) {
            notifyWaiter();
            return;
        }
        // The cache path is keyed by the item's hash; the download id passed below is the URL's
        // hash.
        String imagePath = StoragePaths.getCacheMediaPath(item.hashCode(), false);
        DownLoadUtils loadUtils = new DownLoadUtils(context, url.hashCode(), url, imagePath);
        loadUtils.DownFile(new IDownFileListener() {

        @Override
        public void Canceled(long id) {
            Log.e("ExtRunnable", "Canceled: " + id);
            if (cancelled) {
                notifyWaiter();
                return;
            }
            // A cancelled download still moves on to speech, just without an image.
            requestTts(null, content);
        }

        @Override
        public void Finished(long id, String destPath) {
            if (cancelled) {
                notifyWaiter();
                return;
            }
            requestTts(imagePath, content);
        }

        @Override
        public void onProgress(long id, int progress) {
            // Reports a fixed 0.4 whatever the actual download percentage is.
            listener.onProgress(0.4f);
        }
        });
    }


    /**
     * Strips punctuation, quotes and whitespace, then has KeyWordExtractor segment the remainder
     * and joins the keywords with single spaces. For example, keywords "sun" and "beach" become
     * "sun beach". If no keywords come back, the stripped text itself is returned as the query.
     */
    private String segmentKeywords(String content) {
        //remove punctuation
        Pattern p = Pattern.compile("[。\" ”“？！?,!，、`\"\";；‘’'\t|\n|\\s|\r]");
        Matcher m = p.matcher(content);
        if (m.find()) {
            content = m.replaceAll("");
        }
        List<String> keywords = KeyWordExtractor.onSegment(context, content);
        if (keywords != null && keywords.size() > 0) {
            StringBuffer sb = new StringBuffer();
            int len = keywords.size();
            for (int i = 0; i < len; i++) {
                sb.append(keywords.get(i));
                if (i < len - 1) {
                    sb.append(" ");
                }
            }
            content = sb.toString();
        }
        return content;
    }

    private void notifyWaiter() {
        synchronized (lock) {
            notified = true;
            lock.notify();
        }
    }

    /**
     * Loops on the flag to guard against spurious wakeups. An interrupt, such as one from
     * shutdownNow on the pool, ends the wait early.
     */
    private void waitForNotify() {
        synchronized (lock) {
            try {
                while (!notified) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets the flag; work already in flight finishes its current step before seeing it.
     */
    public void cancel() {
        cancelled = true;
    }


    @Override
    public void run() {
        //1. text->image path or image url

        String content = item.getContent();
        // In mode 1, speech is requested with no image, and the thread then waits for its
        // callback.
        if (mode == 1) {//don't download image
            requestTts(null, content);
            waitForNotify();
            return;
        }
        String keywords = segmentKeywords(content);
        // Nothing asynchronous has been started yet, so returning without waiting is enough here.
        if (cancelled) {
            return;
        }
        listener.onProgress(0.1f);
        String url = SdkEntry.getSdkService().getUIConfig().getSearchUrl();
        List<NameValuePair> valuePairs = new ArrayList<>();
        String appKey = AssetTextReader.getAppKey();
        // Asks the search for exactly one result, via per_page.
        int mLen = 1;
        String token = VEToken.createToken(context, appKey, tokenKey);
        valuePairs.add(new NameValuePair("token", token));
        String response = HttpClient.get(//search
                url,
                valuePairs,
                new NameValuePair("engine", "pexels"),
                new NameValuePair("query", keywords),
                new NameValuePair("type", "photo"),
                new NameValuePair("orientation", "landscape"),
                new NameValuePair("appkey", appKey),
                new NameValuePair("size", "large"),
                new NameValuePair("page", "1"),
                new NameValuePair("per_page", String.valueOf(mLen))

        );
        Log.e("ExtRunnable", "run: " + response);

        if (cancelled) {
            return;
        }
        listener.onProgress(0.2f);
        // An empty response means the search failed; the item still gets speech without an image.
        if (TextUtils.isEmpty(response)) {//failed
            requestTts(null, content);
        } else {//json
            // Stays true unless a download is actually started, so that every failed branch below
            // (wrong code, no data, no photos, empty url, bad JSON) falls back to speech without
            // an image.
            boolean nextTts = true;
            try {
                JSONObject obj = new JSONObject(response);
                int code = obj.optInt("code", -1);
                // The search service signals success with code 200.
                if (code == 200) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {//json->url
                        JSONArray photos = data.optJSONArray("photos");
                        if (photos != null && photos.length() > 0) {
                            JSONObject photoObj = photos.getJSONObject(0);
                            String imageUrl = photoObj.optString("url");
                            if (!TextUtils.isEmpty(imageUrl)) {
                                //download the image.
                                nextTts = false;
                                listener.onProgress(0.3f);
                                downloadImage(imageUrl, content);
                            }
                        } else {
                            LogUtil.w("ExtRunnable", "doNext: no photo, " + keywords);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (nextTts) {
                requestTts(null, content);
            }
        }

        // Blocks until the download or speech callback chain finishes or hits a cancellation
        // check.
        waitForNotify();
    }

}

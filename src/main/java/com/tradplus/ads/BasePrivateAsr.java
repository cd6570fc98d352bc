/*
 * Transcribes an audio or video file into subtitle segments through a remote recognition service,
 * then reports either the parsed segments or a failure to an AsrListener. start runs submitTask on
 * a pool thread. submitTask uploads the file, sends a "make" request with the upload key and the
 * subclass's extra options, and then polls with "quest" requests. A finished task yields a
 * subtitle URL, which is downloaded and parsed. Polling repeats every 2 seconds by routing a
 * message through the main-thread handler back onto the pool. The canceled flag is checked after
 * each network step and stops the chain without calling the listener.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BasePrivateAsr implements AsrEngine {

  private final int MSG_QUERY = 10;
  /**
   * Failures found on any thread go through this message, so the listener's onFailed runs on the
   * main thread.
   */
  private final int MSG_FAILED = -200;

  private final String cloudUrl;
  private final String cloudKey;
  private Context context;
  private AsrListener listener;
  private boolean canceled = false;
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_QUERY:
          // msg.obj carries the task id that queryTask placed there for its delayed re-poll. The
          // query itself goes back onto the pool and does not run on the main thread.
          String taskId = msg.obj.toString();
          scheduleQuery(taskId);
          break;
        case MSG_FAILED:
          // Posting again defers the callback to a later pass of the main loop. The listener
          // always receives an empty reason string.
          handler.post(() -> notifyFailed());
          break;
      }
    }

    private void notifyFailed() {
      listener.onFailed("");
    }
  };


  public BasePrivateAsr (){
    // Endpoint and key are read once into final fields, so later changes to the UI configuration
    // don't reach an engine that already exists.
    UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
    cloudUrl = uiConfiguration.mPrivateCloudUrl;
    cloudKey = uiConfiguration.mPrivateCloudKey;
  }

  /**
   * Returns the server's task id, or null when the response is empty, its code is not 0 (a missing
   * code counts as -1), or it lacks a data object. A missing taskId field gives an empty string. A
   * malformed response throws JSONException, which submitTask reports as a failure.
   */
  private String createTask(String vouchKey) throws JSONException {
    JSONObject json = new JSONObject();
    Log.e("BasePrivateAsr", "createTask: " + vouchKey);

    json.put("appkey", cloudKey);
    json.put("cmd", "make");
    JSONObject param = new JSONObject();
    param.put("callback", "");
    param.put("extra", buildExtra());
    param.put("guid", "asr");

    JSONArray pics = new JSONArray();
    pics.put(vouchKey);
    param.put("pics", pics);
    json.put("param", param);

    String cloudJson = HttpClient.post(cloudUrl, json.toString());
    if (!TextUtils.isEmpty(cloudJson)) {
      JSONObject object = new JSONObject(cloudJson);
      if (object.optInt("code", -1) == 0) {
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
          return data.optString("taskId");
        }
      }
    }
    return null;
  }

  /**
   * Subclasses supply the recognition options that are sent as param.extra in the make request.
   */
  abstract JSONObject buildExtra() throws JSONException;

  private void downloadSrt(String url) {
    String srtPath = StoragePaths.getTempFilePath("srt", "srt");
    // The URL's hash serves as the download id, and the file goes to a fresh temporary .srt path.
    DownLoadUtils downLoadUtils = new DownLoadUtils(context, url.hashCode(), url, srtPath);
    downLoadUtils.DownFile(new IDownListener() {
      @Override
      public void onProgress(long taskId, int percent) {
      }

      @Override
      public void Canceled(long id) {
        handler.sendEmptyMessage(MSG_FAILED);
      }

      @Override
      public void Finished(long id, String filepath) {
        // A download that finishes after cancel is dropped without calling the listener.
        if (canceled) {
          return;
        }
        List<TextNode> segments = SubtitleParser.readSubtitleFile(filepath);
        listener.onSuccess(segments);
      }

      @Override
      public void onFailed(long id, int errorType) {
        handler.sendEmptyMessage(MSG_FAILED);
      }
    });
  }


  private void submitTask(String path) {
    // Upload exceptions are only logged. They leave vouchKey null, and the empty check below
    // reports that as a failure.
    String vouchKey = null;
    try {
      vouchKey = new FileUploader().upload(context, path);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Cancel is checked after each blocking call, so a canceled run neither reports failure nor
    // moves on to the next step.
    if (canceled) {
      return;
    }

    if (TextUtils.isEmpty(vouchKey)) {
      handler.sendEmptyMessage(MSG_FAILED);
      return;
    }

    try {
      String taskId = createTask(vouchKey);
      if (canceled) {
        return;
      }

      // Catches both the null and the empty string that createTask may return.
      if (TextUtils.isEmpty(taskId)) {
        handler.sendEmptyMessage(MSG_FAILED);
        return;
      }
      scheduleQuery(taskId);
    } catch (JSONException e) {
      e.printStackTrace();
      handler.sendEmptyMessage(MSG_FAILED);
    }
  }

  /**
   * Status 2 is handled as done and carries the subtitle URL in videoUrl. Status -1 is handled as
   * failed, and status 0 as still running. A missing status reads as -3.
   */
  private void queryTask(String taskId) {
    try {
      // Querying status
      JSONObject json = new JSONObject();
      json.put("appkey", cloudKey);
      json.put("cmd", "quest");
      JSONObject param = new JSONObject();
      param.put("taskId", taskId);
      json.put("param", param);

      String cloudJson = json.toString();
      String qJson = HttpClient.post(cloudUrl, cloudJson);
      LogUtil.i("BasePrivateAsr", "queryTask: " + qJson);
      if (canceled) {
        return;
      }

      if (TextUtils.isEmpty(qJson)) {
        handler.sendEmptyMessage(MSG_FAILED);
        return;
      }

      JSONObject jsonObject = new JSONObject(qJson);
      if (jsonObject.optInt("code", -1) == 0) {
        JSONObject data = jsonObject.getJSONObject("data");
        int status = data.optInt("status", -3);
        if (status == 2) {
          Log.e("BasePrivateAsr", "queryTask: over:" + data);
          String url = data.optString("videoUrl");
          if (TextUtils.isEmpty(url)) {
            handler.sendEmptyMessage(MSG_FAILED);
          } else {
            downloadSrt(url);
          }
        } else if (status == -1) {
          handler.sendEmptyMessage(MSG_FAILED);
        } else if (status == 0 && !canceled) {
          // The re-poll goes through the main handler as MSG_QUERY, so cancel can remove the
          // pending message. For example, status 0 at t=0 queues the next query at about t=2 s.
          Message message = handler.obtainMessage(MSG_QUERY, taskId);
          // Not finished yet, query again later
          handler.sendMessageDelayed(message, 2000);
        }
      } else {
        handler.sendEmptyMessage(MSG_FAILED);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      handler.sendEmptyMessage(MSG_FAILED);
    }
  }


  private void scheduleQuery(String taskId) {
    // Network calls run on the shared pool; only the timing between polls uses the main looper.
    ThreadPoolUtils.execute(() -> queryTask(taskId));
  }

  @Override
  public void start(Context context, AsrListener listener, String path) {
    // context and listener are set before the pool task starts, because the upload and the
    // callbacks use them.
    this.context = context;
    this.listener = listener;
    ThreadPoolUtils.execute(() -> submitTask(path));
  }

  @Override
  public void cancel() {
    // Work already running stops at its next check of the flag, and removeMessages drops a queued
    // re-poll.
    canceled = true;
    handler.removeMessages(MSG_QUERY);
  }

}

/*
 * Base for background tasks that share a JsonSource with subclasses and yield a String result.
 * Subclasses supply the background work. When it finishes, onPostExecute ignores the string and
 * notifies the Callback2, if one is set, passing the task itself. executeOn runs the task on a
 * caller-supplied ThreadPoolExecutor.
 */
package com.tradplus.ads;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Json异步执行类.<br>
 *
 */
public abstract class JsonAsyncTask extends AsyncTask<Object, Void, String> {

  /**
   * 返回值
   */
  protected final JsonSource source;
  /**
   * 回调
   */
  private Callback2 callback;

  public JsonAsyncTask(JsonSource source) {
    this.source = source;
  }

  /**
   * 设置回调
   *
   * @param callback 回调函数
   */
  public void setCallback(Callback2 callback) {
    this.callback = callback;
  }

  @Override
  protected void onPostExecute(String result) {
    // With no callback set, completion goes unreported, so setCallback has to come before the task
    // finishes.
    if (null != callback) {
      callback.onFinished(this);
    }
  }

  // 在指定线程池中执行
  public void executeOn(ThreadPoolExecutor executor) {
    executeOnExecutor(executor);
  }

  /**
   * 返回值接口
   */
  public interface JsonSource {

    void consume(JSONObject json);

    JSONObject produce();
  }

  /**
   * 异步回调
   */
  public interface Callback2 {

    void onFinished(JsonAsyncTask asyncTask);
  }

}

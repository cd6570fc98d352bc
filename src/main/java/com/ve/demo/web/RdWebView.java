/*
 * A vertical layout that puts a thin progress bar above a pull-to-refresh web view and forwards
 * every public method to the inner TempRdWebView. init runs from each constructor and builds both
 * children. The inner view's progress callback drives the bar, which is shown while a page loads
 * and hidden once progress reaches 100. The host must call onResume, onPause and onDestroy from
 * its own lifecycle. After onDestroy the inner WebView is released, and loadUrl and reLoad then do
 * nothing.
 */
package com.ve.demo.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ve.demo.R;

public class RdWebView extends LinearLayout {

    /**
     * The inner view returns true from onJsAlert, so no default dialog appears and the handler
     * given here must confirm or cancel the JsResult itself.
     */
    public interface webCallBack {
        void onTitle(String title);

        void onJsAlert(WebView wv, String url, String msg, JsResult jg);
    }
    private ProgressBar progressBar;
    private TempRdWebView mWebView;

    public RdWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RdWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RdWebView(@NonNull Context context) {
        super(context);
        init();
    }

    public void setCallBack(webCallBack callBack) {
        mWebView.setCallBack(callBack);
    }


    /**
     * The object is exposed to page scripts under the name "android".
     */
    public void addJavascriptInterface(Object o) {
        mWebView.addJavascriptInterface(o);
    }


    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void clearView() {
        mWebView.clearView();
    }

    /**
     * This calls the inner view's destroy, which detaches and destroys the WebView and clears its
     * error views.
     */
    public void onDestroy() {
        mWebView.destroy();
    }

    public void setRefreshing(boolean b) {
        mWebView.setRefreshing(b);
    }


    /**
     * SwipeRefreshLayout keeps a single listener, so this replaces the default one, which reloads
     * the page.
     */
    public void setRdOnRefreshListener(SwipeRefreshLayout.OnRefreshListener h) {
        mWebView.setRdOnRefreshListener(h);
    }


    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * This returns the last URL passed to loadUrl, not the page shown after in-page link
     * navigation, because those loads bypass the stored field.
     */
    public String getUrl() {
        return mWebView.getUrl();
    }

    public void reLoad() {
        mWebView.reLoad();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(getContext(), null, 0, R.style.rd_webv_progressbar_style);
        // The height is 4 raw pixels, not dp.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 4);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        addView(progressBar);
        mWebView = new TempRdWebView(getContext());
        /* 添加进度回调*/
        mWebView.setWebProgress(new TempRdWebView.IWebProgress() {
            @Override
            public void getProgress(int newProgress) {
                progressBar.setProgress(newProgress);
                // A value of 100 hides the bar, and any lower value shows it again. For example,
                // onPageStarted reports 0, which makes the bar visible for the next page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // It is added after the bar so that it sits below it in the vertical layout.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

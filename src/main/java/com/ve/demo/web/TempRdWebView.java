/*
 * A SwipeRefreshLayout hosting a FrameLayout that stacks a WebView over a hidden error panel with
 * a retry button. The WebViewClient and WebChromeClient callbacks send page start, progress and
 * finish values to the IWebProgress listener and toggle the refresh spinner. They also pass titles
 * and JS alerts to the webCallBack, and on a load error they swap the WebView for the error panel.
 * The url field holds the last address given to loadUrl and is what the retry button loads,
 * whereas pull-to-refresh reloads the current page. Touch handling lets the swipe gesture begin
 * only while the WebView is scrolled to the top.
 */
package com.ve.demo.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ve.demo.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;

import java.lang.reflect.Method;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
class TempRdWebView extends SwipeRefreshLayout {

    private RdWebView.webCallBack mCallBack;
    private Context mContext;
    private WebView mWebView;
    // This is set only by loadUrl. Link clicks go through view.loadUrl in shouldOverrideUrlLoading
    // and do not change it.
    private String url;
    private String TAG = "TempRdWebView";
    private float mPrevX;
    private FrameLayout mChildRoot;
    private LinearLayout mNetFailedLayout;
    private TextView mTvError;
    private int mTouchSlop;

    TempRdWebView(Context context) {
        super(context);

        initView(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On a move, a WebView scrolled away from the top returns false so the gesture stays with
        // the page. At the top, SwipeRefreshLayout decides whether to start a pull.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:

/* 滚动条在最上面，才刷新*/
                if (mWebView.getScrollY() != 0) {
                    return false;
                }
                break;

        }

        return super.onInterceptTouchEvent(ev);
    }

    // The listener may be null, and every call site checks for that before reporting.
    private IWebProgress iWebProgress;


    /* 设置回调*/
    void setWebProgress(IWebProgress iWebProgress) {
        this.iWebProgress = iWebProgress;
    }

    void setCallBack(RdWebView.webCallBack callBack) {
        mCallBack = callBack;
    }


    void addJavascriptInterface(Object o) {
        // Page scripts reach the object as window.android. On newer Android versions only methods
        // annotated with @JavascriptInterface are visible to them.
        mWebView.addJavascriptInterface(o, "android");
    }

    /* 恢复webview*/
    @TargetApi(11)
    void onResume() {
        mWebView.onResume();
    }

    /* 暂停*/
    void onPause() {
        // Loading is stopped before pausing, and the spinner is cleared so a paused page does not
        // leave it showing.
        mWebView.stopLoading();
        mWebView.onPause();
        setRefreshing(false);
    }

    /* 销毁*/
    void destroy() {
        // The WebView is detached and destroyed only while it still has a parent. Afterwards
        // mWebView is null, and loadUrl, reLoad and onTouchEvent check for that and skip it.
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                //停止加载
                mWebView.stopLoading();
                //从父布局移除
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
        }
        mNetFailedLayout = null;
        mTvError = null;
        url = null;
        System.gc();
        System.runFinalization();
    }

    /*  清理webview*/
    void clearView() {
        setRefreshing(false);
        mWebView.stopLoading();
        mWebView.clearView();
    }

    private void initView(Context context) {
        mContext = context;
        mChildRoot = new FrameLayout(mContext);
        mWebView = new WebView(mContext);
        mChildRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // These params are not used for the WebView. They are reused below for the error panel.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mChildRoot.addView(mWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebUtils.init(mWebView);

        /* 设置web clien 的回调*/
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                // A load error stops and clears the page, then swaps the WebView for the error
                // panel. If checkNetworkInfo returns 0 the message asks the user to open Wi-Fi;
                // otherwise it shows a generic load error.
                LogUtil.e(TAG, "onReceivedError:" + errorCode + " :" + description);
                view.stopLoading();// 停止加载当前web
                view.clearView(); //  清除web内容
                if (CoreUtils.checkNetworkInfo(mContext) == 0) {
                    mTvError.setText(R.string.rd_webv_please_open_wifi);
                } else {
                    mTvError.setText(R.string.rd_webv_load_error);
                }
                setRefreshing(false);
                mNetFailedLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }

            /*  在用户单击链接, 将请求提交给WebView之前会被调用*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of being handed to another app.
                // Returning true tells WebView that the load has already been started here.
                LogUtil.i(TAG, "shouldOverrideUrlLoading:" + url);
                view.loadUrl(url);
                return true;
            }

            /*  新页已经完成. 在页面加载完成时调用*/
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished:" + url);
                // Reporting 100 on finish hides the RdWebView bar even if onProgressChanged never
                // reached 100, so a value of 100 can arrive twice.
                if (iWebProgress != null) {
                    iWebProgress.getProgress(100);
                }
                setRefreshing(false);
            }

            /* 在响应加载页面请求, 页面开始加载时调用*/
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(TAG, "onPageStarted:" + url);

                // The spinner turns on at each page start, and the 0 report makes the bar visible
                // again.
                setRefreshing(true);
                if (iWebProgress != null) {
                    iWebProgress.getProgress(0);
                }

            }

        });

        /* 设置web chrome clien的回调*/
        mWebView.setWebChromeClient(new WebChromeClient() {

            /* 网页弹出alert对话框时调用*/
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                LogUtil.i(TAG, "onJsAlert: " + " ->url:" + url + " message:" + message + " JsResult:" + result);

                // With no callback, the alert is confirmed at once so the page's script can
                // continue. Returning true suppresses WebView's own dialog in both cases.
                if (mCallBack != null) {
                    mCallBack.onJsAlert(view, url, message, result);
                } else {
                    result.confirm();
                }

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mCallBack != null) {
                    mCallBack.onTitle(title);
                }

                super.onReceivedTitle(view, title);
            }

            /* 当Js脚本文件的定义的方法中执行了onbeforeunload相关的语句时触发*/
            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                LogUtil.i(TAG, "onJsBeforeUnload:" + url + ">>msg:" + message + " JsResult:" + result);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            /* 告诉客户端一个新的页面加载的进展*/
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.i(TAG, "onProgressChanged:" + newProgress);
                if (iWebProgress != null) {
                    iWebProgress.getProgress(newProgress);
                }

            }

            @Override
            public boolean onJsTimeout() {
                // The user gets a toast, and the decision to stop the script is left to the
                // default implementation.
                autoDialog(getResources().getString(R.string.rd_webv_js_timeout));
                return super.onJsTimeout();
            }
        });


        // The error panel is built once, hidden, and reused for every load error.
        mNetFailedLayout = new LinearLayout(mContext);
        mNetFailedLayout.setLayoutParams(layoutParams);
        mNetFailedLayout.setOrientation(LinearLayout.VERTICAL);
        mNetFailedLayout.setGravity(Gravity.CENTER);

        mTvError = new TextView(mContext);
        mTvError.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.rd_webv_unconnected, 0, 0);
        mTvError.setGravity(Gravity.CENTER);
        mNetFailedLayout.addView(mTvError);

        Button button = new Button(mContext);
        button.setText(R.string.rd_webv_reload);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.rd_webv_unconnect_btn_txcolor));
        button.setBackgroundResource(R.color.rd_webv_unconnect_btn_bg);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry works only when checkNetworkInfo reports a connection. It clears the page,
                // swaps the panel back for the WebView and reloads the stored url. Without a
                // connection it only shows a toast.
                if (CoreUtils.checkNetworkInfo(mContext) != 0) {
                    mWebView.clearView();
                    mWebView.removeAllViews();
                    mNetFailedLayout.setVisibility(GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    loadUrl(url);
                } else {
                    autoDialog(getResources().getString(R.string.rd_webv_please_open_wifi));
                }

            }
        });
        mNetFailedLayout.addView(button);

        mNetFailedLayout.setVisibility(View.GONE);
        mChildRoot.addView(mNetFailedLayout);

/* 将view添加到SwipeRefreshLayout*/
        addView(mChildRoot);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        /* 设置进度条的颜色*/
        try {
            // The method is looked up on the runtime class. If getMethod cannot find it, it
            // throws, and the empty catch leaves the default spinner colours in place. The same
            // colour resource is passed for all four slots.
            Method method = this.getClass().getMethod("setColorScheme", int.class, int.class, int.class, int.class);
            if (method != null) {
                method.invoke(this, R.color.rd_webv_progressbar_color_scheme, R.color.rd_webv_progressbar_color_scheme, R.color.rd_webv_progressbar_color_scheme
                        , R.color.rd_webv_progressbar_color_scheme);
            }
        } catch (Exception ex) {
        }
        // The default refresh action reloads the WebView's current page, not the stored url.
        // setRdOnRefreshListener replaces this listener.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.i(TAG, "onRefresh: " + url);
                reLoad();

            }
        });

    }

    /*  提示窗*/
    private void autoDialog(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void setRdOnRefreshListener(OnRefreshListener h) {
        setOnRefreshListener(h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the page is scrolled more than 1 pixel, the layout does not consume the touch, so
        // scrolling stays with the WebView. The intercept check above uses any non-zero scroll
        // instead.
        if (mWebView != null && mWebView.getScrollY() > 1) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    /*  加载网页 并设置url*/
    void loadUrl(String url) {
        // The url is stored before the null check, so getUrl and the retry button still see it
        // after destroy.
        this.url = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /* 获取url*/
    String getUrl() {
        return url;
    }

    /* 重新加载web*/
    void reLoad() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    // Values run from 0 to 100: 0 comes from onPageStarted, intermediate values from
    // onProgressChanged, and 100 from both onProgressChanged and onPageFinished.
    interface IWebProgress {
        /*
         * result 进度值
         */
        void getProgress(int result);
    }
}

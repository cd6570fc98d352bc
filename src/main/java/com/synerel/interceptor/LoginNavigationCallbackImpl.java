/*
 * NavigationCallback that logs each stage of an ARouter navigation: route found, lost, arrived or
 * interrupted. The constructor keeps a context and a request code.
 */
package com.synerel.interceptor;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.synerel.utils.LogUtil;

public class LoginNavigationCallbackImpl implements NavigationCallback {
    private static final String TAG = "LoginNavigationCallback";
    private int rccode;
    private Context mContext;

    public LoginNavigationCallbackImpl(Context context, int rccode) {
        this.rccode = rccode;
        this.mContext = context;
    }

    @Override
    public void onFound(Postcard postcard) {
        LogUtil.i(TAG, "onFound: " + postcard);
    }

    @Override
    public void onLost(Postcard postcard) {
        // Logged at error level because it means no route matched the postcard's path.
        Log.e(TAG, "onLost: " + postcard);
    }

    @Override
    public void onArrival(Postcard postcard) {
        LogUtil.i(TAG, "onArrival: " + postcard);
    }

    @Override
    public void onInterrupt(Postcard postcard) {
        // Runs when an interceptor such as LoginInterceptorImpl interrupts the route, for example
        // "/uisdk/export" in non-international builds.
        Log.e(TAG, "onInterrupt: " + postcard.getPath() + " >" + postcard);
        postcard.getExtras();
    }

}

/*
 * ARouter interceptor registered as "login" with priority 6. International builds let every route
 * through. Other builds stop only the "/uisdk/export" route and let all other routes continue.
 */
package com.synerel.interceptor;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.synerel.AppConfig;

/**
 * 登录拦截
 */
@Interceptor(name = "login", priority = 6)
public class LoginInterceptorImpl implements IInterceptor {
    private static final String TAG = "LoginInterceptorImpl";

    @Override
    public void init(Context context) {
        Log.e(TAG, "init: " + this);
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        Log.e(TAG, "process: " + path);
        if (AppConfig.isInternational()) {
            // Each branch calls exactly one of onContinue or onInterrupt. A path that called
            // neither would leave the navigation waiting until ARouter's interceptor timeout.
            callback.onContinue(postcard);
        } else {

            switch (path) {
                case "/uisdk/export":
                    // A null throwable is passed, so the caller's NavigationCallback.onInterrupt
                    // sees the interruption with no exception attached.
                    callback.onInterrupt(null);
                    break;

                default:
                    callback.onContinue(postcard);
                    break;
            }
        }

    }
}

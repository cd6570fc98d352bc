/*
 * Sends named events to Firebase Analytics, either with no parameters or with string parameters,
 * and silently skips the event when the context is null.
 */
package com.synerel.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerel.model.KV;

public class EventUtils {

    private final static String EVENT_ACTION = "click_event";
    private final static String EVENT_ID = "action";

    public static final String EXPORT = "Export";
    public static final String VIDEO_SIZE = "export_wh";
    public static final String EXPORT_RESULT = "result";

    /**
     * Unlike the other overloads, this one does not check the event name for empty.
     */
    public static void onEvent(Context context, String event) {

        if (context != null) {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(context)
                    .logEvent(event, bundle);
        }
    }

    /**
     * A call with exactly one KV resolves here rather than to the varargs form, since Java prefers
     * the non-varargs overload; a null KV drops the event.
     */
    public static void onEvent(Context context, String event, KV kv) {

        if (context != null) {
            if (TextUtils.isEmpty(event)) return;
            if (kv == null) return;
            Bundle bundle = new Bundle();
            bundle.putString(kv.key, kv.value);
            FirebaseAnalytics.getInstance(context)
                    .logEvent(event, bundle);
        }
    }

    public static void onEvent(Context context, String event, KV... kv) {

        if (context != null) {
            if (TextUtils.isEmpty(event)) return;
            if (kv == null) return;
            Bundle bundle = new Bundle();
            // Bundle keys are unique, so a repeated key keeps the last value.
            for (KV kv1 : kv) {
                bundle.putString(kv1.key, kv1.value);
            }
            FirebaseAnalytics.getInstance(context)
                    .logEvent(event, bundle);
        }
    }


}

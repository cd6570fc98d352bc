/*
 * Fragment base forwarding events to EventUtils with the fragment's getContext() context.
 */
package com.synerel.base;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.synerel.model.KV;
import com.synerel.utils.EventUtils;

public class EventFragment extends Fragment {
    public void onEvent(String key) {
        EventUtils.onEvent(getContext(), key);
    }

    public void onEvent(String event, KV eventKV) {
        // Empty names or a null pair are dropped without forwarding.
        if (!TextUtils.isEmpty(event) && eventKV != null) {
            EventUtils.onEvent(getContext(), event, eventKV);
        }
    }

    public void onEvent(String event, KV... eventKVs) {
        // Only a null array is skipped; an empty one is still forwarded.
        if (!TextUtils.isEmpty(event) && eventKVs != null) {
            EventUtils.onEvent(getContext(), event, eventKVs);
        }
    }
}

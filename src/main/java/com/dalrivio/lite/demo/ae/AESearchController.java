/*
 * Connects a ClearEditText search box to a FragmentActivity. Touching the box notifies the
 * callback. Submitting a non-empty query swaps the callback's container for a new AEPageFragment
 * built from the query, the video flag and the stored media key. The controller keeps the last
 * fragment it added so that clearSearch can empty the box, remove that fragment and hide the
 * keyboard.
 */
package com.dalrivio.lite.demo.ae;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvaza.base.lib.utils.InputUtls;
import com.dalrivio.lite.R;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.lite.ui.ClearEditText;

public class AESearchController {
    private ClearEditText searchEdit;
    private AEPageFragment searchFragment;
    private FragmentActivity activity;
    private boolean isVideoMode;
    /**
     * Set once from the constructor's defaultText and passed unchanged as the third argument of
     * every AEPageFragment.newInstance call.
     */
    private String mediaKey;
    private SearchCallback callback;

    public AESearchController(FragmentActivity activity, String defaultText, ClearEditText et, SearchCallback callback, boolean isVideo) {
        this.activity = activity;
        this.isVideoMode = isVideo;
        mediaKey = defaultText;
        this.callback = callback;
        // With no view passed in, the box is looked up as R.id.etSearch in the activity, so the
        // activity's content view must already be set.
        if (et != null)
            searchEdit = et;
        else
            searchEdit = activity.findViewById(R.id.etSearch);
        // The touch listener returns false, so the edit text still receives the touch and can take
        // focus and place its cursor.
        searchEdit.setOnTouchListener((view, motionEvent) -> onSearchTouch(view, motionEvent));
        searchEdit.setOnEditorActionListener((textView, i, keyEvent) -> onSearchAction(textView, i, keyEvent));
        searchEdit.setCallback(()->{});
    }

    private boolean onSearchTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN counts, so onSearchStart fires once per touch rather than for every
            // move event.
            callback.onSearchStart();
        }
        return false;
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            // Returning true consumes the search key; any other action id returns false and the
            // editor handles it as usual.
            return true;
        }
        return false;
    }

    private void performSearch() {
        String key = searchEdit.getText().toString();
        // An empty query does nothing at all: no callback, no fragment change, and the keyboard
        // stays open.
        if (!TextUtils.isEmpty(key)) {
            callback.onSearchStart();
            searchFragment = AEPageFragment.newInstance(isVideoMode, key, mediaKey);
            // replace drops whatever fragment is in the callback's container, and
            // commitAllowingStateLoss lets this commit even after the activity has saved its
            // state.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(callback.getContainerId(), searchFragment)
                    .commitAllowingStateLoss();
            InputUtls.hideKeyboard(searchEdit);
        }
    }

    public void clearSearch() {
        searchEdit.setText("");
        // The field is null before any search and after a previous clear, so the remove step is
        // skipped then.
        if (searchFragment != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(searchFragment)
                    .commitAllowingStateLoss();
            searchFragment = null;
        }
        InputUtls.hideKeyboard(searchEdit);
    }

    public interface SearchCallback {
        void onSearchStart();

        int getContainerId();
    }
}

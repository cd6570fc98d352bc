/*
 * Runs a music search from an input box. The keyboard's search action hides the keyboard and
 * filters the callback's source list on a pool thread. It then shows either the result list or the
 * empty view and passes the results back to the callback.
 */
package com.pelvovik.utils;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MusicListAdapter2;
import com.pelvovik.model.MyMusicInfo;
import com.dalrivio.lite.ui.ClearEditText;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchHelper {

    private ClearEditText searchInput;
    private View musicListView;
    private View emptyView;
    private boolean hasQuery = false;
    private MusicSearchCallback callback;

    public interface MusicSearchCallback{
        void onResultsUpdated(List<MusicListAdapter2.MusicItem> results);
        List<MusicListAdapter2.MusicItem> getSourceList();
    }

    public MusicSearchHelper(View view, MusicSearchCallback callback){
        this.callback = callback;
        searchInput = view.findViewById(R.id.etSearch);
        // Without an etSearch view the helper stays inert: the other views stay null and no
        // listener is set.
        if (searchInput == null) return;
        musicListView = view.findViewById(R.id.expandable_mymusic);
        emptyView = view.findViewById(R.id.noSearchData);

        searchInput.setOnTouchListener((view1, motionEvent) -> {
            // Returns false so touches still reach the text field.
            motionEvent.getAction();
            return false;
        });
        searchInput.setOnEditorActionListener((view1, i, keyEvent) -> onEditorAction(view1, i, keyEvent));
        searchInput.setCallback(() -> {

        });
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEARCH is handled and consumed; other actions fall through to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            performSearch();
            return true;
        }
        return false;
    }

    private void showResults(List<MusicListAdapter2.MusicItem> results){
        // Any result shows the list and hides the empty view; no results do the reverse.
        emptyView.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
        musicListView.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
        callback.onResultsUpdated(results);
    }

    private void performSearch(){
        InputUtls.hideKeyboard(searchInput);
        // The query is read on the calling thread before the background work starts.
        String query = searchInput.getText().toString();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable(){
            List<MusicListAdapter2.MusicItem> results;

            @Override
            public void onBackground() {
                // The source list must be an ArrayList, since it is cast for filterMusic.
                results = filterMusic(query, (ArrayList<MusicListAdapter2.MusicItem>) callback.getSourceList());
            }

            @Override
            public void onEnd() {
                super.onEnd();
                hasQuery = !TextUtils.isEmpty(query);
                showResults(results);
            }
        });
    }

    public List<MusicListAdapter2.MusicItem> filterMusic(String query, ArrayList<MusicListAdapter2.MusicItem> source){
        ArrayList<MusicListAdapter2.MusicItem> results = new ArrayList<>();

        // A non-empty query keeps items whose music name contains it, case-sensitively, and skips
        // items lacking music info. An empty or null query copies every item. For example, "lo"
        // keeps "Hello" but not "LOVE".
        if (!TextUtils.isEmpty(query)){

            for (MusicListAdapter2.MusicItem d: source){
                MyMusicInfo musicInfo = d.musicInfo;
                if (musicInfo == null || musicInfo.getmInfo() == null){
                    continue;
                }
                if (d.musicInfo.getmInfo().getMusicName().contains(query)){
                    results.add(d);
                }
            }
        }
        else
        {
            for (MusicListAdapter2.MusicItem d: source){
                results.add(d);
            }
        }

        return results;
    }
}

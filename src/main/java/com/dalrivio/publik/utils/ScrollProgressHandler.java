/*
 * Turns the end of a horizontal scroll in a RecyclerView into a progress value. A listener sums dx
 * while the list moves, and once it settles it reads the first visible item and reports that
 * item's midpoint. attach and detach register and unregister this listener. The constructor only
 * detaches, so nothing is reported until attach is called.
 */
package com.dalrivio.publik.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.EffectInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.adapter.BaseScrollAdapter;
import com.dalrivio.publik.adapter.EffectsAdapter;
import com.dalrivio.publik.model.TimeRange;

public class ScrollProgressHandler {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BaseRVAdapter adapter;
    private ProgressListener listener;
    private String tag = "ScrollHandler";

    public ScrollProgressHandler(@NonNull RecyclerView recyclerView,@NonNull LinearLayoutManager layoutManager,@NonNull BaseRVAdapter adapter,@NonNull ProgressListener listener) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.listener = listener;
        // Field initializers run before the constructor body, so scrollListener already exists at
        // this point.
        detach();
    }

    public void attach(){
        // Removing first keeps repeated attach calls from registering the listener twice.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }
    public void detach(){
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrolledDistance = 0;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 1 and 0 are RecyclerView's dragging and idle states; the distance resets each time a
            // drag starts.
            if(1 == newState){
                scrolledDistance = 0;
            }else if(newState == 0){
                // Scrolls of 10 pixels or less in either direction report nothing.
                if (Math.abs(scrolledDistance) > 10) {
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if(firstItemPosition>=0){
                        if(adapter instanceof BaseScrollAdapter){
                            TimeRange item = ((BaseScrollAdapter) adapter).getItem(firstItemPosition);
                            if(null!=item){
                                // Midpoint of the item's range; for example, start 2000 and end
                                // 4000 give 3000.
                                int progress = (int) (item.getStart() +(item.getEnd()-item.getStart())*0.5);
                                listener.onProgress(progress);
                            }
                        }else if(adapter instanceof EffectsAdapter){
                            EffectInfo effectInfo = ((EffectsAdapter) adapter).getEffect(firstItemPosition);
                            float progress = effectInfo.getStartTime()+(effectInfo.getEndTime()-effectInfo.getStartTime())*0.5F;
                            // The midpoint is scaled by 1000 before it is reported; for example,
                            // 1.0 and 2.0 give 1.5 and then 1500.
                            listener.onProgress((int) (progress*1000));
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only horizontal movement counts; vertical scrolling leaves the distance unchanged.
            scrolledDistance+=dx;
        }
    };


    public interface ProgressListener{
        void onProgress(int to);
    }
}

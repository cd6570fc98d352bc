/*
 * The concrete sticker panel. It adds a single leading favorites category, reads the locale from
 * ChangeLanguageHelper, gives new stickers a window of up to three seconds starting 50 ms before
 * the playhead, and picks the pad or phone layout and page span.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.synerel.ChangeLanguageHelper;

import java.util.ArrayList;

public class StickerFragment extends StickerBaseFragment {

    /**
     * The cover flag is read in onAttach; in cover mode the host must then be supplied through
     * setEditorHost.
     */
    public static StickerFragment newInstance(boolean isCoverMode) {
        StickerFragment fg = new StickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("mode_cover", isCoverMode);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    protected ArrayList<ISortApi> buildSortItems() {
        ArrayList<ISortApi> list = new ArrayList<>();
        ISortApi iSort = new ISortApi();
        iSort.setName(getString(R.string.vemultitrack_collect));
        iSort.setId("_collect_id");
        iSort.setIconUncheckedId(R.drawable.vemultitrack_collect_n);
        iSort.setIconCheckedId(R.drawable.vemultitrack_collect_p);
        list.add(iSort);
        return list;
    }

    @Override
    public boolean isEnglishLocale() {
        return ChangeLanguageHelper.isEn(requireContext());
    }


    @Override
    protected int[] computeTimeRange() {
        // For example, playhead 1000 with duration 10000 and getNoneIndex 0 gives 950..3950.
        // Playhead 20 clamps to start 0. Duration 5000 with playhead 4000 gives 3950..5000, which
        // passes the 100 ms check.
        int start = editorHost.getCurrentPosition() - 50;
        if (start < 0) start = 0;
        int end = Math.min(start + 3000, editorHost.getDuration() - editorHost.getParamHandler().getNoneIndex());
        return new int[]{start, end};
    }
    @Override
    public int getLayoutId() {
        // Sets pageSpan as a side effect: 5 for pad and 4 otherwise, used later when the page
        // adapter is built.
        if (isPad) {
            pageSpan = 5;
            return R.layout.fragment_edit_pad_sticker;
        }
        pageSpan = 4;
        return R.layout.fragment_edit_sticker;
    }
}

/*
 * Builds the fixed list of lookup filter entries. Entry 0 is the no-filter item with a null path.
 * Entries 1 to 10 each copy a bundled lookup PNG from assets to a local path, which is stored on
 * the entry. Loading happens once, in the constructor.
 */
package com.dalrivio.publik.fragment.caption;

import android.content.Context;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.FilterItem2;
import com.dalrivio.publik.utils.PathManager;

import java.util.ArrayList;

public class LookupFilterList {
    /**
     * Set in loadFilters before any addFilter call, which needs it for assets and strings.
     */
    private Context context;
    /**
     * Public and returned unchanged by getFilters, so every caller shares and can change the same
     * list.
     */
    public ArrayList<FilterItem2> filters = new ArrayList<>();

    public LookupFilterList(Context context) {
        this.loadFilters(context);
    }

    private void loadFilters(Context context) {
        this.context = context;
        filters.clear();

        addFilter(0, R.drawable.vepub_camare_filter_0, R.string.none);
        addFilter(1, R.drawable.vepub_lookup1, R.string.lookup1);
        addFilter(2, R.drawable.vepub_lookup2, R.string.lookup2);
        addFilter(3, R.drawable.vepub_lookup3, R.string.lookup3);
        addFilter(4, R.drawable.vepub_lookup4, R.string.lookup4);
        addFilter(5, R.drawable.vepub_lookup5, R.string.lookup5);
        addFilter(6, R.drawable.vepub_lookup6, R.string.lookup6);
        addFilter(7, R.drawable.vepub_lookup7, R.string.lookup7);
        addFilter(8, R.drawable.vepub_lookup8, R.string.lookup8);
        addFilter(9, R.drawable.vepub_lookup9, R.string.lookup9);
        addFilter(10, R.drawable.vepub_lookup10, R.string.lookup10);
    }

    /**
     * index picks both the asset name and the target path. For index 3, filter/lookup/lookup3.png
     * is copied to PathManager.newAssetPath("lookup3", "png"). The copy runs on every load.
     */
    private void addFilter(int index, int res, int strId) {
        String dst = null;
        if (index > 0) { //自定义滤镜属于asset
            dst = PathManager.newAssetPath("lookup" + index, "png");
            CoreUtils.assetRes2File(context.getAssets(), "filter/lookup/" + ("lookup" + index) + ".png", dst);
        }

        FilterItem2 item2 = new FilterItem2(index, res, context.getString(strId));
        item2.setPath(dst);
        filters.add(item2);
    }

    public ArrayList<FilterItem2> getFilters() {
        return filters;
    }
}

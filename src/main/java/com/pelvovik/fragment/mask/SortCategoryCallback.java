/*
 * Declares callbacks for selecting a sort and category pair, testing whether a pair is accepted,
 * confirming and cancelling.
 */
package com.pelvovik.fragment.mask;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

public interface SortCategoryCallback {
    void onSelect(ISortApi sort, ICategoryApi category);

    boolean accept(ISortApi sort, ICategoryApi category);

    void onConfirm();
    void cancel();
}

/*
 * createFragment returns null for any listener, so callers get no fragment.
 */
package com.pelvovik.utils;

import com.pelvovik.base.BaseFragment;
import com.pelvovik.listener.MarkerListener;

/**
 * Fragment工厂
 *
 */

public class FragmentFactory {

    public BaseFragment createFragment( MarkerListener markerListener) {
        return null;
    }


}

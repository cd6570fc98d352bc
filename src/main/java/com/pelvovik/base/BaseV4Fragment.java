/*
 * Fragment helper that keeps its activity as a context and offers null-safe view lookups plus
 * screen checks. The context field is set in onCreate, and lookups return null until a subclass
 * assigns rootView.
 */
package com.pelvovik.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

public class BaseV4Fragment extends Fragment {
    protected Context context;
    protected View rootView;
    protected String logTag = toString();
    protected String defaultTag = "BaseV4Fragment";

    public static boolean isPad(Context context) {
        // Masking keeps only the size bits of screenLayout, so both large and xlarge screens count
        // as a pad while small and normal do not.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * 按ID查找视图
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int id) {
        // Returns null rather than throwing when rootView has not been assigned yet.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    /**
     * The pages' other name for {@link #$(int)}.
     */
    public <T extends View> T findView(@IdRes int id) {
        return $(id);
    }


    public boolean isPortrait() {
        Configuration myConfig = this.getResources().getConfiguration();
        // Only the portrait orientation gives true, and square, undefined or any other value
        // counts as not portrait.
        switch (myConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return false;
            case Configuration.ORIENTATION_PORTRAIT:
                return true;
            case Configuration.ORIENTATION_SQUARE:
                return false;
            case Configuration.ORIENTATION_UNDEFINED:
                return false;
            default:
                return false;
        }
    }

    /**
     * Hides the view lookup on the fragment's own root, using the same null check as the typed
     * lookup.
     */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context stays null before onCreate and holds the host activity afterwards.
        context = getActivity();
    }
}

/*
 * Fragment base that inflates the layout chosen by each subclass, keeps its root view, and passes
 * it to the subclass to bind child views.
 */
package com.pelvovik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected String TAG = BaseFragment.class.getName();


    /**
     * Call only after onCreateView has run, because rootView stays null until then.
     */
    public <T extends View> T $(@IdRes int id) {
        return rootView.findViewById(id);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        bindViews(rootView);
        return rootView;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void bindViews(View rootView);


    /**
     * 默认返回 -1
     */
    public int onBackPressed() {
        // View.NO_ID is -1, so subclasses that do not override this return -1 to show they did not
        // handle back.
        return View.NO_ID;
    }


}

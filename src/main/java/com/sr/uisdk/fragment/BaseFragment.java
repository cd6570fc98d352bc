/*
 * Base fragment that keeps the inflated root view for subclasses, looks up typed child views in it
 * and shows short toasts from text or string resources; onDestroy clears the root reference.
 */
package com.sr.uisdk.fragment;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected View rootView;

    /**
     * Subclasses must assign rootView before calling this.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToastById(@StringRes int message) {
        Toast.makeText(getContext(), getString(message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }
}

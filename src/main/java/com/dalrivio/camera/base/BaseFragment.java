package com.dalrivio.camera.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base for the camera panels: keeps the context, the root view and whether the fragment is alive.
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected View mRoot;
    protected boolean isRunning = false;
    /**
     * The panel's title, which a panel sets in onCreate.
     */
    protected String mPageName;

    /**
     * True for large and xlarge screens.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * The panel's layout, which onCreateView inflates and hands to {@link #initView}; 0 for a
     * panel that makes its own view in onCreateView.
     */
    public int getLayoutResId() {
        return 0;
    }

    /**
     * Binds the views of the layout {@link #getLayoutResId} names.
     */
    public void initView(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutResId();
        if (layout == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mRoot = inflater.inflate(layout, container, false);
        initView(mRoot);
        return mRoot;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) mRoot.findViewById(id);
    }

    /**
     * Shows a child panel in the container of this panel's view, in place of the one shown there.
     */
    protected void changeFragment2(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    protected void onToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back press handling; 0 lets the host go on, other values mean the panel took it.
     */
    public int onBackPressed() {
        return 0;
    }
}

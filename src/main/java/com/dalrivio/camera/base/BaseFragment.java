package com.dalrivio.camera.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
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

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) mRoot.findViewById(id);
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

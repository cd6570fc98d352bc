/*
 * Activity base that inflates the layout named by each subclass and tracks whether that activity
 * is live between creation and destruction.
 */
package com.pelvovik.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * @Introduce 程序基础类
 */
public abstract class BaseActivity extends AbsActivity {

    protected boolean created = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set after the parent's onCreate, so the asset language flag is already in
        // place when views inflate.
        setContentView(getLayoutId());
        created = true;
    }

    /**
     * 获取布局ID
     */
    public abstract int getLayoutId();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the GC calls, so code checking it sees the activity as gone.
        created = false;
        System.gc();
        System.runFinalization();
    }
}

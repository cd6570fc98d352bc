/*
 * Binds MainActivity's pager field and forwards debounced clicks on the camera view to onFun1;
 * unbind detaches that listener, clears both references and throws if called a second time.
 */
package com.ve.proxy;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ve.demo.R;
import com.dalrivio.publik.ui.ExtViewPagerNoScroll;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    private View cameraView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        target.mMainVPager = Utils.findRequiredViewAsType(source, R.id.mainVPager, "field 'mMainVPager'", ExtViewPagerNoScroll.class);
        View view;
        // The camera view is kept only so unbind can remove its listener; a missing id makes this
        // required lookup throw during binding.
        cameraView = view = Utils.findRequiredView(source, R.id.camera, "method 'onFun1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mMainVPager = null;

        cameraView.setOnClickListener(null);
        cameraView = null;
    }
}

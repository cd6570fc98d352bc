/*
 * Base for fragments whose layout has a title view and a left and a right button. After the view
 * is created, it puts the inherited title into tvTitle and routes the two buttons to the abstract
 * onLeftClick and onRightClick. Subclass layouts therefore need the tvTitle, btnLeft and btnRight
 * ids.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrivio.publik.R;

/**
 * 一般说明：</br>
 * 刘海的左右按钮处理的统一处理，但是头部是由播放控件还是标题之类需要自己进行处理。
 *
 */

public abstract class RBaseFragment extends BaseFragment {

    protected TextView tvTitle;

    public abstract void onLeftClick();

    public abstract void onRightClick();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base view setup runs before the title and buttons are looked up in the created view.
        super.onViewCreated(view, savedInstanceState);
        // 如果是标题先这么设置，若是播放控件是不会影
        tvTitle = $(R.id.tvTitle);
        tvTitle.setText(title);
        // 左按钮事件，刘海的的均进行处理。
        $(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        $(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }
}

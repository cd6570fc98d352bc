/*
 * Switches between an album panel and a record panel in an activity's layout with two radio
 * buttons, and tells MediaPickerHelper which one is chosen. Every view is looked up from the
 * activity at construction, so its content view must already contain these ids. When showType is
 * false, the button group is hidden, no listeners are set and defaultUseRecord has no effect.
 */
package com.tradplus.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;

public class MediaTypeSwitcher {
    private ViewGroup typeGroup;
    private RadioButton albumButton;
    private RadioButton recordButton;
    private ViewGroup albumRoot;
    private ViewGroup recordRoot;
    private MediaPickerHelper pickerHelper;
    private FragmentActivity activity;

    public MediaTypeSwitcher(FragmentActivity activity, boolean showType, boolean defaultUseRecord) {
        this.activity = activity;
        this.pickerHelper = new MediaPickerHelper(activity);
        typeGroup = (ViewGroup) findView(R.id.rg_type);
        typeGroup.setVisibility(showType ? View.VISIBLE : View.GONE);
        albumButton = findView(R.id.rbAlbum);
        recordButton = findView(R.id.rbRecord);
        albumRoot = findView(R.id.albumRoot);
        recordRoot = findView(R.id.recordRoot);
        if (showType) {
            albumButton.setOnClickListener(v -> showAlbum(v));
            recordButton.setOnClickListener(v -> onRecordClicked(v));
        }

        // Record is preselected only when the buttons are shown; otherwise the panels keep the
        // visibility the layout gives them.
        if (showType && defaultUseRecord) {
            recordButton.setChecked(true);
            showRecordPanel();
        }
    }

    private void showAlbum(View view) {
        albumRoot.setVisibility(View.VISIBLE);
        pickerHelper.onAlbumSelected();
        recordRoot.setVisibility(View.GONE);
    }

    private void onRecordClicked(View view) {
        showRecordPanel();
    }

    private void showRecordPanel() {
        albumRoot.setVisibility(View.GONE);
        recordRoot.setVisibility(View.VISIBLE);
        pickerHelper.onRecordSelected();
    }

    /**
     * The result is cast to whatever view type the caller assigns it to, so an id bound to a
     * different view class fails at that assignment.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return activity.findViewById(id);
    }

    /**
     * Delegates to the helper, which showAlbum and showRecordPanel update on every switch.
     */
    public int getType() {
        return pickerHelper.getType();
    }
}

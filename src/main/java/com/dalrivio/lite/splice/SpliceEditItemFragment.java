/*
 * Bottom menu for one grid item in the splice editor. The rotate, trim, replace and close buttons
 * each forward to the SpliceHost activity, and a seek bar edits the item's quality and its media
 * object's mix factor. The item arrives through setEditItem, which may run before or after the
 * view exists. Both setEditItem and onViewCreated call updateControlVisibility, so whichever runs
 * last applies the video-only controls. onDestroyView drops the view and media references, and
 * updates are skipped until the view is rebuilt.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * 拼图 编辑底部菜单（旋转，裁剪，替换）
 *
 */
public class SpliceEditItemFragment extends BaseFragment {
    private View volumeLayout;
    private View rotateButton;
    private View trimButton;
    private View replaceButton;
    private SpliceHost callback;
    // 当前编辑item
    private SpliceGridMediaInfo editItem;
    private SeekBar factorSeekBar;
    private MediaObject mediaObject;

    public static SpliceEditItemFragment newInstance() {
        Bundle args = new Bundle();
        SpliceEditItemFragment fragment = new SpliceEditItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The item must be non-null, because its media object is read at once. Calling this again
     * switches the menu to the new item.
     */
    public void setEditItem(SpliceGridMediaInfo item) {
        this.editItem = item;
        this.mediaObject = item.getMediaObject();
        updateControlVisibility();
    }

    private void updateControlVisibility() {
        // volumeLayout serves as the sign that the view is alive. It is null before onCreateView
        // and after onDestroyView, so the other view fields are only touched while they are set.
        if (mediaObject != null && null != volumeLayout) {
            // Trim and volume controls appear only for video items. The slider is reloaded from
            // the item's stored quality, and because that setProgress does not come from the user,
            // the listener writes nothing back.
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                trimButton.setVisibility(View.VISIBLE);
                factorSeekBar.setProgress(editItem.getQuality());
                volumeLayout.setVisibility(View.VISIBLE);
            } else {
                trimButton.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement SpliceHost, or this cast throws ClassCastException.
        callback = (SpliceHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_edit_item_layout, container, false);
        volumeLayout = findView(R.id.volumeLayout);
        rotateButton = findView(R.id.edit_rotate);
        trimButton = findView(R.id.edit_trim);
        replaceButton = findView(R.id.edit_replace);
        factorSeekBar = findView(R.id.sb_factor);

        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags keep the item's quality and the media mix factor in step. The stored
                // quality is what updateControlVisibility reloads the next time this item is
                // shown.
                if (fromUser) {
                    if (null != editItem)
                        editItem.setQuality(progress);

                    if (null != mediaObject)
                        mediaObject.setMixFactor(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final position once more when the drag ends.
                if (null != mediaObject)
                    mediaObject.setMixFactor(seekBar.getProgress());
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With volumeLayout cleared, a later updateControlVisibility call finds no live view. The
        // next setEditItem sets mediaObject again.
        mediaObject = null;
        volumeLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateControlVisibility();

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRotateItem();
            }
        });

        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTrimItem();
            }
        });

        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onReplaceItem();
            }
        });

        findView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloseItem();
            }
        });
    }
}

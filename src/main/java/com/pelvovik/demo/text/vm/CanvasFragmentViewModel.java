/*
 * Holds the background picker's state: the image list, a label, and whether a video file is used
 * as the canvas background. loadBackgrounds requests data for the configured background URL
 * through SortModelEx and posts a list headed by two built-in drawable entries. indexOfImage then
 * finds an entry in that list by its local path.
 */
package com.pelvovik.demo.text.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;

import java.util.ArrayList;
import java.util.List;

public class CanvasFragmentViewModel extends ViewModel {

    private MutableLiveData<String> label = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ImageBean>> imageList = new MutableLiveData<>();
    public String videoPath;
    public boolean useVideoBackground = false;

    public MutableLiveData<ArrayList<ImageBean>> getImageList() {
        return imageList;
    }

    /**
     * Linear search by local path, returning -1 when the list is not loaded or holds no match.
     * sampleUrl must be non-null, since equals is called on it.
     */
    public int indexOfImage(String sampleUrl) {
        ArrayList<ImageBean> list = imageList.getValue();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ImageBean bean = list.get(i);
                if (sampleUrl.equals(bean.getLocalPath())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public MutableLiveData<String> getLabel() {
        return label;
    }

    public boolean getUseVideoBackground() {
        return useVideoBackground;
    }


    public void loadBackgrounds(Context context) {
        ArrayList<ImageBean> list = imageList.getValue();
        if (list != null && list.size() < 0) {
            imageList.setValue(list);
            return;
        }
        // The result arrives through the callback and is posted, so observers of getImageList see
        // it later. A failed load leaves the current list unchanged.
        SortModelEx sortModel = new SortModelEx(context, null, SdkEntry.getSdkService().getUIConfig().backgroundUrl, null, new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List list, String inString) {
                ArrayList<ImageBean> data = new ArrayList<>();
                // The two fixed entries come first, so loaded backgrounds start at index 2.
                data.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.none_gray, R.drawable.none_gray));
                data.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
                data.addAll(list);
                imageList.postValue(data);
            }

            @Override
            public void onFailed(String inString) {

            }
        });
        sortModel.getBackgroundData("0");

    }

    public void setUseVideoBackground(boolean use) {
        this.useVideoBackground = use;
    }

}

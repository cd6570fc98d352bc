/*
 * Holds one BeautyValue in LiveData so screens sharing this ViewModel can observe and set it; it
 * starts unset.
 */
package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.models.BeautyValue;

public class BeautyViewModel extends ViewModel {
    private MutableLiveData<BeautyValue> beautyValueLive = new MutableLiveData<>();

    public MutableLiveData<BeautyValue> getBeautyValueLive() {
        return beautyValueLive;
    }
}

/*
 * Shared state for a camera screen, each setting held in its own MutableLiveData that views read
 * and observe through the getters. The constructor gives most settings a starting value, while the
 * beauty and face flags are read from CameraConfig once, when the ViewModel is created. A few
 * helpers re-post current values so observers run again, and mediaList is edited in place.
 */
package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.utils.IMediaParamImp;

import java.util.ArrayList;

public class CameraViewModel extends ViewModel {
    private MutableLiveData<Boolean> enabledLive = new MutableLiveData<>(false);
    private MutableLiveData<AETemplateInfo> templateInfo = new MutableLiveData<>();
    private MutableLiveData<Float> scaleLive = new MutableLiveData<>();
    /**
     * Starts at null, as do music and mediaParam, so observers must handle there being no
     * selection.
     */
    private MutableLiveData<AETemplateInfo> selectedTemplate = new MutableLiveData<>(
            null);
    private MutableLiveData<String> text = new MutableLiveData<>();
    private MutableLiveData<Float> opacity = new MutableLiveData<>();
    private MutableLiveData<Float> brightness = new MutableLiveData<>();
    private MutableLiveData<Float> contrast = new MutableLiveData<>();
    private MutableLiveData<Boolean> beautyEnabled = new MutableLiveData<>(CameraConfig.isBeautyEnabled());
    private MutableLiveData<Boolean> faceEnabled = new MutableLiveData<>(CameraConfig.isFaceEnabled());
    private MutableLiveData<ArrayList<MediaObject>> mediaList = new MutableLiveData<>();
    private MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    private MutableLiveData<Boolean> mirrorEnabled = new MutableLiveData<>();
    /**
     * Speed starts at the normal rate of 1; scale is also set to 1 in the constructor, while
     * opacity, brightness and contrast start at 0.
     */
    private MutableLiveData<Float> speed = new MutableLiveData<>(1f);
    private MutableLiveData<Music> music = new MutableLiveData<>(null);
    private MutableLiveData<IMediaParamImp> mediaParam = new MutableLiveData<>(null);
    private MutableLiveData<VisualFilterConfig> filterConfig = new MutableLiveData<>();

    public CameraViewModel() {
        scaleLive.setValue(1f);
        opacity.setValue(0f);
        brightness.setValue(0f);
        contrast.setValue(0f);
        mediaList.setValue(new ArrayList<>());
        selectedIndex.setValue(0);
        mirrorEnabled.setValue(true);
    }

    public MutableLiveData<AETemplateInfo> getTemplateInfo() {
        return templateInfo;
    }

    public MutableLiveData<VisualFilterConfig> getFilterConfig() {
        return filterConfig;
    }

    public MutableLiveData<Float> getSpeed() {
        return speed;
    }

    public MutableLiveData<Boolean> getMirrorEnabled() {
        return mirrorEnabled;
    }

    public MutableLiveData<Float> getOpacity() {
        return opacity;
    }

    public MutableLiveData<Boolean> getFaceEnabled() {
        return faceEnabled;
    }

    public MutableLiveData<Boolean> getBeautyEnabled() {
        return beautyEnabled;
    }

    public MutableLiveData<Float> getContrast() {
        return contrast;
    }

    public MutableLiveData<IMediaParamImp> getMediaParam() {
        return mediaParam;
    }

    public MutableLiveData<Float> getBrightness() {
        return brightness;
    }

    public MutableLiveData<Music> getMusic() {
        return music;
    }

    public MutableLiveData<Boolean> getEnabled() {
        return enabledLive;
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MutableLiveData<ArrayList<MediaObject>> getMediaList() {
        return mediaList;
    }

    public MutableLiveData<AETemplateInfo> getSelectedTemplate() {
        return selectedTemplate;
    }

    public MutableLiveData<String> getText() {
        return text;
    }

    public MutableLiveData<Float> getScale() {
        return scaleLive;
    }

    public void refreshContrast() {
        // Re-posts the unchanged value so every contrast observer runs again; postValue delivers
        // it later on the main thread.
        contrast.postValue(contrast.getValue());
    }

    public MediaObject removeLastMedia() {
        // Removes from the held list in place, so mediaList observers are not told; on an empty
        // list size() - 1 is -1 and the remove throws IndexOutOfBoundsException.
        return mediaList.getValue().remove(
                mediaList.getValue().size() - 1);
    }

    public void setScale(float scale) {
        // postValue lets this be called from any thread, but getScale().getValue() may still
        // return the old value until the main thread handles the post.
        this.scaleLive.postValue(scale);
    }

    /**
     * Hands the camera settings kept here (zoom, white balance) to their observers again, for a
     * camera that was prepared anew.
     */
    public void restoreState() {
        // Re-posts the current zoom scale so its observers run again; text is re-posted only when
        // it holds a value, so a null text is never sent out.
        scaleLive.postValue(scaleLive.getValue());
        if (text.getValue() != null) {
            text.postValue(text.getValue());
        }
    }
}

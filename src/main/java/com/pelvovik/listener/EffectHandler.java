/*
 * Gathers editor operations that take an Activity, Context or the edit's data as arguments. They
 * cover covers, templates, media choice, aspect ratios, transitions, beats, sounds and cropping.
 * Several return a built object such as a SoundInfo, Transition or MediaObject rather than
 * changing the editor themselves.
 */
package com.pelvovik.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;

import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

public interface EffectHandler {
    void onEditCover(Activity activity, int mediaType, float duration, MediaCoverInfo coverInfo);

    void openTemplateEntry(Activity activity, ExportInfo configExport);

    void onFixCover(Context context, EditDataHandler paramHandler, List<Scene> sceneList, float duration, int[] pxList, BaseVirtual.Size pxSize, CompleteCallback generateAnimationFile);

    void selectMedia(Context context, UIConfiguration uiConfiguration, int width, int height);

    void applySoundInfos(ArrayList<SoundInfo> soundList, WordInfoExt wordInfoExt);

    float getRatioValue(float rotation);

    @StringRes
    int getRatioTextRes(float mScaleRatio);

    Transition createTransition(Context context);

    ArrayList<Float> getBeatList(EditDataHandler paramHandler);

    /**
     * These three build a SoundInfo, from an activity result Intent or from a MediaObject, given
     * the video's duration and the int passed as videoRadio.
     */
    SoundInfo onAudioResult(Context context, Intent data, int videoDuration, int videoRadio);

    SoundInfo createSoundInfo(MediaObject blurInfo, int videoDuration, int videoRadio);

    SoundInfo onMusicResult(int requestNormalSoundView, Intent data, int videoDuration, int videoRadio);

    /**
     * Builds a MediaObject from a scene, given the aspect ratio and the current object.
     */
    MediaObject applyCrop(Scene scene, float ratio, MediaObject current);
}

/*
 * Sets up the recorder from an AE template. applyTemplate first clears the recorder's resources.
 * When a fragment is present, it then adds the fragment, its background media, blend effects and
 * music. loadTemplate makes the camera feed the template's only media object. It then gets the
 * fragment info, either by loading it asynchronously from the data path or by reusing info already
 * set. After that it applies the template and reports the result to the optional listener.
 */
package com.dalrivio.camera.utils;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.Log;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.model.particle.BackgroundMedia;

import java.util.Arrays;

/**
 * 应用AE模板工具类
 */

public class AETemplateUtils2 {

    public static void  applyTemplate(AETemplateInfo aeInfo) {
            // Resources are cleared even for a null template, so applyTemplate(null) just empties
            // the recorder; the flag is true only when a template is given.
            RecorderCore.clearAllResource(aeInfo != null);
            if (aeInfo != null && aeInfo.getAEFragmentInfo() != null) {
                RecorderCore.addAEFragment(aeInfo.getAEFragmentInfo());
                // Backgrounds and blend effects are added only when a fragment exists; a template
                // without fragment info leaves the recorder cleared.
                for (BackgroundMedia background : aeInfo.getBackground()) {
                    MediaObject mediaObject = background.toMediaObject();
                    // Every background is converted to a MediaObject and forced onto the software
                    // decoder before it is registered.
                    mediaObject.setForceSWDecoder(true);
                    RecorderCore.addBackgroundMediaObject(mediaObject);
                }
                for (BlendEffectObject blendObject : aeInfo.getBlendEffectObject()) {
                    blendObject.setForceSWDecoder(true);
                    RecorderCore.addBlendEffect(blendObject);
                }
                Music music = aeInfo.getMusic();
                if (music != null) {
                    // Repeat is switched on before the music is handed to the recorder.
                    music.setEnableRepeat(true);
                    RecorderCore.addMusic(music);
                }
            }
    }

    public static void loadTemplate(AETemplateInfo aeInfo,AETemplateListener listener) {
        // No template or no data path: the recorder is cleared and nothing is reported to the
        // listener.
        if (aeInfo == null || TextUtils.isEmpty(aeInfo.getDataPath())) {
            applyTemplate(aeInfo);
            return;
        }
        if (aeInfo.getAEFragmentInfo() == null) {
            // The camera media is installed before loading starts, so it is in place when the
            // callback sets the fragment info.
            aeInfo.setMediaObjects(Arrays.asList(new MediaObject[]{RecorderCore.getCameraMedia()}));
            try {
                AEFragmentUtils.load(aeInfo.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                    @Override
                    public void onLoadComplete(AEFragmentInfo info) {
                        // The recorder is set up inside the callback, so the template is applied
                        // on whatever thread AEFragmentUtils delivers the result.
                        aeInfo.setAEFragmentInfo(false, info);
                        applyTemplate(aeInfo);
                        if(listener!=null){
                            listener.onTemplateLoaded(aeInfo);
                        }
                    }

                    @Override
                    public void onLoadFailed(int errorType, String message) {
                        // The failure is logged with both the error code and the message, but the
                        // listener receives only the message.
                        Log.e("RecorderAETemplateUtils", "Load ae template failed." + "code:" + errorType + ",info:" + message);
                        if(listener!=null){
                            listener.onTemplateLoadFailed(message);
                        }
                    }
                });
            } catch (InvalidArgumentException e) {
                // An argument rejected at call time goes to the same failure callback as an
                // asynchronous load error.
                if(listener!=null){
                    listener.onTemplateLoadFailed(e.getMessage());
                }
            }
        } else {
            aeInfo.setMediaObjects(Arrays.asList(new MediaObject[]{RecorderCore.getCameraMedia()}));
            // The existing fragment info is set again with the same false flag as the load path,
            // so both branches prepare aeInfo the same way.
            aeInfo.setAEFragmentInfo(false, aeInfo.getAEFragmentInfo());
            applyTemplate(aeInfo);
            if(listener!=null){
                listener.onTemplateLoaded(aeInfo);
            }
        }
    }

    /**
     * Exactly one of the two methods is called per loadTemplate call with a data path; neither is
     * called when that path is empty.
     */
    public interface AETemplateListener{
        void onTemplateLoaded(AETemplateInfo info);
        void onTemplateLoadFailed(String message);
    }
}

/*
 * Attaches an AE template to the recorder, loading its fragment data first when the template holds
 * none. load sets the camera media as the template's only media object, gets the fragment from the
 * template or from its data path, then calls applyTemplate and tells the optional listener.
 * applyTemplate clears the recorder before adding fragment, backgrounds, blend effects and music.
 */
package com.dalrivio.lite.aetemplate;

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
 * Loads AE templates and applies them to the recorder.
 */
public class AeTemplateHelper {

    /**
     * Not called when load gets a null template or one without a data path.
     */
    public interface TemplateLaunchListener {
        void onTemplateLoaded(AETemplateInfo info);

        void onTemplateFailed(String message);
    }

    public static void load(final AETemplateInfo template, final TemplateLaunchListener listener) {
        // Such a template only clears the recorder through applyTemplate.
        if (template == null || TextUtils.isEmpty(template.getDataPath())) {
            applyTemplate(template);
            return;
        }
        if (template.getAEFragmentInfo() == null) {
            final MediaObject mediaObject = RecorderCore.getCameraMedia();

            template.setMediaObjects(Arrays.asList(mediaObject));
            try {
                AEFragmentUtils.load(template.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                    @Override
                    public void onLoadComplete(AEFragmentInfo info) {
                        // Stored first because applyTemplate reads it back from the template.
                        template.setAEFragmentInfo(false, info);

                        applyTemplate(template);
                        if (listener != null) {
                            listener.onTemplateLoaded(template);
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        // Nothing is applied here, so a previous template's resources stay in
                        // place.
                        Log.e("RecorderAETemplateUtils", "Load ae template failed." + "code:" + code + ",info:" + message);
                        if (listener != null) {
                            listener.onTemplateFailed(message);
                        }
                    }
                });
            } catch (InvalidArgumentException e) {
                // Reported like an asynchronous load failure.
                if (listener != null) {
                    listener.onTemplateFailed(e.getMessage());
                }
            }
        } else {
            final MediaObject mediaObject = RecorderCore.getCameraMedia();
            template.setMediaObjects(Arrays.asList(mediaObject));
            // Reuses the cached fragment without reloading, with the same false flag as the loaded
            // path.
            template.setAEFragmentInfo(false, template.getAEFragmentInfo());
            applyTemplate(template);
            if (listener != null) {
                listener.onTemplateLoaded(template);
            }
        }
    }

    /**
     * Uses false, the flag applyTemplate passes for a null template.
     */
    public static void clearResources() {
        RecorderCore.clearAllResource(false);
    }

    private static void applyTemplate(AETemplateInfo templateInfo) {
        // Clearing first keeps a new template from stacking on the previous one; the flag is true
        // only for a non-null template.
        RecorderCore.clearAllResource(templateInfo != null);
        if (templateInfo == null || templateInfo.getAEFragmentInfo() == null) {
            return;
        }
        RecorderCore.addAEFragment(templateInfo.getAEFragmentInfo());

        for (BackgroundMedia media : templateInfo.getBackground()) {
            MediaObject mediaObject = media.toMediaObject();
            // Backgrounds and, below, blend effects are forced onto software decoding before being
            // added.
            mediaObject.setForceSWDecoder(true);
            RecorderCore.addBackgroundMediaObject(mediaObject);
        }

        for (BlendEffectObject blendEffectObject : templateInfo.getBlendEffectObject()) {
            blendEffectObject.setForceSWDecoder(true);
            RecorderCore.addBlendEffect(blendEffectObject);
        }

        Music music = templateInfo.getMusic();
        if (music != null) {
            // Music is set to repeat before being added.
            music.setEnableRepeat(true);
            RecorderCore.addMusic(music);
        }
    }
}

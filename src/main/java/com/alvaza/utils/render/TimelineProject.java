/*
 * Holds the state of a timeline project for one VirtualVideo: its scenes, the VideoObjects whose
 * mix factors it controls, an audio mix callback and a caption handler. Views bound through bind
 * are used by play and preview, and the caption methods delegate to the CaptionHandler. As the
 * editor's extra-draw listener, it sends draws that carry a visual through ExtraDrawDispatcher and
 * draws without a visual to the registered ExtraDrawFrameListener. release tears down the video
 * objects, the callback and scene media and empties both lists.
 */
package com.alvaza.utils.render;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.DrawHook;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AudioMixCallback;
import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.utils.render.caption.CaptionHandler;

import java.util.ArrayList;
import java.util.List;

public class TimelineProject implements EnhanceVideoEditor.ExtraDrawListener {

    private VirtualVideoView videoView;
    private EnhancePlaybackView playbackView;

    private final VirtualVideo virtualVideo;
    private final List<VideoObject> videoObjects;
    private final AudioMixCallback mixCallback;
    private final List<Scene> scenes;
    private ExtraDrawFrameListener extraDrawListener;
    /**
     * Created on first use and reused for every later extra draw, so each dispatch overwrites the
     * previous frame and timestamp.
     */
    private ExtraDrawIntent intent;
    private CaptionHandler captionHandler;
    private CustomDrawM customDraw;

    public TimelineProject(VirtualVideo virtualVideo, CaptionRenderer captionRenderer) {
        this.virtualVideo = virtualVideo;
        mixCallback = new AudioMixCallback();
        videoObjects = new ArrayList<>();

        scenes = new ArrayList<>();
        captionHandler = new CaptionHandler(captionRenderer);
    }

    /**
     * Both views are replaced together under the object's lock. A null playback view makes play
     * and preview do nothing.
     */
    public synchronized void bind(VirtualVideoView videoView, EnhancePlaybackView playbackView) {
        this.videoView = videoView;
        this.playbackView = playbackView;
    }


    public void setSize(VirtualVideo.Size mediaOptions) {
        captionHandler.setSize(mediaOptions);
    }

    public synchronized VirtualVideoView getVideoView() {
        return videoView;
    }


    public void setCustomDraw(CustomDrawM customDraw) {
        this.customDraw = customDraw;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public synchronized void addScene(Scene object) {
        scenes.add(object);
    }

    /**
     * Returns -1 for null as well as for a scene that is not in the list.
     */
    public int indexOfScene(Scene object) {
        return object == null ? -1 : scenes.indexOf(object);
    }

    public void removeScene(Scene object) {
        scenes.remove(object);
    }

    /**
     * If a scene throws, the loop stops. Scenes before it keep the new filters while later ones
     * keep the old.
     */
    public void changeFilters(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        for (int i = 0, size = scenes.size(); i < size; i++) {
            scenes.get(i).changeFilterList(filters);
        }
    }

    public void play(MGroup mGroup) {
        // Playback needs a bound view, a custom draw set through setCustomDraw and a group; if any
        // is missing, the call does nothing. The group is marked previewing and exclusive before
        // it is played.
        if (playbackView != null && customDraw != null && mGroup != null) {
            mGroup.setPreviewing(true);
            mGroup.setExclusive(true);
            playbackView.play(mGroup, customDraw, false, true);
        }
    }

    public void preview(MGroup mGroup) {
        // Unlike play, preview does not need a custom draw.
        if (playbackView != null && mGroup != null) {
            playbackView.preview(mGroup, true);
        }
    }


    public AudioMixCallback getAudioMixCallback() {
        return mixCallback;
    }

    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }


    /**
     * Every video object whose media path equals key gets the factor, not just the first, and key
     * must not be null.
     */
    public void setFactorById(String key, int factor) {
        VideoObject tmp;
        for (int i = 0; i < videoObjects.size(); i++) {
            tmp = videoObjects.get(i);
            if (key.equals(tmp.getMediaPath())) {
                tmp.setFactor(factor);
            }
        }
    }


    /**
     * The media objects in every non-null scene and every video object end up with the factor, and
     * setters run only where the value differs.
     */
    public void setMixFactorAll(int factor) {
        Scene scene;
        for (int i = 0; i < scenes.size(); i++) {
            scene = scenes.get(i);
            if (scene != null) {
                List<MediaObject> mediaObjects = scene.getAllMedia();
                if (mediaObjects.size() != 0) {
                    for (int j = 0, size = mediaObjects.size(); j < size; j++) {
                        MediaObject mediaObject = mediaObjects.get(j);
                        if (mediaObject.getMixFactor() != factor) {
                            mediaObject.setMixFactor(factor);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject tmp = videoObjects.get(i);
            if (tmp.getFactor() != factor) {
                tmp.setFactor(factor);
            }
        }
    }

    /**
     * Video objects are released before their list is cleared. Each scene's media has its internal
     * object reset before the scene list is cleared, because clearing first would leave nothing to
     * reset.
     */
    public void release() {
        for (VideoObject object : videoObjects) {
            object.release();
        }
        videoObjects.clear();
        mixCallback.reset();

        for (Scene scene : scenes) {
            List<MediaObject> mediaObjects = scene.getAllMedia();
            for (MediaObject mediaObject : mediaObjects) {
                mediaObject.getInternalObj().reset();
            }
        }
        scenes.clear();
    }

    public void setExtraDrawFrameListener(ExtraDrawFrameListener listener) {
        this.extraDrawListener = listener;
    }

    /**
     * The feature flag is true only if a frame listener was set beforehand, so
     * setExtraDrawFrameListener must be called before attach for the flag to be on.
     */
    public void attach(DrawHook editor) {
        if (editor != null) {
            editor.setExtraDrawListener(this);
            editor.setFeatureFlag(extraDrawListener != null);
        }
    }

    @Override
    public long onExtraDraw(M visual, long time, ExtraDrawFrame frame, Object userData) {
        // With a visual, the dispatcher's result in the intent is returned. Without one, the frame
        // listener answers, and with neither the method returns 0.
        if (visual != null) {
            if (intent == null) {
                intent = new ExtraDrawIntent();
            }
            intent.withFrame(visual, frame);
            intent.timestamp = time;
            ExtraDrawDispatcher.getInstance().dispatch(intent);
            return intent.result;
        } else if (extraDrawListener != null) {
            return extraDrawListener.onDrawFrame(frame, time, userData);
        }
        return 0;
    }

    /**
     * The renderCaption overloads differ only in caption type and in whether a VisualM is passed,
     * and all of them delegate to the caption handler.
     */
    public void renderCaption(VirtualVideoView videoView, CaptionObject captionObject, List<SEO> overlays, VisualM visualM) {
        captionHandler.render(videoView, captionObject, overlays, visualM);
    }

    public void setCaption(CaptionObject captionObject) {
        captionHandler.setup(captionObject);
    }

    public void renderCaption(VirtualVideoView videoView, CaptionLiteObject captionObject, List<SEO> overlays, VisualM visualM) {
        captionHandler.render(videoView, captionObject, overlays, visualM);
    }

    public void renderCaption(VirtualVideoView videoView, CaptionObject captionObject, List<SEO> overlays) {
        captionHandler.render(videoView, captionObject, overlays);
    }

    public void renderCaption(VirtualVideoView videoView, CaptionLiteObject captionObject, List<SEO> overlays) {
        captionHandler.render(videoView, captionObject, overlays);
    }

    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }
}

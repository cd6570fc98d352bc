package com.alvaza.utils.render.caption;

import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.render.CaptionRenderer;
import com.alvaza.utils.render.CaptionSeoUtils;
import com.alvaza.utils.render.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts captions on and takes them off a playing preview, and keeps their overlays in step with
 * their positions. A CaptionObject holds its overlays bound as a map from keyOf(piece) to the
 * piece's overlays (as MediaLayoutUtils.buildCaptions binds them); a CaptionLiteObject holds its
 * overlay list.
 */
public class CaptionHandler {
    private final CaptionRenderer renderer;
    private final VirtualVideo.Size size = new VirtualVideo.Size(0, 0);

    public CaptionHandler(CaptionRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSize(VirtualVideo.Size size) {
        this.size.set(size.width, size.height);
        renderer.setCanvasSize(size);
    }

    /**
     * Key under which a caption piece's overlays are bound: the piece's picture path.
     */
    public static String keyOf(CaptionLiteObject clip) {
        return String.valueOf(clip.getPath());
    }

    /**
     * Moves the bound overlays of each piece of the caption to the piece's current rect and angle.
     * A caption that has not been built yet (nothing bound) is left as it is.
     */
    @SuppressWarnings("unchecked")
    public void setup(CaptionObject captionObject) {
        Object bound = captionObject.getBindInternalObject();
        if (!(bound instanceof Map)) {
            return;
        }
        Map<String, List<SEO>> map = (Map<String, List<SEO>>) bound;
        for (CaptionLiteObject piece : captionObject.getList()) {
            renderer.updateOverlays(piece, map.get(keyOf(piece)));
        }
    }

    /**
     * Builds the caption's overlays, binds them to it, adds them to overlays and puts them on the
     * preview above visualM.
     */
    public void render(VirtualVideoView view, CaptionObject captionObject, List<SEO> overlays, VisualM visualM) {
        HashMap<String, List<SEO>> map = new HashMap<>();
        List<SEO> built = new ArrayList<>();
        for (CaptionLiteObject piece : captionObject.getList()) {
            List<SEO> seos = piece.isAnimTypeByAnimationList()
                    ? CaptionSeoUtils.createSeoList(piece, size) : renderer.buildOverlays(piece);
            List<SEO> shared = map.get(keyOf(piece));
            if (shared != null) {
                shared.addAll(seos);
            } else {
                map.put(keyOf(piece), new ArrayList<>(seos));
            }
            built.addAll(seos);
        }
        captionObject.bindInternalObject(map);
        show(view, built, overlays, visualM);
    }

    public void render(VirtualVideoView view, CaptionLiteObject captionObject, List<SEO> overlays, VisualM visualM) {
        List<SEO> built = TextUtils.isEmpty(captionObject.getPath())
                ? new ArrayList<SEO>() : CaptionSeoUtils.createSeoList(captionObject, size);
        captionObject.bindInternalObject(built);
        show(view, built, overlays, visualM);
    }

    /**
     * Takes the caption's bound overlays off the preview and out of overlays, and releases them.
     */
    @SuppressWarnings("unchecked")
    public void render(VirtualVideoView view, CaptionObject captionObject, List<SEO> overlays) {
        Object bound = captionObject.getBindInternalObject();
        if (bound instanceof Map) {
            for (List<SEO> seos : ((Map<String, List<SEO>>) bound).values()) {
                hide(view, seos, overlays);
            }
            captionObject.bindInternalObject(null);
        }
    }

    @SuppressWarnings("unchecked")
    public void render(VirtualVideoView view, CaptionLiteObject captionObject, List<SEO> overlays) {
        Object bound = captionObject.getBindInternalObject();
        if (bound instanceof List) {
            hide(view, (List<SEO>) bound, overlays);
            captionObject.bindInternalObject(null);
        }
    }

    private static void show(VirtualVideoView view, List<SEO> built, List<SEO> overlays, VisualM visualM) {
        PlaybackController controller = view.getExtVirtualVideoView();
        for (SEO seo : built) {
            overlays.add(seo);
            controller.addVisualPair(seo, visualM, false, false);
        }
        view.refresh();
    }

    /**
     * Like the dewatermark binding's removal: the overlays are dropped and released, and taken off
     * the preview only when there is one (a video without a preview, e.g. a snapshot's, removes a
     * caption that another video's preview drew).
     */
    private static void hide(VirtualVideoView view, List<SEO> seos, List<SEO> overlays) {
        for (SEO seo : seos) {
            overlays.remove(seo);
            if (view != null) {
                view.getExtVirtualVideoView().releaseGroup(seo, false);
            }
            seo.release();
        }
        if (view != null) {
            view.refresh();
        }
    }
}

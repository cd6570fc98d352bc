/*
 * Gathers skin-beauty, face-shape, colour-filter and chroma-key settings and turns them into an
 * ordered list of VisualFilterConfig objects through buildConfigs. setFaceData and the setters
 * only change state, and buildConfigs reads it. Each build reuses the same faceAdjustment,
 * skinBeauty and chroma key instances and refreshes their values first, so lists from earlier
 * calls share and see those objects. The order is face adjustment, five-senses config, skin
 * beauty, lookup filter, toning filters and then one chroma key.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class BeautyFilterConfig {
    /**
     * The skin defaults are 0.5, so hasBeautyAdjust is true on a fresh instance and skinBeauty is
     * in every build until all four values drop to zero.
     */
    private float beauty = 0.5f;
    private float whitening = 0.5f;
    private float ruddy = 0.5f;
    private float beautyDetail = 0.5f;
    private float bigEyes;
    private final VisualFilterConfig.ChromaKey chromaKey;
    private final VisualFilterConfig.ChromaKey chromaKeyAlt;
    /**
     * Chooses which key buildConfigs appends: 0 picks chromaKey, and any other value picks
     * chromaKeyAlt.
     */
    private int chromaIndex;
    private boolean chromaEnabled = false;
    private final VisualFilterConfig.FaceAdjustment faceAdjustment = new VisualFilterConfig.FaceAdjustment();
    private final VisualFilterConfig.SkinBeauty skinBeauty = new VisualFilterConfig.SkinBeauty(0.0f);
    private float faceLift;

    private float faceRatio;
    private PointF[] facePoints;
    private BeautyFaceInfo beautyFace;
    private FilterInfo filter;

    /**
     * Both keys get the same colour argument, mode, threshold and shadow, but they are separate
     * objects, so tuning one through its getter leaves the other as it is.
     */
    public BeautyFilterConfig() {
        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(-16711936);
        this.chromaKey = chromaKey;
        VisualFilterConfig.ChromaKey chromaKey2 = new VisualFilterConfig.ChromaKey(-16711936);
        this.chromaKeyAlt = chromaKey2;
        this.chromaIndex = 0;
        chromaKey.setMode(3);
        chromaKey.setThreshold(1.0f);
        chromaKey.setShadow(1.0f);
        chromaKey2.setMode(3);
        chromaKey2.setThreshold(1.0f);
        chromaKey2.setShadow(1.0f);
    }

    public void setKeyMode(int index) {
        chromaIndex = index;
    }

    /**
     * Returns the key that is used when the key mode is not 0, while getGreenKey returns the key
     * used for mode 0.
     */
    public VisualFilterConfig.ChromaKey getChromaKey() {
        return chromaKeyAlt;
    }

    public VisualFilterConfig.ChromaKey getGreenKey() {
        return chromaKey;
    }

    public int getKeyMode() {
        return chromaIndex;
    }

    public void setChromaEnabled(boolean chromaEnabled) {
        this.chromaEnabled = chromaEnabled;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public List<VisualFilterConfig> buildConfigs() {
        ArrayList<VisualFilterConfig> configs = new ArrayList<>();
        // hasFaceAdjust can be true only because beautyFace reports an adjustment, and then the
        // face adjustment is added with zero big-eyes and face-lift values.
        if (hasFaceAdjust()) {
            faceAdjustment.setBigEyes(bigEyes);
            faceAdjustment.setFaceLift(faceLift);
            configs.add(faceAdjustment);
        }
        // facePoints and faceRatio come from setFaceData, so a null fivePoints argument there
        // leaves out the five-senses config.
        if (beautyFace != null && facePoints != null) {
            configs.add(beautyFace.getFiveSensesConfig(faceRatio, facePoints));
        }
        if (hasBeautyAdjust()) {
            skinBeauty.setBeauty(beauty);
            skinBeauty.setWhitening(whitening);
            skinBeauty.setRuddy(ruddy);
            skinBeauty.setBeautyDetail(beautyDetail);
            configs.add(skinBeauty);
        }
        if (filter != null) {
            VisualFilterConfig fc = filter.getLookupConfig();
            if (fc != null) {
                configs.add(fc);
            }
            IMediaParamImp toning = filter.getToning();
            if (toning != null) {
                configs.addAll(CameraUtils.buildVisualFilters(toning));
            }
        }
        // Only one of the two chroma keys is ever added. Example: key mode 2 with chroma enabled
        // appends chromaKeyAlt.
        if (chromaEnabled) {
            if (chromaIndex == 0) {
                configs.add(chromaKey);
            } else {
                configs.add(chromaKeyAlt);
            }
        }
        return configs;
    }

    /**
     * The full point set goes to faceAdjustment, and the five points and ratio are kept for the
     * five-senses config. The return value tells whether a face adjustment will be built.
     */
    public boolean setFaceData(PointF[] data, PointF[] fivePoints, float ratio) {
        faceAdjustment.setFacePoints(data);
        facePoints = fivePoints;
        faceRatio = ratio;
        return hasFaceAdjust();
    }

    public boolean hasFaceAdjust() {
        // Example: bigEyes 0 and faceLift 0.2 gives true even when beautyFace is null.
        boolean has = bigEyes > 0.0f || faceLift > 0.0f;
        return has || (beautyFace != null && beautyFace.isAdjust());
    }

    public boolean hasBeautyAdjust() {
        return beauty > 0.0f || whitening > 0.0f || ruddy > 0.0f || beautyDetail > 0.0f;
    }

    public boolean isChromaEnabled() {
        return chromaEnabled;
    }

}

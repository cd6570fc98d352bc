package com.tradplus.ads;

/**
 * The actions of PreviewMenu's buttons over the preview: one call per button, made when it is
 * tapped.
 */
public interface PreviewListener {
    void onAlpha();

    void onBeauty();

    void onCopy();

    void onCutout();

    void onEdit();

    void onFilter();

    void onFlipHorizontal();

    void onFlipVertical();

    void onMask();

    void onMixedMode();

    void onReplace();

    void onRotate();

    void onSpeed();

    void onSplit();

    void onToning();

    void onTrim();

    void onVolume();
}

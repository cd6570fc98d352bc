package com.dalrivio.publik.utils;

/**
 * The editor screen as its volume panels see it: where the volumes of the original sound and the
 * music are kept.
 */
public interface EditorHost {
    GraffitiStore getGraffitiStore();
}

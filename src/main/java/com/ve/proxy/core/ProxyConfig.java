/*
 * Holds the editor's settings: three static resource URLs rerouted onto the list server named by a
 * system property, plus per-instance feature switches, limits and geometry with their defaults.
 * The static URLs are computed when the class loads. updateUrls recomputes them according to the
 * UI language. Both paths pass each URL through onListServer, which reads the property at call
 * time, so the property must be set before the class is first used, or before updateUrls runs, to
 * take effect.
 */
package com.ve.proxy.core;

import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;

import com.dalrivio.api.manager.ChangeLanguageHelper;

/**
 * Every default is a field initializer, so a plain new ProxyConfig() starts from exactly the
 * values shown here.
 */
public class ProxyConfig {
    /**
     * Computed once at class load through onListServer; updateUrls may later replace all three.
     */
    public static String appDataUrl = onListServer("http://d.mediahost.example/filemanage2/public/filemanage/file/appData");
    public static String typeDataUrl = onListServer("http://d.mediahost.example/filemanage2/public/filemanage/file/typeData");
    public static String cloudMusicUrl = onListServer("http://d.mediahost.example/filemanage2/public/filemanage/file/cloudMusicData");

    /**
     * Takes whatever appDataUrl holds when the instance is created; a later updateUrls call leaves
     * this field on the old value.
     */
    public String resourceUrl = ProxyConfig.appDataUrl;
    public String trailerPath = null;
    public boolean enableWizard = false;
    public boolean enableAutoRepeat = false;
    public boolean enableNewMv = false;
    public boolean showImageDuration = true;
    public boolean showEdit = true;
    public boolean showTrim = true;
    public boolean showVideoSpeed = true;
    public boolean showSplit = true;
    public boolean showCopy = true;
    public boolean showProportion = true;
    public boolean showSort = true;
    public boolean showText = true;
    public boolean showReverse = true;
    public boolean enableSoundEffect = true;
    public boolean showVolume = true;
    public boolean showRotate = true;
    public boolean showFlipVertical = true;
    public boolean showFlipHorizontal = true;
    public boolean extraEditFlag5 = true;
    public boolean showMusicMany = true;
    public boolean showSound = true;
    public boolean showSoundtrack = true;
    public boolean showDubbing = true;
    public boolean showFilter = true;
    public boolean showTitling = true;
    public boolean showSpecialEffects = true;
    public boolean showEffects = true;
    public boolean showClipEditing = true;
    public boolean enableDraft = true;
    public boolean enableDewatermark = true;
    public boolean enableCollage = true;
    @Deprecated
    private boolean legacyOption = true;
    public boolean enableCover = true;
    public boolean enableGraffiti = true;

    public int videoProportion = 0;
    public int albumSupportFormat = 0;
    public int mediaCountLimit = 0;
    public int voiceLayoutType = 1;
    public int filterType = 3;
    public boolean enableAlbumCamera = true;
    public boolean albumFlag = true;
    public boolean enableTextWatermark = false;
    public boolean watermarkFlag = false;
    /**
     * Starts as an empty rectangle with every side zero until a caller fills it.
     */
    public RectF areaRect = new RectF();
    public float videoDuration = 0;

    public boolean useMultiShoot = false;
    public boolean singleCameraSaveToAlbum = false;
    public boolean defaultRearCamera = false;
    public boolean enableFaceu = false;
    public boolean enableAlbum = true;
    public boolean useCustomAlbum = false;
    public boolean cameraFlag1 = true;
    public boolean cameraFlag2 = false;
    public int videoMinTime = 0;
    public int videoMaxTime = 0;
    public int cameraMvMaxTime = 0;
    public int cameraMvMinTime = 0;
    public boolean hideMv = false;
    public boolean hidePhoto = false;
    public boolean hideRec = false;
    public boolean cameraFlag3 = true;
    public boolean cameraFlag4 = false;
    public boolean cameraFlag5 = true;
    public boolean cameraFlag6 = false;
    public RectF cropRect = new RectF();
    public double bitRate = 0;
    public int frameRate = 25;
    public int extraParam1 = 0;
    public int extraParam2 = 0;
    public int extraParam3 = 0;
    public int extraParam4 = 0;
    public int extraParam5 = 0;
    public int extraParam6 = 0;
    public boolean extraSwitch = false;
    public float extraAmount = 0;
    public int extraParam7 = 0;

    public boolean enableLocalMusic = true;
    public boolean enableTitlingAndSpecialEffectOuter = true;
    public boolean enableFrontMirror = false;
    public boolean useCloudResource = true;
    public int orientation = 0;
    /**
     * The launcher's pending edit: which screen it opens and how.
     */
    public int mode = 0;
    public int editType = 0;
    public boolean enableBeauty = true;
    public boolean enablePlayMusic = false;

    /**
     * Gravity flags combined with OR, giving bottom-right placement by default.
     */
    public int watermarkGravity = Gravity.BOTTOM | Gravity.RIGHT;
    private int internalState = 0;

    /**
     * The setting that points the list servers the app names (api.media.example,
     * d.mediahost.example) at this machine: the system property "ve.list.server", the base url of
     * the list server to ask instead (stubs' ListServer), http://127.0.0.1:8787 when unset.
     */
    public static final String LIST_SERVER_PROPERTY = "ve.list.server";

    /**
     * The url given with its host replaced by the list server's; the path stays.
     */
    public static String onListServer(String url) {
        // The property is read on every call, so changing it affects only URLs built afterwards.
        String base = System.getProperty(LIST_SERVER_PROPERTY, "http://127.0.0.1:8787");
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return path < 0 ? url : base + url.substring(path);
    }

    // Switches the resource URLs to the English server paths when the UI language is English.
    public static void updateUrls(Context context) {
        // Both branches go through onListServer, so the English and default URLs differ only in
        // their paths. Instances already built keep their resourceUrl.
        if (com.dalrivio.api.manager.ChangeLanguageHelper.isEn(context)) {
            appDataUrl = onListServer("http://d.mediahost.example/filemanage2/public/file_en/file/appData");
            typeDataUrl = onListServer("http://d.mediahost.example/filemanage2/public/file_en/file/typeData");
            cloudMusicUrl = onListServer("http://d.mediahost.example/filemanage2/public/file_en/file/cloudMusicData");
        } else {
            appDataUrl = onListServer("http://d.mediahost.example/filemanage2/public/filemanage/file/appData");
            typeDataUrl = onListServer("http://d.mediahost.example/filemanage2/public/filemanage/file/typeData");
            cloudMusicUrl = onListServer("http://d.mediahost.example/filemanage2/public/filemanage/file/cloudMusicData");
        }
    }
}

package com.pelvovik.manager;

import android.content.res.Resources;
import android.text.TextUtils;

import com.dalrivio.publik.model.CloudAuthorizationInfo;

import java.util.EnumSet;

/**
 * What the editor shows and where it loads its materials from: the album settings, the editing
 * mode, which menus are hidden, and the server addresses of each kind of material. Built once by
 * the host app (see {@link com.pelvovik.api.SdkService#initConfiguration}).
 */
public class UIConfiguration {

    /** The standard editor. */
    public static final int MODE_NORMAL = 0;
    /** The editor with the full timeline (tracks for every kind of item). */
    public static final int MODE_DELUXE = 1;
    /** The picture book editor: pictures with texts and sounds, no transitions. */
    public static final int MODE_BOOKS = 2;

    /** Menus of the edit and export screen. */
    public enum EditAndExportModules {
        SOUNDTRACK, DUBBING, MUSIC_MANY, SOUND, FILTER, TITLING, SPECIAL_EFFECTS, EFFECTS, CLIP_EDITING
    }

    /** Menus of the clip editing screen. */
    public enum ClipEditingModules {
        IMAGE_DURATION_CONTROL, EDIT, TRIM, VIDEO_SPEED_CONTROL, SPLIT, COPY, PROPORTION, SORT, TEXT, REVERSE,
        VOLUME, ROTATE, FLIPVERTICAL, FLIPHORIZONTAL, TRANSITION
    }

    public boolean useCustomAlbum;
    public boolean enableAlbumCamera = true;
    public int albumSupportFormat;
    public int mediaCountLimit;
    /** The fewest media the album lets through, 0 for none. */
    public int mediaLimitMin;
    public int videoProportion;
    public int filterLayoutType;
    public boolean enableCollage = true;
    public boolean enableCover = true;
    public boolean enableGraffiti = true;
    public boolean enableSoundEffect = true;
    public boolean enableDewatermark = true;
    public boolean enableDraft = true;
    public boolean enableWizard;
    public boolean enableAutoRepeat;
    public boolean enableLocalMusic = true;
    public boolean enableTitlingAndSpecialEffectOuter;
    public boolean enableNewMV;
    /** The export screen offers no "save as template". */
    public boolean hideExportTemplate;
    private int mode;
    private int editMode;
    private String asrModel;

    public String newMVUrl;
    public String subUrl;
    public String fontUrl;
    public String stickerUrl;
    public String filterUrl;
    public String transitionUrl;
    public String backgroundUrl;
    public String newMusicUrl;
    public String newCloudMusicTypeUrl;
    public String newCloudMusicUrl;
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
    public String soundTypeUrl;
    public String soundUrl;
    /** The category list of the material server. */
    public String mResTypeUrl;
    /** The file list of the material server (effects, themes, masks, AE templates ...). */
    public String mEffectUrl;
    public String mFunctionCheckUrl;
    public String mUploadTokenUrl;
    public String mUploadUrl;
    public String mPrivateCloudUrl;
    public String mPrivateCloudKey;
    /** The draft backup service (its create, update, delete and list calls). */
    public String backupUrl;
    private String articleUrl;
    private String searchUrl;
    /** The lowest material version each list offers. */
    public int mMinVerSub;
    public int mMinVerSticker;
    public int mMinVerFilter;
    public int mMinVerEffect;
    public int mMinVerTransition;

    /** Menus switched off by the host app. */
    public final EnumSet<EditAndExportModules> hiddenEditAndExportModules;
    public final EnumSet<ClipEditingModules> hiddenClipEditingModules;

    private UIConfiguration(Builder builder) {
        useCustomAlbum = builder.useCustomAlbum;
        enableAlbumCamera = builder.enableAlbumCamera;
        albumSupportFormat = builder.albumSupportFormat;
        mediaCountLimit = builder.mediaCountLimit;
        videoProportion = builder.videoProportion;
        filterLayoutType = builder.filterLayoutType;
        enableCollage = builder.enableCollage;
        enableCover = builder.enableCover;
        enableGraffiti = builder.enableGraffiti;
        enableSoundEffect = builder.enableSoundEffect;
        enableDewatermark = builder.enableDewatermark;
        enableDraft = builder.enableDraft;
        enableWizard = builder.enableWizard;
        enableAutoRepeat = builder.enableAutoRepeat;
        enableLocalMusic = builder.enableLocalMusic;
        enableTitlingAndSpecialEffectOuter = builder.enableTitlingAndSpecialEffectOuter;
        enableNewMV = builder.enableNewMV;
        mode = builder.mode;
        editMode = builder.editMode;
        asrModel = builder.asrModel;
        newMVUrl = builder.newMVUrl;
        subUrl = builder.subUrl;
        fontUrl = builder.fontUrl;
        stickerUrl = builder.stickerUrl;
        filterUrl = builder.filterUrl;
        transitionUrl = builder.transitionUrl;
        backgroundUrl = builder.backgroundUrl;
        newMusicUrl = builder.newMusicUrl;
        newCloudMusicTypeUrl = builder.newCloudMusicTypeUrl;
        newCloudMusicUrl = builder.newCloudMusicUrl;
        mCloudAuthorizationInfo = builder.cloudAuthorizationInfo;
        soundTypeUrl = builder.soundTypeUrl;
        soundUrl = builder.soundUrl;
        mResTypeUrl = builder.resTypeUrl;
        mEffectUrl = builder.effectUrl;
        mFunctionCheckUrl = builder.functionCheckUrl;
        mUploadTokenUrl = builder.uploadTokenUrl;
        mUploadUrl = builder.uploadUrl;
        mPrivateCloudUrl = builder.privateCloudUrl;
        mPrivateCloudKey = builder.privateCloudKey;
        mMinVerSub = builder.subVer;
        mMinVerSticker = builder.stickerVer;
        hiddenEditAndExportModules = builder.hiddenEditAndExportModules.clone();
        hiddenClipEditingModules = builder.hiddenClipEditingModules.clone();
    }

    /**
     * Whether the editor takes its tablet layout: the screen is at least 600 dp wide on its
     * shorter side.
     */
    public boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isDeluxe() {
        return mode == MODE_DELUXE;
    }

    /**
     * The editor switches the full timeline on or off for the project it opens.
     */
    public void setDeluxe(boolean deluxe) {
        if (deluxe) {
            mode = MODE_DELUXE;
        } else if (mode == MODE_DELUXE) {
            mode = MODE_NORMAL;
        }
    }

    public boolean isBooks() {
        return mode == MODE_BOOKS;
    }

    /**
     * What the host opened the editor for (the launcher's feature: subtitles, effects ...), 0 for
     * plain editing.
     */
    public int getEditMode() {
        return editMode;
    }

    /** The speech recognition model (a Whisper model's name), null for the default engine. */
    public String getAsrModel() {
        return asrModel;
    }

    public void setMediaLimitMin(int min) {
        mediaLimitMin = min;
    }

    public String getEffectUrl() {
        return mEffectUrl;
    }

    /** The picture-to-video maker's article source. */
    public String getArticleUrl() {
        return articleUrl;
    }

    /** The picture-to-video maker's picture search. */
    public String getSearchUrl() {
        return searchUrl;
    }

    public static class Builder {
        private boolean useCustomAlbum;
        private boolean enableAlbumCamera = true;
        private int albumSupportFormat;
        private int mediaCountLimit;
        private int videoProportion;
        private int filterLayoutType;
        private boolean enableCollage = true;
        private boolean enableCover = true;
        private boolean enableGraffiti = true;
        private boolean enableSoundEffect = true;
        private boolean enableDewatermark = true;
        private boolean enableDraft = true;
        private boolean enableWizard;
        private boolean enableAutoRepeat;
        private boolean enableLocalMusic = true;
        private boolean enableTitlingAndSpecialEffectOuter;
        private boolean enableNewMV;
        private int mode;
        private int editMode;
        private String asrModel;
        private String newMVUrl;
        private String subUrl;
        private String fontUrl;
        private String stickerUrl;
        private String filterUrl;
        private String transitionUrl;
        private String backgroundUrl;
        private String newMusicUrl;
        private String newCloudMusicTypeUrl;
        private String newCloudMusicUrl;
        private CloudAuthorizationInfo cloudAuthorizationInfo;
        private String soundTypeUrl;
        private String soundUrl;
        private String resTypeUrl;
        private String effectUrl;
        private String functionCheckUrl;
        private String uploadTokenUrl;
        private String uploadUrl;
        private String privateCloudUrl;
        private String privateCloudKey;
        private int subVer;
        private int stickerVer;
        private final EnumSet<EditAndExportModules> hiddenEditAndExportModules = EnumSet.noneOf(EditAndExportModules.class);
        private final EnumSet<ClipEditingModules> hiddenClipEditingModules = EnumSet.noneOf(ClipEditingModules.class);

        public Builder useCustomAlbum(boolean use) {
            this.useCustomAlbum = use;
            return this;
        }

        public Builder enableAlbumCamera(boolean enable) {
            this.enableAlbumCamera = enable;
            return this;
        }

        public Builder setAlbumSupportFormat(int format) {
            this.albumSupportFormat = format;
            return this;
        }

        public Builder setMediaCountLimit(int limit) {
            this.mediaCountLimit = limit;
            return this;
        }

        public Builder setVideoProportion(int proportion) {
            this.videoProportion = proportion;
            return this;
        }

        public Builder setFilterType(int type) {
            this.filterLayoutType = type;
            return this;
        }

        public Builder enableCollage(boolean enable) {
            this.enableCollage = enable;
            return this;
        }

        public Builder enableCover(boolean enable) {
            this.enableCover = enable;
            return this;
        }

        public Builder enableGraffiti(boolean enable) {
            this.enableGraffiti = enable;
            return this;
        }

        public Builder enableSoundEffect(boolean enable) {
            this.enableSoundEffect = enable;
            return this;
        }

        public Builder enableDewatermark(boolean enable) {
            this.enableDewatermark = enable;
            return this;
        }

        public Builder enableDraft(boolean enable) {
            this.enableDraft = enable;
            return this;
        }

        public Builder enableWizard(boolean enable) {
            this.enableWizard = enable;
            return this;
        }

        public Builder enableAutoRepeat(boolean enable) {
            this.enableAutoRepeat = enable;
            return this;
        }

        public Builder enableLocalMusic(boolean enable) {
            this.enableLocalMusic = enable;
            return this;
        }

        public Builder enableTitlingAndSpecialEffectOuter(boolean enable) {
            this.enableTitlingAndSpecialEffectOuter = enable;
            return this;
        }

        public Builder enableNewMV(boolean enable, String url) {
            this.enableNewMV = enable;
            this.newMVUrl = url;
            return this;
        }

        public Builder setEditAndExportModuleVisibility(EditAndExportModules module, boolean visible) {
            if (visible) {
                hiddenEditAndExportModules.remove(module);
            } else {
                hiddenEditAndExportModules.add(module);
            }
            return this;
        }

        public Builder setClipEditingModuleVisibility(ClipEditingModules module, boolean visible) {
            if (visible) {
                hiddenClipEditingModules.remove(module);
            } else {
                hiddenClipEditingModules.add(module);
            }
            return this;
        }

        /**
         * @param mode {@link #MODE_NORMAL}, {@link #MODE_DELUXE} or {@link #MODE_BOOKS}
         */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * @param editMode see {@link UIConfiguration#getEditMode()}
         */
        public Builder setEditModel(int editMode) {
            this.editMode = editMode;
            return this;
        }

        public Builder setWhisperModel(String model) {
            this.asrModel = model;
            return this;
        }

        public Builder setTitlingUrl(String url) {
            this.subUrl = url;
            return this;
        }

        public Builder setFontUrl(String url) {
            this.fontUrl = url;
            return this;
        }

        public Builder setSpecialEffectsUrl(String url) {
            this.stickerUrl = url;
            return this;
        }

        public Builder setFilterUrl(String url) {
            this.filterUrl = url;
            return this;
        }

        public Builder setBackground(String url) {
            this.backgroundUrl = url;
            return this;
        }

        public Builder setTransitionUrl(String url) {
            this.transitionUrl = url;
            return this;
        }

        public Builder setNewMusicUrl(String url) {
            this.newMusicUrl = url;
            return this;
        }

        /**
         * @param typeUrl  category list of the cloud music
         * @param url      file list of the cloud music
         * @param artist   the music's author, shown with the list (empty: nothing shown)
         * @param homeName name of the author's site
         * @param homeUrl  address of the author's site
         * @param sign     licence text shown with the list
         * @param certUrl  address of the licence certificate picture
         */
        public Builder setNewCloudMusicUrl(String typeUrl, String url, String artist, String homeName, String homeUrl,
                                           String sign, String certUrl) {
            this.newCloudMusicTypeUrl = typeUrl;
            this.newCloudMusicUrl = url;
            if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(homeName) && TextUtils.isEmpty(homeUrl)
                    && TextUtils.isEmpty(sign) && TextUtils.isEmpty(certUrl)) {
                this.cloudAuthorizationInfo = null;
            } else {
                this.cloudAuthorizationInfo = new CloudAuthorizationInfo(artist, homeName, homeUrl, sign, certUrl);
            }
            return this;
        }

        public Builder setSoundUrl(String typeUrl, String url) {
            this.soundTypeUrl = typeUrl;
            this.soundUrl = url;
            return this;
        }

        public Builder setStickerVer(int ver) {
            this.stickerVer = ver;
            return this;
        }

        public Builder setSubVer(int ver) {
            this.subVer = ver;
            return this;
        }

        public Builder setResourceTypeUrl(String url) {
            this.resTypeUrl = url;
            return this;
        }

        public Builder setAEUrl(String url) {
            this.effectUrl = url;
            return this;
        }

        /**
         * The effect and material list address (the same list the AE templates read).
         */
        public Builder setEffectUrl(String url) {
            this.effectUrl = url;
            return this;
        }

        public Builder setFunctionCheckUrl(String url) {
            this.functionCheckUrl = url;
            return this;
        }

        public Builder setUploadFile(String tokenUrl, String uploadUrl) {
            this.uploadTokenUrl = tokenUrl;
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setPrivateCloud(String url, String key) {
            this.privateCloudUrl = url;
            this.privateCloudKey = key;
            return this;
        }

        public UIConfiguration get() {
            return new UIConfiguration(this);
        }
    }
}

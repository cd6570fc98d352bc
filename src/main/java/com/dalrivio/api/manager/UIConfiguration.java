/*
 * Collects the editor's display switches, album limits and material addresses through a Builder
 * whose get() copies every value into a new configuration. The host app builds it once and the
 * editor reads the public fields afterwards. Menus are hidden by listing them in two EnumSets: a
 * module absent from a set is shown. The builder holds the working sets, and the constructor
 * clones them so each built configuration keeps its own copy. All field initializers are
 * overwritten by the constructor, so the defaults that take effect are the builder's.
 */
package com.dalrivio.api.manager;

import android.text.TextUtils;

import com.dalrivio.publik.model.CloudAuthorizationInfo;

import java.util.EnumSet;

/**
 * What the editor shows and where it loads its materials from: the album settings, which menus
 * are hidden, and the server addresses of each kind of material. Built once by the host app.
 */
public class UIConfiguration {

    /** Menus of the edit and export screen. */
    public enum EditAndExportModules {
        /**
         * Each constant names one menu of the edit and export screen that the builder can hide;
         * only the constants put into hiddenEditAndExportModules are hidden.
         */
        SOUNDTRACK, DUBBING, MUSIC_MANY, SOUND, FILTER, TITLING, SPECIAL_EFFECTS, EFFECTS, CLIP_EDITING
    }

    /** Menus of the clip editing screen. */
    public enum ClipEditingModules {
        /**
         * Each constant names one clip editing menu that the builder can hide through
         * hiddenClipEditingModules.
         */
        IMAGE_DURATION_CONTROL, EDIT, TRIM, VIDEO_SPEED_CONTROL, SPLIT, COPY, PROPORTION, SORT, TEXT, REVERSE,
        TRANSITION
    }

    public boolean useCustomAlbum;
    /**
     * The constructor overwrites this initial value, so a default changed only here has no effect;
     * the builder's initializer is the one that counts.
     */
    public boolean enableAlbumCamera = true;
    /** 0 videos and pictures, 1 videos only, 2 pictures only. */
    public int albumSupportFormat;
    /** Most media the album lets one pick; 0 means no limit. */
    public int mediaCountLimit;
    /** 0 automatic, 1 square, 2 landscape. */
    public int videoProportion;
    /**
     * The 1 here matches the builder's default, which is the value actually applied.
     */
    public int voiceLayoutType = 1;
    public int filterLayoutType;

    /**
     * Features start switched on unless the host app turns them off, except wizard, auto repeat,
     * outer titling and new MV, which start off.
     */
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

    /**
     * Addresses are stored as given, with no check on their form, and stay null when their setter
     * is never called.
     */
    public String newMVUrl;
    /**
     * Filled by setTitlingUrl.
     */
    public String subUrl;
    public String fontUrl;
    /**
     * Filled by setSpecialEffectsUrl.
     */
    public String stickerUrl;
    public String filterUrl;
    public String transitionUrl;
    public String effectUrl;
    public String newMusicUrl;
    public String cloudMusicUrl;
    public String newCloudMusicTypeUrl;
    public String newCloudMusicUrl;
    /**
     * Null when setNewCloudMusicUrl was never called or got all five author fields empty.
     */
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
    public String soundTypeUrl;
    public String soundUrl;
    public String mAEUrl;
    public String mResTypeUrl;

    /** Menus switched off by the host app. */
    public final EnumSet<EditAndExportModules> hiddenEditAndExportModules;
    /**
     * Holds the clip editing menus switched off by the host app, built from the builder's set in
     * the same way as the edit and export set.
     */
    public final EnumSet<ClipEditingModules> hiddenClipEditingModules;

    /**
     * Copies the builder's values, so the builder's defaults are the ones a configuration ends up
     * with.
     */
    private UIConfiguration(Builder builder) {
        useCustomAlbum = builder.useCustomAlbum;
        enableAlbumCamera = builder.enableAlbumCamera;
        albumSupportFormat = builder.albumSupportFormat;
        mediaCountLimit = builder.mediaCountLimit;
        videoProportion = builder.videoProportion;
        voiceLayoutType = builder.voiceLayoutType;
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
        newMVUrl = builder.newMVUrl;
        subUrl = builder.subUrl;
        fontUrl = builder.fontUrl;
        stickerUrl = builder.stickerUrl;
        filterUrl = builder.filterUrl;
        transitionUrl = builder.transitionUrl;
        effectUrl = builder.effectUrl;
        newMusicUrl = builder.newMusicUrl;
        newCloudMusicTypeUrl = builder.newCloudMusicTypeUrl;
        newCloudMusicUrl = builder.newCloudMusicUrl;
        mCloudAuthorizationInfo = builder.cloudAuthorizationInfo;
        soundTypeUrl = builder.soundTypeUrl;
        soundUrl = builder.soundUrl;
        mAEUrl = builder.aeUrl;
        mResTypeUrl = builder.resTypeUrl;
        // The sets are cloned so that later builder calls, such as hiding another menu and calling
        // get() again, leave this configuration's sets unchanged.
        hiddenEditAndExportModules = builder.hiddenEditAndExportModules.clone();
        hiddenClipEditingModules = builder.hiddenClipEditingModules.clone();
    }

    /**
     * Collects the settings. Each setter returns the builder for chaining, and get() may be called
     * more than once.
     */
    public static class Builder {
        private boolean useCustomAlbum;
        private boolean enableAlbumCamera = true;
        private int albumSupportFormat;
        private int mediaCountLimit;
        private int videoProportion;
        private int voiceLayoutType = 1;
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
        private String newMVUrl;
        private String subUrl;
        private String fontUrl;
        private String stickerUrl;
        private String filterUrl;
        private String transitionUrl;
        private String effectUrl;
        private String newMusicUrl;
        private String newCloudMusicTypeUrl;
        private String newCloudMusicUrl;
        private CloudAuthorizationInfo cloudAuthorizationInfo;
        private String soundTypeUrl;
        private String soundUrl;
        private String aeUrl;
        private String resTypeUrl;
        /**
         * Both sets start empty, so every menu is shown until a setter hides it.
         */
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

        public Builder setVoiceLayoutType(int type) {
            this.voiceLayoutType = type;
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

        /**
         * Sets the switch and the address in one call; passing false with an address still stores
         * the address.
         */
        public Builder enableNewMV(boolean enable, String url) {
            this.enableNewMV = enable;
            this.newMVUrl = url;
            return this;
        }

        /**
         * Hiding adds the module and showing removes it. EnumSet ignores duplicates and absent
         * elements, so the last call for a module decides: hide FILTER, hide SOUND, then show
         * FILTER leaves only SOUND hidden.
         */
        public Builder setEditAndExportModuleVisibility(EditAndExportModules module, boolean visible) {
            if (visible) {
                hiddenEditAndExportModules.remove(module);
            } else {
                hiddenEditAndExportModules.add(module);
            }
            return this;
        }

        /**
         * Works in the same way as the edit and export menus: false adds the module to the hidden
         * set, and true removes it.
         */
        public Builder setClipEditingModuleVisibility(ClipEditingModules module, boolean visible) {
            if (visible) {
                hiddenClipEditingModules.remove(module);
            } else {
                hiddenClipEditingModules.add(module);
            }
            return this;
        }

        /**
         * Stored in subUrl.
         */
        public Builder setTitlingUrl(String url) {
            this.subUrl = url;
            return this;
        }

        public Builder setFontUrl(String url) {
            this.fontUrl = url;
            return this;
        }

        /**
         * Stored in stickerUrl.
         */
        public Builder setSpecialEffectsUrl(String url) {
            this.stickerUrl = url;
            return this;
        }

        public Builder setFilterUrl(String url) {
            this.filterUrl = url;
            return this;
        }

        public Builder setTransitionUrl(String url) {
            this.transitionUrl = url;
            return this;
        }

        public Builder setEffectUrl(String url) {
            this.effectUrl = url;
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
            // The two list addresses are stored whatever the author fields hold.
            this.newCloudMusicTypeUrl = typeUrl;
            this.newCloudMusicUrl = url;
            // TextUtils.isEmpty counts null and "" alike. When all five fields are empty, no
            // authorization info is kept. If even one field is set, for example only sign, an info
            // object is made with the other four passed as they are, null or empty included.
            if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(homeName) && TextUtils.isEmpty(homeUrl)
                    && TextUtils.isEmpty(sign) && TextUtils.isEmpty(certUrl)) {
                this.cloudAuthorizationInfo = null;
            } else {
                this.cloudAuthorizationInfo = new CloudAuthorizationInfo(artist, homeName, homeUrl, sign, certUrl);
            }
            return this;
        }

        /**
         * Stores the category list and the file list of the sound effects as a pair.
         */
        public Builder setSoundUrl(String typeUrl, String url) {
            this.soundTypeUrl = typeUrl;
            this.soundUrl = url;
            return this;
        }

        public Builder setAEUrl(String url) {
            this.aeUrl = url;
            return this;
        }

        /**
         * Stored in mResTypeUrl.
         */
        public Builder setResouceTypeUrl(String url) {
            this.resTypeUrl = url;
            return this;
        }

        /**
         * Builds a separate configuration, with cloned menu sets, from the builder's values at the
         * moment of the call.
         */
        public UIConfiguration get() {
            return new UIConfiguration(this);
        }
    }
}

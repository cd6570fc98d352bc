package com.alvaza.models.customfilter;

/**
 * Animations come in two kinds: those over the whole video and those bound to the shown frame.
 */
public interface IAnimation {

	int getId();


    /**
     *  false--全局动画（动画轨道），相对于整个视频；
     *  true--作用于画面动画（轨道动画）。
     */
    boolean isApplyScreen();

    /**
     * Whether the animation runs word by word (karaoke), as its package's config says ("kok": 1).
     */
    boolean isKok();

    /**
     * Whether the animation draws its item as a pen writes it (a paint animation), as its
     * package's config says (one "other" entry, named "pen").
     */
    boolean isPaintMode();
}

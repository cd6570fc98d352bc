/*
 * Collects the editor's menu actions as callbacks, grouped in the code under marked menus: video,
 * audio, text, picture-in-picture, effects and watermark. It also holds getters for the selected
 * object and collage, one plain cancel call and two cancel calls with level numbers, and
 * onSeekFraction. Most calls take no arguments. The few that do pass a flag (onBeauty,
 * onTextAnim), an int (onMorph, onTextUnifiedSetting) or a float (onMorphOffset, onProportion,
 * onSeekFraction) for the implementer to act on.
 */
package com.pelvovik.listener;

import com.pelvovik.model.CollageInfo;

/**
 *
 * 编辑器的编辑处理接口
 */
public interface EditorActionListener {

    /**
     * One callback per menu action of EditMenuFragment, in the form the menu calls them.
     */
    Object getCurrent();//获取当前选中的对象

    /**
     * Returns a CollageInfo directly, unlike getCurrent, whose Object result callers must cast.
     */
    CollageInfo getCurrentCollage();

    void onCancel();

    void onCancelLevelThree();

    void onCancelLevelFour();

    void onMenuItemChanged();

    void onPadMenuClick();

    void onSeekFraction(float percent);

    // 视频菜单
    void onSplit();

    void onTransition();

    void onSpeed();

    void onCurveSpeed();

    void onVolume();

    void onVolumeMute();

    void onShake();

    void onPictureDuration();

    void onBlurry();

    void onMorph(int option);

    void onMorphOffset(float offset);

    void onDelete();

    void onCopy();

    void onPanorama();

    void onEdit();

    void onSwitchToPip();

    void onPipSwitch();

    void onReplace();

    void onAudioSeparate();

    void onFilter();

    void onFilterAdd();

    void onAdjust();

    void onAdjustAdd();

    void onEqualizer();

    void onAlpha();

    void onNoise();

    void onMask();

    void onBeauty(boolean beauty);

    void onVoiceChange();

    void onUpsideDown();

    void onFreeze();

    void onVideoText();

    void onVideoMatting();

    void onImageMatting();

    void onCutout();

    void onRotate();

    void onMirrorHorizontal();

    void onMirrorVertical();

    void onCrop();

    void onEditText();

    void onAnimIn();

    void onAnimOut();

    void onAnimGroup();

    void onProportion(float proportion);

    void onCanvasColor();

    void onCanvasStyle();

    void onCanvasBlurry();

    // 音频菜单
    void onMusic();

    void onSoundEffects();

    void onBeatPoint();

    void onAudio();

    void onExtractMusic();

    void onAudioFade();

    // 文字菜单
    void onAddText();

    void onSubtitleTemplate();

    void onIdentifySubtitles();

    void onIdentifyLyrics();

    void onAddSticker();

    void onGraffiti();

    void onDoodle();

    void onSubtitleFile();

    void onTextBatchEdit();

    void onTextUnifiedSetting(int x);

    void onTextStyle();

    void onTextColor();

    void onTextToSpeech();

    void onTextFlower();

    void onTextAlign();

    void onTextAnim(boolean anim);

    void onTemplateTextToSpeech();

    void onStickerAnim();

    void onBinding();

    void onLevel();

    void onTrack();

    void onAdd();

    // 画中画菜单
    void onAddPip();

    void onPipRecord();

    void onMixed();

    // 特效菜单
    void onEffects();

    void onEffectAdjust();

    void onParticle();

    void onShelter();

    // 水印菜单
    void onAddWatermark();

    void onMosaic();

    void onWatermark();

    void onWater();

    void onWatermarkReplace();

    void onWatermarkPosition();
}

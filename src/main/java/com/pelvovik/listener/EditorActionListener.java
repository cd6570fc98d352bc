package com.pelvovik.listener;

import com.pelvovik.model.CollageInfo;

/**
 *
 * 编辑器的编辑处理接口
 */
public interface EditorActionListener {

    /**
     * One callback per editor action. Implementers must supply every method, even for actions they
     * do not offer.
     */
    void onSplit();

    void onCopy();

    void onSpeed();

    void onVolume();

    /**
     * Value-carrying callbacks such as color, alpha, speed, volume, layer, lock and mute pass the
     * new value.
     */
    void onSelectColor(int color);

    void onReverse();

    void onFreeze();

    void onBeauty();

    void onCrop();

    void onFilter();

    void onAdjust();

    void onAnimation();

    void onMask();

    void onMixMode();

    void onTransparency();

    void onReplace();

    void onChromaKey();

    void onTransition();

    void onSort();

    void onAddText();

    void onTextStyle();

    void onTextFont();

    void onTextAnimation();

    void onTextColor();

    void onTextBubble();

    void onAddSticker();

    void onLockChanged(boolean locked);

    void onStickerAnimation();

    void onAddEffect();

    void onReplaceEffect();

    void onAddMusic();

    void onAddSound();

    void onRecord();

    void onExtractAudio();

    void onFadeInOut();

    void onBeat();

    void onAddPip();

    void onMainToPip();

    void onPipToMain();

    void onCanvasColor();

    void onCanvasBlur();

    void onCanvasStyle();

    void onProportion();

    void onBackground();

    void onCover();

    void onAlphaChanged(float alpha);

    void onSubtitle();

    void onSpeechToText();

    void onTextToSpeech();

    void onVoiceChange();

    void onNoiseReduction();

    void onMirror();

    void onRotate();

    void onFlip();

    Object getCurrent();//获取当前选中的对象

    void onPosition();

    void onAlign();

    void onSpeedChanged(float speed);

    void onLayerUp();

    void onLayerDown();

    void onLayerTop();

    void onLayerBottom();

    void onKeyframe();

    void onDoodle();

    void onMosaic();

    void onWatermark();

    void onBorder();

    void onCurveSpeed();

    void onMuteChanged(boolean mute);

    void onStabilize();

    void onCutout();

    void onCancel();

    void onDelete();

    void onEdit();

    void onStroke();

    void onShadow();

    void onLabel();

    void onTemplate();

    /**
     * Typed counterpart of getCurrent for collage selections.
     */
    CollageInfo getCurrentCollage();

    void onCollage();

    void onAddMedia();

    void onInsert();

    void onApplyToAll();

    void onReset();

    void onConfirm();

    /**
     * Undo and redo are separate calls; neither carries a step count.
     */
    void onUndo();

    void onRedo();

    void onLayerChanged(int layer);

    void onPlay();

    void onSave();

    void onPreview();

    void onTrim();

    void onDuration();

    void onEditText();

    void onVolumeChanged(float volume);

    void onColorGrade();
}

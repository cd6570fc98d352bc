/*
 * Holds a fixed five-line subtitle template: a title and four lines of a poem. Each line is a
 * TextLayer wrapped in a different Transition2 subclass: push, fade, wipe, zoom and spin. The
 * constructor builds all five. applyTo then runs each transition against one shared CanvasObject
 * at a given time, always in the order title, then lines one to four, so later transitions act on
 * the object after the earlier ones.
 */
package com.dalrivio.lite.animation;

import android.graphics.Color;
import android.graphics.Rect;

import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;
import com.dalrivio.lite.model.layer.FadeTransition;
import com.dalrivio.lite.model.layer.PushTransition;
import com.dalrivio.lite.model.layer.SpinTransition;
import com.dalrivio.lite.model.layer.TextLayer;
import com.dalrivio.lite.model.layer.Transition2;
import com.dalrivio.lite.model.layer.WipeTransition;
import com.dalrivio.lite.model.layer.ZoomTransition;

/**
 * 字幕模板集
 */

public class SubtitleTemplateSet {

    private Transition2 titleStyle;
    private Transition2 lineOneStyle;
    private Transition2 lineTwoStyle;
    private Transition2 lineThreeStyle;
    private Transition2 lineFourStyle;

    public SubtitleTemplateSet() {
        // Every layer uses the same Rect(6, 6, 6, 6), and the colours alternate black and red.
        // Only the fourth line is right-aligned.
        TextLayer title = new TextLayer(357, 53, new Rect(6, 6, 6, 6), "静夜思", Color.rgb(0x00, 0x00, 0x00), TextLayout.Alignment.left);
        titleStyle = new PushTransition(title);
        TextLayer lineOne = new TextLayer(375, 71, new Rect(6, 6, 6, 6), "床前明月光", Color.rgb(0xE6, 0x00, 0x12), TextLayout.Alignment.left);
        lineOneStyle = new FadeTransition(lineOne);
        TextLayer lineTwo = new TextLayer(375, 96, new Rect(6, 6, 6, 6), "疑是地上霜", Color.rgb(0x00, 0x00, 0x00), TextLayout.Alignment.left);
        lineTwoStyle = new WipeTransition(lineTwo);
        TextLayer lineThree = new TextLayer(375, 80, new Rect(6, 6, 6, 6), "举头望明月", Color.rgb(0xE6, 0x00, 0x12), TextLayout.Alignment.left);
        lineThreeStyle = new ZoomTransition(lineThree);
        TextLayer lineFour = new TextLayer(375, 128, new Rect(6, 6, 6, 6), "低头思故乡", Color.rgb(0x00, 0x00, 0x00), TextLayout.Alignment.right);
        lineFourStyle = new SpinTransition(lineFour);
    }

    /**
     * @param time 当前时间
     */
    public void applyTo(CanvasObject pipObject, float time) {
        // A null style is skipped, and the rest still apply in order.
        if (titleStyle != null) {
            titleStyle.apply(pipObject, time);
        }
        if (lineOneStyle != null) {
            lineOneStyle.apply(pipObject, time);
        }
        if (lineTwoStyle != null) {
            lineTwoStyle.apply(pipObject, time);
        }
        if (lineThreeStyle != null) {
            lineThreeStyle.apply(pipObject, time);
        }
        if (lineFourStyle != null) {
            lineFourStyle.apply(pipObject, time);
        }

    }
}

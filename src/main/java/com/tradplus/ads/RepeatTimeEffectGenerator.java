/*
 * Rebuilds a single video item as up to three clones to apply a time effect between startTime and
 * endTime, given in seconds. The first clone is an optional leading one before the effect. The
 * second covers the effect window at twice the source speed with o(true). The third is a trailing
 * clone, added when the window ends before trimOut. Each clone is also registered on mediaObject
 * when one is given, and items is cleared, refilled in place and returned.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

/**
 * 重复时间特效
 * <p>针对视频，实现重复 N 秒特效</p>
 */
class RepeatTimeEffectGenerator implements TimeEffectUtils.EffectHandler {
    String name = "RepeatTimeEffectGenerator";

    @Override
    public List<VisualM> apply(MediaObject mediaObject, float bindPosition, List<VisualM> items, float startTime, float endTime, Object... extras) {
        // Lists with more than one item, or with no VideoObject, come back unchanged; items is
        // cleared only after both checks pass.
        if (items.size() > 1) {
            return items;
        }
        // 作用区间起始时间
        int startMillis = (int) (startTime * 1000);
        // Seconds are truncated to whole milliseconds; for example, startTime 1.5 and endTime 4.0
        // give 1500, 4000 and durationMillis 2500.
        int endMillis = (int) (endTime * 1000);
        int durationMillis = endMillis - startMillis;
        VideoObject bindImage = TimeEffectUtils.findVideoObject(items);
        if (bindImage == null) {
            return items;
        }
        // 视频参数控制
        float videoSpeed = bindImage.S();
        int trimOut = bindImage.b();
        bindImage.e();

        items.clear();

        int clipFrom = bindImage.n();
        int clipTo = bindImage.o() == 0 ? trimOut : bindImage.o();

        int totalTime = clipFrom;
        int timelineOffset = bindImage.m();
        // 声明正序片段
        VideoObject clonedImage;
        // 第一个正序片段
        clonedImage = TimeEffectUtils.cloneForTimeEffect(bindImage);
        // The leading clone exists only when startMillis > 0. With m() of 0, speed 1 and
        // startMillis 1500, its first range is 0..1500 and its second is clipFrom..min(clipFrom +
        // 1500, clipTo), and both running offsets move to those ends.
        if (startMillis > 0) {
            int clipStart = bindImage.m();
            int clipEnd = (int) (clipStart + startMillis * videoSpeed);
            clonedImage.b(clipStart, clipEnd); // 裁剪
            int trimEnd = Math.min(totalTime + startMillis, clipTo);
            clonedImage.c(totalTime, trimEnd); // 截取
            if (mediaObject != null) {
                mediaObject.addBindedImageObjectInternal(clonedImage, bindPosition);
            }
            items.add(clonedImage);
            timelineOffset = clipEnd;
            totalTime = trimEnd;
        }


        // 声明变速片段
        // 第二个变速片段
        clonedImage = TimeEffectUtils.cloneForTimeEffect(bindImage);
        int repeatStart = timelineOffset;
        // The first range scales with speed: 2500 ms at speed 1 gives repeatStart..repeatStart +
        // 2500, while the second range ends at clipFrom + endMillis, capped at clipTo.
        int repeatEnd = (int) (timelineOffset + durationMillis * videoSpeed);
        clonedImage.b(repeatStart, repeatEnd); // 裁剪
        int repeatOutEnd = Math.min(clipTo, clipFrom + endMillis);
        clonedImage.c(totalTime, repeatOutEnd); // 截取
        // 速度设为两倍
        clonedImage.b(videoSpeed * 2);
        clonedImage.o(true);
        if (mediaObject != null) {
            mediaObject.addBindedImageObjectInternal(clonedImage, bindPosition);
        }
        items.add(clonedImage);
        timelineOffset = clonedImage.l();
        totalTime = repeatOutEnd;


        // Added only when endMillis < trimOut. Its speed is (l() - m()) / (o() - n()) read back
        // from the clone in float arithmetic, so equal o() and n() give Infinity or NaN.
        if (endMillis < trimOut) {
            clonedImage = TimeEffectUtils.cloneForTimeEffect(bindImage);
            int nextStart = timelineOffset;
            int nextEnd = bindImage.l();
            clonedImage.b(nextStart, nextEnd); // 裁剪
            clonedImage.c(totalTime, clipTo); // 截取
            // 调整速度
            clonedImage.b((clonedImage.l() - clonedImage.m() + 0f) / (clonedImage.o() - clonedImage.n()));
            if (mediaObject != null) {
                mediaObject.addBindedImageObjectInternal(clonedImage, bindPosition);
            }
            items.add(clonedImage);
        }
        return items;
    }
}

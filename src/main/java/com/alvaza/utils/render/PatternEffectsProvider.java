/*
 * Fills a span with alternating slots of type 65552. The slots are 100 ms long with id 0 and 200
 * ms long with random ids from 1 to 31. Each call turns the span into milliseconds, then takes the
 * id sequence from the store or generates it and writes it back. Repeated calls with the same
 * store therefore reuse the same ids. All slots are clipped to the span's end.
 */
package com.alvaza.utils.render;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>描述：音效处理类</p>
 */
class PatternEffectsProvider implements AnimationEffectUtils.AnimationEffect {
    private static Random random;
    /**
     * Length of each zero-id slot, despite the name.
     */
    private int endTimeMillisecond = 100;
    /**
     * Length of each slot that carries a random id, despite the name.
     */
    private int startTimeMillisecond = 200;

    public PatternEffectsProvider() {
        random = new Random();
    }

    @Override
    public List<AnimationEffects> apply(float startTime, float endTime, EffectResourceStore store) {
        List<AnimationEffects> animationEffectses = new ArrayList<>();
        int endMillisecond = (int) (endTime * 1000f);
        int start = (int) (startTime * 1000f);
        short[] data = null;
        int soundEffectLength = endMillisecond - start;
        // If getData fails or its value is not a short[], data stays null and a fresh sequence
        // replaces the stored value.
        try {
            if (store != null) {
                data = (short[]) store.getData();
            }
        } catch (Exception e) {
            // 缓存数据不可用时重新生成
        }
        if (data == null) {
            // There is one id per full 300 ms cycle, so a 1000 ms span gives 3. A span under 300
            // ms gives 0 and an empty list.
            int cycle = (soundEffectLength / (endTimeMillisecond + startTimeMillisecond));
            if (cycle <= 0) return animationEffectses;
            data = new short[cycle];
            for (int i = 0; i < data.length; i++) {
                data[i] = getNextSoundID();
            }
            if (store != null) {
                store.setData(data);
            }
        }
        // For 0 to 1000 ms with 3 ids, the slots are 0–100 (0), 100–300 (id), 300–400, 400–600,
        // 600–700 and 700–900. The breaks stop early when a cached sequence is longer than the
        // span.
        for (int i = 0; i < data.length; i++) {
            if (start >= endMillisecond) break;
            AnimationEffects r = new AnimationEffects(65552, 0, start, Math.min(endTimeMillisecond + start, endMillisecond));
            start += endTimeMillisecond;
            animationEffectses.add(r);
            if (start >= endMillisecond) break;
            AnimationEffects effect = new AnimationEffects(65552, data[i], start, Math.min(startTimeMillisecond + start, endMillisecond));
            // Both offset arguments are half the 200 ms slot length, that is, 100.
            effect.setOffset(startTimeMillisecond / 2, startTimeMillisecond / 2);
            animationEffectses.add(effect);
            start += startTimeMillisecond;
        }
        // A trailing zero-id slot fills what remains after the last id slot, which is 900–1000 in
        // the 1000 ms example.
        if (data.length > 0 && (start < endMillisecond)) {
            AnimationEffects r = new AnimationEffects(65552, 0, start, Math.min(endTimeMillisecond + start, endMillisecond));
            animationEffectses.add(r);
        }
        return animationEffectses;
    }

    /**
     * Draws from 0 to 31 and redraws on 0, so only 1 to 31 come back and 0 stays distinct from the
     * silent slots.
     */
    private short getNextSoundID() {
        int sounds = 32;
        short current;
        do {
            current = (short) random.nextInt(sounds);
        } while (current == 0);
        return current;
    }

}

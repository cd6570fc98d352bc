package com.alvaza.utils.render;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

/**
 * Rebuilds a single video object so that the span between timeIn and timeOut plays several times
 * in a row: normal playback before the span, the span repeated, then the rest of the source. The
 * repeats take the place of the source that follows the span, so the clip keeps its length and
 * its end shows the same source time as normal playback.
 */
class RepeatTimeEffect implements TimeEffectUtils.TimeEffect {
    /**
     * How often the span plays when the effect's arguments name no count.
     */
    private static final int DEFAULT_TIMES = 2;

    /**
     * @param param an Integer first argument, when present, is the number of times the span
     *              plays (at least 1)
     */
    @Override
    public List<VisualM> apply(MediaObject source, float scenePts, List<VisualM> out,
                               float timeIn, float timeOut, Object... param) {
        // Only a single visual (or none) is split; anything larger is returned untouched.
        if (out.size() > 1) {
            return out;
        }
        VideoObject vobj = TimeEffectUtils.findVideoObject(out);
        if (vobj == null) {
            return out;
        }
        int times = DEFAULT_TIMES;
        if (param != null && param.length > 0 && param[0] instanceof Integer) {
            times = Math.max(1, (Integer) param[0]);
        }
        // Seconds to milliseconds, as SlowTimeEffect does.
        int spanStart = (int) (timeIn * 1000);
        int spanEnd = (int) (timeOut * 1000);
        int lineStart = vobj.getTimelineStart();
        int lineEnd = vobj.getTimelineEnd() == 0 ? lineStart + vobj.getDuration() : vobj.getTimelineEnd();
        int clipStart = vobj.getClipStart();
        int clipEnd = vobj.getClipEnd();
        float speed = vobj.getSpeed();
        if (spanEnd <= spanStart || lineStart + spanStart >= lineEnd) {
            return out;
        }
        out.clear();

        int position = lineStart;
        // Before the span: normal playback.
        if (spanStart > 0) {
            VideoObject head = TimeEffectUtils.prepareVideoObject(vobj);
            head.setClipRange(clipStart, (int) (clipStart + spanStart * speed));
            head.setTimeline(position, position + spanStart);
            add(source, scenePts, out, head);
            position += spanStart;
        }
        // The span, played times times; only the first pass keeps the clip's sound.
        int spanClipStart = (int) (clipStart + spanStart * speed);
        int spanClipEnd = (int) (clipStart + spanEnd * speed);
        int spanLength = spanEnd - spanStart;
        for (int i = 0; i < times && position < lineEnd; i++) {
            VideoObject repeat = TimeEffectUtils.prepareVideoObject(vobj);
            int end = Math.min(lineEnd, position + spanLength);
            repeat.setClipRange(spanClipStart, spanClipStart + (int) ((end - position) * speed));
            repeat.setTimeline(position, end);
            repeat.setAudioMuted(i > 0);
            add(source, scenePts, out, repeat);
            position = end;
        }
        // After the repeats the source resumes where normal playback would be.
        if (position < lineEnd) {
            int resume = (int) (clipStart + (position - lineStart) * speed);
            if (resume < clipEnd) {
                VideoObject tail = TimeEffectUtils.prepareVideoObject(vobj);
                tail.setClipRange(resume, clipEnd);
                tail.setTimeline(position, lineEnd);
                add(source, scenePts, out, tail);
            }
        }
        return out;
    }

    private static void add(MediaObject source, float scenePts, List<VisualM> out, VideoObject object) {
        out.add(object);
        if (source != null) {
            source.addBindedImageObjectInternal(object, scenePts);
        }
    }
}

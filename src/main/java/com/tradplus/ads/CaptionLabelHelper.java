package com.tradplus.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.dalrivio.publik.ui.CaptionDrawRect;
import com.pelvovik.model.WordInfoExt;

/**
 * The subtitle panel's label receiver: a subtitle whose box keeps its
 * size is told when its labels have been measured again; it then takes the measured size and the
 * frame around it ({@link CaptionDrawRect}) is laid out again at the player's position.
 */
public class CaptionLabelHelper {
    private final Activity activity;
    private final PositionProvider positionProvider;
    private CaptionDrawRect drawRect;
    private WordInfoExt selected;
    private LabelReceiver receiver;

    public CaptionLabelHelper(Activity activity, PositionProvider provider) {
        this.activity = activity;
        this.positionProvider = provider;
    }

    /** The frame laid out around the selected subtitle. */
    public void setDrawRect(CaptionDrawRect view) {
        drawRect = view;
    }

    /** The subtitle the frame follows. */
    public void select(WordInfoExt word) {
        selected = word;
    }

    /** Registers a receiver on the subtitle's caption unless the caption sizes itself. */
    public void register(WordInfoExt word) {
        if (word == null || word.getCaption() == null || word.getCaption().isAutoSize()) {
            return;
        }
        selected = word;
        receiver = new LabelReceiver();
        word.getCaption().registered(receiver);
    }

    public void unregister(WordInfoExt word) {
        if (receiver != null && word != null && word.getCaption() != null) {
            word.getCaption().unRegistered(receiver);
        }
        receiver = null;
    }

    /**
     * A new receiver for the selected subtitle (the one before is unregistered), which a caption
     * takes with cutoverCaption.
     */
    public BroadcastReceiver getLabelReceiver() {
        if (selected != null) {
            unregister(selected);
            receiver = new LabelReceiver();
        }
        return receiver;
    }

    /**
     * Lays the frame out again around the selected subtitle; it shows only while the position (ms)
     * is within the subtitle's time.
     */
    public void relayout(int position) {
        if (drawRect == null || selected == null || selected.getCaption() == null) {
            return;
        }
        boolean shown = selected.getStart() <= position && position <= selected.getEnd();
        drawRect.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        CaptionExtObject caption = selected.getCaption();
        drawRect.setAngle(caption.getRotateCaption());
        drawRect.setDrawRect(CaptionUtils.computeCornerPoints(caption, drawRect));
    }

    class LabelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(intent instanceof LabelStatusUpdatedIntent) || selected == null) {
                return;
            }
            selected.refreshSize();
            activity.runOnUiThread(() -> relayout(positionProvider.getCurrentPosition()));
        }
    }

    public interface PositionProvider {
        int getCurrentPosition();
    }
}

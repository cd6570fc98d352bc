/*
 * Draws a white vertical line at the view's horizontal centre and keeps an icon-sized tap area at
 * its right edge, reporting single-finger presses there to a listener. Mode 0 anchors the line to
 * the bottom. Any other mode puts a fixed-length line near the top and can add a red diagonal when
 * level is set. onDraw recomputes the tap area, so onTouchEvent hit-tests against the rectangle
 * from the latest draw.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.EditConstants;

public class CenterlineView extends View {
    private Context context;
    private Bitmap icon;
    private Rect iconRect = new Rect();
    private Paint linePaint = new Paint();
    private int viewHeight;

    private int mode = 1;
    private int topOffset = 0;

    private int thumbLineHeight;
    private boolean level = false;
    private Paint levelPaint = new Paint();

    public CenterlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        linePaint.setAntiAlias(true);

        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.WHITE);
        viewHeight = EditConstants.itemHeight;
        topOffset = EditConstants.verticalPadding / 2;
        // Decoded once here; onDraw reads only its width and height to size iconRect.
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_add_media);
        thumbLineHeight = getResources().getDimensionPixelSize(R.dimen.thumb_line_height);

        levelPaint.setStrokeWidth(6f);
        levelPaint.setColor(ContextCompat.getColor(context, R.color.red));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float j = (this.getWidth() / 2.0f);
        if (mode == 0) {
            // The line is 54dp long and ends topOffset pixels above the bottom edge.
            canvas.drawLine(j, this.getHeight() - topOffset - CoreUtils.dip2px(context, 54),
                    j, this.getHeight() - topOffset, linePaint);
            // Vertical padding counts twice here versus once in the other mode: viewHeight 100,
            // icon height 40 and topOffset 10 give top 30 + 20 = 50, a rectangle from y 50 to 90
            // flush with the right edge.
            float top = (viewHeight - icon.getHeight()) / 2.0f + topOffset * 2;
            iconRect.set(this.getWidth() - icon.getWidth(),
                    (int) (top),
                    this.getWidth(),
                    (int) (top + icon.getHeight()));
        } else {
            int y = CoreUtils.dip2px(context, 26);
            // Starts 26dp from the top and runs thumb_line_height pixels, regardless of the view's
            // height.
            canvas.drawLine(j, y, j, y + thumbLineHeight, linePaint);
            float top = (viewHeight - icon.getHeight()) / 2.0f + topOffset;
            iconRect.set(this.getWidth() - icon.getWidth(),
                    (int) (top),
                    this.getWidth(),
                    (int) (top + icon.getHeight()));

            // Runs from the left edge at one fifth of the height to the right edge 10px above the
            // bottom.
            if (level) {
                canvas.drawLine(0, this.getHeight() / 5, this.getWidth(),
                        this.getHeight() - 10, levelPaint);
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLevel(boolean level) {
        this.level = level;
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // This view only receives ACTION_UP if its ACTION_DOWN returned true, which happens only
        // for a press inside iconRect with a listener set.
        if (event.getAction() == MotionEvent.ACTION_UP)
            performClick();

        if (event.getPointerCount() == 1) {
            if (listener != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Coordinates are truncated to int; a press outside the rectangle returns
                        // false, so the rest of that gesture is not delivered here.
                        if (iconRect.contains((int) event.getX(), (int) event.getY())) {
                            listener.onClick();
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    public interface CenterlineClickListener {
        void onClick();
    }

    private CenterlineClickListener listener;

    public void setListener(CenterlineClickListener listener) {
        this.listener = listener;
    }

}

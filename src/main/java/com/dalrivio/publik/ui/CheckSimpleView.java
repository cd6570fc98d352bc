package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Item image of the timeline's item lists: a border while checked, a dot in the corner while the
 * item covers the playing time ("belongs" to it), and, with dots drawing on, a row of dots along
 * the bottom that marks an audio item.
 */
public class CheckSimpleView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean checked;
    private boolean belong;
    private boolean drawDots;

    public CheckSimpleView(Context context) {
        this(context, null);
    }

    public CheckSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.parseColor("#FF5A5F"));
        dotPaint.setColor(Color.WHITE);
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    /**
     * @param belong whether the item covers the playing time
     */
    public void setBelong(boolean belong) {
        if (this.belong != belong) {
            this.belong = belong;
            invalidate();
        }
    }

    public void setIsDrawDots(boolean drawDots) {
        this.drawDots = drawDots;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dot = 2 * density;
        if (drawDots) {
            float y = getHeight() - 3 * dot;
            for (float x = 3 * dot; x < getWidth() - dot; x += 4 * dot) {
                canvas.drawCircle(x, y, dot / 2, dotPaint);
            }
        }
        if (belong) {
            canvas.drawCircle(getWidth() - 3 * dot, 3 * dot, dot, dotPaint);
        }
        if (checked) {
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}

/*
 * Draws its drawable as a rounded image with a border in place of the stock image drawing, and
 * tracks a checked state through Checkable. Style attributes read in the constructor give the
 * initial state, colours, border width and corner radius. Each setter stores its value and then
 * calls invalidate, so the next onDraw repaints with it. The border colour is chosen on each draw
 * from the checked state, and with no drawable the parent's own drawing runs.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.pelvovik.R;
import com.dalrivio.publik.utils.GraphicsHelper;
import com.alvaza.base.lib.ui.RotateImageView;
import com.alvaza.base.lib.utils.CoreUtils;

public class ExtSquareImageView extends RotateImageView implements Checkable {

    private int borderWidth = 3;

    private int borderColorUnchecked = 0xFF000000;
    private int borderColorChecked = 0xFF00FF00;

    private int bgColor = Color.TRANSPARENT;


    private boolean checked = false;
    private int cornersRadius = 20;
    private final int defaultSize = 100;

    private int spare = 0;

    public ExtSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute values replace the field initialisers. Missing attributes fall back to
        // defaults, with a 2dp border width and a 10dp corner radius converted to pixels. The
        // TypedArray must be recycled after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtSquare);
        checked = a.getBoolean(R.styleable.ExtSquare_squareChecked, false);
        bgColor = a.getInt(R.styleable.ExtSquare_squareBgColor, Color.TRANSPARENT);
        borderColorChecked = a.getInt(R.styleable.ExtSquare_squareBorderColorP, 0xFF00FF00);
        borderColorUnchecked = a.getInt(R.styleable.ExtSquare_squareBorderColorN, Color.BLACK);
        // getDimension yields pixels as a float and the cast truncates, so 2.6 px becomes a 2 px
        // border.
        borderWidth = (int) a.getDimension(R.styleable.ExtSquare_squareBorderWidth, CoreUtils.dip2px(getContext(), 2));

        cornersRadius = (int) a.getDimension(R.styleable.ExtSquare_squareCornersRadius, CoreUtils.dip2px(getContext(), 10));
        a.recycle();

    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // Without a drawable there is nothing to round, so the parent draws as usual.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        try {
            // 获取bitmap
            Bitmap bitmap = GraphicsHelper.drawableToBitmap(drawable);

            if (bitmap != null) {

                int width = getWidth(), height = getHeight();
                // The image fills the full view width and height, and the checked flag picks one
                // of the two border colours on every frame.
                GraphicsHelper.drawRoundImageWithBorder(canvas,
                        width, height,
                        bitmap, borderWidth, isChecked() ? borderColorChecked : borderColorUnchecked, bgColor, cornersRadius);

                bitmap.recycle();
            }

        } catch (Exception e) {

        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }
}

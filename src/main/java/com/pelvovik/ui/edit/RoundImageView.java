/*
 * Draws the ImageView's drawable through a bitmap shader into a rounded rectangle the size of the
 * view. The shader is scaled so the image covers the view, and the rounded corners clip it.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private Paint paint;

    /**
     * Corner radius in pixels, used for both axes.
     */
    private int cornerRadius = 10;

    private Matrix shaderMatrix = new Matrix();

    private BitmapShader shader;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is drawn into a new bitmap at
     * its intrinsic size, or at the view size when the intrinsic size is not positive.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is skipped, so the scale type and image matrix play no part; nothing is
        // drawn without a drawable.
        if (getDrawable() == null) {
            return;
        }
        Bitmap bitmap = toBitmap(getDrawable());
        shader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1f;
        // Cover scaling anchored at the top-left. Example: a 200x200 view and 400x300 bitmap give
        // max(0.5, 0.667) = 0.667, so the image is 267x200 and its right part is clipped.
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            scale = Math.max(
                    getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight()
            );
        }
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

}

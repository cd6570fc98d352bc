package com.pelvovik.ui.mask;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.ui.DragBorderLineView;
import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;

import java.util.List;

/**
 * One mask shape as the mask panel draws it over the preview. It maps the key frame's units to
 * the view's pixels: the centre is the offset from the clip's centre and the size the shape's box,
 * both in heights of the preview (the unit of MaskFragment's default size), turned with the clip;
 * the angle turns the shape on top of the clip's own turn. A quadrilateral's four corners (top
 * left, top right, bottom right, bottom left) are offsets from the clip's centre in the same unit.
 */
public class MaskRender {
    public static final int LINE = 1;
    public static final int MIRROR = 2;
    public static final int CIRCLE = 3;
    public static final int RECTANGLE = 4;
    public static final int HEART = 5;
    public static final int STAR = 6;
    public static final int QUADRILATERAL = 7;
    /**
     * The box a text, a picked shape or a portrait is drawn in.
     */
    public static final int BOX = 8;

    private final int shape;
    private final RectF clipRect = new RectF();
    private final Path path = new Path();
    private float unit = 1;
    private float clipAngle;
    private DragBorderLineView borderLineView;

    public MaskRender(int shape) {
        this.shape = shape;
    }

    /**
     * @param showRectF the clip's box, 0..1 of the preview
     * @param container the preview in pixels
     * @param angle     the clip's show angle, negated
     */
    public void init(RectF showRectF, RectF container, int angle) {
        clipRect.set(container.left + showRectF.left * container.width(),
                container.top + showRectF.top * container.height(),
                container.left + showRectF.right * container.width(),
                container.top + showRectF.bottom * container.height());
        unit = container.height() > 0 ? container.height() : 1;
        clipAngle = -angle;
    }

    public void setDragBorderLineView(DragBorderLineView borderLineView) {
        this.borderLineView = borderLineView;
    }

    public int getShape() {
        return shape;
    }

    /**
     * Shows the guide through the preview's centre that the mask's centre meets.
     */
    void showGuides(boolean horizontal, boolean vertical) {
        if (borderLineView != null) {
            borderLineView.drawHorLine(horizontal);
            borderLineView.drawVerLine(vertical);
        }
    }

    /**
     * A point in key frame units to view pixels.
     */
    PointF toView(PointF point) {
        float[] p = {clipRect.centerX() + point.x * unit, clipRect.centerY() + point.y * unit};
        Matrix matrix = new Matrix();
        matrix.setRotate(clipAngle, clipRect.centerX(), clipRect.centerY());
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /**
     * A move in view pixels to key frame units.
     */
    PointF toUnits(float dx, float dy) {
        float[] p = {dx, dy};
        Matrix matrix = new Matrix();
        matrix.setRotate(-clipAngle);
        matrix.mapVectors(p);
        return new PointF(p[0] / unit, p[1] / unit);
    }

    /**
     * The four corners a quadrilateral starts with: its box's.
     */
    void boxCorners(MaskObject.KeyFrame frame, List<PointF> corners) {
        BaseVirtual.SizeF size = frame.getSize();
        float w = size.getWidth() / 2;
        float h = size.getHeight() / 2;
        float[] p = {-w, -h, w, -h, w, h, -w, h};
        Matrix matrix = new Matrix();
        matrix.setRotate(frame.getAngle());
        matrix.postTranslate(frame.getCenter().x, frame.getCenter().y);
        matrix.mapPoints(p);
        corners.clear();
        for (int i = 0; i < 8; i += 2) {
            corners.add(new PointF(p[i], p[i + 1]));
        }
    }

    public void draw(Canvas canvas, MaskObject.KeyFrame frame, Paint paint) {
        if (shape == QUADRILATERAL) {
            List<PointF> corners = frame.getPointFList();
            if (corners.size() < 4) {
                boxCorners(frame, corners);
            }
            path.reset();
            for (int i = 0; i < 4; i++) {
                PointF p = toView(corners.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() * 3, paint);
            }
            path.close();
            canvas.drawPath(path, paint);
            return;
        }
        PointF center = toView(frame.getCenter());
        BaseVirtual.SizeF size = frame.getSize();
        float w = size.getWidth() * unit / 2;
        float h = size.getHeight() * unit / 2;
        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.rotate(clipAngle + frame.getAngle());
        switch (shape) {
            case LINE:
                // The part on one side of the line is kept: it runs across the whole preview.
                canvas.drawLine(-unit * 2, 0, unit * 2, 0, paint);
                break;
            case MIRROR:
                canvas.drawLine(-unit * 2, -h, unit * 2, -h, paint);
                canvas.drawLine(-unit * 2, h, unit * 2, h, paint);
                break;
            case CIRCLE:
                canvas.drawOval(-w, -h, w, h, paint);
                break;
            case RECTANGLE:
                float r = Math.max(0, frame.getCornerRadius()) * Math.min(w, h);
                canvas.drawRoundRect(-w, -h, w, h, r, r, paint);
                break;
            case HEART:
                path.reset();
                path.moveTo(0, h);
                path.cubicTo(-w * 1.6F, -h * 0.1F, -w * 0.6F, -h * 1.3F, 0, -h * 0.45F);
                path.cubicTo(w * 0.6F, -h * 1.3F, w * 1.6F, -h * 0.1F, 0, h);
                canvas.drawPath(path, paint);
                break;
            case STAR:
                path.reset();
                for (int i = 0; i < 10; i++) {
                    double a = Math.PI * i / 5 - Math.PI / 2;
                    float k = i % 2 == 0 ? 1 : 0.4F;
                    float x = (float) (Math.cos(a) * w * k);
                    float y = (float) (Math.sin(a) * h * k);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                canvas.drawPath(path, paint);
                break;
            default:
                canvas.drawRect(-w, -h, w, h, paint);
                break;
        }
        canvas.restore();
    }
}

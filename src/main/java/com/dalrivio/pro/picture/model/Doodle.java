package com.dalrivio.pro.picture.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke drawn on the cover picture: its path and the paint (pen or eraser) it is drawn with.
 */
public class Doodle {
    private Path path;
    private Paint paint;

    public Doodle(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Doodle(Doodle other) {
        path = new Path(other.path);
        paint = new Paint(other.paint);
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Drops the stroke's path and paint.
     */
    public void recycle() {
        if (path != null) {
            path.reset();
        }
        path = null;
        paint = null;
    }
}

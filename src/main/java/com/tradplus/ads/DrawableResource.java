/*
 * Wraps a non-null Drawable as a Glide Resource. get hands each caller a new drawable built from
 * the wrapped drawable's constant state, so callers do not share one mutable instance. initialize
 * calls prepareToDraw on the bitmap, or on the GIF's first frame, before use.
 */
package com.tradplus.ads;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

/**
 * An {@link Resource} wrapper for {@link Drawable}s.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public final T get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // With no constant state, no copy can be made, so every caller receives the same wrapped
        // instance.
        if (constantState == null) {
            return drawable;
        } else {
            return (T) constantState.newDrawable();
        }
    }

    @Override
    public void initialize() {
        // Drawables of any other type get no preparation.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}

/*
 * Holds one video render view and picks its kind at initRenderView from PlaybackFlags.getLevel():
 * a surface view for 1, a GL view for 2 and a texture view for anything else. The other instance
 * methods forward to that view. Before initialization they return 0 or null or do nothing. The
 * static helpers add a view centred in a RelativeLayout or FrameLayout, with a size that depends
 * on PlaybackFlags.getCount().
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.render.view.GSYSurfaceView;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.IGSYRenderView;

import java.io.File;

public class RenderViewHolder {
    /**
     * Null until initRenderView; each method checks it before forwarding.
     */
    protected IGSYRenderView renderView;

    /**
     * Only RelativeLayout and FrameLayout are handled; for any other container the view is not
     * added.
     */
    public static void addCenteredView(ViewGroup container, View v) {
        int size = RenderViewHolder.layoutSize();
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(v, params);
        } else if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            container.addView(v, params);
        }
    }

    /**
     * MATCH_PARENT when PlaybackFlags.getCount() is 0, WRAP_CONTENT otherwise.
     */
    public static int layoutSize() {
        boolean preview_hd4k_2160p = PlaybackFlags.getCount() != 0;
        int layoutSize = ViewGroup.LayoutParams.MATCH_PARENT;
        if (preview_hd4k_2160p) {
            layoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return layoutSize;
    }

    /**
     * The filter, matrix, renderer and blur arguments reach only the GL view (level 2); the other
     * two kinds ignore them.
     */
    public void initRenderView(Context context, ViewGroup parent, int type, RenderSource source
            , RenderOptions.RenderListener listener, GSYVideoGLView.ShaderInterface filter
            , float[] mtx, GlRenderer render, int blur) {
        if (PlaybackFlags.getLevel() == 1) {
            renderView = GSYSurfaceView.addSurfaceView(context, parent, type, source, listener);
        } else if (PlaybackFlags.getLevel() == 2) {
            renderView = GSYVideoGLView.addGLView(context, parent, type, source, listener, filter, mtx, render, blur);
        } else {
            renderView = GSYTextureView.addTextureView(context, parent, type, source, listener);
        }
    }

    /**
     * Returns 0 before initRenderView.
     */
    public int getRenderHeight() {
        int height = 0;
        if (renderView != null) {
            height = renderView.getRenderView().getHeight();
        }
        return height;
    }

    public View getRenderView() {
        View render = null;
        if (renderView != null) {
            render = renderView.getRenderView();
        }
        return render;
    }

    public int getRenderWidth() {
        int width = 0;
        if (renderView != null)
            width = renderView.getRenderView().getWidth();
        return width;
    }

    /**
     * Returns null before initRenderView.
     */
    public Bitmap getScreenshot() {
        Bitmap bf = null;
        if (renderView != null)
            bf = renderView.a();
        return bf;
    }

    public void release() {
        if (renderView != null)
            renderView.c();
    }

    public void requestRenderLayout() {
        if (renderView != null)
            renderView.getRenderView().requestLayout();
    }

    /**
     * Before initRenderView nothing is saved and call is never invoked, so callers waiting on it
     * get no answer.
     */
    public void saveFrame(File file, boolean change, FileCallback call) {
        if (renderView != null) {
            renderView.saveFrame(file, change, call);
        }
    }

    public void setEffectFilter(GSYVideoGLView.ShaderInterface filter) {
        if (renderView != null)
            renderView.setGLEffectFilter(filter);
    }


    /**
     * Values given to this and the following setters before initRenderView are not stored, so they
     * must be set again afterwards.
     */
    public void setRenderMode(int renderMode) {
        if (renderView != null)
            renderView.setRenderMode(renderMode);
    }

    public void setGLRenderer(GlRenderer glRenderer) {
        if (renderView != null)
            renderView.setGLRenderer(glRenderer);
    }

    public void setGLMVPMatrix(float[] mtx) {
        if (renderView != null)
            renderView.setGLMVPMatrix(mtx);
    }

    /**
     * Rotates the Android view itself, not the rendered content.
     */
    public void setRotation2(float rotation) {
        if (renderView != null)
            renderView.getRenderView().setRotation(rotation);
    }

    public void setTransformState(BitmapListener listener, boolean change) {
        if (renderView != null)
            renderView.taskShotPic(listener, change);
    }
}

package com.alvaza.graphics;

/**
 * A recorded layer of the engine's drawing: {@link #start} hands out a canvas of the layer's
 * size, {@link #end} keeps what was drawn as the node's content (drawn with the layer paint when
 * the node is composited).
 */
public class RenderNode {

    private final String name;
    private final boolean root;
    private Paint layerPaint;
    private BitmapEx content;
    private Canvas recording;
    private boolean destroyed;

    private RenderNode(String name, boolean root) {
        this.name = name;
        this.root = root;
    }

    public static RenderNode create(String name) {
        return new RenderNode(name, false);
    }

    public static RenderNode createRootNode() {
        return new RenderNode("RootNode", true);
    }

    public String getName() {
        return name;
    }

    public boolean isRootNode() {
        return root;
    }

    /** Starts a recording of width x height; the node's earlier content stays until {@link #end}. */
    public synchronized Canvas start(int width, int height) {
        if (destroyed) {
            throw new IllegalStateException("RenderNode " + name + " is destroyed");
        }
        recording = new Canvas(BitmapEx.createBitmap(Math.max(1, width), Math.max(1, height), BitmapEx.Config.ARGB_8888));
        return recording;
    }

    /** Ends the recording of the canvas handed out by {@link #start}: its picture becomes the content. */
    public synchronized void end(Canvas canvas) {
        if (canvas == null || canvas != recording) {
            throw new IllegalArgumentException("Canvas was not created by start() of this node");
        }
        recording = null;
        if (content != null && !content.isRecycled()) {
            content.recycle();
        }
        content = canvas.getBitmap();
        canvas.release();
    }

    public void setLayerPaint(Paint paint) {
        layerPaint = paint;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    /** @return what the last recording drew, or null before the first {@link #end} */
    public synchronized BitmapEx getContent() {
        return content;
    }

    public synchronized void destroy() {
        destroyed = true;
        if (content != null && !content.isRecycled()) {
            content.recycle();
        }
        content = null;
        recording = null;
    }
}

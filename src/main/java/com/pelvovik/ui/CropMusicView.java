/*
 * Draws a selection band between two draggable handle bitmaps over a ripple image, so the user can
 * pick a span along the view's width. Each layout pass calls init, which decodes the bitmaps and
 * places the handles at the two outer edges. Touch events move whichever handle was pressed,
 * keeping the left handle's inner edge left of the right one's. On release, a registered listener
 * receives the span length and its start as fractions of the track between the handles.
 */
package com.pelvovik.ui;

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

import com.pelvovik.R;

public class CropMusicView extends View {
    private Bitmap rippleBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Rect leftRect;
    private Rect rightRect;
    private Rect middleRect;
    /**
     * leftX is the inner (right) edge of the left handle, and rightX is the inner (left) edge of
     * the right handle. The band is drawn between them.
     */
    private int leftX = 0;
    private int rightX = 0;
    private Paint paint;
    private boolean isLeftPress = false;//左侧是否点击
    private boolean isRightPress = false;//右侧是否点击
    /**
     * These hold the last touch x of a drag, so each move applies only the distance travelled
     * since the previous event.
     */
    private int leftDownX = 0;
    private int rightDownX = 0;
    private UpListener listener;
    public CropMusicView(Context context) {
        this(context, null);
    }

    public CropMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This depends on getWidth, so it only gives real positions after layout. Because onLayout
     * calls it every pass, any layout also resets both handles to the edges.
     */
    public void init() {
        rippleBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.duikouxing_ripple);
        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_left);
        rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_right);
        leftX = leftBitmap.getWidth();
        leftRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        rightX = getWidth() - rightBitmap.getWidth();
        rightRect = new Rect(getWidth() - rightBitmap.getWidth(), 0, getWidth(),
                leftBitmap.getHeight());
        middleRect = new Rect();
        paint = new Paint();
        paint.setColor(Color.WHITE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (leftBitmap != null && rightBitmap != null&&rippleBitmap!=null) {
            middleRect.set(leftX, 0, rightX, getHeight());
            canvas.drawRect(middleRect, paint);
            canvas.drawBitmap(rippleBitmap,0, 0, null);
            canvas.drawBitmap(leftBitmap, leftX - leftBitmap.getWidth(), 0, null);
            canvas.drawBitmap(rightBitmap, rightX, 0, null);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit tests use strict comparisons, so a touch exactly on a rect border does
                // not grab that handle.
                isLeftPress = event.getX() > leftRect.left && event.getX() < leftRect.right && event.getY() > leftRect.top && event.getY() < leftRect.bottom;
                isRightPress = event.getX() > rightRect.left && event.getX() < rightRect.right && event.getY() > rightRect.top && event.getY() < rightRect.bottom;
                if(isLeftPress){
                    leftDownX = (int)event.getX();
                }
                if(isRightPress){
                    rightDownX = (int)event.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isLeftPress){
                    // The drag delta is applied only while the handle rects do not meet; otherwise
                    // leftX snaps next to rightX. The clamps then keep leftX between the handle
                    // width and rightX-1. For example, with a 40px handle, a drag to 10 becomes
                    // 40.
                    if(leftRect.right<rightRect.left){
                        leftX = (int)(leftX + (event.getX()-leftDownX));
                    }else{
                        leftX = rightX-1;
                    }
                    if(leftX>rightX-1){
                        leftX = rightX-1;
                    }
                    if(leftX<leftBitmap.getWidth()){
                        leftX = leftBitmap.getWidth();
                    }
                    leftRect = new Rect(leftX - leftBitmap.getWidth(), 0, leftX, leftBitmap.getHeight());
                    // Resetting the anchor here makes the next move event measure from this
                    // position.
                    leftDownX = (int)event.getX();
                    invalidate();
                }
                if(isRightPress){
                    // The right handle mirrors the left: leftX+1 is its lower bound and the width
                    // minus its own bitmap is its upper bound.
                    if(leftRect.right<rightRect.left){
                        rightX = (int)(rightX + (event.getX()-rightDownX));
                    }else{
                        rightX = leftX+1;
                    }

                    if(rightX<leftX+1){
                        rightX = leftX+1;
                    }
                    if(rightX>getWidth()-rightBitmap.getWidth()){
                        rightX = getWidth()-rightBitmap.getWidth();
                    }

                    rightRect = new Rect(rightX, 0, rightX + rightBitmap.getWidth(), leftBitmap.getHeight());
                    rightDownX = (int)event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    if (isLeftPress || isRightPress) {
                        // The track is the width minus both handles. With width 500 and 40px
                        // handles, the track is 420. Then leftX=100 and rightX=310 give a ratio of
                        // 210/420=0.5 and a start of 60/420≈0.143.
                        listener.onUp((rightX - leftX)/(float)(getWidth()-leftBitmap.getWidth()-rightBitmap.getWidth()),(leftX-leftBitmap.getWidth())/(float)(getWidth()-leftBitmap.getWidth()-rightBitmap.getWidth()));
                    }
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the move and up events that follow
        // a down.
        return true;
    }

    public void setUpListener(UpListener listener) {
        this.listener = listener;
    }

    public interface UpListener {
        void onUp(float ratio,float startRatio);
    }
}

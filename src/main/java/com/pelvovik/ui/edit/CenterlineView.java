/*
 * Draws the timeline's vertical centre line and, when not on a pad, an add-media icon at the right
 * edge, placing both according to one of three modes. In preview and edit modes, each draw
 * recomputes the icon rectangle. The gesture listener then uses that rectangle, so a confirmed tap
 * inside it calls OnCenterListener.onAdd. In MODE_KADIAN the rectangle is emptied, so taps never
 * hit it. Edit mode also draws a horizontal red line near the bottom when setLevel(true) has been
 * called. The pad and deluxe flags are read once in init and choose where the line and icon go.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 中线布局
 */
public class CenterlineView extends View {

    public final static int MODE_PREVIEW = 0;

    public final static int MODE_EDIT = 1;

    public final static int MODE_KADIAN = 2;

    private GestureDetector gestureDetector;

    private Bitmap icon;

    private final Rect iconBounds = new Rect();

    private final Paint linePaint = new Paint(); //线画笔

    private int mode = MODE_PREVIEW;

    /**
     * Half of the edit menu line height. It insets the preview line and offsets the icon.
     */
    private int lineOffset = 0;

    private OnCenterListener listener;

    private Context context;

    private int trackHeight;

    /**
     * These defaults are overwritten in init from the UI config.
     */
    private boolean deluxe = true;
    private boolean pad = true;

    // 加号距右侧的间距
    private int iconMargin = 0;

    private boolean levelEnabled = false;

    private final Paint redPaint = new Paint();

    /**
     * Read only in edit mode when neither deluxe nor pad is set.
     */
    private boolean showAddIcon = true;

    //切换编辑模式下加号的位置
    public void setMode(boolean showAdd) {
        // This overload only chooses between the two phone icon heights in edit mode, and the int
        // setMode changes the mode.
        this.showAddIcon = showAdd;
        invalidate();
    }

    public interface OnCenterListener {
        void onAdd();
    }

    public CenterlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        deluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.context = context;
        //中线
        linePaint.setAntiAlias(true);
        // Stroke widths here are raw pixels, not dp.
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.WHITE);

        // Track height is taken from the track icon width and is used to centre the icon
        // vertically within a track.
        trackHeight = UiSizeConfig.trackIconWidth;
        lineOffset = UiSizeConfig.editMenuLineHeight / 2;
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.add_media);
        iconMargin = CoreUtils.dip2px(context, 4);

        redPaint.setStrokeWidth(6);
        redPaint.setColor(ContextCompat.getColor(this.context, R.color.red));

        gestureDetector = new GestureDetector(context, new MyGestureDetector());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        if (mode == MODE_PREVIEW){
            if (pad){
                canvas.drawLine(x, 12, x, getHeight() - 12, linePaint);
            }else {
                canvas.drawLine(x, lineOffset, x, getHeight() - lineOffset, linePaint);
            }

            // Centres the icon in a track placed 2 * lineOffset down. For example, trackHeight
            // 100, icon 40 and lineOffset 10 give 30 + 20 = 50.
            float lineHeight = (trackHeight - icon.getHeight()) / 2f + lineOffset * 2;
            // Bounds are set even on a pad, where the icon is not drawn and onSingleTapConfirmed
            // ignores taps.
            iconBounds.set(getWidth() - icon.getWidth() - iconMargin, (int) lineHeight, getWidth() - iconMargin, (int) (lineHeight + icon.getHeight()));
            if (!pad){
                canvas.drawBitmap(icon, null, iconBounds, linePaint);
            }
        } else if (mode == MODE_EDIT){
            // In edit mode the line stops 60 px above the bottom.
            canvas.drawLine(x, 0, x, getHeight() - 60, linePaint);
            float highLine;
            if (deluxe || pad) {
                // Deluxe or pad use 0.7 * lineOffset plus the centring term. For example,
                // lineOffset 10, trackHeight 100 and icon 40 give 7 + 30 = 37.
                highLine = lineOffset - lineOffset * 0.3f + (trackHeight - icon.getHeight()) / 2f;
                iconBounds.set(getWidth() - icon.getWidth() - iconMargin, (int) highLine, getWidth() - iconMargin, (int) (highLine + icon.getHeight()));
            }else {
                if (showAddIcon) {
                    // With showAddIcon set, the icon sits a further 39 dp below the preview
                    // position.
                    highLine = (trackHeight - icon.getHeight()) / 2f + lineOffset * 2 + CoreUtils.dip2px(context, 39);
                    iconBounds.set(getWidth() - icon.getWidth() - iconMargin, (int) highLine, getWidth() - iconMargin, (int) (highLine + icon.getHeight()));
                } else {
                    highLine = (trackHeight - icon.getHeight()) / 2f + lineOffset * 2;
                    iconBounds.set(getWidth() - icon.getWidth() - iconMargin, (int) highLine, getWidth() - iconMargin, (int) (highLine + icon.getHeight()));
                }
            }

            if (!pad){
                canvas.drawBitmap(icon, null, iconBounds, linePaint);
            }
            if (levelEnabled) {
                // The red line spans the full width, 10 px above the bottom.
                canvas.drawLine(0, getHeight() - 10, getWidth(), getHeight() - 10, redPaint);
            }
        } else if (mode == MODE_KADIAN) {
            // An empty rectangle contains no point, so onDown returns false and the gesture is not
            // tracked.
            iconBounds.set(0, 0, 0, 0);//不响应点击事件
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLevel(boolean levelEnabled) {
        this.levelEnabled = levelEnabled;
        invalidate();
    }

    public void setListener(OnCenterListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result decides whether this view consumes the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The view consumes only gestures that start on the icon while a listener is set, and
            // other touches go to other views.
            return iconBounds.contains((int) e.getX(), (int) e.getY()) && listener != null;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires after the double-tap timeout, and it acts only off a pad and inside the
            // bounds from the latest draw.
            if (iconBounds.contains((int) e.getX(), (int) e.getY()) && !pad) listener.onAdd();
            return true;
        }

    }
}

/*
 * Draws a single-line horizontal menu: the selected entry sits centred above a marker, and its
 * neighbours are laid out outward to the left and right with a fixed gap. onDraw records each
 * drawn entry's rectangle in itemBounds, and onTouchEvent reads those rectangles to turn a tap
 * into a selection, so taps match the most recent drawing. A horizontal drag steps the selection
 * one entry at a time through selectItem, which clamps the index, notifies the listener and
 * redraws. setMenuItems keeps a type list in the same order as the names, so getTypeAt answers for
 * the entry at the same index.
 */
package com.pelvovik.demo.recorder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 自定义菜单view,用于滑动选择，左右切换
 */
public class CustomMenuView extends View {

    /**
     * Called from selectItem with the clamped index, including when the index did not change, for
     * example when dragging past the last entry.
     */
    public interface ItemSwitchListener {
        void onSwitchItem(int index);
    }

    /**
     * A menu entry: the text shown and the type the caller reads back with getTypeAt.
     */
    public static class MenuItem {
        private final String name;
        private final int type;

        public MenuItem(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Filled only by setMenuItems; a direct setItems call leaves this list as setMenuItems last
     * stored it.
     */
    private ArrayList<Integer> types = new ArrayList<>();

    private Paint paint;

    private ArrayList<String> items = new ArrayList<>();

    private int index = 0;//选中项的index

    private Context context;

    private Rect textBounds = new Rect();

    private int textY = 0;//文字绘制的y坐标
    /**
     * A zero-width rectangle marks an entry that is not hittable; the right-hand pass empties the
     * rectangles of entries beyond the right edge.
     */
    private Rect[] itemBounds;//每一项的绘制范围，用于点击时判断点中的范围

    /**
     * Replaced in init by 50dp converted to pixels, so the 30 here never takes effect.
     */
    private int itemSpacing = 30;//相邻项之间的间距

    private ItemSwitchListener listener;//滑动切换选中项的回调
    private boolean userPoint = false;//使用圆点，否则使用图片标志

    private Rect pointRect = new Rect();

    private Bitmap pointBitmap;//选中项下方的标志

    public CustomMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        itemSpacing = CoreUtils.dip2px(context, 50);//默认间距50dp
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(CoreUtils.dpToPixel(12));
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.FILL);
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vemultitrack_point);
    }

    /**
     * A null or empty list leaves zero items, and onDraw then draws nothing; the index is stored
     * as given, and onDraw resets it to 0 if it is out of range.
     */
    public void setItems(ArrayList<String> items, int index) {
        this.items.clear();
        this.index = index;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        // Reallocated on every call so that itemBounds has exactly one rectangle per entry and its
        // indices line up with items.
        itemBounds = new Rect[this.items.size()];
        for (int i = 0; i < itemBounds.length; i++) {
            itemBounds[i] = new Rect();
        }
        invalidate();
    }

    /**
     * Splits each entry into its name and type in the same order, so getTypeAt(i) describes the
     * entry drawn at position i.
     */
    public void setMenuItems(ArrayList<MenuItem> menuItems, int index) {
        ArrayList<String> names = new ArrayList<>();
        types.clear();
        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                names.add(item.name);
                types.add(item.type);
            }
        }
        setItems(names, index);
    }

    /**
     * The type of the entry at index, -1 when there is none.
     */
    public int getTypeAt(int index) {
        return index >= 0 && index < types.size() ? types.get(index) : -1;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 选中指定项并刷新控件，并通知外部变化
     */
    public void selectItem(int index){
        this.index = index;
        // Clamps to the valid range, for example with 3 entries -1 becomes 0 and 5 becomes 2; with
        // an empty list the result is min(-1, 0) = -1.
        this.index = Math.min(items.size()-1,Math.max(0,this.index));
        if (listener != null){
            listener.onSwitchItem(this.index);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX;
        if (items.size() <= 0) {
            return;
        }

        if (index < 0 || index >= items.size()) {
            index = 0;
        }

        centerX = (int) (getWidth() / 2f);

        // The selected text below is drawn with whatever colour this branch leaves on the paint:
        // orange with the dot, grey with the bitmap.
        if (userPoint) {
            paint.setColor(ContextCompat.getColor(context, R.color.main_orange));
            canvas.drawCircle(centerX, getHeight() - 20, 8f, paint);
        } else {
            if (pointBitmap != null && !pointBitmap.isRecycled()) {
                paint.setColor(ContextCompat.getColor(context, R.color.vemultitrack_recorder_new_cccccc));
                // Scales the marker bitmap into a 40 by 40 pixel box, centred horizontally and
                // resting on the bottom edge.
                pointRect.set(getWidth() / 2 - 20, getHeight() - 40, getWidth() / 2 + 20, getHeight());
                canvas.drawBitmap(pointBitmap, null, pointRect, paint);
            }
        }

        // The baseline is computed only on the first draw with content, so a later change of
        // height keeps the old value. For example, height 100 with font top -11 and bottom 3 gives
        // 100 - 14 = 86.
        if (textY == 0) {
            //需要绑定和文本大小相关,除去bottom
            textY = (int) (getHeight() - (paint.getFontMetrics().bottom - paint.getFontMetrics().top));
        }

        String nowItem = items.get(index);
        paint.getTextBounds(nowItem, 0, nowItem.length(), textBounds);
        int halfWidth = textBounds.width() / 2;
        // Left edge that centres the selected text; halfWidth tells both neighbour passes where
        // that text ends.
        int x = centerX - textBounds.width() / 2;

        canvas.drawText(nowItem, x, textY, paint);
        // The hit area spans the full view height, so a tap anywhere above or below the text still
        // selects it.
        itemBounds[index].set(x, 0, x + textBounds.width() / 2 + textBounds.width() / 2, getHeight());
        paint.setColor(ContextCompat.getColor(context, R.color.vemultitrack_recorder_new_cccccc));

        //向左画
        drawItemsLeft(canvas, centerX, halfWidth);

        //向右画
        drawItemsRight(canvas, centerX, halfWidth);
    }

    /**
     * Each entry to the right starts itemSpacing past the previous right edge. For example,
     * centerX 300, halfWidth 20 and spacing 150 put the first one at x = 470.
     */
    private void drawItemsRight(Canvas canvas, int centerX, int halfWidth) {
        int rightX2 = centerX + halfWidth;
        String rightItem;
        for(int i = index + 1;i < items.size();i++){
            rightItem = items.get(i);
            paint.getTextBounds(rightItem, 0, rightItem.length(), textBounds);
            canvas.drawText(rightItem,itemSpacing + rightX2,textY,paint);
            rightX2 = rightX2 + itemSpacing + textBounds.width();
            itemBounds[i].set(rightX2 - textBounds.width(),0,rightX2,getHeight());
            // Once an entry's right edge passes the view width, drawing stops, and the later
            // entries get empty bounds so that stale rectangles from an earlier frame cannot be
            // tapped.
            if (rightX2 > getWidth()){//超出右边界后不再绘制，其余项清空范围
                if (i + 1 < items.size()) {
                    for (int j = i + 1; j < items.size(); j++) {
                        itemBounds[j].set(0, 0, 0, 0);
                    }
                }
                break;
            }
        }
    }

    /**
     * Mirror of the right-hand pass: each entry's right edge lies itemSpacing to the left of the
     * previous left edge.
     */
    private void drawItemsLeft(Canvas canvas, int centerX, int halfWidth) {
        int leftX1 = centerX - halfWidth;
        String leftItem;
        for(int i = index -1;i >= 0;i--){
            leftItem = items.get(i);
            paint.getTextBounds(leftItem,0,leftItem.length(),textBounds);
            canvas.drawText(leftItem,leftX1 - itemSpacing - textBounds.width(),textY,paint);
            leftX1 = leftX1 - itemSpacing - textBounds.width();
            itemBounds[i].set(leftX1,0,textBounds.width() + leftX1,getHeight());
            if (leftX1 > centerX){//越过中点后不再绘制，其余项清空范围
                if (i - 1 >= 0) {
                    for (int j = i - 1; j >= 0; j--) {
                        itemBounds[j].set(0, 0, 0, 0);
                    }
                }
                break;
            }
        }
    }

    private long downTime;//点击的时间
    private boolean moved;//滑动过
    private float downX;//按下x坐标
    private long lastScrollTime = 0;//上一次滑动的时间
    private float downY;//按下y坐标
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events are handled; multi-touch events are still consumed, because
        // the method always returns true.
        switch (event.getPointerCount()) {
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        // Resetting this lets the first qualifying move switch right away instead
                        // of waiting out the 800 ms interval.
                        lastScrollTime = 0;
                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!moved){
                            // A finger travel of more than 10 px on either axis marks the gesture
                            // as a drag, so the following UP is not treated as a tap.
                            if(Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10){
                                moved = true;
                            }
                        }
                        // Allows at most one switch per 800 ms, unless the finger is more than 200
                        // px from downX, in which case the switch happens at once.
                        if(System.currentTimeMillis() - lastScrollTime > 800 || Math.abs(event.getX() - downX) > 200) {
                            lastScrollTime = System.currentTimeMillis();
                            if(event.getX() - downX > 20){//往右边滑动，选中左边的(拖动的距离超过20才触发)
                                selectItem(index - 1);
                                // Moving the reference point means that the next step is measured
                                // from here, so one drag can move the selection several entries,
                                // one per step.
                                downX = event.getX();
                            }else if(event.getX() - downX < -20){//往左边滑动，选中右边的
                                selectItem(index + 1);
                                downX = event.getX();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // A tap needs no drag and less than 1000 ms since the down event. The down
                    // coordinates are matched against the bounds from the last draw, and
                    // zero-width rectangles are skipped.
                    case MotionEvent.ACTION_UP:
                        // 滑动过则认为是滑动，不是单击
                        if (!moved && System.currentTimeMillis() - downTime < 1000) {
                            // 单击，选中点中的那一项
                            for (int i = 0; i < itemBounds.length; i++) {
                                if (itemBounds[i] != null && itemBounds[i].width() != 0 && itemBounds[i].contains((int) downX, (int) downY)) {
                                    selectItem(i);
                                    break;
                                }
                            }
                        }
                }
                break;
        }
        return true;
    }

    /**
     * Unlike selectItem, this neither clamps the index nor calls the listener.
     */
    public void setIndex(int index){
        this.index = index;
        invalidate();
    }

    public void setListener(ItemSwitchListener listener) {
        this.listener = listener;
    }

    public void setUserPoint(boolean userPoint) {
        this.userPoint = userPoint;
        invalidate();
    }

}

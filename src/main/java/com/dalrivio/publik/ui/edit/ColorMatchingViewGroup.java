/*
 * Lays out six CircleIndexView tiles in one horizontal row that the user drags sideways, snaps to
 * whole tiles on release, and selects the tile under the screen's horizontal centre, marked by a
 * dot above the row. onTouchEvent updates scrollOffset and selectedIndex and requests layout.
 * onLayout applies the snap when released is set and records each child's bounds in itemRects for
 * the next touch to hit-test. dispatchDraw then flags the selected tile and reports it to the
 * listener, and setCurrentNumber writes into whichever tile it last flagged.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import com.dalrivio.publik.R;

import java.util.ArrayList;

public class ColorMatchingViewGroup extends ViewGroup {
    private String tag = "ColorMatchingViewGroup";
    private Context context;
    private int contentWidth;
    private int contentHeight;
    /**
     * Holds eight drawables, but init loops over labels, so only the first six are read.
     */
    private int[] iconRes = {R.drawable.vepub_filter_brightness_n, R.drawable.vepub_filter_contrast_n,
            R.drawable.vepub_filter_saturation_n, R.drawable.vepub_filter_sharpen_n,
            R.drawable.vepub_filter_temperature_n, R.drawable.vepub_filter_vignette_n,
            R.drawable.vepub_filter_temperature_n, R.drawable.vepub_filter_vignette_n};
    private String[] labels = {"亮度", "对比度", "饱和度", "锐度", "白平衡", "暗角"};
    /**
     * Entry i holds child i's bounds from the last layout, in the same order as itemViews and the
     * children.
     */
    private ArrayList<Rect> itemRects = new ArrayList<>();
    private ArrayList<CircleIndexView> itemViews = new ArrayList<>();
    private float itemWidth;
    private final int padding = 36;
    private Paint paint;
    private Rect tmpRect = new Rect();
    private boolean released = false;
    private int screenWidth;
    private Scroller scroller;
    /**
     * Horizontal shift of the whole row in pixels; negative values move the tiles left.
     */
    float scrollOffset;
    /**
     * The offset when the current drag began, so a move adds the finger's travel to it.
     */
    float baseOffset;
    private float touchDownX;
    private boolean moved;
    private CircleIndexView selectedView;
    int lastIndex = 0;
    /**
     * -1 means not yet chosen; dispatchDraw then defaults it to index 2.
     */
    int selectedIndex = -1;
    private long downTime = 0;
    private boolean overScrolled = false;

    /**
     * Does nothing until dispatchDraw has picked a selected tile.
     */
    public void setCurrentNumber(int currentNum) {
        if (selectedView != null) {
            selectedView.setCurrentNum(currentNum);
            invalidate();
        }
    }

    public ColorMatchingViewGroup(Context context) {
        this(context, null);
        init(context);
    }

    public ColorMatchingViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public ColorMatchingViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // 获取屏幕尺寸宽
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setDither(true);
        paint.setColor(getResources().getColor(R.color.white));

        scroller = new Scroller(getContext());

        // Clearing first keeps the lists and children in step when init runs more than once, as it
        // does through the chained constructors.
        itemRects.clear();
        itemViews.clear();
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            CircleIndexView colorItemView = new CircleIndexView(getContext());
            colorItemView.setNmae(labels[i]);
            colorItemView.setCurrentNum(0);
            colorItemView.setBitmap(BitmapFactory.decodeResource(this.getResources(), iconRes[i]));
            addView(colorItemView);
            itemViews.add(colorItemView);
            itemRects.add(new Rect());
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the sum of child widths, so the group can be wider than the screen. itemWidth
        // ends as the last child's width, which equals every other since each tile measures to a
        // fifth of the screen.
        int width = 0, height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width += (itemWidth = child.getMeasuredWidth());
            int h = child.getMeasuredHeight();
            height = Math.max(height, h);
        }
        contentWidth = width;
        // The extra 36px on top is the band for the indicator dot; children are laid out below it.
        height += padding;
        contentHeight = height;
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {
        int count = getChildCount();
        if (released) {
            // Rounds to the nearest multiple of itemWidth: nearNum truncates toward zero and the
            // remainder uses the absolute value. With itemWidth 216, -300 gives nearNum -1 and
            // remainder 84, so -216; -350 gives remainder 134, so -432; 330 gives nearNum 1 and
            // remainder 114, so 432.
            int nearNum = (int) (scrollOffset / itemWidth);
            float remainder = Math.abs(scrollOffset) % itemWidth;
            if (remainder < itemWidth / 2) {
                scrollOffset = itemWidth * nearNum;
            } else {
                if (scrollOffset >= 0) {
                    scrollOffset = itemWidth * (nearNum + 1);
                } else {
                    scrollOffset = itemWidth * (nearNum - 1);
                }
            }
        }
        int left = 0, right = 0;

        // The compound assignment truncates the float offset to int.
        left += scrollOffset;

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            right = left + child.getMeasuredWidth();
            // Refreshed on every layout, so hit-tests after a snap use the snapped positions.
            child.layout(left, padding, right, contentHeight);
            itemRects.get(i).set(left, padding, right, contentHeight);
            left = right;
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The dot marks the screen centre, which is the selection point, not the centre of this
        // view.
        canvas.drawCircle(screenWidth / 2, padding / 2, 6, paint);

        //默认选择项
        if (selectedIndex == -1) selectedIndex = 2;
        // Runs on every draw pass, so the listener hears the current index and value each time,
        // not only on a change.
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                selectedView = itemViews.get(i);
                selectedView.setIsSelet(true);
                if (listener != null) {
                    listener.onClickListenner(i, selectedView.getCurrentNum());
                }
            } else {
                itemViews.get(i).setIsSelet(false);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int act = e.getAction();
        if (e.getPointerCount() == 1) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            switch (act) {
                case MotionEvent.ACTION_DOWN:
                    released = false;
                    moved = false;
                    downTime = 0;
                    touchDownX = x;
                    // The base starts from the offset truncated to int.
                    baseOffset = (int) scrollOffset;
                    break;
                case MotionEvent.ACTION_MOVE:
                    released = false;
                    // With itemWidth 216 the offset is bounded to -648..432; on a 1080-pixel
                    // screen those limits put the last tile and the first tile, respectively, at
                    // 432..648, under the centre at 540.
                    scrollOffset = e.getX() - touchDownX + baseOffset;
                    if (scrollOffset < -itemWidth * 3) {
                        overScrolled = true;
                        scrollOffset = -itemWidth * 3;
                    } else if (scrollOffset > itemWidth * 2) {
                        overScrolled = true;
                        scrollOffset = itemWidth * 2;
                    }
                    requestLayout();
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag selects the tile whose last laid-out bounds straddle the screen
                    // centre, then the requested layout snaps the row; a centre exactly on a tile
                    // edge selects nothing.
                    released = true;
                    if (scrollOffset != baseOffset || overScrolled) {
                        overScrolled = false;
                        //获取屏幕宽度的一半的rect
                        for (int i = 0; i < itemRects.size(); i++) {
                            Rect rect = itemRects.get(i);
                            if (rect.left < (screenWidth / 2) && (screenWidth / 2) < rect.right) {
                                selectedIndex = i;
                                requestLayout();
                                break;
                            }
                        }
                        break;
                    } else {
                        // No movement means a tap: the tile under the finger is selected and the
                        // offset set so its centre lands on the screen centre. Screen 1080,
                        // baseOffset 0, tile at 216..432: -(432 - 108) + 540 + 0 = 216, moving it
                        // to 432..648. Taps in the top padding band match no rect.
                        for (int i = 0; i < itemRects.size(); i++) {
                            Rect rect = itemRects.get(i);
                            if (rect.contains(x, y)) {
                                selectedIndex = i;
                                scrollOffset = -(rect.right - itemWidth / 2) + screenWidth / 2 + baseOffset;
                                requestLayout();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Consuming every single-pointer event keeps the rest of the gesture coming here;
            // multi-touch events are left unhandled.
            return true;
        }
        return false;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller has an active animation, the view's own scroll position follows it,
        // separately from scrollOffset, which moves the children.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * pos is the child index of the selected tile and currentNum its value.
     */
    public interface ItemClickListener {
        void onClickListenner(int pos, int currentNum);
    }

    public void setOnClickListenner(ItemClickListener listener) {
        this.listener = listener;
    }

    private ItemClickListener listener;


}

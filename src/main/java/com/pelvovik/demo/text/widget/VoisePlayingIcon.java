/*
 * Draws a row of vertical bars that rise and fall like an audio level meter. startAnimation runs a
 * Timer that, every speed milliseconds, sets each bar's height from a sine of a shared phase
 * offset by the bar's index. The Timer then posts to a Handler that redraws. onLayout rebuilds the
 * bars and their spacing from the view size. The timer thread and onLayout touch the bar list
 * inside synchronized blocks, and nothing is drawn unless visible is true.
 */
package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VoisePlayingIcon extends View {

    private Paint barPaint;
    private int pointerColor = Color.RED;
    private int pointerNum;
    private float barWidth;
    private int speed;
    private float barX;
    private float barGap;
    private float baseY;
    private List<Bar> bars;
    private boolean animating = true;
    private boolean visible = false;
    /**
     * Created without a Looper argument, so it is bound to the creating thread, and it carries the
     * timer's redraw requests back to that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };
    private Timer timer = null;
    private float phase = 0;

    /**
     * Leaves pointerNum and barWidth at 0 and visible false, so a view built this way draws no
     * bars.
     */
    public VoisePlayingIcon(Context context) {
        super(context);
        speed = 50;
        initPaint();
    }

    private void initPaint() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(pointerColor);
        bars = new ArrayList<>();

    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void startAnimation() {
        animating = true;
        // Cancelling first keeps at most one timer updating the bars.
        cancelTimer();
        timer = new Timer("voise:" + phase);
        phase = 0;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (bars) {
                for (int i = 0; i < bars.size(); i++) {
                    // Neighbouring bars are one radian apart in phase. phase grows by 0.1 per
                    // tick, so at speed 50 one cycle of |sin| takes about 31 ticks, roughly 1.6 s.
                    float sin = (float) Math.abs(Math.sin(phase + i));
                    bars.get(i).setHeight(sin * (baseY - getPaddingTop()));
                }
                }
                handler.sendEmptyMessage(0);
                phase += 0.1;
            }
        }, speed, speed);
    }

    public void stopAnimation() {
        // The bars keep the heights from the last tick.
        cancelTimer();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;
        barX = 0 + getPaddingLeft();
        for (int i = 0; i < bars.size(); i++) {
            // Each bar grows upward from baseY, the bottom of the padded area.
            canvas.drawRect(barX, baseY - bars.get(i).getHeight2(), barX + barWidth, baseY, barPaint);
            barX += (barGap + barWidth);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        baseY = getHeight() - getPaddingBottom();

        Random random = new Random();
        synchronized (bars) {
        if (bars != null) bars.clear();
        for (int i = 0; i < pointerNum; i++) {
            // Starting heights are random tenths, from 10% to 100% of the padded height.
            float height = (float) (0.1 * (1 + random.nextInt(10)) * (getHeight() - getPaddingBottom() - getPaddingTop()));
            bars.add(new Bar(height));
        }
        }

        // Spreads the bars across the padded width; for example, a width of 100, no padding and
        // four 10px bars give (100 - 40) / 3 = 20.
        barGap = (getWidth() - getPaddingLeft() - getPaddingRight() - barWidth * pointerNum) / (pointerNum - 1);
    }

    public class Bar {
        private float height;

        public Bar(float height) {
            this.height = height;
        }

        public float getHeight2() {
            return this.height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    public void setVisibility(boolean visible) {
        // Only sets the flag that onDraw reads; no redraw is requested here.
        this.visible = visible;
    }

    public VoisePlayingIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes default to four red 5dp bars, updated every 50 ms and shown. The TypedArray
        // is recycled once they have been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_vpi);
        pointerColor = a.getColor(R.styleable.vemultitrack_vpi_pointer_color, Color.RED);
        pointerNum = a.getInt(R.styleable.vemultitrack_vpi_pointer_num, 4);
        barWidth = CoreUtils.dpToPixel(a.getFloat(R.styleable.vemultitrack_vpi_vemultitrack_pointer_width, 5));
        speed = a.getInt(R.styleable.vemultitrack_vpi_pointer_speed, 50);
        visible = a.getBoolean(R.styleable.vemultitrack_vpi_pointer_visibility, true);
        a.recycle();

        initPaint();
    }
}

/*
 * Draws an editing timeline strip with one mark for each timed item in the project, placed by each
 * item's timeline start and end against the total duration. In the plain layout (neither deluxe
 * nor pad) every item gets a masked icon, and icons that land close together are stacked upward.
 * In the deluxe and pad layouts each category is drawn as coloured line segments on its own
 * stacked track, and collage items can also show a thumbnail. onDraw fills itemRects with the hit
 * areas it drew, and the tap handler later tests touches against them, so a tap only matches what
 * the last draw produced. setParamHandler and setWidth must be called before anything is drawn.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.cache.BitmapCache;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * Custom View that renders the timeline and reports taps on its items through
 * OnDataTimeLineListener.
 */
public class DataTimeLineView extends View {

    /**
     * Its colour is changed for each item or track during onDraw, so every draw sets the colour it
     * needs before drawing a line. The stroke width is fixed once in initViews.
     */
    private Paint linePaint;
    /**
     * Used both as the saveLayer paint and for the bitmap draws. Its xfermode is set only for a
     * moment and reset to null inside each layered draw.
     */
    private Paint layerPaint;
    /**
     * DST_IN keeps the pixels already in the layer only where the mask bitmap is opaque, so it
     * cuts each icon or thumbnail to the mask's shape.
     */
    private Xfermode xfermode;
    /**
     * Mask shape applied over each icon or collage thumbnail. Which drawable is loaded depends on
     * the layout mode.
     */
    private Bitmap pipBitmap;
    /**
     * Holds the icon for the item being drawn. It is decoded again from resources for each item
     * inside onDraw.
     */
    private Bitmap iconBitmap;
    /**
     * Frame drawn on top of a collage thumbnail. It is loaded only in deluxe or pad mode, which is
     * the only mode whose draw path reads it.
     */
    private Bitmap pipThumbBitmap;

    private GestureDetector gestureDetector;

    /**
     * Supplies the duration, the current step and every list of timed items. onDraw returns early
     * while it is null, but setId and the tap handler call it without checking.
     */
    private EditDataHandler paramHandler;

    private float downX;
    private float downY;
    /**
     * Both flags default to true and are overwritten from the SDK UI config in initViews. Together
     * they choose the layout: plain when both are false, and track lines otherwise.
     */
    private boolean deluxe = true;

    private boolean pad = true;

    /**
     * Vertical distance in pixels between stacked tracks. It is 0 in plain mode, so y does not
     * move there.
     */
    private int trackGap = 12;

    /**
     * Horizontal pixel offset where timeline time 0 is drawn. It is added to every computed x.
     */
    private int originX = 0;

    private OnDataTimeLineListener listener;

    /**
     * Scratch rectangle reused during drawing, so the draw path creates no new object for it.
     * Copies of it are kept in itemRects.
     */
    private final RectF itemRect = new RectF();

    private boolean hidden = false;

    /**
     * Total drawing width, supplied through setWidth. While it is 0, onDraw draws nothing.
     */
    private int width = 0;

    /**
     * Hit areas written by onDraw and read by onSingleTapConfirmed. In plain mode entry i matches
     * item i of buildAllTimeData. In deluxe or pad mode the entries are collage thumbnails,
     * counted in the order they are drawn.
     */
    private final ArrayList<RectF> itemRects = new ArrayList<>();

    private Paint promptPaint;
    private String promptText;
    private boolean showPrompt = false;

    private Paint beatPaint;
    /**
     * Beat positions in seconds of timeline time. collectBeats clears and refills this list on
     * every music-item draw.
     */
    private ArrayList<Float> beatTimes = new ArrayList<>();

    /**
     * Callbacks for taps. getScroll must return a non-null scroll view, because a drag calls
     * setIntercept on it.
     */
    public interface OnDataTimeLineListener {
        void onClickPIP(TimeDataInfo contentInfo);

        void onClick();

        ThumbHorizontalScrollView getScroll();
    }

    private long downTime = 0;

    /**
     * Index into buildAllTimeData of the highlighted item; -1 means nothing is selected.
     * selectedType holds that item's type code, which picks the highlighted icon.
     */
    private int selectedIndex = -1;
    private int selectedType = -1;

    /**
     * Scratch list of every item index whose icon contains the current tap point. It is rebuilt on
     * each tap.
     */
    private ArrayList<Integer> selectedIndices = new ArrayList<>();

    /**
     * True when the current selection is one of the icons under the tap, so the next tap moves on
     * to the following one.
     */
    private boolean multiSelected = false;

    /**
     * Both constructors run the same initViews setup, so paints, bitmaps and the gesture detector
     * exist before the first draw.
     */
    public DataTimeLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DataTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Draws sourceBitmap cut to the shape of pipBitmap. The source is drawn into an offscreen
     * layer, the mask is combined with DST_IN, and the layer is merged back when it is restored.
     */
    private void drawLayered(Canvas canvas, Bitmap sourceBitmap, Bitmap pipBitmap, Rect rect, RectF rectF, Paint paint) {
        // The layer keeps DST_IN from also erasing whatever is already on the canvas outside this
        // icon.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(sourceBitmap, rect, rectF, paint);
        // The mask is drawn without a source rect, so the whole mask is stretched to rectF to
        // match the icon.
        layerPaint.setXfermode(xfermode);
        canvas.drawBitmap(pipBitmap, null, rectF, layerPaint);
        // The xfermode is cleared at once because layerPaint is shared, and later plain draws with
        // it would otherwise be masked too.
        layerPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws a vertical tick from startY up to middleY - 16, then a line at 8 px above, running
     * from startX to endX. onDraw passes the same y for both, which gives a tick plus a horizontal
     * span of the item's duration.
     */
    private void drawMarker(Canvas canvas, float startX, float startY, float endX, float middleY) {
        canvas.drawLine(startX, startY, startX, middleY - 16f, linePaint);
        canvas.drawLine(startX, startY - 8f, endX, middleY - 8f, linePaint);
    }

    /**
     * Collects beats again on each call, then draws a dot of radius 6 at 10 px above the bottom
     * edge for each one. It does nothing if there are no beats.
     */
    private void drawBeats(Canvas canvas) {
        collectBeats();
        if (beatTimes.size() <= 0) {
            return;
        }
        for (int i = 0; i < beatTimes.size(); i++) {
            canvas.drawCircle(toPixelX(beatTimes.get(i)), getHeight() - 10, 6.0F, beatPaint);
        }
    }

    /**
     * Converts seconds to pixels using UiSizeConfig.scale seconds per trackIconWidth pixels. For
     * example, with scale 1, trackIconWidth 100 and originX 540, a beat at 11.5 s maps to 11.5 *
     * 100 + 540 = 1690.
     */
    private float toPixelX(float beatTime) {
        return (beatTime / UiSizeConfig.scale) * UiSizeConfig.trackIconWidth + originX;
    }

    /**
     * Reads the layout mode from the SDK config, then sets track spacing, the origin, the paints,
     * the mask bitmaps and the gesture detector. onDraw and the tap handler depend on all of
     * these.
     */
    private void initViews(Context context) {
        deluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        // Track spacing: 0 in plain mode, 4 raw pixels on pad (pad wins when both flags are set),
        // and 4 dp for deluxe only.
        if (!deluxe && !pad) {
            trackGap = 0;
        }
        if (pad) {
            trackGap = 4;
        } else if (deluxe) {
            trackGap = CoreUtils.dip2px(context, 4);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // On pad the larger display dimension is used whatever the orientation. For example,
        // 1080x1920 with toolbarHeight 200 gives (1920 - 200) / 2 = 860. Other layouts use half
        // the display width.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (dm.widthPixels < dm.heightPixels) {
                originX = (dm.heightPixels - UiSizeConfig.toolbarHeight) / 2;
            } else {
                originX = (dm.widthPixels - UiSizeConfig.toolbarHeight) / 2;
            }
        } else {
            originX = dm.widthPixels / 2;
        }
        promptText = context.getString(R.string.within_15_minutes);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // The line is 1 dp thick in deluxe or pad mode and a fixed 5 px in plain mode.
        if (pad || deluxe) {
            linePaint.setStrokeWidth(CoreUtils.dip2px(context, 1));
        } else {
            linePaint.setStrokeWidth(5.0F);
        }
        beatPaint = new Paint();
        beatPaint.setAntiAlias(true);
        beatPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        beatPaint.setColor(ContextCompat.getColor(context, R.color.lu_yin));
        layerPaint = new Paint();
        layerPaint.setColor(getResources().getColor(R.color.pad_bg_color));
        layerPaint.setAntiAlias(true);
        // DST_IN keeps the destination, the icon already drawn, only where the source mask has
        // alpha.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Deluxe and pad load both a mask and a thumbnail frame. Plain mode loads only a mask, and
        // pipThumbBitmap stays null there.
        if (deluxe || pad) {
            pipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb_pads);
            pipThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb_pad);
        } else {
            pipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_p);
        }
        // Taps are detected through MyGestureDetector, and onTouchEvent forwards to it any event
        // it does not consume itself.
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
        promptPaint = new Paint();
        promptPaint.setAntiAlias(true);
        promptPaint.setColor(context.getResources().getColor(R.color.kk_tishi));
        promptPaint.setTextSize(28.0F);
    }

    /**
     * Builds beatTimes from both the music list and the audio list of paramHandler. Beat values
     * are in source seconds, while start and trim values are in milliseconds, hence the division
     * by 1000.
     */
    private void collectBeats() {
        beatTimes.clear();
        ArrayList<SoundInfo> p1s = paramHandler.getMusicInfoList();
        ArrayList<SoundInfo> w0s = paramHandler.getAudioList();
        for (int i = 0; i < p1s.size(); i++) {
            ArrayList<Float> beats = p1s.get(i).getBeatList();
            for (int j = 0; j < beats.size(); j++) {
                // Only beats inside the trimmed window [trimStart, trimEnd] are kept. A beat
                // exactly on either bound is included.
                if (beats.get(j) >= p1s.get(i).getTrimStart() / 1000F && beats.get(j) <= p1s.get(i).getTrimEnd() / 1000F) {
                    // Shifts a beat from source time to timeline time. At speed 1, a beat at 3.5 s
                    // with trimStart 2000 and start 10000 lands at 10.0 + 1.5 = 11.5 s.
                    float cb = p1s.get(i).getStart() / 1000F + (beats.get(j) - p1s.get(i).getTrimStart() / 1000F) / p1s.get(i).getSpeed();
                    beatTimes.add(cb);
                }
            }
        }

        for (int i = 0; i < w0s.size(); i++) {
            ArrayList<Float> beats = w0s.get(i).getBeatList();
            for (int j = 0; j < beats.size(); j++) {
                // Audio clips use the same mapping; for example, at speed 2 a beat 1.5 s past
                // trimStart lands 0.75 s after the clip start.
                if (beats.get(j) >= w0s.get(i).getTrimStart() / 1000F && beats.get(j) <= w0s.get(i).getTrimEnd() / 1000F) {
                    float cb = w0s.get(i).getStart() / 1000F + (beats.get(j) - w0s.get(i).getTrimStart() / 1000F) / w0s.get(i).getSpeed();
                    beatTimes.add(cb);
                }
            }
        }
    }

    /**
     * Draws nothing until a width and a handler are set, or while hidden. Otherwise it draws
     * either icons for all items (plain mode) or stacked category lines (deluxe or pad), working
     * up from the bottom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) {
            return;
        }
        if (hidden || paramHandler == null) {
            return;
        }

        // halfLen is the right limit for marks and availableLen is the span that covers the full
        // duration. For example, width 3080 and originX 540 give availableLen 2000 and halfLen
        // 2540.
        int halfLen = width - originX;
        int availableLen = width - originX * 2;
        int totalLen = paramHandler.getDuration();
        // Baseline of the lowest track. Pad lifts it 8 px more, and deluxe overrides both to the
        // full height.
        int y = getHeight() - trackGap;
        if (pad) {
            y = getHeight() - trackGap - 8;
        }
        if (deluxe) {
            y = getHeight();
        }
        // The prompt text sits on the lowest baseline, and the tracks then start one gap higher.
        if (showPrompt) {
            canvas.drawText(promptText, originX, y, promptPaint);
            y -= trackGap;
        }
        // Plain mode rebuilds the icon hit areas from scratch on every draw.
        if (!deluxe && !pad) {
            itemRects.clear();
            ArrayList<TimeDataInfo> contentInfos = paramHandler.buildAllTimeData();
            if (contentInfos != null && contentInfos.size() > 0) {
                for (int i = 0; i < contentInfos.size(); i++) {
                    // Linear mapping from time to x. For example, a start of 2500 in a 10000
                    // duration with availableLen 2000 and originX 540 gives 0.25 * 2000 + 540 =
                    // 1040.
                    float startX = (contentInfos.get(i).getTimelineStart() * 1f / totalLen * availableLen + originX);
                    // Items starting at or beyond halfLen get no icon and no hit area.
                    if (startX < halfLen) {
                        // Icon is a square of side y/2 centred on startX, from 3y/8 to 7y/8 plus
                        // 12 px. For example, y = 160 gives a 80 px icon from 72 to 152.
                        itemRect.set(startX - y / 4f, y / 8f * 3 + 12, startX + y / 4f, y / 8f * 7 + 12);
                        float centerX = itemRect.centerX();
                        float centerY = itemRect.centerY();
                        // 与已有图标重叠时向上错开
                        int repeat = -1;
                        // Counts earlier icons whose centres are within 25 px on both axes of this
                        // icon's unshifted centre.
                        for (int j = 0; j < itemRects.size(); j++) {
                            RectF rectF1 = itemRects.get(j);
                            if (Math.abs(rectF1.centerX() - centerX) < 25 && Math.abs(rectF1.centerY() - centerY) < 25) {
                                repeat++;
                            }
                        }

                        // repeat starts at -1, so the upward shift is 10 * (number of close
                        // icons): 0 px for none, 10 px for one, 20 px for two.
                        itemRect.set(startX - y / 4f, y / 8f * 3 - 10 * (repeat + 1) + 12, startX + y / 4f, y / 8f * 7 - 10 * (repeat + 1) + 12);
                        // An entry is appended when the list is shorter than i and overwritten in
                        // place otherwise.
                        if (i >= itemRects.size()) {
                            itemRects.add(new RectF(itemRect));
                        } else {
                            itemRects.get(i).set(itemRect);
                        }
                    }
                }

                // Drawing runs from last to first, so earlier items are painted on top where icons
                // overlap. The selected item is skipped here and drawn last.
                for (int i = contentInfos.size() - 1; i >= 0; i--) {
                    // The bounds check stops at the first item that has no hit area.
                    if (i < 0 || i >= contentInfos.size() || i >= itemRects.size()) {
                        break;
                    }
                    if (selectedIndex == i) {
                        continue;
                    }
                    TimeDataInfo contentInfo = contentInfos.get(i);
                    int type = contentInfo.getType();

                    float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                    float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                    // The duration span is clipped at halfLen, so a mark never runs past the right
                    // limit.
                    if (from < halfLen) {
                        float cpyTo = (to > halfLen) ? halfLen : to;

                        if (type == 5) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_pip_light_color));
                        } else if (type == 3002 || type == 3001) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_text_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_text_light_color));
                        } else if (type == 31) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_sticker_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_sticker_light_color));
                        } else if (type == 35) {
                            //调节
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_tiaojie_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_tiaojie_light_color));
                        } else if (type == 32 || type == 33 || type == 34 || type == 300) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_music_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_music_light_color));
                            // Beat dots are drawn once for each visible music-type item, with the
                            // beat list rebuilt each time.
                            drawBeats(canvas);
                        } else if (type == 6) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_effect_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_effect_light_color));
                        } else if (type == 16) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_particle_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_particle_light_color));
                        } else if (type == 7) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_filter_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_filter_light_color));
                        } else if (type == 9) {
                            MOInfo moInfo = (MOInfo) contentInfo.getData();
                            if (moInfo.isMask()) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_mosaic_n);
                                linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_mosaic_light_color));
                            } else {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_gaussian_blur_n);
                                linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_gaussian_blur_light_color));
                            }
                        } else if (type == 999) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_watermark_n);
                            linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_watermark_light_color));
                        } else if (type == 12) {
                            if (contentInfo.getData() instanceof GraffitiInfo) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_doodle_n);
                                linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_doodle_light_color));
                            } else if (contentInfo.getData() instanceof DoodleInfo) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_graffiti_n);
                                linePaint.setColor(getResources().getColor(R.color.vemultitrack_pro_graffiti_light_color));
                            }
                        }
                        // The icon uses its stored, stacked rect. The marker uses the raw time
                        // span at the baseline.
                        drawLayered(canvas, iconBitmap, pipBitmap, null, itemRects.get(i), layerPaint);
                        drawMarker(canvas, from, y, cpyTo, y);
                    }
                }
                // The selected item is drawn after all the others so it appears on top.
                if (selectedIndex != -1 && selectedIndex < itemRects.size()) {
                    //绘制选中对象
                    TimeDataInfo contentInfo = contentInfos.get(selectedIndex);
                    int type = contentInfo.getType();
                    float x = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                    // The highlighted icon is 2 px lower than the normal position and ignores the
                    // stacking offset.
                    itemRect.set(x - y / 4f, y / 8f * 3 + 14, x + y / 4f, y / 8f * 7 + 14);
                    linePaint.setColor(getResources().getColor(R.color.white));
                    // The highlighted ("_p") icon is chosen only when selectedType matches the
                    // item's type. A type-12 item whose data is neither GraffitiInfo nor
                    // DoodleInfo loads no new icon.
                    if (type == 5) {
                        if (selectedType == 5) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_p);
                        }
                    } else if (type == 3002 || type == 3001) {
                        if (selectedType == 3002 || selectedType == 3001) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_text_p);
                        }
                    } else if (type == 31) {
                        if (selectedType == 31) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_sticker_p);
                        }
                    } else if (type == 35) {
                        if (selectedType == 35) {
                            //调节
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_tiaojie_p);
                        }
                    } else if (type == 32 || type == 33 || type == 34 || type == 300) {
                        if (selectedType == 32 || selectedType == 33 || selectedType == 34 || selectedType == 300) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_music_p);
                        }
                    } else if (type == 6) {
                        if (selectedType == 6) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_effect_p);
                        }
                    } else if (type == 16) {
                        if (selectedType == 16) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_particle_p);
                        }
                    } else if (type == 7) {
                        if (selectedType == 7) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_filter_p);
                        }
                    } else if (type == 9) {
                        if (selectedType == 9) {
                            MOInfo moInfo = (MOInfo) contentInfo.getData();
                            if (moInfo.isMask()) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_mosaic_p);
                            } else {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_gaussian_blur_p);
                            }
                        }
                    } else if (type == 999) {
                        if (selectedType == 999) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_watermark_p);
                        }
                    } else if (type == 12) {
                        if (selectedType == 12) {
                            if (contentInfo.getData() instanceof GraffitiInfo) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_doodle_p);
                            } else if (contentInfo.getData() instanceof DoodleInfo) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_graffiti_p);
                            }
                        }
                    }

                    drawLayered(canvas, iconBitmap, pipBitmap, null, itemRect, layerPaint);
                    // A white tick runs from just below the baseline up to 16 px above it, at the
                    // item's start.
                    canvas.drawLine(x, y + (linePaint.getStrokeWidth() / 3f * 2), x, y - 16, linePaint);
                }

                contentInfos.clear();
            }
        } else {
            // The step reported by the handler names the category being edited, and that
            // category's own track is left out here.
            int paramType = paramHandler.getStep();

            // These four tracks are drawn only on pad without deluxe.
            if (!deluxe) {
                // The first track uses the baseline itself. Each track is coloured with the first
                // item's colour.
                if (paramType != 9) {
                    ArrayList<TimeDataInfo> p1s = paramHandler.buildMosaicTimeData();
                    if (p1s != null && p1s.size() > 0) {
                        linePaint.setColor(p1s.get(0).getColor());
                        for (TimeDataInfo contentInfo : p1s) {
                            float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                            float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                            if (from < halfLen) {
                                float cpyTo = (to > halfLen) ? halfLen : to;
                                canvas.drawLine(from, y, cpyTo, y, linePaint);
                            }
                        }
                        p1s.clear();
                    }
                }

                // Effect, filter and particle tracks each move up one gap whenever their category
                // is not the current step, even if they are empty, so their slots stay fixed.
                if (paramType != 6) {
                    y -= trackGap;
                    ArrayList<TimeDataInfo> effects = paramHandler.buildEffectTimeData(false);
                    if (effects != null && effects.size() > 0) {
                        linePaint.setColor(effects.get(0).getColor());
                        for (TimeDataInfo contentInfo : effects) {
                            float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                            float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                            if (from < halfLen) {
                                float cpyTo = (to > halfLen) ? halfLen : to;
                                canvas.drawLine(from, y, cpyTo, y, linePaint);
                            }
                        }
                        effects.clear();
                    }
                }

                if (paramType != 7) {
                    y -= trackGap;
                    ArrayList<TimeDataInfo> filters = paramHandler.buildFilterTimeData();
                    if (filters != null && filters.size() > 0) {
                        linePaint.setColor(filters.get(0).getColor());
                        for (TimeDataInfo contentInfo : filters) {
                            float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                            float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                            if (from < halfLen) {
                                float cpyTo = (to > halfLen) ? halfLen : to;
                                canvas.drawLine(from, y, cpyTo, y, linePaint);
                            }
                        }
                        filters.clear();
                    }
                }

                if (paramType != 16) {
                    y -= trackGap;
                    ArrayList<TimeDataInfo> particles = paramHandler.buildParticleTimeData();
                    if (particles != null && particles.size() > 0) {
                        linePaint.setColor(particles.get(0).getColor());
                        for (TimeDataInfo contentInfo : particles) {
                            float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                            float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                            if (from < halfLen) {
                                float cpyTo = (to > halfLen) ? halfLen : to;
                                canvas.drawLine(from, y, cpyTo, y, linePaint);
                            }
                        }
                        particles.clear();
                    }
                }
            }
            // From here on a track moves up one gap only when it has items, so empty categories
            // leave no blank slot.
            if (paramType != 12) {
                ArrayList<TimeDataInfo> penInfos = paramHandler.buildGraffitiTimeData();
                if (penInfos != null && penInfos.size() > 0) {
                    y -= trackGap;
                    linePaint.setColor(penInfos.get(0).getColor());
                    for (TimeDataInfo contentInfo : penInfos) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);
                        }
                    }
                    penInfos.clear();
                }
            }
            // Step 3 hides all three sticker and text groups, and the else branch below still
            // reserves one gap for them.
            if (paramType != 3) {
                ArrayList<TimeDataInfo> mosaicInfos = paramHandler.buildStickerTimeDataNonSticker();
                if (mosaicInfos != null && mosaicInfos.size() > 0) {
                    y -= trackGap;
                    linePaint.setColor(mosaicInfos.get(0).getColor());
                    for (TimeDataInfo contentInfo : mosaicInfos) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);
                        }
                    }
                    mosaicInfos.clear();
                }

                ArrayList<TimeDataInfo> blurs = paramHandler.buildStickerTimeData();
                if (blurs != null && blurs.size() > 0) {
                    y -= trackGap;
                    linePaint.setColor(blurs.get(0).getColor());
                    for (TimeDataInfo contentInfo : blurs) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);
                        }
                    }
                    blurs.clear();
                }

                // 以下三组共用一条轨道
                if (paramHandler.buildEmptyTimeData().size() > 0 || paramHandler.buildWordTemplateTimeData().size() > 0 || paramHandler.buildWordTimeData().size() > 0) {
                    // Empty, word-template and word items share one track, so one gap is reserved
                    // if any of the three has entries.
                    y -= trackGap;
                }
                ArrayList<TimeDataInfo> w1s = paramHandler.buildEmptyTimeData();
                if (w1s != null && w1s.size() > 0) {
                    linePaint.setColor(w1s.get(0).getColor());
                    for (TimeDataInfo contentInfo : w1s) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);
                        }
                    }
                    w1s.clear();
                }
                ArrayList<TimeDataInfo> t3ds = paramHandler.buildWordTemplateTimeData();
                if (t3ds != null && t3ds.size() > 0) {
                    linePaint.setColor(t3ds.get(0).getColor());
                    for (TimeDataInfo contentInfo : t3ds) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);
                        }
                    }
                    t3ds.clear();
                }

                ArrayList<TimeDataInfo> captions = paramHandler.buildWordTimeData();
                if (captions != null && captions.size() > 0) {
                    linePaint.setColor(captions.get(0).getColor());
                    for (TimeDataInfo contentInfo : captions) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);
                        }
                    }
                    captions.clear();
                }
            } else {
                y -= trackGap;
            }

            // The collage track is left out while step 5 is active. Its thumbnails are drawn only
            // when the step is 0.
            if (paramType != 5) {
                ArrayList<TimeDataInfo> collages = paramHandler.buildCollageTimeData();
                if (collages != null && collages.size() > 0) {
                    y -= trackGap;
                    linePaint.setColor(collages.get(0).getColor());
                    // Counts visible collages, and this count is used as the key into itemRects
                    // for the tap handler.
                    int index = 0;
                    for (TimeDataInfo contentInfo : collages) {
                        float from = ((contentInfo.getTimelineStart()) * 1f / totalLen * availableLen + originX);
                        float to = ((contentInfo.getTimelineEnd()) * 1f / totalLen * availableLen + originX);
                        if (from < halfLen) {
                            float cpyTo = (to > halfLen) ? halfLen : to;
                            canvas.drawLine(from, y, cpyTo, y, linePaint);

                            if (paramType == 0) {
                                // The collage is looked up by the item's own index, not by its
                                // position in this list.
                                CollageInfo collageInfo = paramHandler.getCollage(contentInfo.getIndex());
                                if (collageInfo != null) {
                                    ArrayList<Integer> times = collageInfo.getTime();
                                    if (times != null) {
                                        MediaObject mediaObject = collageInfo.getMediaObject();
                                        // Lower bound for the thumbnail time: the collage's trim
                                        // start in milliseconds, capped by the last listed time so
                                        // that at least one entry can qualify.
                                        int maxTime = Math.min(times.get(times.size() - 1), TimeUtils.toMillis(mediaObject.getTrimStart()));
                                        // 取第一张可用的缩略图绘制
                                        for (Integer time : times) {
                                            // Takes the first qualifying time that has a cached,
                                            // unrecycled bitmap. If no bitmap is cached yet, no
                                            // thumbnail and no hit area are recorded.
                                            if (time >= maxTime) {
                                                Bitmap bitmap = BitmapCache.getInstance().get(collageInfo.getKey(time));
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    // Thumbnail box is the frame's width minus 8 px,
                                                    // centred on the start x, and sits from the frame
                                                    // height above the line down to 10 px above it.
                                                    itemRect.set(from - pipThumbBitmap.getWidth() / 2 + 4, y - pipThumbBitmap.getHeight(), from + pipThumbBitmap.getWidth() / 2 - 4, y - 10);
                                                    if (index >= itemRects.size()) {
                                                        itemRects.add(new RectF(itemRect));
                                                    } else {
                                                        itemRects.get(index).set(itemRect);
                                                    }
                                                    canvas.drawLine(from, y + linePaint.getStrokeWidth() / 2, from, y - 8, linePaint);
                                                    // Same layered DST_IN masking as drawLayered,
                                                    // applied to the cached thumbnail.
                                                    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
                                                    canvas.drawBitmap(bitmap, null, itemRect, layerPaint);
                                                    layerPaint.setXfermode(xfermode);
                                                    canvas.drawBitmap(pipBitmap, null, itemRect, layerPaint);
                                                    layerPaint.setXfermode(null);
                                                    canvas.restoreToCount(saveCount);
                                                    // The frame is drawn after the layer is restored, so
                                                    // the mask does not clip it.
                                                    canvas.drawBitmap(pipThumbBitmap, null, itemRect, layerPaint);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only collages that started before halfLen advance the counter.
                            index++;

                        }
                    }
                    collages.clear();
                }
            }
        }
    }

    private boolean tapped = false;

    /**
     * Does nothing without a listener. A drag beyond 10 px on either axis, or a press held over
     * 500 ms, hands the gesture to the scroll view. Everything else goes to the gesture detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here refuses ACTION_DOWN, so the view gets none of the later events of
        // that gesture.
        if (listener == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
            tapped = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The move is consumed and not forwarded, so a drag never reaches the tap detection.
            if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10 || System.currentTimeMillis() - downTime > 500) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Hidden state only stops drawing. Old hit areas stay in itemRects.
     */
    public void setHide(boolean hide) {
        hidden = hide;
        invalidate();
    }

    /**
     * Must be set to a nonzero value before anything is drawn. It also sets the right limit
     * through halfLen.
     */
    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }

    /**
     * Selects the first item in buildAllTimeData whose id equals the argument, and records its
     * type. If nothing matches, the selection is left unchanged. Requires paramHandler to be set.
     */
    @Override
    public void setId(int id) {
        ArrayList<TimeDataInfo> contentInfos = paramHandler.buildAllTimeData();
        for (int i = 0; i < contentInfos.size(); i++) {
            TimeDataInfo contentInfo = contentInfos.get(i);
            if (contentInfo.getId() == id) {
                selectedIndex = i;
                selectedType = contentInfo.getType();
                invalidate();
                break;
            }
        }
    }

    /**
     * Changes the index only; selectedType keeps its earlier value, and that value decides which
     * highlighted icon is shown.
     */
    public void setIndex(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    /**
     * The list is kept by reference and not redrawn. The next collectBeats clears it and refills
     * it, which also changes the caller's list.
     */
    public void setTimeList(ArrayList<Float> times) {
        beatTimes = times;
    }

    /**
     * 通过手势识别，判断点在那个区域
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true on down keeps the detector's gesture going, so it can later report a
         * confirmed single tap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Runs only for a tap that did not turn into a double tap. It maps the point to an item
         * through the hit areas from the last draw, then either reports that item or reports a
         * plain click.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            tapped = true;
            boolean clickPip = true;
            selectedIndices.clear();
            // In deluxe or pad mode the hit areas are collage thumbnails. Collage i is matched to
            // itemRects entry i, and the first area that contains the point wins.
            if (deluxe || pad) {
                ArrayList<TimeDataInfo> collages = paramHandler.buildCollageTimeData();
                for (int i = 0; i < collages.size(); i++) {
                    if (i < itemRects.size()) {
                        if (itemRects.get(i).contains(event.getX(), event.getY())) {
                            clickPip = false;
                            listener.onClickPIP(collages.get(i));
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (clickPip) {
                    listener.onClick();
                }
                // Returns without changing the selection or redrawing.
                return true;
            } else {
                // Plain mode collects every icon under the point, because stacked icons can
                // overlap.
                ArrayList<TimeDataInfo> contentInfos = paramHandler.buildAllTimeData();
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < contentInfos.size(); i++) {
                    if (i < itemRects.size()) {
                        if (itemRects.get(i).contains(x, y)) {
                            clickPip = false;
                            selectedIndices.add(i);
                        }
                    } else {
                        break;
                    }
                }

                // 连续点击，点到同一区域上面，需要循环遍历弹出
                if (selectedIndices.size() > 0) {
                    // A single hit simply selects that item and reports it.
                    if (selectedIndices.size() == 1) {
                        clickPip = false;
                        selectedIndex = selectedIndices.get(0);
                        listener.onClickPIP(contentInfos.get(selectedIndex));
                        selectedType = contentInfos.get(selectedIndex).getType();
                    } else {
                        // The flag ends up true only if the current selection is one of the hit
                        // icons.
                        for (int i = 0; i < selectedIndices.size(); i++) {
                            if (selectedIndex == selectedIndices.get(i)) {
                                multiSelected = true;
                                break;
                            } else {
                                multiSelected = false;
                            }
                        }

                        if (multiSelected) {
                            for (int i = 0; i < selectedIndices.size(); i++) {
                                if (selectedIndex == selectedIndices.get(i)) {
                                    // Steps to the next overlapping icon and wraps to the first
                                    // one. For example, with hits [2, 5, 7], a selection of 5 goes
                                    // to 7, and 7 goes back to 2.
                                    if (i == selectedIndices.size() - 1) {
                                        i = -1;
                                    }
                                    selectedIndex = selectedIndices.get(i + 1);
                                    listener.onClickPIP(contentInfos.get(selectedIndex));
                                    selectedType = contentInfos.get(selectedIndex).getType();
                                    break;
                                }
                            }
                        } else {
                            // When the selection is not under the tap, the first (lowest-index)
                            // hit is chosen.
                            selectedIndex = selectedIndices.get(0);
                            listener.onClickPIP(contentInfos.get(selectedIndex));
                            selectedType = contentInfos.get(selectedIndex).getType();
                        }

                    }
                }
            }

            // A tap on empty space clears both the selection and its type, then reports a plain
            // click.
            if (clickPip) {
                selectedIndex = selectedType = -1;
                listener.onClick();
            }
            invalidate();
            return true;
        }
    }

    /**
     * Without a listener onTouchEvent ignores all touches.
     */
    public void setListener(OnDataTimeLineListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before setId or any tap, because those use it without a null check.
     */
    public void setParamHandler(EditDataHandler paramHandler) {
        this.paramHandler = paramHandler;
    }

    /**
     * Drawing the prompt moves every track up one gap to make room for the text.
     */
    public void setPrompt(boolean prompt) {
        showPrompt = prompt;
        invalidate();
    }
}

/*
 * Draws a yellow outline of a rectangle, rotated about its own center by an angle and shifted by
 * an offset, and lets touch move, scale and rotate it. One finger moves the rect relative to a
 * snapshot taken on the down event. Two fingers scale that snapshot by the ratio of finger
 * distances and add how far the line between the fingers has turned, snapping near multiples of 90
 * degrees. Each change is reported to the DragListener, which also supplies the canvas size used
 * for the size limits, and without a listener no touch is consumed. A snap holds for up to 500 ms
 * through a delayed handler message, and the next move re-bases the gesture on the snapped rect.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.utils.TimeUtils;

/**
 * 用于拖动、缩放、旋转媒体显示区域的视图
 */
public class EditDragMediaView extends View {
	private RectF showRect;// 显示区域

	/**
	 * Reused both for drawing and for computing the scaled rect, and reset before each use.
	 */
	private Matrix matrix;
	/**
	 * Besides holding the one-finger down position, the value (-1000, -1000) marks that a snap
	 * just happened, so the next two-finger move takes new baselines.
	 */
	private PointF downPoint;// 按下的点
	/**
	 * Copy of showRect taken when a gesture starts; moves and scales are computed from it, not
	 * built up on showRect.
	 */
	private RectF startRect;
	private Paint paint;
	private Context context;
	private float dx, dy;// 移动的距离
	private DragListener listener;
	/**
	 * Used only in drawing and in getCenter; showRect itself never includes this offset.
	 */
	private float tranX = 0F, tranY = 0F;// 平移
	private float angle = 0F;
	private boolean snapping = false;// 是否是吸附状态
	private int startAngle = 0;
	/**
	 * Set when a second finger lands and cleared only by the next one-finger down, so until then
	 * one-finger moves and lifts do nothing.
	 */
	private boolean multiTouch = false;
	private float angleAtStart = 0;// 手势开始时的角度（startAngle 是两指连线的角度）

	private double startDistance;
	private final float maxScale = 3F;
	private final float minScale = 0.05F;
	/**
	 * Pinch factor relative to startRect: fingers going from 200 px apart to 300 px apart give
	 * 1.5.
	 */
	private float scale = 1F;// 比例

	/**
	 * Message 22 ends the snap hold; it is posted 500 ms after a snap and removed when the gesture
	 * breaks out of the snap or ends.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 22:
					snapping = false;
					break;

				default:
					break;
			}
			return false;
		}
	});

	public EditDragMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public EditDragMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		downPoint = new PointF();
		startRect = new RectF();
		showRect = new RectF();
		matrix = new Matrix();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		paint.setColor(Color.YELLOW);
	}

	public void setTranX(float tranX, float tranY) {
		this.tranX = tranX;
		this.tranY = tranY;
	}

	/**
	 * A null rect keeps the current rect but still takes the new angle.
	 */
	public void setData(RectF rectF, float angle) {
		if (rectF != null) {
			this.showRect.set(rectF);
		}
		this.angle = angle;

		invalidate();
	}

	/**
	 * Returns the live rect, not a copy, so changes made by the caller show at the next redraw.
	 */
	public RectF getShowRect() {
		return showRect;
	}

	public void setShowRect(RectF showRect) {
		if (showRect != null) {
			this.showRect.set(showRect);
		}
		invalidate();
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Rotation about the center leaves the center in place, so only the translation moves it.
	 */
	public PointF getCenter() {
		return new PointF(showRect.centerX() + tranX, showRect.centerY() + tranY);
	}

	public void setAngle(float a) {
		angle = a;
		invalidate();
	}

	public void setMoveShowRect(float left, float top, float right, float bottom) {
		this.showRect.set(left, top, right, bottom);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showRect.width() <= 0)
			return;

		matrix.reset();
		// Rotates about the rect's own center first and then shifts, so the offset itself is not
		// rotated.
		matrix.postRotate(angle, showRect.centerX(), showRect.centerY());
		matrix.postTranslate(tranX, tranY);

		// 显示选择框
		canvas.save();
		// setMatrix replaces the canvas matrix instead of adding to it; save and restore bring the
		// previous matrix back.
		canvas.setMatrix(matrix);

		canvas.drawRect(showRect, paint);

		canvas.restore();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null)
			return false;

		int fc = event.getPointerCount();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			listener.onTouchStart();
		// 手指个数
		if (fc == 2) { // 2个手指放大、缩小
			// Masking strips the pointer-index bits, so a second finger's down or up matches
			// whichever finger it is.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:// 2个手指触摸到view上
					snapping = false;
					multiTouch = true;
					angleAtStart = angle;
					startRect.set(showRect);

					startDistance = getPointerDistance(event);
					startAngle = getPointerAngle(event);
					break;
				case MotionEvent.ACTION_MOVE:
					// 2 finger
					double distance = getPointerDistance(event);
					// Marker left by a snap: re-base distance, angle and rect on the snapped
					// state, then set (0, 0) so this runs only once.
					if (downPoint.x == -1000F && downPoint.y == -1000F) {
						startDistance = distance;
						startAngle = getPointerAngle(event);
						angleAtStart = angle;
						startRect.set(showRect);
						downPoint.set(0F, 0F);
					}
					float dw = (float) (distance / startDistance);
					// While snapped the scale stays locked until the pinch ratio leaves 0.7 to
					// 1.3, which also breaks the snap.
					if (snapping) {
						if (dw < 0.7 || dw > 1.3) {// 当缩放的比例大于吸附的比例时，恢复正常缩放
							handler.removeMessages(22);
							snapping = false;
							scale = dw;// snapping时，缩放的比例被锁定，这里要单独设置一下
						}
					} else {
						scale = dw;
					}
					// Start angle plus how far the finger line has turned, cut to whole degrees:
					// 30 + (50 - 10) = 70. This local hides the field until it is assigned below.
					int angle = (int) (angleAtStart + getPointerAngle(event) - startAngle);
					if (snapping) {
						if (Math.abs(getPointerAngle(event) - startAngle) > 10) {// 当旋转的角度大于吸附的比例时，恢复正常旋转
							handler.removeMessages(22);
							snapping = false;
						}
					}
					// A snap can only start when the current angle is more than 5 degrees from a
					// multiple of 90, so a rect resting at 90 can be turned away without being
					// pulled back.
					if (!snapping
							&& Math.abs(this.angle % 90) >= 5
							&& Math.abs(this.angle % 90) <= 85) {
						// 只有非吸附状态，且原始角度不在吸附范围内时，才判断旋转时是否进入吸附状态
						if (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85) {// 如果在0，90，180,270附近，震动一下
							// Java's % keeps the sign of the dividend, so each sign rounds on its
							// own: 93 gives 90, 178 gives 180, -3 gives 0 and -87 gives -90.
							if (angle > 0) {
								if (angle % 90 < 5) {// 接近整90度，向下取整
									angle = angle / 90 * 90;
								} else if (angle % 90 > 85) { // 接近下一个90度，取下一个90度
									angle = angle / 90 * 90 + 90;
								}
							} else {
								if (angle % 90 > -5) {// 接近整90度，取整
									angle = angle / 90 * 90;
								} else if (angle % 90 < -85) { // 接近下一个-90度，取下一个-90度
									angle = angle / 90 * 90 - 90;
								}
							}
							TimeUtils.vibrate(context);
							snapping = true;
							handler.sendEmptyMessageDelayed(22, 500);
							downPoint.set(-1000F, -1000F);

							// A snapped rect is scaled but not size-limited, and because snapping
							// is now true the block below is skipped.
							this.angle = angle;
							matrix.reset();
							matrix.postScale(scale, scale, startRect.centerX(),
									startRect.centerY());
							matrix.mapRect(showRect, startRect);
							listener.onRectChanged(showRect, this.angle);
						}
					}

					if (!snapping) {
						this.angle = angle;
						// 重置
						matrix.reset();

						matrix.postScale(scale, scale, startRect.centerX(),
								startRect.centerY());
						matrix.mapRect(showRect, startRect);// 变换后的rect

						// Width-to-height ratio that every limit below keeps.
						float ratio = showRect.width() / showRect.height();

						// Only the first limit that matches is applied, and it resizes the rect
						// about its center. Minimums use 0.05 and maximums use 3 times the view
						// size reported by the listener.
						if (showRect.width() < listener.getViewWidth() * minScale) {// 最小为画布一个边的0.05倍
							float w = listener.getViewHeight() * minScale;
							showRect.set(
									showRect.centerX() - w / 2,
									showRect.centerY() - w / ratio / 2,
									showRect.centerX() + w / 2,
									showRect.centerY() + w / ratio / 2
							);
						} else if (showRect.height() < listener.getViewHeight() * minScale) {// 最小为画布一个边的0.05倍
							float h = listener.getViewHeight() * minScale;
							showRect.set(
									showRect.centerX() - h * ratio / 2,
									showRect.centerY() - h / 2,
									showRect.centerX() + h * ratio / 2,
									showRect.centerY() + h / 2
							);
						} else if (showRect.width() > listener.getViewWidth() * maxScale) {// 最大为画布3倍
							float w = listener.getViewWidth() * maxScale;
							showRect.set(
									showRect.centerX() - w / 2,
									showRect.centerY() - w / ratio / 2,
									showRect.centerX() + w / 2,
									showRect.centerY() + w / ratio / 2
							);
						} else if (showRect.height() > listener.getViewHeight() * maxScale) {// 最大为画布3倍
							float h = listener.getViewHeight() * maxScale;
							showRect.set(
									showRect.centerX() - h * ratio / 2,
									showRect.centerY() - h / 2,
									showRect.centerX() + h * ratio / 2,
									showRect.centerY() + h / 2
							);
						}
						listener.onRectChanged(showRect, this.angle);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					snapping = false;
					handler.removeMessages(22);
					listener.onTouchEnd();
					// Any finger lift or a cancel ends the two-finger gesture and clears a pending
					// snap.
					return false;
			}
			invalidate();
			return true;
		}
		if (fc == 1) { // 1个手指的拖动事件
			switch (action) {
				case MotionEvent.ACTION_DOWN: {// 手指压在屏幕上
					downPoint.set(event.getX(), event.getY());// 记录按下的位置
					dx = 0;
					dy = 0;
					startRect.set(showRect);
					multiTouch = false;
					invalidate();
				}
				break;
				case MotionEvent.ACTION_MOVE: {// 手指在屏幕上移动
					// After a pinch the down point and snapshot no longer match this finger, so
					// its moves are ignored.
					if (multiTouch)
						return false;
					// The offset is measured from the down point and applied to the snapshot: a
					// down at (100, 100) and a move to (130, 90) move the rect by +30 and -10.
					dx = event.getX() - downPoint.x;
					dy = event.getY() - downPoint.y;
					showRect.set(startRect.left + dx, startRect.top + dy,
							startRect.right + dx, startRect.bottom + dy);// 存放移动的区域
					// Redraws only when the listener returns true.
					if (listener.onRectChanged(showRect, angle))
						invalidate();
					return true;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {// 手指抬起
					if (multiTouch)
						return false;
					dx = 0;
					dy = 0;
					listener.onTouchEnd();
					invalidate();
				}
				break;
			}
			return true;
		}

		// 小于等于0个手指放在屏幕上，或大于2个手指放在屏幕上

		return false;
	}

	/**
	 * Coordinates are cut to whole pixels before subtracting, so the distance changes in
	 * whole-pixel steps.
	 */
	private double getPointerDistance(MotionEvent event) {
		// 两手指之间x距离
		int x = (int) (Math.abs((int) event.getX(0) - (int) event
				.getX(1)));
		// 两手指之间y距离
		int y = (int) (Math.abs((int) event.getY(0) - (int) event
				.getY(1)));
		// 两手指之间距离
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Angle in degrees of the line from finger 0 to finger 1, from -180 to 180, cut to an int;
	 * screen y grows downward, so a rising value means a clockwise turn.
	 */
	private int getPointerAngle(MotionEvent event) {
		Point mBaseline = new Point((int) event.getX(0), (int) event.getY(0));
		// 移动的点
		Point mMovePoint = new Point((int) event.getX(1), (int) event.getY(1));
		// 水平
		float mAngelHorizontal = mMovePoint.x - mBaseline.x;
		// 垂直
		float mAngelVertical = mMovePoint.y - mBaseline.y;
		// 手势角度
		return (int) (Math.atan2(mAngelVertical, mAngelHorizontal) * 180 / Math.PI);
	}

	public void setListener(DragListener listener) {
		this.listener = listener;
	}

	public interface DragListener {
		/**
		 * 拖动
		 *
		 * @param dragRect
		 * @return 返回true时直接重画
		 */
		boolean onRectChanged(RectF dragRect, float angle);

		float getViewWidth();

		float getViewHeight();

		void onTouchEnd();

		void onTouchStart();
	}

}

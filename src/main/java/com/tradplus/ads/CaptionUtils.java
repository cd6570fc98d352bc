/*
 * Builds caption word objects from recognized text segments and computes the on-screen corners of
 * a rotated caption box. createWordInfo prepares a WordInfoExt bound to a video and its view.
 * computeCornerPoints turns a caption's show rectangle, given in fractions of the draw view, into
 * four rotated pixel points for drawing. Both methods are static and share no state except the
 * matrix used for rotation.
 */
package com.tradplus.ads;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.bean.FindText;
import com.dalrivio.publik.ui.CaptionDrawRect;

import java.util.ArrayList;
import java.util.List;

public class CaptionUtils {


	public static WordInfoExt createWordInfo(FindText.TextInfo info, VirtualVideo virtual,VirtualVideoView videoView) {
		WordInfoExt temp = new WordInfoExt();
		temp.setTencentAI(true);
		temp.setAutoRecognized(true);

		temp.setVirtualVideo(virtual, videoView);

		temp.initCaption(info.getText());
		temp.getCaption().setCenter(new PointF(0.5f, 0.8f));
		temp.setTimelineRange(MiscUtils.s2ms(info.getStart()), MiscUtils.s2ms(info.getEnd()));
		temp.setText(info.getText());
		temp.updateCaption();
		// setModified(false) runs after every setter and after updateCaption, so the returned
		// object starts out unmodified whatever those calls did to the flag.
		temp.setModified(false);
		return temp;
	}

	/**
	 * Shared by every call and reset at the start of each, so computeCornerPoints must run on one
	 * thread at a time.
	 */
	private static Matrix transformMatrix = new Matrix();

	/**
	 * 获得角点
	 *
	 * @return
	 */
	public static List<PointF> computeCornerPoints(CaptionExtObject object, CaptionDrawRect draw) {
		float angle = object.getRotateCaption();

		/* 以四个角计算旋转矩阵，先得到四个角位置 */
		float pointArr[];
		RectF min = new RectF(object.getShowRectF());

		int mWidth = draw.getWidth();
		int mHeight = draw.getHeight();
		// Scales the fractional show rectangle to pixels of the draw view; for example, left 0.1
		// on a view 1000 pixels wide becomes 100.
		min.set(min.left * mWidth, min.top * mHeight, min.right * mWidth, min.bottom * mHeight);
		float left = min.left,
				top = min.top,
				right = min.right,
				bottom = min.bottom;

		PointF sp = new PointF(left, top);//左上
		PointF ep = new PointF(left, bottom);//左下
		PointF ep2 = new PointF(right, bottom);//右下
		PointF sp2 = new PointF(right, top);//右上

		transformMatrix.reset();
		// Rotates by angle degrees around the scaled rectangle's center, and the list keeps the
		// order top-left, bottom-left, bottom-right, top-right.
		transformMatrix.postRotate(angle, min.centerX(), min.centerY());
		pointArr = new float[8];
		transformMatrix.mapPoints(pointArr, 0, new float[]{sp.x, sp.y, ep.x, ep.y, ep2.x, ep2.y, sp2.x, sp2.y}, 0, 4);
		PointF sp3 = new PointF(pointArr[0], pointArr[1]);
		PointF sp4 = new PointF(pointArr[2], pointArr[3]);
		PointF sp5 = new PointF(pointArr[4], pointArr[5]);
		PointF sp6 = new PointF(pointArr[6], pointArr[7]);

		List<PointF> mPoints = new ArrayList<>();
		mPoints.add(sp3);
		mPoints.add(sp4);
		mPoints.add(sp5);
		mPoints.add(sp6);
		return mPoints;
	}

}

/*
 * Collects a track's titles, each with text, tag, font, position, start and duration plus a list
 * of animations whose start and end AnimationParam give rect, alpha and speed, and keeps the
 * earliest start seen. toGroup then turns every title into a frozen SEO with its timeline, adding
 * centered show and crop rects when the animations form a three-step fade or a move, and wraps all
 * of them in one MGroup.
 */
package com.alvaza.models.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

class TitleTrack {
	/**
	 * Lowest top and left a title may be moved to, so it stays in the frame.
	 */
	private static final class TitleBounds {
		/**
		 * computeRect switches to the position centered on the original size only when it is at
		 * least these values.
		 */
		static final int minTop = 0;
		static final int minLeft = 0;
	}


	public static class AnimationParam {
		public int					x;
		public int					y;
		public int					width;
		public int					height;
		public int					originWidth, originHeight;
		public int					alpha;
		public int					speed;

		/**
		 * getRect refills and returns this one instance, so a caller holding the Rect sees it
		 * change on the next call.
		 */
		private Rect				cachedRect	= new Rect();

		/**
		 * 其它项如(alpha,speed)不需要判断
		 */
		public boolean matches(AnimationParam r) {
			return x == r.x && y == r.y && width == r.width && height == r.height;
		}

		public Rect getRect(boolean imgMode) {
			computeRect(imgMode, cachedRect);
			return cachedRect;
		}

		public void computeRect(boolean imgMode, Rect cacheRect) {
			/*
			 * 一个自身的宽高d,和一个标准的宽高.如果要靠中放,只需要添加移动位量=(自宽度-标准宽度)/2.
			 */
			if (imgMode) {
				// In image mode x,y is the center: x=100 and width=40 give left 80, then
				// originWidth=60 gives validX=70 ≥ 0, which replaces it, so left=70 and right=110.
				cacheRect.left = x - width / 2;
				cacheRect.top = y - height / 2;

				// 按原始宽高居中后的位置不小于下限时才采用
				int validX = x - originWidth / 2;
				int validY = y - originHeight / 2;
				if (validY >= TitleBounds.minTop)
					cacheRect.top = validY;
				if (validX >= TitleBounds.minLeft) {
					cacheRect.left = validX;
				}
				// Right and bottom always add the current size, even when left or top came from
				// the original size.
				cacheRect.right = cacheRect.left + width;
				cacheRect.bottom = cacheRect.top + height;
			} else {
				// Outside image mode x,y is the top-left corner.
				cacheRect.set(x, y, x + width, y + height);
			}
		}

		@Override
		public String toString() {
			return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width, height, alpha, speed);
		}

	}

	public static class AnimationsInfo {
		private AnimationParam	startParam;
		private AnimationParam	endParam;
		public int				startTime;
		public int				endTime;

		@Override
		public String toString() {
			return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", startTime, endTime, startParam, endParam);
		}

		public boolean hasSameParams() {
			// Both params must be set, otherwise this throws NullPointerException.
			return startParam.matches(endParam);
		}

		public void setStartTime(int startTime) {
			this.startTime = startTime;
		}

		public int getEndTime() {
			return endTime;
		}

		public void setEndTime(int endTime) {
			this.endTime = endTime;
		}

		public AnimationParam getStartParam() {
			return startParam;
		}

		public void setStartParam(AnimationParam startParam) {
			this.startParam = startParam;
		}

		public AnimationParam getEndParam() {
			return endParam;
		}

		public void setEndParam(AnimationParam endParam) {
			this.endParam = endParam;
		}

		/**
		 * 调整缩放尺寸
		 */
		public void setSize(int width, int height) {
			// Only the params that are present are resized; their position, alpha and speed stay
			// unchanged.
			if (getStartParam() != null) {
				getStartParam().width = width;
				getStartParam().height = height;
			}
			if (getEndParam() != null) {
				getEndParam().width = width;
				getEndParam().height = height;
			}
		}
	}

	public static class TitleInfo {
		private String				text;
		private String				tag;
		private String				fontName;
		private int					fontSize;

		public void setStartTime(int startTime) {
			this.startTime = startTime;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		// start position attribute
		private int					x;
		private int					y;

		private int					width;
		private int					height;

		private List<AnimationsInfo>	animations;

		// start time attribute
		private int					startTime;			// 以整个影片为参考的开始时间
		private int					duration;			// 时长

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
		
		public String getTag() {
			return tag;
		}
		
		public void setTag(String tag) {
			this.tag = tag;
		}

		public int getFontSize() {
			return fontSize;
		}

		public void setFont(String fontType, int fontSize) {
			this.fontName = fontType;
			this.fontSize = fontSize;
		}

		public void setPosition(int x, int y, int width, int height, boolean flag) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			if (flag) {
				// With flag set the given x,y is a center and is stored as top-left: x=200 with
				// width=80 gives x=160.
				this.x = x - width / 2;
				this.y = y - height / 2;
			}
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

	

		public List<AnimationsInfo> getAnimations() {
			return animations;
		}

		public void setAnimations(List<AnimationsInfo> animations) {
			this.animations = animations;
		}
		
		/**
		 * 检查是否由3个参数一致的动画组成渐显、渐隐效果：<br>
		 * 第1个动画alpha从0到1，第3个动画alpha从1到0
		 */
		public boolean isInOutAnimation() {
			if (getAnimations() == null || getAnimations().size() < 3)
				return false;
			int size = getAnimations().size();
			if (size >= 3) {
				// Exactly three animations are required; four or more fail here even though size
				// >= 3 passed.
				boolean bfirst = size==3;
				if (bfirst) {
					bfirst = bfirst && getAnimations().get(0).hasSameParams() && getAnimations().get(1).hasSameParams() && getAnimations().get(2).hasSameParams();
					// With each animation static and all start rects equal, the title stays in one
					// place and only alpha may change; the middle animation's alpha is never
					// checked.
					bfirst = bfirst && getAnimations().get(0).getStartParam().matches(getAnimations().get(1).getStartParam()) 
											&& getAnimations().get(0).getStartParam().matches(getAnimations().get(2).getStartParam());
					bfirst = bfirst && getAnimations().get(0).getStartParam().alpha == 0 && getAnimations().get(0).getEndParam().alpha == 1
						 && getAnimations().get(2).getStartParam().alpha == 1 && getAnimations().get(2).getEndParam().alpha == 0;
				}
				return bfirst;
			}
			return false;
		}
		public boolean isMoveOnly(){
			if (getAnimations() == null || getAnimations().size() < 1)
				return false;
			// Only the first animation is examined: it counts as a move when its start and end
			// rect differ, whatever the later entries hold.
			if(getAnimations() != null && getAnimations().size() >=1 && !getAnimations().get(0).hasSameParams()){
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", text, fontName, fontSize, x, y, width, height, getAnimations());
		}
	}

	private int			count	= 1;
	private int			startTime;
	private int			duration;
	private ArrayList<TitleInfo>	titles;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void addTitle(TitleInfo title) {
		// The first title sets startTime outright, because taking min against the default 0 would
		// keep 0; later titles can only move it earlier.
		this.startTime = (titles == null || titles.isEmpty()) ? title.startTime : Math.min(this.startTime, title.startTime);
		titles().add(title);
	}

	/**
	 * Created on first use so that addTitle and toGroup work before any title is added.
	 */
	private List<TitleInfo> titles() {
		if (titles == null) {
			titles = new ArrayList<>();
		}
		return titles;
	}


	@Override
	public String toString() {
		return "ThemeTitlesInfo [begintime=" + startTime + ", duration=" + duration + "]";
	}

	public M toGroup() {
		ArrayList<VisualM> srcList = new ArrayList<>();
		// Calling titles() guarantees the list exists before titles.get below, so an empty track
		// yields an empty group.
		for (int i = 0, N = titles().size(); i < N; i++) {
			TitleInfo item = titles.get(i);
			SEO obj = new SEO(item.getTag(), item.getWidth(), item.getHeight());
			obj.setDuration(item.duration);
			obj.setFrozen(true);
			if (item.getAnimations() != null) {
				// The fade check runs first; titles matching neither pattern get only duration,
				// frozen flag and timeline.
				if(item.isInOutAnimation()){
					// 设置字幕的进出点时间
					obj.setOffset(item.getAnimations().get(0).getEndTime(), item.getAnimations().get(2).getEndTime());
					obj.setShowRect(item.getAnimations().get(0).getStartParam().getRect(true), item.getAnimations().get(0).getEndParam().getRect(true));
					obj.setCropRect(new Rect(0, 0, item.getWidth(), item.getHeight()), null);
				}else if(item.isMoveOnly()){
					obj.setAnimationType(VisualM.AnimationType.MOVE);
					obj.setShowRect(item.getAnimations().get(0).getStartParam().getRect(true), item.getAnimations().get(0).getEndParam().getRect(true));
					obj.setCropRect(new Rect(0, 0, item.getWidth(), item.getHeight()), null);
					
				}
			}
			// Times are on the whole-video clock: start 2000 with duration 3000 gives a timeline
			// from 2000 to 5000.
			obj.setTimeline(item.startTime, item.startTime + item.duration);
			srcList.add(obj);
		}
		return new MGroup(srcList);
	}
}

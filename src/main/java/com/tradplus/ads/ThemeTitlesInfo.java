/*
 * Holds the timed titles of a theme and turns them into one visual group for the editor. Titles
 * are added one at a time, and each add keeps beginTime at the earliest start seen. toVisualGroup
 * builds one element per title and sets it up as a turn or move animation from the title's
 * AnimationsInfo list. Each AnimationsInfo holds start and end AnimationParam positions that are
 * compared and turned into rects.
 */
package com.tradplus.ads;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

// Theme Title Info
class ThemeTitlesInfo {
    /**
     * Earliest start time among added titles; changed only by addTitle.
     */
    private int beginTime; //开始时间
    private int duration; //总时长
    private int layer = 1; //层级
    public int getDuration() {
        return duration;
    }

    /**
     * Stays null until the first title is added or the group is built; reach it through
     * ensureTitles.
     */
    private ArrayList<TitleInfo> titles;
    /**
     * Created lazily on first use.
     */
    private List<TitleInfo> ensureTitles(){
        if(titles == null)
            titles = new ArrayList<>();
        return titles;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void addTitle(TitleInfo info){
        // The first title sets beginTime outright so the default 0 cannot win the min; later
        // titles can only lower it, e.g. starts 500 then 200 give 200.
        beginTime = (titles == null || titles.isEmpty()) ? info.startTime : Math.min(beginTime, info.startTime);
        ensureTitles().add(info);
    }



    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Builds one element per title in insertion order; with no titles the group is empty. The turn
     * check runs before the move check, so a title that passes both gets only the turn setup.
     */
    public M toVisualGroup(){
        ArrayList<VisualM> pips = new ArrayList<>();
        for(TitleInfo titleInfo : ensureTitles()){
            SEO pip = new SEO(titleInfo.getStyle(), titleInfo.getWidth(), titleInfo.getHeight());
            pip.g(titleInfo.index);
            pip.j(true);
            if(titleInfo.getAnimations() != null){
                if(titleInfo.hasTurnAnimation()){
                    // A turn uses the first and third animations' toValue, then the first
                    // animation's start and end rects computed in animation mode, i.e. centered on
                    // x,y.
                    pip.d(titleInfo.getAnimations().get(0).getToValue(),
                            titleInfo.getAnimations().get(2).getToValue());
                    pip.a(titleInfo.getAnimations().get(0).getStartParam().getRect(true), titleInfo.getAnimations().get(0).getEndParam().getRect(true)
                    );
                    pip.b(new Rect(0, 0, titleInfo.getWidth(), titleInfo.getHeight()), null);
                } else if(titleInfo.hasMoveAnimation()){
                    pip.a(VisualM.if_.MOVE);
                    pip.a(titleInfo.getAnimations().get(0).getStartParam().getRect(true), titleInfo.getAnimations().get(0).getEndParam().getRect(true));
                    pip.b(new Rect(0, 0, titleInfo.getWidth(), titleInfo.getHeight()), null);
                }
            }
            pip.c(titleInfo.startTime, titleInfo.startTime + titleInfo.index);
            pips.add(pip);
        }
        return new MGroup(pips);
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration=" + duration + "]";
    }

    // Title Info
    public static class TitleInfo{
        private String text;   //内容
        private int index;
        private int left;     //左边
        private int top;      //上边
        private int width;     //宽度
        private int height;   //高度
        private String fontPath;     //字体
        private int fontSize;      //字体大小
        private int startTime;
        private String style;

        private List<AnimationsInfo> animations;

        public int getFontSize() {
            return fontSize;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        /**
         * With center true, left and top are taken as a center point and shifted back by half the
         * size, e.g. (500,300) with 200x100 becomes left 400, top 250; integer division drops odd
         * halves.
         */
        public void setBounds(int left, int top, int width, int height, boolean center) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            if(center){
                this.left -= width / 2;
                this.top -= height/2;
            }
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setFont(String fontPath, int fontSize) {
            this.fontPath = fontPath;
            this.fontSize = fontSize;
        }

        public void setAnimations(List<AnimationsInfo> animations) {
            this.animations = animations;
        }

        public int getHeight() {
            return height;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getText() {
            return text;
        }

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        public String getStyle() {
            return style;
        }

        public int getWidth() {
            return width;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        /**
         * 判断是否是翻转动画
         * @return 是否是翻转动画
         */
        public boolean hasTurnAnimation(){
            // A turn needs exactly three animations; more than three makes the size check false.
            boolean ret = getAnimations() != null && getAnimations().size() >=3;
            // All three must be static, meaning each keeps its own position and size from start to
            // end.
            if(ret && (ret = getAnimations().size() == 3))
                ret = getAnimations().get(0).isStatic() && getAnimations().get(1).isStatic()
                        && getAnimations().get(2).isStatic();

            // The second and third animations must also start at the same position and size as the
            // first.
            if(ret && (ret = getAnimations().get(0).getStartParam().isSamePosition(getAnimations().get(1).getStartParam()))
                    && (ret = getAnimations().get(0).getStartParam().isSamePosition(getAnimations().get(2).getStartParam()))){
                // Only the first and third angles are checked, 0 to 1 and then 1 to 0; the second
                // animation's angles are ignored.
                ret = getAnimations().get(0).getStartParam().angle == 0
                        && getAnimations().get(0).getEndParam().angle == 1
                        && getAnimations().get(2).getStartParam().angle == 1
                        && getAnimations().get(2).getEndParam().angle == 0;
            }

            return ret;
        }

        /**
         * True when the first animation changes position or size; later animations are not looked
         * at.
         */
        public boolean hasMoveAnimation(){
            return getAnimations() != null && getAnimations().size() >= 1 &&
                    !getAnimations().get(0).isStatic();
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", text, fontPath, fontSize,
                    left, top, width, height, getAnimations());
        }

    }

    /**
     * 动画参数
     */
    public static class AnimationsInfo{
        public int fromValue; //开始
        public int toValue;   //结束
        private AnimationParam startParam;
        private AnimationParam endParam;

        public int getToValue() {
            return toValue;
        }

        public void setFromValue(int fromValue) {
            this.fromValue = fromValue;
        }

        /**
         * Gives both the start and the end param the same size, skipping either one when it is
         * null; because isSamePosition also compares size, this affects isStatic.
         */
        public void setParamSize(int width, int height){
            if(getStartParam() != null){
                getStartParam().width = width;
                getStartParam().height = height;
            }
            if(getEndParam() != null){
                getEndParam().width = width;
                getEndParam().height = height;
            }
        }

        public void setEndParam(AnimationParam endParam) {
            this.endParam = endParam;
        }

        public AnimationParam getEndParam() {
            return endParam;
        }

        public void setToValue(int toValue) {
            this.toValue = toValue;
        }

        public void setStartParam(AnimationParam startParam) {
            this.startParam = startParam;
        }

        public AnimationParam getStartParam() {
            return startParam;
        }

        /**
         * Compares position and size only, so an animation that changes just angle or speed still
         * counts as static, as the turn check needs.
         */
        public boolean isStatic(){
            return startParam.isSamePosition(endParam);
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", fromValue, toValue, startParam, endParam);
        }
    }

    /**
     * 动画参数
     */
    public static class AnimationParam{
        public int x;
        public int y;
        public int width;
        public int height;
        public int angle;
        public int speed;
        public int offsetX;
        public int offsetY;
        /**
         * getRect fills and returns this one shared Rect, so each call overwrites the previous
         * result; copy it if it must be kept.
         */
        private Rect rect = new Rect();

        public Rect getRect(boolean animation) {
            computeRect(animation, rect);
            return rect;
        }

        /**
         * In animation mode x,y is the center, e.g. x 500 with width 200 gives left 400; otherwise
         * x,y is the top-left corner.
         */
        public void computeRect(boolean animation, Rect r){
            if(animation){
                r.left = x - width/2;
                r.top = y - height/2;

                // 根据偏移调整位置
                int left = x - offsetX / 2;
                int top = y - offsetY / 2;
                if (top >= TemplateParser.defaultHeight)
                    r.top = top;
                if (left >= TemplateParser.defaultWidth)
                    r.left = left;
                r.right = r.left + width;
                r.bottom = r.top + height;
            } else {
                r.set(
                        x, y, x + width, y + height
                );
            }
        }

        /**
         * Only x, y, width and height are compared; angle, speed and offsets are ignored.
         */
        public boolean isSamePosition(AnimationParam param){
            return x == param.x && y == param.y &&
                    width == param.width && height == param.height;
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width, height, angle, speed);
        }
    }
}

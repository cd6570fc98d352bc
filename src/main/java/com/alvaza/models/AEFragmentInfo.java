package com.alvaza.models;

import android.graphics.Paint;

import java.util.List;

public interface AEFragmentInfo {

    /**
     * Holds a trim range in one of two modes. The flags are false for setTrimTime and true for
     * setFixedClipTime, and whichever method is called last wins. Before any call, both times are
     * 0 and both flags are false.
     */
    class FlexibleTimeParam {

        /**
         * 裁剪开始时间点
         */
        private float fixedStart;

        /**
         * 裁剪结束时间点
         */
        private float fixedEnd;

        /**
         * true:则按指定时间长度强制运行，false 则自动将其微调到合适的值
         */
        private boolean fixedStartVisibility;

        /**
         * true:则按指定时间长度强制运行，false 则自动将其微调到合适的值
         */
        private boolean fixedEndVisibility;


        /**
         * 设置在背景片段上进行剪裁
         *
         * @param start 裁剪开始时间点
         * @param end   裁剪结束时间点
         * @return
         */
        public FlexibleTimeParam setTrimTime(float start, float end) {
            // False flags mean the times may be adjusted automatically, per the field docs.
            setStart(start, false);
            setEnd(end, false);
            return this;
        }

        /**
         * 指定剪辑到指定时间点，
         */
        public FlexibleTimeParam setFixedClipTime(float start, float end) {
            // True flags mean the given start and end are held exactly.
            setStart(start, true);
            setEnd(end, true);
            return this;
        }

        /**
         * A time and its flag are always written together, so they cannot disagree.
         */
        private void setStart(float fixedStart, boolean fixedStartVisibility) {
            this.fixedStart = fixedStart;
            this.fixedStartVisibility = fixedStartVisibility;
        }

        private void setEnd(float fixedEnd, boolean fixedEndVisibility) {
            this.fixedEnd = fixedEnd;
            this.fixedEndVisibility = fixedEndVisibility;
        }

        public float getFixedStart() {
            return fixedStart;
        }

        public boolean isFixedStartVisibility() {
            return fixedStartVisibility;
        }

        public float getFixedEnd() {
            return fixedEnd;
        }

        public boolean isFixedEndVisibility() {
            return fixedEndVisibility;
        }
    }

    /**
     * 设置或获取AE类型。
     */
    enum LayerType {
        UNKNOWN, /** 未知类型，默认，以保证版本兼容 */
        NONE_EDIT,/** 无需用户编辑的层 */
        EDIT/** 可编辑的层,AE中命名包含 LOCAL-IMG-xxx ,即为可编辑 */
    }

    /**
     * These are the only two values documented for setRenderType. Use SOFT when GPU rendering
     * fails.
     */
    int RENDER_TYPE_AUTO = 0;
    int RENDER_TYPE_SOFT = 1 ;
    /**
     * 设置AE片段渲染引擎
     * {@link #RENDER_TYPE_AUTO } : gpu 渲染 、 效果多、渲染快、支持浮点、支持统配符。---32位点云需要该渲染器。
     * <p>
     * {@link #RENDER_TYPE_SOFT} : cpu 渲染 、 效果单一、渲染慢、支持浮点、支持统配符。------当GPU兼容有问题时，即失败时使用
     */
    public void setRenderType(int renderType);

    /**
     * 获取版本号
     */
    public String getVersion();

    /**
     * 获取宽
     */
    public int getWidth();

    /**
     * 获取高
     */
    public int getHeight();

    /**
     * Trim bounds of the fragment, paired with setTrimStart and setTrimEnd below.
     */
    public float getTrimEnd();

    public float getTrimStart();

    public void setImagesFolder(String imagesFolder);

    /**
     * 获取fps
     *
     * @return
     */
    public float getFPS();

    /**
     * 获取持续时长
     *
     * @return
     */
    public float getDuration();

    /**
     * 返回当前所有层的Layer num
     *
     * @return
     */
    public List<LayerInfo> getLayers();

    /**
     * Set together with setTrimEnd to define the trimmed range.
     */
    public void setTrimStart(float trimStart);

    public void setTrimEnd(float trimEnd);


    /**
     * .是否转全视频( 开启此属性会破坏ae原有的样式,仅适用于视频转全视频裁剪使用,请谨慎使用)
     *
     * @param using
     * @return AEFragmentInfo
     */
    public AEFragmentInfo setUseAllScene(boolean using);

    /**
     * 查询是否设置全视频渲染
     *
     * @return
     */
    public boolean isUseAllScene();

    /**
     * 分片copy
     *
     * @return
     */
    AEFragmentInfo copy();

    /**
     * 当前layer 动画key(时间线)
     */
    public interface TimeLine {
        /**
         * 起始时间(秒)
         *
         * @return
         */
        float getStartTime();

        /**
         * 结束时间(秒)
         *
         * @return
         */
        float getEndTime();
    }

    /**
     * 该接口主要针对分层SDK 的Layer 接口
     * <p>
     * 不对外开放，添加该接口，主要的目的是使用户使用AEFragmentInfo接口和LayerInfo 接口方便，不存在多的接口。
     * <p>
     * 该接口的意义
     * 1、方便于渲染识别图层的type ，以便于做图层渲染
     * 2、该接口主要基于Layer 的数据做封装 不多做其他功能。
     */
    public interface LayerInfo extends TimeLine {

        /**
         * 获取当前Layer 的宽高比
         * @return
         */
        float getAspectRatio();
        /**
         * 获取该层 图片 或视频展示控件属性
         * <p>
         * 注意：该接口如果Layer是AE脚本识别的可替换图层，返回TrackMediaObject 。
         * <p>
         * <p>
         * 如果Layer不是AE脚本识别可替代的图层，则该接口返回CanvasObject，这样用户可以通过该类做图层缩放旋转得属性处理。
         * 背后原理其实是包含了ExtraDrawFrameListener接口，根据ExtraDrawFrameListener回调对当前帧做绘制。其也可以根据用户设置的CanvasObject缩放旋转的属性，重新计算、绘制。
         * <p>
         * 赋予了不是AE脚本识别的图层一定的处理能力
         *
         * @return 可能为null,用户在使用云端模板的时候，该接口必须做是否为null的判断。
         */
        MediaObject getMediaObject();

        /**
         * 设置 layer 控件展示属性
         *
         * @param mediaObject 可能为TrackMediaObject或CanvasObject，根据用户的实际类型来做判断
         */
        void setMediaObject(MediaObject mediaObject);

        /**
         * 获取layer  type
         *
         * @return LayerType
         */
        LayerType getLayerType();

        /**
         * 设置layer type
         *
         * @param layerType
         * @return LayerInfo
         */
        LayerInfo setLayerType(LayerType layerType);

        /**
         * 获取每个素材的命名, 命名含义“LOCAL-IMG-xxx”,中间的xxx表示自定义的名称<br/>
         * 非当前项目设置,获取ae里面的命名.
         * 例如:LOCAL-IMG-xxx LOCAL-Video-xxx
         * getLayerType =={@link LayerType#EDIT}来做条件判断
         *
         * @return name
         */
        String getName();

        /**
         * 获取文件或文件夹路径
         *
         * @return
         */
        public String getPath();


        /**
         * 设置图层文件路径
         *
         * @param path
         */
        void setPath(String path);

        /**
         * 获取该LayerInfo ref_id，该id在所有层中唯一;
         *
         * @return ref_id
         */
        String getRefId();

        /**
         * Redeclared from TimeLine without changing its contract. The value is in seconds.
         */
        @Override
        float getStartTime();

        /**
         * 动画数量
         *
         * @return List
         */
        List<TimeLine> getTimeLine();

        /**
         * copy
         *
         * @return LayerInfo
         */
        LayerInfo copy();

        /**
         * 图层 监听
         *
         * @param callBack
         */
        void setCallBack(LayerCallBack callBack);
    }

    /**
     * 图层 监听
     */
    public interface LayerCallBack {
        /**
         * @param e      挂载在层上的对象
         * @param layer  带绘制的层
         * @param width  当前层的宽
         * @param height 当前层的高
         * @param paint  系统Paint
         * @return 即as 侧面板TrackId  相同为true 才绘制文字
         */
        boolean onDraw(CanvasObject e, LayerInfo layer, int width, int height, Paint paint);
    }
}

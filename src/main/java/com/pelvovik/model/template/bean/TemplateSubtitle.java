/*
 * Holds the settings of one template subtitle and converts them between three forms: template JSON
 * through readJson and toJson, the editor's WordInfo through getData and setData, and a
 * WordInfoExt caption through getWordExt. The bubble folder and font paths are kept relative to a
 * template root, and resolveInRoot turns them into full paths that stay inside that root. getData
 * and getWordExt each build their result once and cache it, so the fields must be filled by
 * readJson or setData before the first call. moveFile copies the bubble folder and font into a
 * style directory and rewrites both paths, at most once per instance. Sizes are stored unscaled,
 * and every output multiplies them by scale.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.FlowerTextInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.EmojiTextUtils;
import com.tradplus.ads.WordStyleDao;
import com.tradplus.ads.SubtitleStyleManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One subtitle entry of a template, exchanged as JSON with the template file and as WordInfo with
 * the editor. Later calls to setData or readJson do not clear the cached outputs.
 */
public class TemplateSubtitle implements BaseInfo<WordInfo> {
    /**
     * JSON keys for the template format. Some differ from the field they fill: "backgroundColor"
     * fills labelColor, "sizeF" fills sizeShow and "animates" fills animateKeyList.
     */
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_ANIM_KEYFRAME = "animates";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_FLOWER = "flowerTextType";
    private static final String KEY_SIZE = "sizeF";
    private static final String KEY_IMAGE_ANIMATION = "imageAnimation";
    private static final String KEY_FONT_PATH = "fontPath";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_IMAGE_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_LABEL_COLOR = "backgroundColor";
    private static final String KEY_IS_BOLD = "isBold";
    private static final String KEY_IS_ITALIC = "isItalic";
    private static final String KEY_IS_SHADOW = "isShadow";
    private static final String KEY_SHADOW_COLOR = "shadowColor";
    private static final String KEY_SHADOW_WIDTH = "shadowWidth";
    private static final String KEY_STROKE_COLOR = "strokeColor";
    private static final String KEY_IS_STROKE = "isStroke";
    private static final String KEY_STROKE_WIDTH = "strokeWidth";
    private static final String KEY_TEXT_ALIGNMENT = "textAlignment";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_TEXT = "text";
    private static final String KEY_OPACITY = "opacity";

    private static final String KEY_TEXT_SHOW = "textShowRectF";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_IS_VERTICAL_TEXT = "isVertical";
    private static final String KEY_TEXT_ALPHA = "textAlpha";
    private static final String KEY_SHADOW_ALPHA = "shadowAlpha";
    private static final String KEY_STROKE_ALPHA = "strokeAlpha";
    /**
     * 水平镜像
     */
    public boolean isHorizontalMirror;
    /**
     * 垂直镜像
     */
    public boolean isVerticalMirror;
    /**
     * 起始时间点
     */
    public float timelineFrom;
    /**
     * 结束时间点
     */
    public float timelineTo;
    /**
     * 内容
     */
    public String text;
    /**
     * 文字对齐方式
     */
    public int textAlignment;
    /**
     * 文字颜色
     */
    public TemplateColor textColor;
    /**
     * 文字不透明度
     */
    public float opacity;
    /**
     * 是否描边
     */
    public boolean isStroke;
    /**
     * 描边颜色
     */
    public TemplateColor strokeColor;
    /**
     * 描边宽度
     */
    public float strokeWidth;
    /**
     * 是否阴影
     */
    public boolean isShadow;
    /**
     * 阴影颜色
     */
    public TemplateColor shadowColor;
    /**
     * 阴影宽度
     */
    public float shadowWidth;
    /**
     * 标签背景色
     */
    public TemplateColor labelColor;


    /**
     * 是否粗体
     */
    public boolean isBold;
    /**
     * 是否斜体
     */
    public boolean isItalic;
    /**
     * 字幕旋转角度 （0° - 360°）
     */
    public int angle;
    /**
     * Keyframe animations. This stays null unless readJson finds an "animates" array or setData
     * finds animations, and the code checks for null before each use.
     */
    private ArrayList<AnimKeyframe> animateKeyList;

    /**
     * 去掉换行后转换为竖排文字
     *
     * @param s
     * @return
     */
    private String addLine(String s) {
        // Null or empty text gives null. Other text has its newlines removed first, so the
        // vertical conversion does not see line breaks.
        if (!TextUtils.isEmpty(s)) {
            return EmojiTextUtils.toVerticalText(s.replace("\n", ""));
        }
        return null;
    }

    /**
     * 拼接模板目录下的路径，超出模板目录时返回null
     */
    private static String resolveInRoot(String dirRoot, String relativePath) {
        // Joins first and checks afterwards: the joined path is accepted only if its canonical
        // form is the root itself or lies under the root.
        String joined = StoragePaths.joinPath(dirRoot, relativePath);
        try {
            // An empty root is checked against the canonical current directory.
            String base = new File(TextUtils.isEmpty(dirRoot) ? "." : dirRoot).getCanonicalPath();
            String target = new File(joined).getCanonicalPath();
            // A separator is added to the base before the prefix test, so for a root "/t" the path
            // "/tx" is rejected while "/t/a" is accepted. A joined "/t/../x" becomes "/x" and also
            // gives null.
            if (target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return joined;
            }
        } catch (IOException e) {
            // A canonicalization failure is only logged, and the method then returns null as if
            // the path were outside the root.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 花字id
     */
    private int flowerTextType;
    /**
     * 真实大小（未缩放的宽高）
     */
    public final SizeInfo sizeShow = new SizeInfo();
    /**
     * 真实中心点
     * x y
     */
    public final SizeInfo centerF = new SizeInfo();

    /**
     * 文字呈现的大小
     */
    public SizeInfo textShowRectF = new SizeInfo();
    /**
     * 缩放
     */
    public float scale;
    /**
     * 是否竖排字幕
     */
    public boolean isVertical;

    /**
     * 字体 透明度
     */
    public float textAlpha;
    /**
     * 阴影 透明度
     */
    public float shadowAlpha;

    /**
     * 描边 透明度
     */
    public float strokeAlpha;

    /**
     * 气泡文件夹
     */
    public String imageFolderPath;

    /**
     * 字体
     */
    public String fontPath;
    /**
     * Group and identifier are copied into WordInfoExt as they are. getData uses identifier's hash
     * as the WordInfo id.
     */
    public int groupId;
    public String identifier;
    public SubAnim imageAnimation;
    /**
     * Cache for getWordExt. It is built on the first call, and later calls return it unchanged
     * even when they pass a different dirRoot.
     */
    private WordInfoExt mWordInfoExt;
    /**
     * The category and resource ids of the bubble style. getWordExt fills them with generated ids
     * when they are empty, and the generated ids are then kept and written out by toJson.
     */
    public String networkCategoryId;
    public String networkResourceId;


    /**
     * Builds a WordInfoExt from the fields: a single CaptionItem label holding text, colours,
     * font, box, shadow and outline, plus bubble, flower, rotation, placement and timeline.
     * Colours are resolved against dirRoot through TemplateColor.getData.
     */
    public WordInfoExt getWordExt(String dirRoot) {
        if (mWordInfoExt == null) {
            mWordInfoExt = new WordInfoExt();
            /**字幕*/
            CaptionItem captionItem = new CaptionItem();
            captionItem.setTextContent(text);
            /**字体颜色*/
            if (textColor != null)
                captionItem.setTextColor(textColor.getData(dirRoot));
            /**字体*/
            if (!TextUtils.isEmpty(fontPath)) {
                // The font is set only when fontPath resolves inside dirRoot. Otherwise the label
                // keeps its default font.
                String fontFile = resolveInRoot(dirRoot, fontPath);
                if (fontFile != null) {
                    captionItem.setFontFile(fontFile);
                }
            }
            /**区间*/
            RectF captionRectF = new RectF(textShowRectF.x - textShowRectF.width / scale / 2,
                    textShowRectF.y - textShowRectF.height / scale / 2,
                    textShowRectF.x + textShowRectF.width / scale / 2,
                    textShowRectF.y + textShowRectF.height / scale / 2);
            // The text box is textShowRectF divided by scale, undoing the multiply in setData.
            // With x=100, width=40 and scale=2, left=100-40/2/2=90 and right=110. A box that is
            // empty in RectF's sense (left>=right or top>=bottom) falls back to the unit rect
            // 0,0,1,1.
            if (captionRectF.isEmpty()) {
                captionItem.setShowRect(new RectF(0, 0, 1, 1));
            } else {
                captionItem.setShowRect(captionRectF);
            }
            /**对齐方式*/
            captionItem.setAlignment(textAlignment, textAlignment);
            /**粗体*/
            captionItem.setBold(isBold);
            /**斜体*/
            captionItem.setItalic(isItalic);
            /**阴影 0.5f 一半*/
            captionItem.setShadow(isShadow);
            // The flag is set on its own first, so a shadow with no colour is still switched on.
            // The colour, a 0.5 value and shadowWidth are applied only when a colour exists.
            if (isShadow && shadowColor != null) {
                captionItem.setShadow(shadowColor.getData(dirRoot), 0.5f, shadowWidth, 0);
            }
            /**不透明度*/
            captionItem.setAlpha(opacity);
            /**描边*/
            captionItem.setOutline(isStroke);
            // The outline colour and width are applied only when the item reports outline on after
            // setOutline(isStroke), and only when a strokeColor was read.
            if (captionItem.isOutline() && strokeColor != null) {
                captionItem.setOutlineColor(strokeColor.getData(dirRoot));
                captionItem.setOutlineWidth(strokeWidth);
            }
            if (labelColor != null) {
                captionItem.setBackgroundColor(labelColor.getData(dirRoot));
            }
            // The label is added before the bubble and flower steps, so it is present even when
            // those steps find nothing.
            mWordInfoExt.getCaption().addLabel(captionItem);
            /**气泡样式地址*/
            if (!TextUtils.isEmpty(imageFolderPath)) {
                // Missing ids are generated and stored back into the fields before use, so the
                // style registration and setBubble receive the same pair.
                if (TextUtils.isEmpty(networkCategoryId)) {
                    networkCategoryId = String.valueOf(TimeUtils.generateId());
                }
                if (TextUtils.isEmpty(networkResourceId)) {
                    networkResourceId = String.valueOf(TimeUtils.generateId());
                }
                // The bubble folder must resolve inside dirRoot. A style is registered only when
                // config.json exists there, but setBubble runs for any resolved folder, even one
                // without config.json.
                String joinPath = resolveInRoot(dirRoot, imageFolderPath);
                if (joinPath != null) {
                    File file = new File(joinPath, "config.json");
                    if (FileUtils.isExist(file)) {
                        StyleInfo styleInfo = new StyleInfo(true, true);
                        // The style pid is the hash of the relative folder path, not the resolved
                        // path, so the same template folder gives the same pid under any root.
                        styleInfo.pid = imageFolderPath.hashCode();
                        styleInfo.mlocalpath = file.getParent();
                        styleInfo.category = networkCategoryId;
                        styleInfo.resourceId = networkResourceId;
                        styleInfo.isdownloaded = true;
                        SubtitleStyleManager.getInstance().registerStyle(styleInfo);
                    }
                    mWordInfoExt.setBubble(networkCategoryId, networkResourceId, joinPath);
                }
            }
            // Flower ids above zero map to a bundled asset zip and preview image built from the
            // id. Zero, which optInt gives when the key is missing, means no flower.
            if (flowerTextType > 0) {
                Flower flower = new Flower("asset://flower/flower" + flowerTextType + ".zip", "file:///android_asset/flower/flower_" + flowerTextType + ".png",
                        "0", String.valueOf(flowerTextType));
                String url = flower.getUrl();
                String localpath = flower.getLocalPath();
                try {
                    // The zip is extracted only when localpath is not there yet. localpath is
                    // cleared before extraction. An IOException is only logged, and the flower is
                    // still attached.
                    if (!StoragePaths.fileExists(localpath)) {
                        FileUtils.deleteAll(localpath);
                        FileUtils.unzip(TimeUtils.getAppContext(), url, localpath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mWordInfoExt.setFlower(flower);
            }

            /**旋转角度 逆时针 传入*/
            CaptionExtObject caption = mWordInfoExt.getCaption();
            // The sign of the angle is flipped. An angle of 30 is passed as -30.
            caption.setRotateCaption(-angle);
            /**坐标 拉伸*/
            caption.setOriginalRectF(null, new RectF(centerF.x - scale * sizeShow.width / 2,
                    centerF.y - scale * sizeShow.height / 2,
                    centerF.x + scale * sizeShow.width / 2,
                    centerF.y + scale * sizeShow.height / 2));
            /**缩放标准*/
            mWordInfoExt.setRecoverScale(scale);
            /**入场时间*/
            mWordInfoExt.setTimeline(TimeUtils.toMillis(timelineFrom), TimeUtils.toMillis(timelineTo));
            /**id*/
            mWordInfoExt.setGroupId(groupId);
            mWordInfoExt.setIdentifier(identifier);
        }
        return mWordInfoExt;
    }

    /**
     * Shared flag set by the copy error callbacks in both moveFile and getData. It is read right
     * after each syncCopy call, so the code relies on onError having run before that call returns.
     * It is reset to true before each copy.
     */
    private boolean mSuccess;
    /**
     * Set only after both the folder copy and the font copy succeed, which makes moveFile run its
     * copy at most once per instance.
     */
    private boolean mMoved;

    @Override
    public ResultInfo moveFile(String dirWork, String stylePath, String dirRoot) {
        /**气泡样式地址*/
        if (TextUtils.isEmpty(imageFolderPath)) {
            // An empty bubble folder path fails at once and copies nothing, so a subtitle without
            // a bubble folder cannot be moved.
            return new ResultInfo(imageFolderPath + " is null");
        }
        // Returns at once when an earlier call already moved the files.
        if (mMoved) {
            return new ResultInfo();
        }
        mSuccess = true;
        File file = new File(imageFolderPath);
        String name = file.getName();
        // Copies the folder to stylePath/<folder name>. Here imageFolderPath is used as a path on
        // its own, without dirRoot.
        FileUtils.syncCopyFolder(file, new File(stylePath, file.getName()), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int now, int total) {
                return false;
            }
        });
        if (!mSuccess) {
            // When the folder copy fails, fontPath is not copied, neither path is rewritten, and
            // mMoved stays false, so a later call tries again from the start.
            return new ResultInfo(imageFolderPath + " move error");
        }
        String name2 = null;
        if (!TextUtils.isEmpty(fontPath)) {
            File file2 = new File(fontPath);
            name2 = file2.getName();
            // The font file is copied into the same stylePath directory as the bubble folder.
            FileUtils.syncCopyFile(file2, new File(stylePath, file2.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int now, int total) {
                    return false;
                }
            });
        }
        if (!mSuccess) {
            // A font failure leaves the bubble folder already copied but both paths unchanged and
            // mMoved false. A retry copies the folder again.
            return new ResultInfo(fontPath + " move error");
        }
        if (!TextUtils.isEmpty(name2)) {
            // The paths are rewritten only after both copies succeed, to dirRoot plus the file
            // name. A folder "/x/bubble1" with dirRoot "tpl" becomes "tpl/bubble1". An empty
            // fontPath is left as it was.
            fontPath = dirRoot + "/" + name2;
        }
        imageFolderPath = dirRoot + "/" + name;
        mMoved = true;

        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // Returns false only for a null object. Missing keys give org.json defaults: "" for
        // strings, 0 for ints, false for booleans and NaN for doubles.
        if (jsonObject == null) return false;
        /**id*/
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        /**组*/
        groupId = jsonObject.optInt(KEY_GROUP_ID);

        /**气泡文件夹*/
        imageFolderPath = jsonObject.optString(KEY_IMAGE_FOLDER_PATH);
        /**字体路径*/
        fontPath = jsonObject.optString(KEY_FONT_PATH);
        /**镜像*/
        isHorizontalMirror = jsonObject.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = jsonObject.optBoolean(KEY_MIRROR_VERTICAL);
        /**入场时间*/
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // Math.max keeps NaN, so a missing timelineFrom stays NaN here rather than becoming 0.
        // toJson then leaves the key out again.
        timelineFrom = Math.max(timelineFrom, 0);
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        timelineFrom = Math.max(timelineFrom, timelineFrom);
        /**内容*/
        text = jsonObject.optString(KEY_TEXT);
        /**对齐方式*/
        textAlignment = jsonObject.optInt(KEY_TEXT_ALIGNMENT);
        /**字体颜色*/
        textColor = new TemplateColor();
        // textColor is always created, whatever its readJson returns, so it is never null after
        // this method.
        textColor.readJson(jsonObject.optJSONObject(KEY_TEXT_COLOR));
        /**字体不透明度*/
        opacity = (float) jsonObject.optDouble(KEY_OPACITY);
        /**描边*/
        isStroke = jsonObject.optBoolean(KEY_IS_STROKE);
        // Stroke and shadow colours are created only when their flag is true. Otherwise any
        // earlier value of the field is kept.
        if (isStroke) {
            strokeColor = new TemplateColor();
            strokeColor.readJson(jsonObject.optJSONObject(KEY_STROKE_COLOR));
        }
        strokeWidth = (float) jsonObject.optDouble(KEY_STROKE_WIDTH);
        /**阴影*/
        isShadow = jsonObject.optBoolean(KEY_IS_SHADOW);
        shadowWidth = (float) jsonObject.optDouble(KEY_SHADOW_WIDTH);
        if (isShadow) {
            shadowColor = new TemplateColor();
            shadowColor.readJson(jsonObject.optJSONObject(KEY_SHADOW_COLOR));
        }
        /**背景颜色*/
        labelColor = new TemplateColor();
        // labelColor becomes null when it fails to parse, so getWordExt, getData and toJson skip
        // the background entirely.
        if (!labelColor.readJson(jsonObject.optJSONObject(KEY_LABEL_COLOR))) {
            labelColor = null;
        }
        /**粗体*/
        isBold = jsonObject.optBoolean(KEY_IS_BOLD);
        /**斜体*/
        isItalic = jsonObject.optBoolean(KEY_IS_ITALIC);
        angle = jsonObject.optInt(KEY_ANGLE);
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (jsonArray != null) {
            animateKeyList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                // A keyframe whose readJson returns false is dropped, so the list can be shorter
                // than the array, or empty.
                if (animKeyframe.readJson(jsonArray.optJSONObject(i))) {
                    animateKeyList.add(animKeyframe);
                }
            }
        }
        /**花字*/
        flowerTextType = jsonObject.optInt(KEY_FLOWER);
        /**方框*/
        sizeShow.readJson(jsonObject.optJSONObject(KEY_SIZE));
        /**中心*/
        centerF.readJson(jsonObject.optJSONObject(KEY_CENTER));
        /**网络属性*/
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        /**动画*/
        imageAnimation = new SubAnim();
        // An animation that fails to parse is set to null, so getData skips setAnimType.
        if (!imageAnimation.readJson(jsonObject.optJSONObject(KEY_IMAGE_ANIMATION))) {
            imageAnimation = null;
        }
        /**文字大小*/
        if (!textShowRectF.readJson(jsonObject.optJSONObject(KEY_TEXT_SHOW))) {
            // A text area that fails to parse leaves an empty SizeInfo in textShowRectF.
            textShowRectF = new SizeInfo();
        }
        /**宽高 缩放比例*/
        scale = (float) jsonObject.optDouble(KEY_SCALE);

        /**是否横排竖排字幕*/
        isVertical = jsonObject.optBoolean(KEY_IS_VERTICAL_TEXT);
        // These alpha values are read and written back, but getData uses only strokeAlpha and
        // getWordExt uses none of them.
        textAlpha = (float) jsonObject.optDouble(KEY_TEXT_ALPHA);
        shadowAlpha = (float) jsonObject.optDouble(KEY_SHADOW_ALPHA);
        strokeAlpha = (float) jsonObject.optDouble(KEY_STROKE_ALPHA);
        return true;
    }

    /**
     * org.json rejects NaN in put(double) by throwing JSONException. This helper leaves such keys
     * out instead, so a float read as missing stays missing when written back.
     */
    private static void putFloat(JSONObject jsonObject, String key, float value) throws JSONException {
        if (!Float.isNaN(value)) {
            jsonObject.put(key, value);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Without a bubble folder the result is an empty object, not a partial one. readJson on
        // that object yields a subtitle with no text.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return jsonObject;
        }
        // A JSONException is only logged, and the keys written before it are still returned.
        try {
            /**id*/
            jsonObject.put(KEY_IDENTIFIER, identifier);
            /**组*/
            jsonObject.put(KEY_GROUP_ID, groupId);
            /**气泡文件夹*/
            jsonObject.put(KEY_IMAGE_FOLDER_PATH, imageFolderPath);
            /**字体路径*/
            jsonObject.put(KEY_FONT_PATH, fontPath);
            /**镜像*/
            jsonObject.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            jsonObject.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            /**入场时间*/
            putFloat(jsonObject, KEY_TIME_LINE_FROM, timelineFrom);
            putFloat(jsonObject, KEY_TIME_LINE_TO, timelineTo);
            /**内容*/
            jsonObject.put(KEY_TEXT, text);
            /**对齐方式*/
            jsonObject.put(KEY_TEXT_ALIGNMENT, textAlignment);
            /**字体颜色*/
            if (textColor != null)
                jsonObject.put(KEY_TEXT_COLOR, textColor.toJson());
            /**字体不透明度*/
            putFloat(jsonObject, KEY_OPACITY, opacity);
            /**描边*/
            jsonObject.put(KEY_IS_STROKE, isStroke);
            putFloat(jsonObject, KEY_STROKE_WIDTH, strokeWidth);
            if (strokeColor != null)
                jsonObject.put(KEY_STROKE_COLOR, strokeColor.toJson());
            /**阴影*/
            jsonObject.put(KEY_IS_SHADOW, isShadow);
            putFloat(jsonObject, KEY_SHADOW_WIDTH, shadowWidth);
            if (shadowColor != null)
                jsonObject.put(KEY_SHADOW_COLOR, shadowColor.toJson());
            /**背景颜色*/
            if (labelColor != null)
                jsonObject.put(KEY_LABEL_COLOR, labelColor.toJson());
            /**粗体*/
            jsonObject.put(KEY_IS_BOLD, isBold);
            /**斜体*/
            jsonObject.put(KEY_IS_ITALIC, isItalic);


            jsonObject.put(KEY_ANGLE, angle);
            // An empty or null keyframe list leaves the key out. readJson then leaves
            // animateKeyList as it was.
            if (animateKeyList != null && animateKeyList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (AnimKeyframe keyframe : animateKeyList) {
                    jsonArray.put(keyframe.toJson());
                }
                jsonObject.put(KEY_ANIM_KEYFRAME, jsonArray);
            }
            jsonObject.put(KEY_FLOWER, flowerTextType);

            /**方框*/
            sizeShow.setHideXY();
            jsonObject.put(KEY_SIZE, sizeShow.toJson());
            /**中心*/
            centerF.setHideWH();
            jsonObject.put(KEY_CENTER, centerF.toJson());
            /**网络属性*/
            jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
            /**动画*/
            if (imageAnimation != null) {
                jsonObject.put(KEY_IMAGE_ANIMATION, imageAnimation.toJson());
            }
            // textShowRectF is written even when it was never read, since it always holds a
            // SizeInfo.
            jsonObject.put(KEY_TEXT_SHOW, textShowRectF.toJson());
            /**宽高 缩放比例*/
            putFloat(jsonObject, KEY_SCALE, scale);


            jsonObject.put(KEY_IS_VERTICAL_TEXT, isVertical);
            putFloat(jsonObject, KEY_TEXT_ALPHA, textAlpha);
            putFloat(jsonObject, KEY_SHADOW_ALPHA, shadowAlpha);
            putFloat(jsonObject, KEY_STROKE_ALPHA, strokeAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private WordInfo mWordInfo;

    @Override
    public WordInfo getData(String dirRoot) {
        // Builds the WordInfo only once. When the bubble folder does not resolve inside dirRoot,
        // or has no config.json, an empty WordInfo is cached and returned, and every later call
        // returns that same empty object.
        if (mWordInfo == null) {
            mWordInfo = new WordInfo();
            String filePath = resolveInRoot(dirRoot, imageFolderPath);
            if (filePath == null) {
                return mWordInfo;
            }
            File file = new File(filePath, "config.json");
            if (!FileUtils.isExist(file)) {
                return mWordInfo;
            }
            /**从资源中复制出来*/
            File src = new File(filePath);
            String subPath = StoragePaths.getSubsDir();
            // The bubble folder is copied into the subtitle directory under the hash of its
            // resolved path, so the same folder always maps to the same copy.
            String subdirPath = StoragePaths.joinPath(subPath, String.valueOf(filePath.hashCode()));
            File dst = new File(subdirPath);
            mSuccess = true;
            FileUtils.syncCopyFolder(src, dst, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int now, int total) {
                    return false;
                }
            });
            // When the copy fails, the style keeps pointing at the folder inside the template. Its
            // pid is the hash of whichever path is used.
            if (mSuccess) {
                filePath = subdirPath;
            }
            StyleInfo styleInfo = new StyleInfo(true, true);
            styleInfo.pid = filePath.hashCode();
            styleInfo.mlocalpath = filePath;
            styleInfo.category = networkCategoryId;
            styleInfo.resourceId = networkResourceId;
            styleInfo.isdownloaded = true;
            // The style config is written to the config.json inside the template folder, not to
            // the copy.
            CommonStyleUtils.writeStyleConfig(file, styleInfo);
            SubtitleStyleManager.getInstance().registerStyle(styleInfo);
            if (mSuccess) {
                // Registered here only when the copy succeeded. SubtitleStyleManager registration above happens
                // either way.
                WordStyleDao.getInstance().save(styleInfo);
            }
            // An empty identifier gets a generated id. Otherwise the id is the identifier's hash,
            // so loading the same template twice gives the same id.
            if (TextUtils.isEmpty(identifier)) {
                mWordInfo.setId(TimeUtils.generateId());
            } else {
                mWordInfo.setId(identifier.hashCode());
            }
            mWordInfo.setStyleId(styleInfo.pid);
            mWordInfo.setSortId(networkCategoryId);
            mWordInfo.setResourceId(networkResourceId);
            mWordInfo.getCaptionObject().setCaptionType(CaptionObject.CaptionType.sub);
            /**字体路径*/
            if (!TextUtils.isEmpty(fontPath)) {
                String joinPath = resolveInRoot(dirRoot, fontPath);
                if (joinPath != null) {
                    mWordInfo.getCaptionObject().setFontByFilePath(joinPath);
                }
            }

            /**入场时间*/
            mWordInfo.setStart(TimeUtils.toMillis(timelineFrom));
            mWordInfo.setEnd(TimeUtils.toMillis(timelineTo));
            /**内容*/
            String addLine = addLine(text);
            mWordInfo.setInputText(text);
            mWordInfo.setInputText(text, addLine);
            if (styleInfo.vertical) {
                /**竖排 edit*/
                mWordInfo.setText(addLine);
            } else {
                /**横排 edit*/
                mWordInfo.setText(text);
            }
            /**对齐方式*/
            mWordInfo.getCaptionObject().setTextAlignment(textAlignment);
            /**字体颜色*/
            if (textColor != null)
                mWordInfo.setInputTextColor(textColor.getData(null));
            /**字体透明度*/
            mWordInfo.setInputTextColorAlpha(opacity);
            /**描边*/
            if (isStroke) {
                if (strokeColor != null)
                    mWordInfo.setStrokeColor(strokeColor.getData(null));
                mWordInfo.setInputTextStrokeWidth(strokeWidth);
            }
            /**阴影*/
            if (isShadow) {
                if (shadowColor != null)
                    mWordInfo.setShadowColor(shadowColor.getData(null));
                mWordInfo.setShadowWidth(shadowWidth);
                mWordInfo.setShadow(true);
            } else {
                mWordInfo.setShadow(false);
            }
            /**背景颜色*/
            if (labelColor != null)
                mWordInfo.setBackground(labelColor.getData(null));
            /**斜体加粗*/
            mWordInfo.setBold(isBold);
            mWordInfo.setItalic(isItalic);
            /**旋转角度*/
            mWordInfo.setRotateAngle(angle);
            // Each keyframe is resolved against dirRoot, and keyframes that resolve to null are
            // dropped. An empty list is still set when animateKeyList exists but holds nothing.
            if (animateKeyList != null) {
                List<AnimationObject> animationObjectList = new ArrayList<>();
                for (AnimKeyframe keyframe : animateKeyList) {
                    AnimationObject animationObject = keyframe.getData(dirRoot);
                    if (animationObject != null) {
                        animationObjectList.add(animationObject);
                    }
                }
                mWordInfo.getCaptionObject().setAnimList(animationObjectList);
            }
            /**花字*/
            if (flowerTextType > 0) {
                // The flower is looked up by its id through TemplateUtils, not from the asset
                // paths used by getWordExt.
                mWordInfo.setFlowerTextInfo(TemplateUtils.getFlower(flowerTextType));
            }
            /**坐标*/
            mWordInfo.getCaptionObject().setCenter(new PointF(centerF.x, centerF.y));
            /**宽高*/
            RectF rectF = new RectF(centerF.x - scale * sizeShow.width / 2,
                    centerF.y - scale * sizeShow.height / 2,
                    centerF.x + scale * sizeShow.width / 2,
                    centerF.y + scale * sizeShow.height / 2);
            // The show rect uses the same formula as getWordExt: centre plus or minus scale times
            // half the unscaled size.
            mWordInfo.getCaptionObject().setShowRectF(rectF);
            /**动画*/
            if (imageAnimation != null) {
                // The animation needs the centre before getData is called on it, so this
                // assignment must come first.
                imageAnimation.setCenterPointF(new PointF(centerF.x, centerF.y));
                mWordInfo.setAnimType(imageAnimation.getData(dirRoot),
                        imageAnimation.getInPosition(), imageAnimation.getOutPosition());
            }
            mWordInfo.setDisf(scale);
            mWordInfo.setTextStrokeAlpha(strokeAlpha);
        }
        return mWordInfo;
    }

    @Override
    public boolean setData(WordInfo wordInfo) {
        // Fills the fields from an editor WordInfo, mostly reversing getData. It fails on a null
        // WordInfo, a null CaptionObject, or when no style can be found.
        if (wordInfo == null) return false;
        CaptionObject captionObject = wordInfo.getCaptionObject();
        if (captionObject == null) return false;
        StyleInfo styleInfo = SubtitleStyleManager.getInstance().getStyle(wordInfo.getStyleId());
        if (styleInfo == null) {
            // An unknown style id falls back to the style with SubtitleStyleManager.defaultStyleId. The method fails only
            // when neither lookup returns a style.
            styleInfo = SubtitleStyleManager.getInstance().getStyle(SubtitleStyleManager.defaultStyleId);
            if (styleInfo == null)
                return false;
        }
        // The identifier is built from the WordInfo id. getData later hashes this string rather
        // than reusing the numeric id.
        identifier = "subtitle_" + wordInfo.getId();
        imageFolderPath = styleInfo.mlocalpath;
        // These are full local paths from the style and font. moveFile is what rewrites them to be
        // relative to the template root.
        fontPath = wordInfo.getTtfLocalPath();
        ArrayList<CaptionLiteObject> list = captionObject.getList();
        if (list != null && list.size() > 0) {
            CaptionLiteObject captionLiteObject = list.get(0);
            FlipType flipType = captionLiteObject.getFlipType();
            // Mirror flags come only from the first caption segment. Each flip type sets its own
            // flag or flags to true.
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                isVerticalMirror = isHorizontalMirror = true;
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                isVerticalMirror = true;
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                isHorizontalMirror = true;
            }
        }
        timelineFrom = captionObject.getTimelineStart();
        timelineTo = captionObject.getTimelineEnd();
        text = wordInfo.getInputText();
        textAlignment = captionObject.getTextAlignment();
        textColor = new TemplateColor();
        textColor.setData(wordInfo.getInputTextColor());
        opacity = wordInfo.getInputTextColorAlpha();
        // Stroke counts as on whenever the stroke colour int is nonzero, so a colour of 0 reads as
        // no stroke.
        isStroke = wordInfo.getStrokeColor() != 0;
        if (isStroke) {
            strokeColor = new TemplateColor();
            strokeColor.setData(wordInfo.getStrokeColor());
        }
        strokeWidth = wordInfo.getInputTextStrokeWidth();
        isShadow = wordInfo.isShadow();
        if (isShadow) {
            shadowColor = new TemplateColor();
            shadowColor.setData(wordInfo.getShadowColor());
        }
        shadowWidth = wordInfo.getShadowWidth();
        labelColor = new TemplateColor();
        labelColor.setData(wordInfo.getBackground());
        isBold = wordInfo.isBold();
        isItalic = wordInfo.isItalic();
        angle = (int) wordInfo.getRotateAngle();
        // Brings the angle into 0 to 359. -30 becomes (-30 + 360) % 360 = 330, and 400 becomes 40.
        angle = (angle % 360 + 360) % 360;
        List<AnimationObject> animationObjectList = wordInfo.getCaptionObject().getAnimationObjectList();
        if (animationObjectList != null && animationObjectList.size() > 0) {
            animateKeyList = new ArrayList<>();
            for (AnimationObject animationObject : animationObjectList) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                animKeyframe.setData(animationObject);
                // Keyframes taken from the editor are marked as non-media with setMedia(false).
                animKeyframe.setMedia(false);
                animateKeyList.add(animKeyframe);
            }
        }
        FlowerTextInfo flowerTextInfo = wordInfo.getFlowerTextInfo();
        if (flowerTextInfo != null) {
            // When the WordInfo has no flower, flowerTextType keeps its earlier value.
            flowerTextType = flowerTextInfo.getIndex();
        }
        scale = wordInfo.getDisf();
        RectF showRectF = captionObject.getShowRectF();
        if (showRectF != null) {
            // The show rect is divided by scale to store the unscaled size, so a width of 60 at
            // scale 2 is stored as 30, and getData multiplies it back to 60. A scale of 0 would
            // make these sizes infinite or NaN.
            sizeShow.setSize(showRectF.width() / scale, showRectF.height() / scale);
            centerF.x = showRectF.centerX();
            centerF.y = showRectF.centerY();
        } else {
            // Without a show rect, only the centre is taken and sizeShow is left as it was.
            centerF.setPintF(captionObject.getCenter());
        }
        networkCategoryId = wordInfo.getSortId();
        networkResourceId = wordInfo.getResourceId();
        CaptionAnimation captionAnimation = wordInfo.getCaptionAnimation();
        if (captionAnimation != null) {
            // The animation is stored only when an in or an out type is present. Otherwise
            // imageAnimation keeps its earlier value.
            if (captionAnimation.getAnimationType() != null
                    || captionAnimation.getAnimationTypeOut() != null) {
                imageAnimation = new SubAnim();
                imageAnimation.setCenterPointF(captionObject.getCenter());
                imageAnimation.setData(captionAnimation);
            }
        }

        RectF labelRectF = wordInfo.getCaptionObject().getTextRectF();
        // A missing or empty text rect falls back to the unit rect, matching the fallback in
        // getWordExt.
        if (labelRectF == null || labelRectF.isEmpty()) {
            labelRectF = new RectF(0, 0, 1, 1);
        }

        textShowRectF.x = labelRectF.centerX();
        textShowRectF.y = labelRectF.centerY();
        // The text box is stored scaled. A label 20 wide at scale 2 is saved as 40, and getWordExt
        // divides it back to 20.
        textShowRectF.width = (labelRectF.width()) * scale;
        textShowRectF.height = (labelRectF.height()) * scale;

        // Text alpha is fixed at 1. Both the shadow and stroke alpha are taken from the WordInfo's
        // stroke alpha.
        textAlpha = 1f;
        shadowAlpha = wordInfo.getTextStrokeAlpha();
        strokeAlpha = wordInfo.getTextStrokeAlpha();
        // isVertical comes from the resolved style, which may be the default style when the
        // WordInfo's own style id was not found.
        isVertical = styleInfo.vertical;
        return true;
    }
}

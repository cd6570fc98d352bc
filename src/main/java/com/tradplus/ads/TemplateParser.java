/*
 * Reads a template directory's config.json and fills a MediaLayerGroup with media clips, title
 * overlays, filter and animation items, audio clips and layer paths. parseTemplate picks one of
 * three layouts from the "ver" field: version 2 and above reads an asset list, layer data and an
 * "rdsetting" block; version 1 reads "ae", "piantou", "middle", "end", "music" and "sound";
 * anything lower reads "lt", "aet", "piantou", "mid", "end", "music" and "sound". Relative file
 * names are resolved against the group's root path, and times given in seconds become integer
 * milliseconds by multiplying by 1000 and truncating. Titles are rasterized to PNG files in that
 * root directory while they are parsed, and appendBlendEffects adds items built from effect
 * objects instead of JSON.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.internal.AEDefaultMedia;
import com.alvaza.models.internal.super_;
import com.alvaza.utils.AEFragmentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParser {
    public final Matrix matrix = new Matrix();
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * Shared instance, created lazily by getInstance on its first call.
     */
    private static TemplateParser instance;
    public static int defaultWidth = 480;
    public static int defaultHeight = 480;

    private TemplateParser() {
    }

    /**
     * Builds one AEDefaultMedia per "assets" entry from its "id" and a path made by joining "u"
     * and "p" with no separator under root, so u "images/" and p "img_0.png" give
     * root/images/img_0.png. The "h" value is passed to a() and "w" to b(), each 0 when absent. A
     * null array yields an empty list, and an entry that is not an object throws JSONException.
     */
    private List<AEDefaultMedia> buildMediaList(String root, JSONArray array) throws JSONException {
        List<AEDefaultMedia> aeDefaultMedias = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject object = array.getJSONObject(i);
            final AEDefaultMedia aeFragmentInfo = new AEDefaultMedia(object.optString("id"),
                    new File(root, object.optString("u") + object.optString("p")).getAbsolutePath());
            aeFragmentInfo.a(object.optInt("h"));
            aeFragmentInfo.b(object.optInt("w"));
            aeDefaultMedias.add(aeFragmentInfo);
        }
        return aeDefaultMedias;
    }


    public static TemplateParser getInstance() {
        if (instance == null) {
            instance = new TemplateParser();
        }
        return instance;
    }


    /**
     * Sets the layer's path from the first media whose b() equals the layer's ref id. If the path
     * from a() does not exist, every "images/" in it is removed and existence is checked again, so
     * root/images/x.png becomes root/x.png; if that is missing too, the layer's name under
     * rootPath is used. When no media matches, the layer's path is left as it was.
     */
    private void bindLayerPath(AEFragmentInfo.LayerInfo layerInfo, String rootPath, List<AEDefaultMedia> aeDefaultMedias) {
        for (AEDefaultMedia media : aeDefaultMedias) {
            if (layerInfo.getRefId().equals(media.b())) {
                String path = media.a();
                if (!FileUtils.isExist(path)) {
                    if (path.contains("images/")) {
                        path = path.replace("images/", "");
                    }
                }
                if (FileUtils.isExist(path)) {
                    layerInfo.setPath(path);
                } else {
                    layerInfo.setPath(new File(rootPath, layerInfo.getName()).getAbsolutePath());
                }
                // Only the first match counts; later media with the same value are ignored.
                break;
            }
        }
    }

    /**
     * Draws the title as white, centered, antialiased text on a transparent ARGB bitmap, writes it
     * as a PNG in rootDir and stores that file's path through setStyle. The title's box and any
     * animations already attached are then resized to the rendered bitmap.
     */
    private void renderTitleImage(File rootDir, ThemeTitlesInfo.TitleInfo titleInfo) {
        // The name comes from the text's hash and the title's left and top, so hash 12345 at left
        // 10, top 20 gives title_12345_10_20.png. Titles with the same text and position share one
        // file, and any earlier file with that name is deleted so it is rewritten.
        final String filePath = String.format("title_%d_%d_%d.png", titleInfo.getText().hashCode(), titleInfo.getLeft(), titleInfo.getTop());
        final File file = new File(rootDir.toString(), filePath);
        titleInfo.setStyle(file.getAbsolutePath());
        final boolean exist = file.exists();
        if (exist)
            file.delete();

        // The layout width starts at the title's width and grows to the widest explicit line, so
        // width 200 with lines measuring 180 and 260 becomes 260.
        int w = titleInfo.getWidth();
        final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(titleInfo.getFontSize());

        final String[] split = titleInfo.getText().split("\n");
        for (int i = 0; i < split.length; i++) {
            final int textWidth = Math.round(paint.measureText(split[i]));
            if (textWidth > w)
                w = textWidth;
        }
        // Line spacing multiplier 1.0 with no extra spacing; the layout's height sets the bitmap
        // height, and Bitmap.createBitmap throws if the width or height is zero.
        final DynamicLayout myStaticLayout = new DynamicLayout(titleInfo.getText(), paint, w, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);

        final int measuredTextHeight = myStaticLayout.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(w, measuredTextHeight, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);

        // Clears every pixel to transparent so only the glyphs are opaque in the saved image.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        myStaticLayout.draw(canvas);
        // Replaces the parsed box with the original left and top, the possibly widened width and
        // the layout height, so later getWidth and getHeight calls return the rendered size.
        titleInfo.setIndex(titleInfo.getLeft(), titleInfo.getTop(), w, myStaticLayout.getHeight(), false);

        if (titleInfo.getAnimations() != null && titleInfo.getAnimations().size() > 0) {
            final List<ThemeTitlesInfo.AnimationsInfo> animations = titleInfo.getAnimations();
            for (ThemeTitlesInfo.AnimationsInfo animation : animations) {
                animation.setParamPosition(w, myStaticLayout.getHeight());
            }
        }

        // PNG is lossless, so the quality argument has no effect. Write failures are printed and
        // swallowed while the style path stays set, and the bitmap is recycled whether or not the
        // write succeeded.
        try {
            final FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Stores dataFile as the group's data path, loads fragment info from it synchronously, calls
     * a() and reads the layer list from f(). Each layer gets its path through bindLayerPath, and
     * the layer paths in order become the group's background paths. A null or empty list returns
     * early and leaves the background paths untouched; InvalidArgumentException is printed and
     * swallowed.
     */
    private void loadLayers(MediaLayerGroup mediaLayerGroup, String dataFile, List<AEDefaultMedia> aeDefaultMedias) {
        mediaLayerGroup.setDataPath(dataFile);
        try {
            final AEFragmentInfo aeFragmentInfo = AEFragmentUtils.loadSync(dataFile);
            ((com.alvaza.models.internal.if_) aeFragmentInfo).a();
            final List<super_> layerInfos = ((com.alvaza.models.internal.if_) aeFragmentInfo).f();
            if (layerInfos == null || layerInfos.size() == 0) {
                return;
            }
            final int size = layerInfos.size();
            final ArrayList<String> layers = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                final AEFragmentInfo.LayerInfo layerInfo = layerInfos.get(i);
                // With a null media list each layer keeps whatever path it was loaded with.
                if (aeDefaultMedias != null) {
                    bindLayerPath(layerInfo, mediaLayerGroup.getRootPath(), aeDefaultMedias);
                }
                layers.add(layerInfo.getPath());
            }
            mediaLayerGroup.setBackgroundPaths(layers);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one background MediaClip per entry. A missing "begintime" or "duration" makes optDouble
     * return NaN, and casting NaN to int gives 0; 1.25 s becomes 1250 ms and 0.0015 s truncates to
     * 1 ms. Empty "music" or "src" leaves the matching path unset.
     */
    private static void parseBackgrounds(MediaLayerGroup mediaLayerGroup, JSONArray list, int version) throws JSONException {
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) {
            final JSONObject mediaObject = list.getJSONObject(i);
            final MediaClip mediaClip = new MediaClip();
            mediaClip.setBeginTime((int) (mediaObject.optDouble("begintime") * 1000));
            mediaClip.setDuration((int) (mediaObject.optDouble("duration") * 1000));
            mediaClip.setUnshift(false);
            mediaClip.setBackground(true);
            mediaClip.setClip(mediaObject.optInt("clip"));

            final String music = mediaObject.optString("music");
            if (!TextUtils.isEmpty(music)) {
                mediaClip.setMusicPath(new File(mediaLayerGroup.getRootPath(), music).getAbsolutePath());
            }
            final String src = mediaObject.optString("src");
            if (!TextUtils.isEmpty(src)) {
                mediaClip.setPath(new File(mediaLayerGroup.getRootPath(), src).getAbsolutePath());
            }
            mediaLayerGroup.getMediaClips().add(mediaClip);
        }
    }

    /**
     * Builds one TitleInfo per entry with strict getters, so a missing title, fontname, fontsize,
     * begintime, duration, x, y, w or h throws JSONException and aborts the whole template parse.
     * Titles are added to themeTitlesInfo in array order.
     */
    private void parseTitles(MediaLayerGroup mediaLayerGroup, JSONArray jsonArray, ThemeTitlesInfo themeTitlesInfo) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            final ThemeTitlesInfo.TitleInfo titleInfo = new ThemeTitlesInfo.TitleInfo();
            final JSONObject titleObject = jsonArray.getJSONObject(i);
            titleInfo.setText(titleObject.getString("title"));
            final String fontname = titleObject.getString("fontname");
            final int fontsize = titleObject.getInt("fontsize");
            titleInfo.setFont(fontname, fontsize);
            titleInfo.setBeginTime((int) (titleObject.getDouble("begintime") * 1000));
            titleInfo.setDuration((int) (titleObject.getDouble("duration") * 1000));
            titleInfo.setIndex(titleObject.getInt("x"), titleObject.getInt("y"), titleObject.getInt("w"), titleObject.getInt("h"), false);

            // Rendering happens before animations are read, so applyTransform below receives the
            // rendered and possibly widened width and height.
            renderTitleImage(new File(mediaLayerGroup.getRootPath()), titleInfo);
            final JSONArray animations = titleObject.optJSONArray("animations");
            if (animations != null && animations.length() > 0) {
                final ArrayList<ThemeTitlesInfo.AnimationsInfo> animationsInfos = new ArrayList<>();
                for (int j = 0; j < animations.length(); j++) {
                    final JSONObject animation = animations.getJSONObject(j);
                    final ThemeTitlesInfo.AnimationsInfo animationsInfo = new ThemeTitlesInfo.AnimationsInfo();
                    // Animation begin time is optional and becomes 0 when absent, while "time" is
                    // required for the duration.
                    animationsInfo.setBeginTime((int) (animation.optDouble("begintime") * 1000));
                    animationsInfo.setDuration((int) (animation.getDouble("time") * 1000));
                    final JSONObject start = animation.getJSONObject("start");
                    if (start != null) {
                        final ThemeTitlesInfo.AnimationParam animationParamStart = new ThemeTitlesInfo.AnimationParam();
                        applyTransform(animationParamStart, start, titleInfo.getWidth(), titleInfo.getHeight());
                        animationsInfo.setStart(animationParamStart);
                    }
                    final JSONObject end = animation.getJSONObject("end");
                    if (end != null) {
                        final ThemeTitlesInfo.AnimationParam animationParamEnd = new ThemeTitlesInfo.AnimationParam();
                        applyTransform(animationParamEnd, end, titleInfo.getWidth(), titleInfo.getHeight());
                        animationsInfo.setEnd(animationParamEnd);
                    }
                    animationsInfos.add(animationsInfo);
                }
                titleInfo.setAnimations(animationsInfos);
            }
            themeTitlesInfo.addTitle(titleInfo);
        }
    }

    /**
     * Entries need a "filter" string, and an empty one is skipped. Failures from getJSONObject and
     * the "filter" lookup sit outside the try and propagate, while a JSONException from the
     * entry's other fields is printed and drops only that entry, since the add comes last.
     */
    private void parseFilters(MediaLayerGroup mediaLayerGroup, JSONArray list, boolean isSwDecode) throws JSONException {
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) {
            final JSONObject object = list.getJSONObject(i);
            final String filterType = object.getString("filter");
            if (TextUtils.isEmpty(filterType)) {
                continue;
            }
            try {
                final AnimationItem item = new AnimationItem();
                item.setFilter(filterType);
                item.setSwDecode(isSwDecode);
                item.setBeginTime((int) (object.getDouble("begintime") * 1000));
                final double duration = object.getDouble("duration");
                item.setDuration((int) (duration * 1000));
                item.setRepeat(object.optInt("repeat") == 1);
                item.setFilterType(object.optString("filterType"));

                final String fileName = object.optString("fileName");
                if (!TextUtils.isEmpty(fileName)) {
                    final File file = new File(mediaLayerGroup.getRootPath(), fileName);
                    // A non-positive duration with a file name is replaced by the media length
                    // from BaseVirtual.getMediaInfo when that is positive, so duration 0 and a
                    // result of 3.5 gives 3500 ms.
                    if (duration <= 0) {
                        final double mediaInfo = BaseVirtual.getMediaInfo(file.getAbsolutePath(), null);
                        if (mediaInfo > 0) {
                            item.setDuration((int) (mediaInfo * 1000));
                        }
                    }
                    item.setPath(file.getAbsolutePath());
                }

                // "png" requires "images" and "imageName" and defaults "lastRepeat" and
                // "repeattoimage" to -1; "screen" reads both optionally as 0 and "". Matching
                // ignores case.
                if ("png".equalsIgnoreCase(filterType)) {
                    item.setImageCount(object.getInt("images"));
                    item.setImageName(object.getString("imageName"));
                    item.setLastRepeat(object.optInt("lastRepeat", -1));
                    item.setRepeatToImage(object.optInt("repeattoimage", -1));
                } else if ("screen".equalsIgnoreCase(filterType)) {
                    item.setImageCount(object.optInt("images"));
                    item.setImageName(object.optString("imageName"));
                }
                mediaLayerGroup.getAnimationItems().add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one audio clip from the object; "src" is required, while missing times become 0 through
     * the NaN cast.
     */
    @Deprecated
    private void parseLegacyMusic(MediaLayerGroup mediaLayerGroup, JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            AudioClip audioClip = new AudioClip();
            audioClip.setBeginTime((int) (jsonObject.optDouble("begintime") * 1000));
            audioClip.setDuration((int) (jsonObject.optDouble("duration") * 1000));
            audioClip.setPath(new File(mediaLayerGroup.getRootPath(), jsonObject.getString("src")).getAbsolutePath());
            mediaLayerGroup.getAudioClips().add(audioClip);
        }
    }

    /**
     * Parses the middle section: "backgrounds" the same way as parseBackgrounds, "animations"
     * entries through TrackTimeline.fromJson with null results skipped, "effects" through
     * parseEffectFilters, and then "acv". optJSONObject yields null for a non-object entry, and
     * that null is passed to fromJson.
     */
    @Deprecated
    private void parseLegacyMiddle(MediaLayerGroup mediaLayerGroup, JSONObject middle, int version) throws JSONException {
        if (middle == null) {
            return;
        }
        final JSONArray backgrounds = middle.optJSONArray("backgrounds");
        for (int i = 0; backgrounds != null && i < backgrounds.length(); i++) {
            final JSONObject mediaObject = backgrounds.getJSONObject(i);
            final MediaClip mediaClip = new MediaClip();
            mediaClip.setBeginTime((int) (mediaObject.optDouble("begintime") * 1000));
            mediaClip.setDuration((int) (mediaObject.optDouble("duration") * 1000));
            mediaClip.setUnshift(false);
            mediaClip.setBackground(true);
            mediaClip.setClip(mediaObject.optInt("clip"));

            final String music = mediaObject.optString("music");
            if (!TextUtils.isEmpty(music)) {
                mediaClip.setMusicPath(new File(mediaLayerGroup.getRootPath(), music).getAbsolutePath());
            }
            final String src = mediaObject.optString("src");
            if (!TextUtils.isEmpty(src)) {
                mediaClip.setPath(new File(mediaLayerGroup.getRootPath(), src).getAbsolutePath());
            }
            mediaLayerGroup.getMediaClips().add(mediaClip);
        }

        final JSONArray pipJsonArry = middle.optJSONArray("animations");
        for (int i = 0; pipJsonArry != null && i < pipJsonArry.length(); i++) {
            final TrackTimeline trackTimeline = TrackTimeline.fromJson(pipJsonArry.optJSONObject(i));
            if (trackTimeline != null) {
                mediaLayerGroup.getTrackTimelines().add(trackTimeline);
            }
        }

        final JSONArray transitions = middle.optJSONArray("effects");
        if (transitions != null) {
            parseEffectFilters(mediaLayerGroup, transitions, version);
        }

        // The "acv" object needs a "filter" key, whose absence throws outside the try; an item is
        // added only when the filter equals "acv" ignoring case, and any exception while reading
        // its fields is discarded.
        final JSONObject acv = middle.optJSONObject("acv");
        if (acv != null) {
            final String filterType = acv.getString("filter");
            if (TextUtils.isEmpty(filterType)) {
                return;
            }

            try {
                if ("acv".equalsIgnoreCase(filterType)) {
                    final AnimationItem item = new AnimationItem();
                    item.setFilter(filterType);
                    item.setBeginTime((int) (acv.getDouble("begintime") * 1000));
                    item.setDuration((int) (acv.getDouble("duration") * 1000));
                    item.setPath(new File(mediaLayerGroup.getRootPath(), acv.getString("src")).getAbsolutePath());
                    mediaLayerGroup.getAnimationItems().add(item);
                }
            } catch (Exception e) {
                // ignored: a malformed acv entry is skipped
            }
        }
    }

    /**
     * Passes the "effects" array inside the effects object to parseFilters, which returns at once
     * when that array is absent.
     */
    private void parseEffects(MediaLayerGroup mediaLayerGroup, JSONObject effects, int version, boolean isSwDecode) throws JSONException {
        if (effects == null) {
            return;
        }
        final JSONArray filtersList = effects.optJSONArray("effects");
        parseFilters(mediaLayerGroup, filtersList, isSwDecode);
    }

    /**
     * Shared by the opening section (isUnshift true) and the ending section (false). Video clip
     * durations and the titles duration are summed, so clips of 2.0 s and 1.5 s with 3 s of titles
     * give 6500, stored as the head duration for the opening and the end duration otherwise. A
     * null section returns without setting either, while a present but empty one stores 0.
     */
    private void parseVideoSection(MediaLayerGroup mediaLayerGroup, JSONObject piantou, boolean isUnshift) throws JSONException {
        if (piantou == null) {
            return;
        }
        final JSONArray videoList = piantou.optJSONArray("video");
        int transitionDurationSum = 0;
        if (videoList != null) {
            for (int i = 0, size = videoList.length(); i < size; i++) {
                final JSONObject videoObject = videoList.getJSONObject(i);
                final MediaClip mediaClip = new MediaClip();
                // Each video entry requires begintime, duration, src and music.
                mediaClip.setBeginTime((int) (videoObject.getDouble("begintime") * 1000));
                mediaClip.setDuration((int) (videoObject.getDouble("duration") * 1000));
                transitionDurationSum += mediaClip.getDuration();
                mediaClip.setPath(new File(mediaLayerGroup.getRootPath(), videoObject.getString("src")).getAbsolutePath());
                mediaClip.setMusicPath(new File(mediaLayerGroup.getRootPath(), videoObject.getString("music")).getAbsolutePath());
                mediaClip.setUnshift(isUnshift);
                mediaLayerGroup.getMediaClips().add(mediaClip);
            }
        }

        final JSONArray titlesList = piantou.optJSONArray("titles");
        if (titlesList != null && titlesList.length() > 0) {
            final ThemeTitlesInfo themeTitlesInfo = new ThemeTitlesInfo();
            // The section's own "duration" is required only when it has titles.
            themeTitlesInfo.setDuration((int) (piantou.getDouble("duration") * 1000));
            // Type 0 marks opening titles and 2 ending titles.
            themeTitlesInfo.setType(isUnshift ? 0 : 2);
            parseTitles(mediaLayerGroup, titlesList, themeTitlesInfo);
            mediaLayerGroup.getTitlesInfos().add(themeTitlesInfo);
            transitionDurationSum += themeTitlesInfo.getDuration();
        }

        if (isUnshift) {
            mediaLayerGroup.setHeadDuration(transitionDurationSum);
        } else {
            mediaLayerGroup.setEndDuration(transitionDurationSum);
        }
    }

    /**
     * Copies required integer fields: "scale" into speed, "alpha" into angle, x and y as given,
     * and "w" and "h" into offsetX and offsetY. Width and height take the larger of "w" and "h"
     * and the title's size, so w 100 with a title width of 260 gives width 260 and offsetX 100.
     */
    private void applyTransform(ThemeTitlesInfo.AnimationParam animationParam, JSONObject jsonObject, int width, int height) throws JSONException {
        animationParam.speed = jsonObject.getInt("scale");
        animationParam.angle = jsonObject.getInt("alpha");
        animationParam.x = jsonObject.getInt("x");
        animationParam.y = jsonObject.getInt("y");
        animationParam.offsetX = jsonObject.getInt("w");
        animationParam.offsetY = jsonObject.getInt("h");
        animationParam.width = Math.max(jsonObject.getInt("w"), width);
        animationParam.height = Math.max(jsonObject.getInt("h"), height);
    }

    /**
     * Sets the data path from "data" when present and the background paths from "bgArray", falling
     * back to "aeNoneEdit" when that key is absent; each entry is resolved against the root path.
     */
    @Deprecated
    private void parseAeBackgrounds(MediaLayerGroup mediaLayerGroup, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String data = jsonObject.optString("data");
        if (!TextUtils.isEmpty(data)) {
            mediaLayerGroup.setDataPath(new File(mediaLayerGroup.getRootPath(), data).getAbsolutePath());
        }
        JSONArray bgArray = jsonObject.optJSONArray("bgArray");
        if (bgArray == null) {
            bgArray = jsonObject.optJSONArray("aeNoneEdit");
        }
        if (bgArray != null) {
            final ArrayList<String> bgList = new ArrayList<>();
            for (int i = 0; i < bgArray.length(); i++) {
                bgList.add(new File(mediaLayerGroup.getRootPath(), bgArray.optString(i)).getAbsolutePath());
            }
            mediaLayerGroup.setBackgroundPaths(bgList);
        }
    }

    /**
     * Adds an audio clip starting at 0 with duration -1; an empty name, which is what optString
     * returns for a missing "sound", adds nothing.
     */
    private void addAudioTrack(MediaLayerGroup mediaLayerGroup, String filename) throws JSONException {
        if (!TextUtils.isEmpty(filename)) {
            final AudioClip audioClip = new AudioClip();
            audioClip.setBeginTime(0);
            audioClip.setDuration(-1);
            audioClip.setPath(new File(mediaLayerGroup.getRootPath(), filename).getAbsolutePath());
            mediaLayerGroup.getAudioClips().add(audioClip);
        }
    }

    /**
     * Like parseFilters, but for version 1 and above the path comes from "fileName", while older
     * versions take the path from "path" and a mask path from "src". Software decoding is not set
     * here, and the duration is never probed from the file.
     */
    private void parseEffectFilters(MediaLayerGroup mediaLayerGroup, JSONArray effects, int version) throws JSONException {
        for (int i = 0; effects != null && i < effects.length(); i++) {
            final JSONObject object = effects.getJSONObject(i);
            final String filterType = object.getString("filter");
            if (TextUtils.isEmpty(filterType)) {
                continue;
            }

            try {
                final AnimationItem item = new AnimationItem();
                item.setFilter(filterType);
                item.setBeginTime((int) (object.getDouble("begintime") * 1000));
                item.setDuration((int) (object.getDouble("duration") * 1000));
                item.setRepeat(object.optInt("repeat") == 1);
                item.setFilterType(object.optString("filterType"));
                if (version >= 1) {
                    final String fileName = object.optString("fileName");
                    if (!TextUtils.isEmpty(fileName)) {
                        item.setPath(new File(mediaLayerGroup.getRootPath(), fileName).getAbsolutePath());
                    }
                } else {
                    final String path = object.optString("path");
                    if (!TextUtils.isEmpty(path)) {
                        item.setPath(new File(mediaLayerGroup.getRootPath(), path).getAbsolutePath());
                    }
                    final String src = object.optString("src");
                    if (!TextUtils.isEmpty(src)) {
                        item.setMaskPath(new File(mediaLayerGroup.getRootPath(), src).getAbsolutePath());
                    }
                }

                if ("png".equalsIgnoreCase(filterType)) {
                    item.setImageCount(object.getInt("images"));
                    item.setImageName(object.getString("imageName"));
                    item.setLastRepeat(object.optInt("lastRepeat", -1));
                    item.setRepeatToImage(object.optInt("repeattoimage", -1));
                } else if ("screen".equalsIgnoreCase(filterType)) {
                    item.setImageCount(object.optInt("images"));
                    item.setImageName(object.optString("imageName"));
                }
                mediaLayerGroup.getAnimationItems().add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析混合效果
     */
    public boolean appendBlendEffects(MediaLayerGroup mediaLayerGroup, List<BlendEffectObject> effects) {
        // Turns each effect object into an AnimationItem whose filter is the enum constant's name;
        // the chroma color is copied only for CHROMA. Duration is the timeline span, so from 1.5
        // to 4.0 gives 2500 ms, and trim start and end are converted the same way. Only a null
        // list returns false; an empty list returns true and adds nothing.
        if (effects == null) {
            return false;
        }
        for (BlendEffectObject object : effects) {
            final AnimationItem item = new AnimationItem();
            final String filterType = object.getEffectObjectType().name();
            item.setFilter(filterType);
            if (TextUtils.equals(filterType, BlendEffectObject.EffectObjectType.CHROMA.name())) {
                item.setChromaColor(object.getChromaColor());
            }
            item.setBeginTime((int) (object.getTimelineFrom() * 1000));
            item.setDuration((int) ((object.getTimelineTo() - object.getTimelineFrom()) * 1000));
            item.setTrim((int) (object.getTrimStart() * 1000), (int) (object.getTrimEnd() * 1000));
            item.setSwDecode(object.isForceSWDecoder());
            item.setRepeat(object.isRepeat());
            item.setFilterType(object.getFilterType());
            item.setPath(object.getMediaPath());
            item.setMaskPath(object.getMaskMediaPath());
            mediaLayerGroup.getAnimationItems().add(item);
        }
        return true;
    }

    /**
     * Same as parseTemplate with no MediaInfoItem to update.
     */
    public boolean loadTemplateFromDir(MediaLayerGroup mediaLayerGroup, String rootPath) throws JSONException {
        return parseTemplate(mediaLayerGroup, null, rootPath);
    }

    /**
     * Returns false when config.json reads as empty; malformed JSON or a missing required key
     * throws JSONException. Assets and other files resolve against the group's own root path
     * rather than the rootPath argument, so the group's root must already point at the template
     * directory.
     */
    public boolean parseTemplate(MediaLayerGroup mediaLayerGroup, MediaInfoItem mediaInfoItem, String rootPath) throws JSONException {
        final File configFile = new File(rootPath, "config.json");
        final String configJson = FileUtils.readTxtFile(configFile.getAbsolutePath());

        if (TextUtils.isEmpty(configJson)) {
            return false;
        }
        final JSONObject root = new JSONObject(configJson);
        // A missing "ver" gives 0, which selects the oldest layout.
        final int versionNum = root.optInt("ver", 0);
        if (versionNum >= 2) {
            mediaLayerGroup.setName(root.optString("nm"));
            final List<AEDefaultMedia> mediaList = buildMediaList(mediaLayerGroup.getRootPath(), root.optJSONArray("assets"));
            loadLayers(mediaLayerGroup, configFile.getAbsolutePath(), mediaList);
            final JSONObject object = root.optJSONObject("rdsetting");
            if (object != null) {

                boolean isSwDecode = false;
                // Frame rate defaults to 30 when "fr" is absent and is rounded, so 29.97 becomes
                // 30.
                mediaLayerGroup.setFrameRate((int) Math.round(object.optDouble("fr", 30)));
                isSwDecode = object.optInt("swDecode") == 1;
                final JSONObject music = object.optJSONObject("music");
                parseMusic(mediaLayerGroup, music);

                final JSONObject effects = object.optJSONObject("effects");
                parseEffects(mediaLayerGroup, effects, versionNum, isSwDecode);

                final JSONArray background = object.optJSONArray("background");
                parseBackgrounds(mediaLayerGroup, background, versionNum);
            }
        } else if (versionNum >= 1) { //解析为 旧版本
            // Version 1 requires "name"; the oldest layout requires "theme" instead.
            mediaLayerGroup.setName(root.getString("name"));
            final JSONObject aeObject = root.optJSONObject("ae");
            parseAeBackgrounds(mediaLayerGroup, aeObject);

            final JSONObject piantou = root.optJSONObject("piantou");
            parseVideoSection(mediaLayerGroup, piantou, true);

            final JSONObject middle = root.optJSONObject("middle");
            parseLegacyMiddle(mediaLayerGroup, middle, versionNum);

            final JSONObject end = root.optJSONObject("end");
            parseVideoSection(mediaLayerGroup, end, false);

            final JSONObject music = root.optJSONObject("music");
            parseLegacyMusicFile(mediaLayerGroup, music);

            final String sound = root.optString("sound");
            addAudioTrack(mediaLayerGroup, sound);

        } else { //解析为 旧版本
            mediaLayerGroup.setName(root.getString("theme"));
            final JSONObject lt = root.optJSONObject("lt");
            // Both "lt" and "aet" go through the same method, so when both carry data the values
            // from "aet" replace those from "lt".
            parseLegacyBackgrounds(mediaLayerGroup, lt);

            final JSONObject aet = root.optJSONObject("aet");
            parseLegacyBackgrounds(mediaLayerGroup, aet);

            final JSONObject piantou = root.optJSONObject("piantou");
            parseVideoSection(mediaLayerGroup, piantou, true);

            final JSONObject middle = root.optJSONObject("mid");
            parseLegacyMiddle(mediaLayerGroup, middle, versionNum);

            final JSONObject end = root.optJSONObject("end");
            parseVideoSection(mediaLayerGroup, end, false);

            final JSONObject music = root.optJSONObject("music");
            parseLegacyMusic(mediaLayerGroup, music);

            final String sound = root.optString("sound");
            addAudioTrack(mediaLayerGroup, sound);
        }
        // The duration is copied only after every section has been parsed.
        if (mediaInfoItem != null) {
            mediaInfoItem.setDuration(mediaLayerGroup.getDuration());
        }
        return true;
    }

    /**
     * Sets the data path from "data" when present and the background paths from the "bgArry"
     * array, with each entry resolved against the root path.
     */
    @Deprecated
    private void parseLegacyBackgrounds(MediaLayerGroup mediaLayerGroup, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final String data = jsonObject.optString("data");
        if (!TextUtils.isEmpty(data)) {
            mediaLayerGroup.setDataPath(new File(mediaLayerGroup.getRootPath(), data).getAbsolutePath());
        }
        final JSONArray bgArry = jsonObject.optJSONArray("bgArry");
        if (bgArry != null) {
            final ArrayList<String> bgList = new ArrayList<>();
            for (int i = 0; i < bgArry.length(); i++) {
                bgList.add(new File(mediaLayerGroup.getRootPath(), bgArry.optString(i)).getAbsolutePath());
            }
            mediaLayerGroup.setBackgroundPaths(bgList);
        }
    }


    /**
     * Adds one audio clip with "fileName" required; missing times become 0 through the NaN cast.
     */
    @Deprecated
    private void parseLegacyMusicFile(MediaLayerGroup mediaLayerGroup, JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final AudioClip item = new AudioClip();
        item.setBeginTime((int) (jsonObject.optDouble("begintime") * 1000));
        item.setDuration((int) (jsonObject.optDouble("duration") * 1000));
        item.setPath(new File(mediaLayerGroup.getRootPath(), jsonObject.getString("fileName")).getAbsolutePath());
        mediaLayerGroup.getAudioClips().add(item);
    }

    /**
     * Adds one audio clip for the required "fileName", starting at 0 with duration 0, unlike
     * addAudioTrack, which uses -1.
     */
    private void parseMusic(MediaLayerGroup mediaLayerGroup, JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        final String fileName = jsonObject.getString("fileName");
        final String absolutePath = new File(mediaLayerGroup.getRootPath(), fileName).getAbsolutePath();
        final AudioClip item = new AudioClip();
        item.setBeginTime(0);
        item.setDuration(0);
        item.setPath(absolutePath);
        mediaLayerGroup.getAudioClips().add(item);
    }


}

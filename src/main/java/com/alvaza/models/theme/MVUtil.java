/*
 * Reads a theme template folder's config.json into a ThemeInfo, filling its music, video clip,
 * effect, title track and animation lists and the paths of its non-editable AE layers. loadTheme
 * branches on the "ver" field: version 2 and above reads top-level "assets" plus an "rdsetting"
 * block, version 1 reads "ae", "piantou", "middle", "end", "music" and "sound", and anything lower
 * reads "lt"/"aet", "piantou", "mid", "end", "music" and "sound". Each helper adds entries through
 * the project's list getters. JSON times in seconds become milliseconds truncated to int, and
 * relative file names resolve against project.getFolder(). Titles are drawn into PNG files in that
 * folder; storeTheme and storeMv wrap loadTheme and turn a JSON failure into false, and
 * addBlendEffects turns runtime blend objects into the same effect records.
 */
package com.alvaza.models.theme;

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

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.LayerInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.internal.AEDefaultMedia;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.models.internal.FragmentLayer;
import com.alvaza.models.theme.TitleTrack.AnimationParam;
import com.alvaza.models.theme.TitleTrack.AnimationsInfo;
import com.alvaza.models.theme.TitleTrack.TitleInfo;
import com.alvaza.utils.AEFragmentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MVUtil {
    private static String logTag = "alvaza.MVUtil";
    public static int defaultWidth = 480;
    public static int defaultHeight = 480;
    /**
     * Created by the first getInstance call and shared by every later one.
     */
    private static MVUtil instance = null;
    private final int typeFirst = 1;
    private final int typeSecond = 2;
    public final Matrix matrix;

    /**
     * Private, so the only instance comes through getInstance; the Matrix is created once with it.
     */
    private MVUtil() {
        matrix = new Matrix();
    }

    public static MVUtil getInstance() {
        if (null == instance) {
            instance = new MVUtil();
        }
        return instance;
    }

    /**
     * 添加混合特效
     */
    public boolean addBlendEffects(ThemeInfo themeProject, List<BlendEffectObject> list) {
        // A null list returns false and adds nothing; an empty list returns true without touching
        // themeProject.
        if (list == null) {
            return false;
        }
        for (BlendEffectObject bo : list) {
            RecordResult effectInfo = new RecordResult();
            // The enum constant's name becomes the filter string, and CHROMA is the only type that
            // also carries a key colour.
            String filterType = bo.getEffectObjectType().name();
            effectInfo.setFilter(filterType);
            if (TextUtils.equals(filterType, BlendEffectObject.EffectObjectType.CHROMA.name())) {
                effectInfo.setChromaColor(bo.getChromaColor());
            }

            // Timeline seconds become truncated milliseconds: from 1.25 to 3.5 gives begin 1250
            // and duration 2250, and trim points convert the same way.
            effectInfo.setBeginTime((int) (bo.getTimelineFrom() * 1000));
            effectInfo.setDuration((int) ((bo.getTimelineTo() - bo.getTimelineFrom()) * 1000));
            effectInfo.setTrim((int) (bo.getTrimStart() * 1000), (int) (bo.getTrimEnd() * 1000));
            effectInfo.setForceSWDecoder(bo.isForceSWDecoder());
            effectInfo.setRepeat(bo.isRepeat());
            effectInfo.setFilterType(bo.getFilterType());
            effectInfo.setPath(bo.getMediaPath());
            effectInfo.setMaskPath(bo.getMaskMediaPath());

            // themeProject is dereferenced only here, so a null project throws
            // NullPointerException only when the list has items.
            themeProject.getEffects().add(effectInfo);
        }
        return true;
    }

    /**
     * 加载模板文件
     *
     * @param project 模板填充数据工程
     * @param folder  包含config.json的路径
     * @return true--成功载入模板
     * @throws org.json.JSONException
     */
    public boolean loadTheme(ThemeInfo project, String folder) throws JSONException {
        // Same load with no listener to notify.
        return loadTheme(project, null, folder);
    }

    /**
     * 加载模板文件
     *
     * @param project  模板填充数据工程
     * @param folder   包含config.json的路径
     * @param listener 回调
     * @return true--成功载入模板
     * @throws org.json.JSONException
     */
    public boolean loadTheme(ThemeInfo project, ThemeLoadListener listener, String folder) throws JSONException {
        // Only config.json is read from folder; every relative path inside it is resolved against
        // project.getFolder() instead.
        File config = new File(folder, "config.json");
        String configString = FileUtils.readTxtFile(config.getAbsolutePath());
        // TextUtils.isEmpty also covers null, so an empty or null read returns false before
        // anything is set and the listener is not called.
        if (TextUtils.isEmpty(configString)) {
            return false;
        }

        // Malformed JSON throws JSONException to the caller before any project field is set.
        JSONObject json = new JSONObject(configString);

        // A missing "ver" counts as 0 and takes the oldest format branch.
        int version = json.optInt("ver", 0);
        if (version >= 2) {/* 模板格式version:2 */
            // optString yields an empty name when "nm" is missing, whereas the older formats use
            // getString and throw.
            project.setName(json.optString("nm"));

            /*ae 资源*/
            List<AEDefaultMedia> assets = parseAssets(project.getFolder(), json.optJSONArray("assets"));
            // Assets are parsed first so loadAeLayers can point each layer at its asset file; the
            // config file itself is passed as the AE data file and becomes the project's local
            // path.
            loadAeLayers(project, config.getAbsolutePath(), assets);

            JSONObject settings = json.optJSONObject("rdsetting");
            if (null != settings) {
                // Fractional rates are rounded, so 29.97 becomes 30, and a missing "fr" also gives
                // 30.
                project.setFrameRate((int) Math.round(settings.optDouble("fr", 30)));
                // Only the value 1 turns on software decoding, and it applies to every effect in
                // the effects block.
                boolean forceSWDecoder = settings.optInt("swDecode") == 1;

                /*音乐*/
                JSONObject music = settings.optJSONObject("music");
                parseMusic(project, music);

                /*特效*/
                JSONObject effects = settings.optJSONObject("effects");
                parseEffectSection(project, effects, version, forceSWDecoder);

                /*视频片段*/
                JSONArray background = settings.optJSONArray("background");
                // Without an "rdsetting" block only the name and AE layers are loaded, yet the
                // load still succeeds.
                parseBackgroundClips(project, background, version);
            }
        } else if (version >= 1) {
            // getString throws when "name" is missing, which aborts the load with JSONException.
            project.setName(json.getString("name"));

            JSONObject ae = json.optJSONObject("ae");
            parseLegacyAe(project, ae);

            // true marks the head section: its clips are reversed and its length sets the head
            // duration.
            JSONObject piantou = json.optJSONObject("piantou");
            parseSection(project, piantou, true);

            // The middle is parsed between head and end, so image videos are added in head,
            // middle, end order.
            parseLegacyBackgrounds(project, json.optJSONObject("middle"), version);

            JSONObject end = json.optJSONObject("end");
            parseSection(project, end, false);

            JSONObject music = json.optJSONObject("music");
            parseLegacyMusic(project, music);

            String sound = json.optString("sound");
            // The sound track is added after the music entry.
            parseSound(project, sound);
        } else {
            // A missing "theme" throws JSONException.
            project.setName(json.getString("theme"));

            // "lt" and "aet" are read the same way; when both carry data or backgrounds, the "aet"
            // values win because it runs second.
            parseLegacyLt(project, json.optJSONObject("lt"));
            parseLegacyLt(project, json.optJSONObject("aet"));

            parseSection(project, json.optJSONObject("piantou"), true);

            parseLegacyBackgrounds(project, json.optJSONObject("mid"), version);

            parseSection(project, json.optJSONObject("end"), false);

            JSONObject music = json.optJSONObject("music");
            // This format names the music file under "src" rather than "fileName".
            parseLegacyMusicSrc(project, music);

            /*音效*/
            String sound = json.optString("sound");
            parseSound(project, sound);
        }
        // Reached only when every parse step succeeded; the listener runs on the calling thread
        // before true is returned.
        if (null != listener) {
            listener.onLoaded(project);
        }
        return true;
    }

    /**
     * A null array adds nothing; a non-object element makes getJSONObject throw and ends the whole
     * load.
     */
    private static void parseBackgroundClips(ThemeInfo project, JSONArray jsonArray, int version) throws JSONException {
        if (jsonArray == null) {
            return;
        }

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            ThemeVideoInfo info = new ThemeVideoInfo();
            // optDouble gives NaN for a missing key and casting NaN to int gives 0, so absent
            // times become 0 ms.
            info.setBeginTime((int) (1000 * jsonObject.optDouble("begintime")));
            info.setDuration((int) (1000 * jsonObject.optDouble("duration")));

            // Clips in this format are never reversed and never keep their timeline, and a missing
            // "clip" gives crop side 0.
            info.setReversed(false);
            info.setKeepTimeline(false);
            info.setCropSide(jsonObject.optInt("clip"));

            // Music and source are set only when non-empty; otherwise the ThemeVideoInfo keeps
            // whatever it was built with.
            String music = jsonObject.optString("music");
            if (!TextUtils.isEmpty(music)) {
                info.setMusic(new File(project.getFolder(), music).getAbsolutePath());
            }

            String src = jsonObject.optString("src");
            if (!TextUtils.isEmpty(src)) {
                info.setPath(new File(project.getFolder(), src).getAbsolutePath());
            }

            project.getImageVideos().add(info);
        }
    }

    /**
     * 配置音乐
     */
    private void parseMusic(ThemeInfo project, JSONObject music) throws JSONException {
        // A missing music block adds nothing.
        if (null == music) {
            return;
        }
        // "fileName" is required; getString throws and aborts loadTheme when it is absent.
        String path = new File(project.getFolder(), music.getString("fileName")).getAbsolutePath();
        ThemeMusicInfo musicInfo = new ThemeMusicInfo();
        // Begin and duration are fixed at 0 here, unlike the legacy readers that take both from
        // JSON.
        musicInfo.setBeginTime(0);
        musicInfo.setDuration(0);
        musicInfo.setPath(path);
        project.getMusics().add(musicInfo);
    }

    /**
     * 配置音乐
     */
    @Deprecated
    private void parseLegacyMusic(ThemeInfo project, JSONObject music) throws JSONException {
        // Reads begin and duration in seconds (missing keys give 0 via NaN) and requires
        // "fileName".
        if (null != music) {
            ThemeMusicInfo musicInfo = new ThemeMusicInfo();
            musicInfo.setBeginTime((int) (1000 * music.optDouble("begintime")));
            musicInfo.setDuration((int) (1000 * music.optDouble("duration")));
            musicInfo.setPath(new File(project.getFolder(), music.getString("fileName")).getAbsolutePath());
            project.getMusics().add(musicInfo);
        }
    }

    @Deprecated
    private void parseLegacyMusicSrc(ThemeInfo project, JSONObject music) throws JSONException {
        // Same as parseLegacyMusic except the file name comes from the required "src" key.
        if (null != music) {
            ThemeMusicInfo musicInfo = new ThemeMusicInfo();
            musicInfo.setBeginTime((int) (1000 * music.optDouble("begintime")));
            musicInfo.setDuration((int) (1000 * music.optDouble("duration")));
            musicInfo.setPath(new File(project.getFolder(), music.getString("src")).getAbsolutePath());
            project.getMusics().add(musicInfo);
        }
    }

    /**
     * 加载Fragment设置背景，<br>
     * 通过传入的assets重新设置layerInfo的path.
     */
    private void loadAeLayers(ThemeInfo project, String file, List<AEDefaultMedia> assets) {
        // The local path is set before loading, so it holds the config path even when loading
        // fails.
        project.setLocalPath(file);
        try {
            // An InvalidArgumentException is only printed and leaves the non-editable paths as
            // they were.
            AEFragmentInfo fragmentInfo = AEFragmentUtils.loadSync(file);
            ((FragmentData) fragmentInfo).partitionLayers();
            List<LayerInfo> layers = ((FragmentData) fragmentInfo).getLayers();
            // With no layers the method returns without setting the non-editable paths.
            if (layers == null || layers.size() == 0)
                return;

            int layersSize = layers.size();
            ArrayList<String> backgrounds = new ArrayList<String>();
            for (int i = 0; i < layersSize; i++) {
                LayerInfo info = layers.get(i);

                // With null assets each layer keeps the path it was loaded with.
                if (null != assets) {
                    resolveLayerPath(info, project.getFolder(), assets);
                }

                // One path per layer, in layer order, collected after any redirection.
                backgrounds.add(info.getPath());
            }
            project.setAeNoneEditPaths(backgrounds);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * The first asset whose name equals the layer's ref id decides the path; later matches are
     * ignored and no match leaves the path unchanged. getRefId() must be non-null because equals
     * is called on it.
     */
    private void resolveLayerPath(LayerInfo info, String folder, List<AEDefaultMedia> assets) {
        for (AEDefaultMedia defaultMedia : assets) {
            if (info.getRefId().equals(defaultMedia.getName())) {
                String layerPpath = defaultMedia.getPath();

                // A missing asset file gets every "images/" removed and is checked again, e.g.
                // /t/images/a.png becomes /t/a.png.
                if (!FileUtils.isExist(layerPpath)
                        && layerPpath.contains("images/"))
                    layerPpath = layerPpath.replace("images/", "");

                // If neither form exists the layer falls back to its own name inside the template
                // folder.
                if (FileUtils.isExist(layerPpath)) {
                    info.setPath(layerPpath);
                } else {
                    info.setPath(new File(folder, info.getName()).getAbsolutePath());
                }
                break;
            }
        }
    }

    /**
     * A null array gives an empty list, never null.
     */
    private List<AEDefaultMedia> parseAssets(String folder, JSONArray jsonArray) throws JSONException {
        List<AEDefaultMedia> assets = new ArrayList<AEDefaultMedia>();
        for (int i = 0; null != jsonArray && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // The path joins "u" and "p" with no separator, so u "images/" and p "img_0.png" give
            // folder/images/img_0.png; missing keys contribute empty strings.
            AEDefaultMedia layerAsset = new AEDefaultMedia(object.optString("id"),
                    new File(folder, object.optString("u") + object.optString("p")).getAbsolutePath());
            // Missing "w" or "h" gives 0.
            layerAsset.setHeight(object.optInt("h"));
            layerAsset.setWidth(object.optInt("w"));
            assets.add(layerAsset);
        }
        return assets;
    }

    @Deprecated
    private void parseLegacyAe(ThemeInfo project, JSONObject aejson) {
        // A missing "ae" block leaves local path and non-editable paths untouched.
        if (null == aejson) {
            return;
        }
        String dataFile = aejson.optString("data");
        if (!TextUtils.isEmpty(dataFile)) {
            project.setLocalPath(new File(project.getFolder(), dataFile).getAbsolutePath());
        }

        // "bgArray" is preferred and "aeNoneEdit" is read only when it is absent.
        JSONArray backgroundArray = aejson.optJSONArray("bgArray");
        if (null == backgroundArray) {
            backgroundArray = aejson.optJSONArray("aeNoneEdit");
        }
        if (null != backgroundArray) {
            ArrayList<String> backgrounds = new ArrayList<String>();
            for (int i = 0; i < backgroundArray.length(); i++) {
                // A non-string or missing element becomes an empty name, which resolves to the
                // template folder itself.
                String src = backgroundArray.optString(i);
                backgrounds.add(new File(project.getFolder(), src).getAbsolutePath());
            }

            project.setAeNoneEditPaths(backgrounds);
        }
    }

    @Deprecated
    private void parseLegacyLt(ThemeInfo project, JSONObject ltJson) {
        if (null == ltJson) {
            return;
        }

        String dataFile = ltJson.optString("data");
        if (!TextUtils.isEmpty(dataFile)) {
            project.setLocalPath(new File(project.getFolder(), dataFile).getAbsolutePath());
        }

        JSONArray backgroundArray = ltJson.optJSONArray("bgArry");
        if (null != backgroundArray) {
            ArrayList<String> backgrounds = new ArrayList<String>();
            for (int i = 0; i < backgroundArray.length(); i++) {
                String src = backgroundArray.optString(i);
                backgrounds.add(new File(project.getFolder(), src).getAbsolutePath());
            }
            project.setAeNoneEditPaths(backgrounds);
        }
    }

    /**
     * 配置音效<br>
     * 参数：<br>
     * String sound <br>
     * sound:音效相对模板目录的路径
     */
    private void parseSound(ThemeInfo project, String sound) throws JSONException {
        // An empty or missing name adds nothing; otherwise a track at begin 0 with duration -1 is
        // added, distinct from the 0 used for music.
        if (!TextUtils.isEmpty(sound)) {
            ThemeMusicInfo musicInfo = new ThemeMusicInfo();
            musicInfo.setBeginTime(0);
            musicInfo.setDuration(-1);
            musicInfo.setPath(new File(project.getFolder(), sound).getAbsolutePath());
            project.getMusics().add(musicInfo);
        }
    }

    /**
     * 配置首尾 片头片尾
     */
    private void parseSection(ThemeInfo project, JSONObject localTheme, boolean isFront) throws JSONException {
        // A missing section adds nothing and leaves the head or last duration as it was.
        if (null == localTheme) {
            return;
        }

        // Sums section time in ms: clips of 2.0 s and 1.5 s plus a 3.0 s title track give 6500.
        int videosDuration = 0;
        JSONArray videos = localTheme.optJSONArray("video");
        if (null != videos) {
            for (int i = 0, length = videos.length(); i < length; i++) {
                JSONObject videoJSon = videos.getJSONObject(i);
                ThemeVideoInfo videoInfo = new ThemeVideoInfo();
                // Every clip key is read strictly, so a missing "begintime", "duration", "src" or
                // "music" throws and aborts the whole load.
                videoInfo.setBeginTime((int) (1000 * videoJSon.getDouble("begintime")));
                videoInfo.setDuration((int) (1000 * videoJSon.getDouble("duration")));
                videosDuration += videoInfo.getDuration();
                String path = new File(project.getFolder(), videoJSon.getString("src")).getAbsolutePath();
                videoInfo.setPath(path);
                String musicPath = new File(project.getFolder(), videoJSon.getString("music")).getAbsolutePath();
                videoInfo.setMusic(musicPath);
                // Head clips are reversed and end clips are not.
                videoInfo.setReversed(isFront);
                project.getImageVideos().add(videoInfo);
            }
        }

        JSONArray titles = localTheme.optJSONArray("titles");
        // A title track is built only when "titles" has entries, and then the section's own
        // "duration" is required.
        if (null != titles && titles.length() > 0) {
            TitleTrack track = new TitleTrack();
            track.setDuration((int) (1000 * localTheme.getDouble("duration")));
            // Head tracks get count 0 and end tracks count 2.
            track.setCount(isFront ? 0 : 2);
            parseTitles(project, titles, track);
            project.getTitles().add(track);
            videosDuration += track.getDuration();
        }
        // Set even when the total is 0, overwriting any earlier value.
        if (isFront)
            project.setHeadDuration(videosDuration);
        else
            project.setLastDuration(videosDuration);
    }

    /**
     * The effects live in an "effects" array inside the "effects" object; a missing inner array
     * adds nothing.
     */
    private void parseEffectSection(ThemeInfo project, JSONObject effect, int version, boolean forceSWDecoder) throws JSONException {
        if (null == effect) {
            return;
        }

        JSONArray effectObjectArray = effect.optJSONArray("effects");
        parseEffectItems(project, effectObjectArray, forceSWDecoder);
    }

    @Deprecated
    private void parseLegacyBackgrounds(ThemeInfo project, JSONObject localTheme, int version) throws JSONException {
        if (null == localTheme) {
            return;
        }

        /* backgrounds */
        JSONArray backgroundsArrays = localTheme.optJSONArray("backgrounds");
        if (null != backgroundsArrays) {
            for (int i = 0, length1 = backgroundsArrays.length(); i < length1; i++) {
                JSONObject backgroundObject = backgroundsArrays.getJSONObject(i);
                ThemeVideoInfo videoInfo = new ThemeVideoInfo();
                videoInfo.setBeginTime((int) (1000 * backgroundObject.optDouble("begintime")));
                videoInfo.setDuration((int) (1000 * backgroundObject.optDouble("duration")));

                videoInfo.setReversed(false);
                videoInfo.setKeepTimeline(false);
                videoInfo.setCropSide(backgroundObject.optInt("clip"));

                String music = backgroundObject.optString("music");
                if (!TextUtils.isEmpty(music)) {
                    videoInfo.setMusic(new File(project.getFolder(), music).getAbsolutePath());
                }

                String src = backgroundObject.optString("src");
                if (!TextUtils.isEmpty(src)) {
                    videoInfo.setPath(new File(project.getFolder(), src).getAbsolutePath());
                }

                project.getImageVideos().add(videoInfo);
            }
        }

        /* animations */
        JSONArray animationsArrays = localTheme.optJSONArray("animations");
        if (null != animationsArrays) {
            for (int i = 0, length1 = animationsArrays.length(); i < length1; i++) {
                // optJSONObject gives null for non-object entries; any entry for which fromJson
                // returns null is skipped.
                JSONObject animationObject = animationsArrays.optJSONObject(i);
                AnimTracksInfo animTracksInfo = AnimTracksInfo.fromJson(animationObject);
                if (animTracksInfo != null) {
                    project.getAnimTracksInfos().add(animTracksInfo);
                }
            }
        }

        /* effects */
        JSONArray effectArrays = localTheme.optJSONArray("effects");
        if (null != effectArrays) {
            // The version decides which keys legacy effects take their files from.
            parseLegacyEffects(project, effectArrays, version);
        }

        /* acv */
        JSONObject acvObject = localTheme.optJSONObject("acv");
        if (null != acvObject) {
            // "filter" is required and read outside the try, so its absence aborts the load.
            String filter = acvObject.getString("filter");
            if (!TextUtils.isEmpty(filter)) {
                try {
                    // Only the "acv" filter, in any letter case, is kept; any failure inside, such
                    // as a missing "src", silently drops it.
                    if ("acv".equalsIgnoreCase(filter)) {
                        RecordResult effectInfo = new RecordResult();
                        effectInfo.setFilter(filter);
                        effectInfo.setBeginTime((int) (1000 * acvObject.getDouble("begintime")));
                        effectInfo.setDuration((int) (1000 * acvObject.getDouble("duration")));
                        effectInfo.setPath(new File(project.getFolder(), acvObject.getString("src")).getAbsolutePath());
                        project.getEffects().add(effectInfo);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * getJSONObject and getString("filter") throw out of the method; a JSONException inside the
     * try drops only that effect.
     */
    private void parseEffectItems(ThemeInfo project, JSONArray arrays, boolean forceSWDecoder)
            throws JSONException {
        if (null != arrays) {
            for (int i = 0, length2 = arrays.length(); i < length2; i++) {
                JSONObject effectObject = arrays.getJSONObject(i);
                String filter = effectObject.getString("filter");
                if (!TextUtils.isEmpty(filter)) {
                    try {
                        RecordResult effectInfo = new RecordResult();
                        effectInfo.setFilter(filter);

                        effectInfo.setForceSWDecoder(forceSWDecoder);

                        effectInfo.setBeginTime((int) (1000 * effectObject.getDouble("begintime")));
                        // A non-positive duration with a file falls back to the media's length: 0
                        // with a 4.2 s file gives 4200 ms.
                        double duration = effectObject.getDouble("duration");
                        effectInfo.setDuration((int) (1000 * duration));
                        effectInfo.setRepeat(effectObject.optInt("repeat") == 1);
                        effectInfo.setFilterType(effectObject.optString("filterType"));

                        String fileName = effectObject.optString("fileName");
                        if (!TextUtils.isEmpty(fileName)) {
                            File path = new File(project.getFolder(), fileName);
                            if (duration <= 0) {
                                // The probe result is treated as seconds; a result of 0 or less
                                // keeps the configured duration.
                                double mediaDuration = VirtualVideo.getMediaInfo(path.getAbsolutePath(), null);
                                /*duration无效时取媒体文件时长*/
                                if (mediaDuration > 0) {
                                    effectInfo.setDuration((int) (1000 * mediaDuration));
                                }
                            }
                            // The path is set whether or not the file exists.
                            effectInfo.setPath(path.getAbsolutePath());
                        }

                        // "png" effects require "images" and "imageName"; missing "lastRepeat" and
                        // "repeattoimage" leave alpha start and end at -1, while "screen" effects
                        // read both keys optionally.
                        if ("png".equalsIgnoreCase(filter)) {
                            effectInfo.setImageCount(effectObject.getInt("images"));
                            effectInfo.setFilePrefix(effectObject.getString("imageName"));
                            effectInfo.setAlphaStart(effectObject.optInt("lastRepeat", -1));
                            effectInfo.setAlphaEnd(effectObject.optInt("repeattoimage", -1));
                        } else if ("screen".equalsIgnoreCase(filter)) {
                            effectInfo.setImageCount(effectObject.optInt("images"));
                            effectInfo.setFilePrefix(effectObject.optString("imageName"));
                        }

                        project.getEffects().add(effectInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unlike parseEffectItems this never forces software decoding and never probes media for a
     * missing duration.
     */
    private void parseLegacyEffects(ThemeInfo project, JSONArray arrays, int version)
            throws JSONException {
        if (null != arrays) {
            for (int i = 0, length2 = arrays.length(); i < length2; i++) {
                JSONObject effectObject = arrays.getJSONObject(i);
                String filter = effectObject.getString("filter");
                if (!TextUtils.isEmpty(filter)) {
                    try {
                        RecordResult effectInfo = new RecordResult();
                        effectInfo.setFilter(filter);
                        effectInfo.setBeginTime((int) (1000 * effectObject.getDouble("begintime")));
                        effectInfo.setDuration((int) (1000 * effectObject.getDouble("duration")));
                        effectInfo.setRepeat(effectObject.optInt("repeat") == 1);
                        effectInfo.setFilterType(effectObject.optString("filterType"));

                        // Version 1 takes the file from "fileName"; older formats take it from
                        // "path" and a mask from "src".
                        if (version >= 1) {
                            String fileName = effectObject.optString("fileName");
                            if (!TextUtils.isEmpty(fileName)) {
                                effectInfo.setPath(new File(project.getFolder(), fileName).getAbsolutePath());
                            }
                        } else {
                            String path = effectObject.optString("path");
                            if (!TextUtils.isEmpty(path)) {
                                effectInfo.setPath(new File(project.getFolder(), path).getAbsolutePath());
                            }

                            String src = effectObject.optString("src");
                            if (!TextUtils.isEmpty(src)) {
                                effectInfo.setMaskPath(new File(project.getFolder(), src).getAbsolutePath());
                            }
                        }

                        // Same png and screen handling as parseEffectItems.
                        if ("png".equalsIgnoreCase(filter)) {
                            effectInfo.setImageCount(effectObject.getInt("images"));
                            effectInfo.setFilePrefix(effectObject.getString("imageName"));
                            effectInfo.setAlphaStart(effectObject.optInt("lastRepeat", -1));
                            effectInfo.setAlphaEnd(effectObject.optInt("repeattoimage", -1));
                        } else if ("screen".equalsIgnoreCase(filter)) {
                            effectInfo.setImageCount(effectObject.optInt("images"));
                            effectInfo.setFilePrefix(effectObject.optString("imageName"));
                        }

                        project.getEffects().add(effectInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Every title needs text, font name, size, times and x, y, w, h; only "animations" is
     * optional.
     */
    private void parseTitles(ThemeInfo project, JSONArray titles, TitleTrack track) throws JSONException {

        for (int i = 0; i < titles.length(); i++) {
            TitleInfo titleInfo = new TitleInfo();
            JSONObject jObj = titles.getJSONObject(i);
            titleInfo.setText(
                    jObj.getString("title"));
            titleInfo.setFont(jObj.getString("fontname"), jObj.getInt("fontsize"));
            titleInfo.setStartTime((int) (1000 * jObj.getDouble("begintime")));
            titleInfo.setDuration((int) (1000 * jObj.getDouble("duration")));

            // The given size is provisional: renderTitle widens it to fit the text and replaces
            // the height.
            titleInfo.setPosition(jObj.getInt("x"), jObj.getInt("y"), jObj.getInt("w"), jObj.getInt("h"), false);

            // Rendered before the animations below are attached, so those get the rendered size
            // through parseAnimParam rather than through renderTitle's loop.
            renderTitle(new File(project.getFolder()), titleInfo);

            JSONArray animations = jObj.optJSONArray("animations");
            if (null != animations && animations.length() > 0) {
                ArrayList<AnimationsInfo> animationsInfos = new ArrayList<TitleTrack.AnimationsInfo>();
                for (int j = 0; j < animations.length(); j++) {
                    JSONObject aObj = animations.getJSONObject(j);
                    AnimationsInfo animationsInfo = new AnimationsInfo();
                    animationsInfo.setStartTime((int) (1000 * aObj.optDouble("begintime")));
                    // "time" is the end time in seconds; a missing "begintime" starts at 0.
                    animationsInfo.setEndTime((int) (1000 * aObj.getDouble("time")));

                    // Both "start" and "end" objects are required; getJSONObject throws when
                    // either is missing.
                    JSONObject startJson = aObj.getJSONObject("start");
                    if (null != startJson) {
                        AnimationParam param = new AnimationParam();
                        parseAnimParam(param, startJson, titleInfo.getWidth(), titleInfo.getHeight());
                        animationsInfo.setStartParam(param);
                    }

                    JSONObject endJson = aObj.getJSONObject("end");
                    if (null != endJson) {
                        AnimationParam param = new AnimationParam();
                        parseAnimParam(param, endJson, titleInfo.getWidth(), titleInfo.getHeight());
                        animationsInfo.setEndParam(param);
                    }

                    animationsInfos.add(animationsInfo);
                }
                titleInfo.setAnimations(animationsInfos);
            }

            track.addTitle(titleInfo);
        }
    }

    /**
     * Names the PNG from the text's hashCode and the position: "Hi" at x 10, y 20 gives
     * title_2337_10_20.png. Identical text at the same spot reuses and rewrites one file.
     */
    private void renderTitle(File folder, TitleInfo titleInfo) {
        String fileName = String.format("title_%d_%d_%d.png", titleInfo.getText().hashCode(), titleInfo.getX(),
                titleInfo.getY());
        File titlePath = new File(folder.toString(), fileName);
        // The tag holds the PNG path even if writing it fails later.
        titleInfo.setTag(titlePath.getAbsolutePath());
        if (titlePath.exists()) {
            titlePath.delete();
        }

        // Width starts at the title's width and grows to the widest line: width 200 with lines
        // measuring 180.4 and 251.6 gives 252.
        int bitmapWidth = titleInfo.getWidth();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(titleInfo.getFontSize());

        String[] texts = titleInfo.getText().split("\n");
        for (int i = 0; i < texts.length; i++) {
            int textWidth = Math.round(textPaint.measureText(texts[i]));
            bitmapWidth = Math.max(textWidth, bitmapWidth);
        }

        // Lines are centred with spacing multiplier 1, no extra spacing and no font padding; the
        // layout's height becomes the bitmap height.
        @SuppressWarnings("deprecation")
        DynamicLayout mTextLayout = new DynamicLayout(titleInfo.getText(), textPaint,
                bitmapWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        // A zero width or height makes createBitmap throw IllegalArgumentException, which is not
        // caught here and ends the load.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, mTextLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Cleared to fully transparent so only the white text is opaque.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mTextLayout.draw(canvas);

        // The title takes the rendered size, and any animations already attached get the same
        // size.
        titleInfo.setPosition(titleInfo.getX(), titleInfo.getY(), bitmapWidth, mTextLayout.getHeight(), false);
        if (null != titleInfo.getAnimations() && titleInfo.getAnimations().size() > 0) {
            for (AnimationsInfo ainfo : titleInfo.getAnimations()) {
                ainfo.setSize(bitmapWidth, mTextLayout.getHeight());
            }
        }
        try {
            FileOutputStream fo = new FileOutputStream(titlePath);
            try {
                // PNG is lossless, so the quality argument of 0 does not lower quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fo);
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not the write succeeded; write failures are only
            // printed.
            bitmap.recycle();
        }
    }

    /**
     * 校验 与换算
     */
    private void parseAnimParam(AnimationParam param, JSONObject json, int titleW, int titleH) throws JSONException {
        // The "scale" value is stored as speed; all six keys are required ints.
        param.speed = json.getInt("scale");
        param.alpha = json.getInt("alpha");
        param.x = json.getInt("x");
        param.y = json.getInt("y");
        param.originWidth = json.getInt("w");
        param.originHeight = json.getInt("h");

        // Drawn size is at least the title's size, while the original keeps the JSON value: w 100
        // with title width 252 gives width 252 and originWidth 100.
        param.width = Math.max(json.getInt("w"), titleW);
        param.height = Math.max(json.getInt("h"), titleH);
    }

    /**
     * Loads the MV unpacked at folder: its theme into info, which becomes the MV's source, and the
     * MV takes the theme's name and key.
     *
     * @return false when the folder holds no readable config.json
     */
    public boolean storeMv(ThemeInfo info, MvTemplateInfo mv, String folder) {
        // On failure the MV is left unchanged.
        if (!storeTheme(info, folder)) {
            return false;
        }
        mv.setName(info.getName());
        mv.setKey(info.getKey());
        mv.setSource(info);
        return true;
    }

    /**
     * Loads the theme from config.json in folder; a config that does not parse loads nothing.
     */
    public boolean storeTheme(ThemeInfo info, String folder) {
        // loadTheme's false result for an empty config passes through unchanged.
        try {
            return loadTheme(info, folder);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}

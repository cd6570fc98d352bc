/*
 * Keeps one template effect as JSON fields and converts them to and from an ExtEffectInfo.
 * readJson or setData fill the fields, and toJson and toDraftJson write them through the private
 * json helper, with the draft form adding level and type. moveFile copies the effect folder into
 * copyPath and then points folderPath at toPath. getData builds and caches the ExtEffectInfo from
 * either a registered effect folder or a built-in type, then attaches params, repeats, timeline
 * and key frames. setData replaces that cache with one made from an existing effect.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ItemEffectRepeat;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.EffectHelper;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.EffectAdjustController;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateEffect implements BaseInfo<ExtEffectInfo> {
    private static final String TAG = "TemplateEffect";
    /**
     * repeat数组
     */
    private static final String KEY_REPEAT_ARRAY = "repeatArray";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_BUILT_IN = "builtInType";
    private static final String KEY_NAME = "name";
    public static final String KEY_ANIM_KEYFRAME = "animates";//关键帧数组
    public static final String KEY_UNIFORM_PARAM = "uniformParam";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    public static final String KEY_SPEED = "speed";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";//开始时间
    private static final String KEY_TIME_LINE_TO = "timelineTo";//结束时间
    /**
     * readJson always reads level and type, but only toDraftJson writes them, so a toJson round
     * trip gives level 0 and an empty type.
     */
    private static final String KEY_LEVEL = "level";
    private static final String KEY_EFFECT_TYPE = "type";
    private static final String KEY_APPLY_RANGE = "nApplyRange";
    /**
     * Holds the params from uniformParam plus one param for each value in each repeat item, and
     * getData hands this same list to the effect info.
     */
    public ArrayList<UniformParam> uniformParamList;
    /**
     * 关键帧数组
     */
    public List<EffectKeyFrame> mKeyFrames;
    /**
     * Each repeat's params are the same objects that readJson also appends to uniformParamList.
     */
    public ArrayList<ItemEffectRepeat> mEffectRepeats;
    public String folderPath;
    public int builtInType;
    public String name;
    public float timelineFrom;
    public float timelineTo;
    public String networkCategoryId;
    public String networkResourceId;
    public float speed = 0.5f;
    public int nApplyRange;

    private int level;
    private String effectType;
    /**
     * Becomes true once moveFile has copied without error, so later moveFile calls return success
     * without copying again; the onError callbacks clear it.
     */
    private boolean mSuccess;
    /**
     * getData only checks whether this is empty, together with the category id, to pick the branch
     * that skips config.json.
     */
    private String mFreezePath;
    /**
     * Cache returned by getData: built on the first call, replaced by setData, and set back to
     * null when registration fails so that a later call tries again.
     */
    private ExtEffectInfo mEffectInfo;
    private int mId;

    /**
     * NaN timeline values are skipped because org.json rejects non-finite numbers in put, so a
     * timelineTo that was missing when read stays missing when written.
     */
    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pipType", 1);
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        if (!Float.isNaN(timelineFrom))
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
        if (!Float.isNaN(timelineTo))
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_BUILT_IN, builtInType);
        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_APPLY_RANGE, nApplyRange);
        jsonObject.put(KEY_NAME, name);
        jsonObject.put(KEY_SPEED, speed);
        EffectHelper.toJson(uniformParamList, mEffectRepeats, jsonObject);
        EffectHelper.toKFJson(mKeyFrames, jsonObject);
        // Written after EffectHelper's output, so it replaces any repeatArray key put earlier.
        // Only repeats with params are kept: one read from {"name":"a"} has an empty list and is
        // dropped. Each param writes its first frame value, so {"name":"a","alpha":0.3} comes back
        // out unchanged.
        if (mEffectRepeats != null && mEffectRepeats.size() > 0) {//repeat 数组
            JSONArray jsonArray = new JSONArray();
            for (ItemEffectRepeat repeat : mEffectRepeats) {
                List<UniformParam> params = repeat.getEffectRepeatList();
                if (params != null && params.size() > 0) {
                    JSONObject item = new JSONObject();
                    item.put(KEY_NAME, repeat.getName());
                    for (UniformParam param : params) {
                        ArrayList<UniformParam.Frame> frames = param.getFrameArray();
                        if (frames != null && frames.size() > 0) {
                            item.put(param.getParamName(), param.getFrameArray().get(0).value);
                        }
                    }
                    jsonArray.put(item);
                }
            }
            jsonObject.put(KEY_REPEAT_ARRAY, jsonArray);
        }
    }

    public int getId() {
        return mId;
    }

    /**
     * On success folderPath becomes toPath plus the copied name; for example, folder /a/fx with
     * toPath t becomes t/fx.
     */
    @Override
    public ResultInfo moveFile(String srcFolderPath, String copyPath, String toPath) {
        if (TextUtils.isEmpty(folderPath))//目录丢失
            return new ResultInfo(folderPath + "is null");
        // A second call after a success neither copies nor changes folderPath again.
        if (mSuccess)
            return new ResultInfo();
        // Set before copying so that onError can clear it, which lets the check after the copy
        // read the outcome.
        mSuccess = true;
        File file = new File(folderPath);
        String fileName = file.getName();
        File copyFolder = new File(copyPath, fileName);
        File[] files = file.listFiles();
        // A folder with exactly one entry copies only that entry, still landing at copyPath plus
        // the folder name. An empty folder, or a plain file for which listFiles returns null,
        // takes the whole-path branch.
        if (files != null && files.length == 1) {//当前为文件夹，且仅有一个子项
            FileUtils.syncCopyFolder(files[0], copyFolder, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int totalFrame, int currentFrame) {
                    return false;
                }
            });
        } else
            FileUtils.syncCopyFolder(file, copyFolder, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int totalFrame, int currentFrame) {
                    return false;
                }
            });

        // A failed copy leaves folderPath unchanged and mSuccess false, so calling again retries
        // the copy.
        if (!mSuccess)
            return new ResultInfo(folderPath + "move error");
        folderPath = toPath + "/" + fileName;
        return new ResultInfo();
    }

    /**
     * Fields are overwritten from the keys that are present. With org.json, a missing number reads
     * as NaN for optDouble and 0 for optInt, while a missing speed reads as the 0.5 default.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        // NaN passes this clamp because NaN < 0 is false, so only real negatives such as -1.5
        // become 0; timelineTo is not clamped.
        float start = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (start < 0)
            start = 0;
        timelineFrom = start;
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        builtInType = jsonObject.optInt(KEY_BUILT_IN);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        nApplyRange = jsonObject.optInt(KEY_APPLY_RANGE);
        name = jsonObject.optString(KEY_NAME);
        level = jsonObject.optInt(KEY_LEVEL);
        effectType = jsonObject.optString(KEY_EFFECT_TYPE);
        speed = (float) jsonObject.optDouble(KEY_SPEED, 0.5);

        // When uniformParam is absent, the earlier list is kept and the repeat params below are
        // appended to it.
        JSONArray uniformParams = jsonObject.optJSONArray(KEY_UNIFORM_PARAM);
        if (uniformParams != null) {
            uniformParamList = EffectHelper.init(uniformParams);
        }

        // Every key of a repeat item except "name" and "textureScale" becomes a float param with
        // one frame at time 0, and non-numeric values read as 0. Each param is added both to its
        // repeat and to uniformParamList, which is created empty here when there is no list yet.
        JSONArray effectJson = jsonObject.optJSONArray(KEY_REPEAT_ARRAY);
        if (effectJson != null && effectJson.length() > 0) {
            mEffectRepeats = new ArrayList<>();
            if (uniformParamList == null)
                uniformParamList = new ArrayList<>();
            for (int jsonIndex = 0; jsonIndex < effectJson.length(); jsonIndex++) {
                JSONObject itemJson = effectJson.optJSONObject(jsonIndex);
                // This local shadows the field, so the effect name read above is left unchanged.
                String name = itemJson.optString(KEY_NAME, "");
                Iterator<String> iterator = itemJson.keys();
                if (iterator != null) {
                    ArrayList<UniformParam> list = new ArrayList<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.equals(KEY_NAME, key) && !TextUtils.equals(key, "textureScale")) {
                            float result = (float) itemJson.optDouble(key, 0);
                            UniformParam param = new UniformParam(key, "float");
                            param.addFrame(new UniformParam.Frame(0, result));
                            list.add(param);
                            uniformParamList.add(param);
                        }
                    }
                    mEffectRepeats.add(new ItemEffectRepeat(name, list));
                }
            }
        }

        // Like the param list, the key frames are replaced only when the array is non-empty.
        JSONArray keyFrameArray = jsonObject.optJSONArray(TemplateEffect.KEY_ANIM_KEYFRAME);
        if (keyFrameArray != null && keyFrameArray.length() > 0) {
            mKeyFrames = EffectHelper.readKF(keyFrameArray);
        }
        return true;
    }

    public void setFreezePath(String mFreezePath) {
        this.mFreezePath = mFreezePath;
    }

    /**
     * Any JSONException is printed, and the keys put before it are still returned.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_EFFECT_TYPE, effectType);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * builtInType 0 resolves the folder against srcPath and registers it; any other value is
     * mapped to an effect type by TemplateUtils. Both paths then receive speed, params, repeats
     * and timeline.
     */
    @Override
    public ExtEffectInfo getData(String srcPath) {
        if (mEffectInfo == null) {

            if (builtInType == 0) {//拿到对应的配置。文件夹
                String folder = TemplateUtils.getPath(srcPath, folderPath);
                // Returning here leaves mEffectInfo null, so the next call checks the folder
                // again.
                if (!FileUtils.isExist(folder))
                    return null;
                mEffectInfo = new ExtEffectInfo();

                EffectsTag tag = new EffectsTag();
                tag.setName(name);
                tag.setLevel(level);
                tag.setEffectType(effectType);
                tag.setLocalPath(folder);
                tag.setId(TimeUtils.newId());
                tag.setCategory(networkCategoryId);
                tag.setResourceId(networkResourceId);
                // Both branches register the folder. The freeze branch also relabels the effect
                // type and skips config.json, so no duration is set there.
                int id;
                //冻结特效
                if ("57685258".equals(networkCategoryId)
                        && !TextUtils.isEmpty(mFreezePath)) {
                    id = TemplateUtils.registeredEffect(folder);
                    tag.setEffectType("定格");
                } else {
                    id = TemplateUtils.registeredEffect(folder);
                    // The duration from config.json is stored raw on the effect info and through
                    // TimeUtils.s2ms on the tag. A missing key gives 0, and malformed JSON is
                    // printed and leaves both unset.
                    String str = FileUtils.readTxtFile(StoragePaths.joinPath(folder, "config.json"));
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            JSONObjectEx json = new JSONObjectEx(str);
                            float duration = (float) json.optDouble("duration", 0);
                            tag.setDuration(TimeUtils.s2ms(duration));
                            mEffectInfo.setDuration(duration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An id of 0 counts as failed registration, so the half-built info is discarded.
                if (id == 0) {
                    mEffectInfo = null;
                    return null;
                }

                mEffectInfo.setTag(tag);
                mEffectInfo.setFilterId(id);

                mEffectInfo.setApplyRange(nApplyRange);
            } else {//内置
                mEffectInfo = new ExtEffectInfo(TemplateUtils.getEffectType(builtInType));
            }
            mEffectInfo.setSpeed(speed);
            mEffectInfo.setUniformParamList(uniformParamList);
            mEffectInfo.setEffectRepeats(mEffectRepeats);
            mEffectInfo.setTimelineRange(timelineFrom, timelineTo);
            // Key frames are given the effect duration only when it is positive. The frames are
            // changed in place and stay shared with this object and the effect info. clampKeyFrames then
            // receives them with the timeline span, end minus start.
            if (mKeyFrames != null && mKeyFrames.size() > 0) {
                float duration = mEffectInfo.getDuration();
                if (duration > 0) {
                    int size = mKeyFrames.size();
                    for (int index = 0; index < size; index++) {
                        mKeyFrames.get(index).setDuration(duration);
                    }
                }
                duration = mEffectInfo.getEndTime() - mEffectInfo.getStartTime();
                EffectAdjustController.clampKeyFrames(mKeyFrames, duration);
                mEffectInfo.setKeyFrames(mKeyFrames);
            }
        }
        return mEffectInfo;
    }


    /**
     * mEffectInfo becomes a new ExtEffectInfo made from the argument, so getData returns it
     * without touching files. Folder, name, level, type, ids and mId come from the tag only when
     * it is an EffectsTag; otherwise they keep their earlier values.
     */
    @Override
    public boolean setData(ExtEffectInfo effectInfo) {
        if (effectInfo == null)
            return false;
        mEffectInfo = new ExtEffectInfo(effectInfo);
        timelineFrom = effectInfo.getStartTime();
        timelineTo = effectInfo.getEndTime();
        builtInType = TemplateUtils.getEffectIndex(effectInfo.getEffectType());
        nApplyRange = effectInfo.getApplyRange();
        Object object = effectInfo.getTag();
        if (object instanceof EffectsTag) {
            EffectsTag tag = (EffectsTag) object;
            folderPath = tag.getLocalPath();
            name = tag.getName();
            level = tag.getLevel();
            effectType = tag.getEffectType();
            networkCategoryId = tag.getCategory();
            networkResourceId = tag.getResourceId();
            mId = tag.getNId();
        }
        uniformParamList = effectInfo.getUniformParamList();
        mEffectRepeats = effectInfo.getEffectRepeats();
        speed = effectInfo.getSpeed();
        mKeyFrames = effectInfo.getKeyFrames();
        return true;
    }
}

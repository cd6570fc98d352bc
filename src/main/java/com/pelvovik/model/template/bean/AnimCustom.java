/*
 * Holds one custom animation's folder, durations, type and network ids, and converts them to and
 * from JSON and an AnimInfo. setData fills the fields from an AnimInfo and derives a folder name,
 * and toJson and readJson persist the fields. moveFile copies the animation folder into targetPath
 * once and repoints folderPath under myTempPath. getData resolves the path against basePath and
 * builds, registers and caches an AnimInfo. The stored type is one less than AnimInfo's type:
 * setData subtracts 1 and getData adds it back.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义动画
 */
public class AnimCustom implements BaseInfo<AnimInfo> {
    private static final String TAG = "AnimCustom";


    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_CELLE_DURATION = "cycleDuration";
    private static final String KEY_DURATION = "duration";

    private static final String KEY_TYPE = "type";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";


    /**
     * 名字
     */
    private String name;

    /**
     * 文件夹路径
     */
    public String folderPath;

    /**
     * 时长
     */
    public float duration;

    /**
     * 类型
     */
    public int type;

    /**
     * 网络分类id
     */
    public String networkCategoryId;

    /**
     * 网络资源id
     */
    public String networkResourceId;

    /**
     * 一个周期内的时间的值
     */
    public float cycleDuration;

    /**
     * Built on the first successful getData call and returned as-is afterwards, even if basePath
     * or the fields change later.
     */
    private AnimInfo mAnimInfo;
    //是否成功复制
    private boolean mSuccess;


    @Override
    public ResultInfo moveFile(String oldBase, String targetPath, String myTempPath) {
        //无效的
        if (TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(folderPath))
            return new ResultInfo("anim path is null");
        // mSuccess is set before copying and cleared by onError, so after one good copy later
        // calls return success at once, while a failed copy can be retried.
        if (mSuccess)
            return new ResultInfo();
        mSuccess = true;

        //优先读取文件夹中的file，不存在则使用当前文件夹
        File filePath = new File(folderPath, "file");
        // Prefers the "file" child of folderPath. When it does not exist, the whole folderPath
        // folder is copied instead.
        if (!FileUtils.isExist(filePath)) {
            filePath = new File(folderPath);
        }


        // Uses the name derived in setData when present, else the source folder's name. For
        // example, with no name and folderPath "/a/b" lacking a "file" child, the copy goes to
        // targetPath/b.
        String tempDir = TextUtils.isEmpty(name) ? filePath.getName() : name;
        File dir = new File(targetPath, tempDir);
        //开始移动文件
        FileUtils.syncCopyFolder(filePath, dir, new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int progress, int max) {
                return false;
            }
        });

        //复制成功，请更新路径
        if (mSuccess)
            folderPath = myTempPath + "/" + tempDir;
        else
            return new ResultInfo(folderPath + "move error");
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (null == object) {
            return false;
        }
        // name is not read here, so an object loaded from JSON copies under the source folder's
        // own name.
        folderPath = object.optString(KEY_FOLDER_PATH);
        // optDouble yields NaN for a missing key, and toJson then leaves duration out.
        duration = (float) object.optDouble(KEY_DURATION);
        type = object.optInt(KEY_TYPE);
        networkCategoryId = object.optString(KEY_CATEGORY_ID);
        networkResourceId = object.optString(KEY_RESOURCE_ID);
        cycleDuration = (float) object.optDouble(KEY_CELLE_DURATION);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // Without a folder path, an empty object is returned and no other field is written.
        if (TextUtils.isEmpty(folderPath))
            return object;
        try {
            object.put(KEY_FOLDER_PATH, folderPath);
            if (!Float.isNaN(duration)) {
                object.put(KEY_DURATION, duration);
            }
            object.put(KEY_TYPE, type);
            object.put(KEY_CATEGORY_ID, networkCategoryId);
            object.put(KEY_RESOURCE_ID, networkResourceId);
            object.put(KEY_CELLE_DURATION, cycleDuration);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return object;
    }


    @Override
    public AnimInfo getData(String basePath) {
        if (mAnimInfo == null) {
            String localPath = TemplateUtils.getPath(basePath, folderPath);
            // Adds back the 1 that setData subtracts from the AnimInfo type.
            mAnimInfo = new AnimInfo(type + 1, duration);
            mAnimInfo.setLocalFilePath(localPath);
            mAnimInfo.setNetworkId(networkCategoryId, networkResourceId);
            mAnimInfo.setCycleDuration(cycleDuration);
            // If registration fails, the cache is cleared and null is returned, so the next call
            // builds and registers again.
            if (!TemplateUtils.registeredAnim(mAnimInfo)) {
                mAnimInfo = null;
                return null;
            }
        }
        return mAnimInfo;
    }

    @Override
    public boolean setData(AnimInfo animInfo) {
        if (null == animInfo)
            return false;
        folderPath = animInfo.getLocalFilePath();
        duration = animInfo.getAnimDuration();

        type = animInfo.getAnimType() - 1;
        if (!TextUtils.isEmpty(animInfo.getName())) {
            // Adds the int code to the name's hashCode before converting to text. Code 3 with hash
            // 100 gives "103", and the sum wraps on int overflow. Without a name, the folder
            // path's hash is used, and with neither, the current time.
            this.name = String.valueOf(animInfo.getCode() + animInfo.getName().hashCode());
        } else if (!TextUtils.isEmpty(folderPath))
            this.name = String.valueOf(animInfo.getCode() + folderPath.hashCode());
        else
            this.name = String.valueOf(TimeUtils.currentTime());
        networkCategoryId = animInfo.getCategory();
        networkResourceId = animInfo.getResourceId();
        cycleDuration = animInfo.getCycleDuration();

        return true;
    }

}

/*
 * Keeps a clip's anti-shake settings: the path of its trf data file and a grade. readJson loads
 * them, getShakeConfig turns them into an engine config once, and moveFile copies the trf file
 * into a destination folder and points trfPath there before toJson saves it.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateShake {

    private static final String KEY_PATH = "antiShakeTrf";
    private static final String KEY_GRADE = "antiShakeType";

    private VisualFilterConfig.AntiShake antiShake;
    private String trfPath;
    private int grade;

    private boolean mSuccess;

    /**
     * Built once from the given root plus trfPath; later calls return the same config even with a
     * different path.
     */
    public VisualFilterConfig.AntiShake getShakeConfig(String path) {
        if (antiShake == null) {
            antiShake = new VisualFilterConfig.AntiShake(false, StoragePaths.joinPath(path, trfPath));
            antiShake.setGrade(grade);
        }
        return antiShake;
    }

    /**
     * Fails without copying unless a config was set through getShakeConfig or setAntiShake. The
     * source is the config's trf path, while trfPath is overwritten with the destination before
     * the copy.
     */
    public ResultInfo moveFile(final String dstDir) {
        if (antiShake == null) {
            return new ResultInfo("antiShake is null");
        }

        if (mSuccess) {
            return new ResultInfo();
        }

        mSuccess = true;
        File file = new File(antiShake.getTrfPath());
        trfPath = StoragePaths.joinPath(dstDir, file.getName());
        // A null join result counts as failure and nothing is copied.
        if (trfPath == null) {
            mSuccess = false;
        } else {
            File std1 = new File(trfPath);
            FileUtils.syncCopyFile(file, std1, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });
        }

        if (mSuccess) {
            return new ResultInfo();
        } else
            return new ResultInfo(file.getAbsolutePath() + "move error");
    }

    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;

        trfPath = object.optString(KEY_PATH);
        grade = object.optInt(KEY_GRADE);
        return true;
    }

    public void setAntiShake(VisualFilterConfig.AntiShake antiShake) {
        this.antiShake = antiShake;
    }

    /**
     * Writes nothing unless a config exists; the grade comes from the config, not from the grade
     * field.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (antiShake != null) {
            try {
                object.put(KEY_PATH, trfPath);
                object.put(KEY_GRADE, antiShake.getGrade());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

}

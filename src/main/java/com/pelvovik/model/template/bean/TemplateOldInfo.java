/*
 * Reads template JSON in an older layout into lists of caption, scene and audio entries plus
 * export settings. It turns the audio and scene entries into a ShortVideoInfoImp. readInfo has to
 * run before getShortInfoImp, because the latter builds its result once and then keeps returning
 * it.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.old.AudioOld;
import com.pelvovik.model.template.old.CaptionOld;
import com.pelvovik.model.template.old.ExportInfoOld;
import com.pelvovik.model.template.old.MediaOld;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 适配旧接口
 */
public class TemplateOldInfo {
    private final ArrayList<CaptionOld> mCaptionList = new ArrayList<>();
    private final ArrayList<MediaOld> mSceneList = new ArrayList<>();
    private final ArrayList<AudioOld> mAudioList = new ArrayList<>();
    private final ExportInfoOld mExportInfo = new ExportInfoOld();
    private static final String KEY_CAPTION = "captions";
    private static final String KEY_SCENE = "scenes";
    private static final String KEY_AUDIO = "audios";
    private static final String KEY_EXPORT_INFO = "exportInfo";
    /**
     * Built by the first getShortInfoImp call. readInfo does not reset it.
     */
    private ShortVideoInfoImp mShortInfoImp;

    public ExportInfoOld getExportInfo() {
        return mExportInfo;
    }


    public ArrayList<MediaOld> getSceneList() {
        return mSceneList;
    }

    /**
     * Entries whose getData returns null are skipped. Each remaining scene entry gets its own
     * Scene holding exactly one MediaObject, in list order. pathRoot is passed through to every
     * entry.
     */
    public ShortVideoInfoImp getShortInfoImp(String pathRoot) {
        if (mShortInfoImp == null) {
            mShortInfoImp = new ShortVideoInfoImp();
            ArrayList<SoundInfo> infos = new ArrayList<>();
            for (AudioOld audioOld : mAudioList) {
                SoundInfo soundInfo = audioOld.getData(pathRoot);
                if (soundInfo != null)
                    infos.add(soundInfo);
            }
            mShortInfoImp.setMusicInfos(infos);
            ArrayList<Scene> sceneList = new ArrayList<>();
            for (MediaOld scene : mSceneList) {
                MediaObject object = scene.getData(pathRoot);
                if (object != null) {
                    Scene scene1 = VirtualVideo.createScene();
                    scene1.addMedia(object);
                    sceneList.add(scene1);
                }
            }
            mShortInfoImp.setSceneList(sceneList);
        }
        return mShortInfoImp;
    }

    /**
     * Returns with nothing changed when given null. The three lists are cleared before reading,
     * and any entry whose readInfo returns false is left out.
     */
    public void readInfo(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        mCaptionList.clear();
        mSceneList.clear();
        mAudioList.clear();
        JSONArray array = jsonObject.optJSONArray(KEY_CAPTION);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.optJSONObject(i);
                CaptionOld captionOld = new CaptionOld();
                if (captionOld.readInfo(jsonObject1))
                    mCaptionList.add(captionOld);
            }
        }
        array = jsonObject.optJSONArray(KEY_SCENE);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.optJSONObject(i);
                MediaOld sceneOld = new MediaOld();
                if (sceneOld.readInfo(jsonObject1))
                    mSceneList.add(sceneOld);
            }
        }
        array = jsonObject.optJSONArray(KEY_AUDIO);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.optJSONObject(i);
                AudioOld audioOld = new AudioOld();
                if (audioOld.readInfo(jsonObject1))
                    mAudioList.add(audioOld);
            }
        }
        // The parameter is reused to hold the nested export object. That value is null when the
        // key is absent, and it is passed to mExportInfo.readInfo either way.
        jsonObject = jsonObject.optJSONObject(KEY_EXPORT_INFO);
        mExportInfo.readInfo(jsonObject);
    }
}

/*
 * Keeps one shared preview and a shared list of collage picture-in-picture media objects in static
 * fields, and forwards add, update and delete calls to that preview. setUp must run first, because
 * refreshPip and removePip use the stored preview. clear drops the list, and a later setUp builds
 * a new one. replacePip chains removePip and refreshPip, while updatePip works on whichever
 * preview it is given.
 */
package com.dalrivio.publik.utils;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 拼图管理器
 */
public class CollagePipManager {

    /**
     * Set only by setUp; refreshPip and removePip call it without a null check.
     */
    private static VirtualVideo pipVideo; //虚拟预览器
    private static List<MediaObject> pipMediaObjects = new ArrayList<>(); //所有画中画对象

    /**
     * 刷新画中画
     * @param info 拼图项数据
     */
    public static void refreshPip(CollageInfo info) {
        if (null != info) {
            MediaObject pipMediaObject = info.getMediaObject();
            pipVideo.updatePIPMediaObject(pipMediaObject);
            pipMediaObjects.add(pipMediaObject);
        }
    }

    /**
     * 初始化数据
     * @param video      虚拟预览器
     * @param pipDataArr 拼图数据
     */
    public static void setUp(VirtualVideo video, List<CollageInfo> pipDataArr) {
        // After this call the list is empty, and only refreshPip adds to it, so items added in the
        // loop below reach the preview but are not recorded in the list.
        pipVideo = video;
        if (null == pipMediaObjects) {
            pipMediaObjects = new ArrayList<>();
        } else {
            pipMediaObjects.clear();
        }

        for (int i = 0, size = pipDataArr.size(); i < size; i++) {
            CollageInfo info = pipDataArr.get(i);
            MediaObject pipMediaObject = info.getMediaObject();
            //添加到画中画
            video.addPIPMediaObject(pipMediaObject);
        }
    }

    /**
     * 清除画中画管理器数据
     */
    public static void clear() {
        if (null != pipMediaObjects) {
            pipMediaObjects.clear();
            // setUp checks for this null and creates a new list.
            pipMediaObjects = null;
        }
    }

    public static void removePip(CollageInfo pipSelData) {
        if (null != pipSelData) {

            MediaObject pipMediaObject = pipSelData.getMediaObject();
            pipVideo.deletePIPMediaObject(pipMediaObject);
            pipMediaObjects.remove(pipMediaObject);
        }
    }

    //替换编辑拼图项之前移除
    public static void replacePip(CollageInfo pipSelData) {
        if (null != pipSelData) {
            removePip(pipSelData);
            // The remove runs first so the item is deleted from the preview and the list before
            // being added back, rather than appearing in the list twice.
            refreshPip(pipSelData);
        }
    }

    /***
     * 更新拼图参数
     * @param video 虚拟预览器
     * @param pipSelData 拼图数据
     */
    public static void updatePip(VirtualVideo video,
                                 CollageInfo pipSelData) {
        if(null==pipSelData||null==video){
            return;
        }
        MediaObject pipMediaObject = pipSelData.getMediaObject();
        // Uses the passed preview, not the one stored by setUp, and leaves the shared list
        // untouched.
        video.updatePIPMediaObject(pipMediaObject);
    }
}

/*
 * Process-wide holder for the extra drawers attached to media objects in the preview, kept in
 * three groups: scene, collage and single-object drawers. Each add method creates a
 * MediaExtraDrawer per media object, sets its square or round shape, and registers it as that
 * object's extra draw listener. The scene and collage methods first release and replace their
 * whole group, while addObjectDrawer appends. clearAll releases the segmenter, the action handler
 * and only the object drawers. The lists are plain ArrayLists with no locking.
 */
package com.tradplus.ads;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览附加绘制对象的管理类，使用单例模式
 */
public class PreviewDrawManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PreviewDrawManager instance ;
    private final ArrayList<MediaExtraDrawer> sceneDrawers = new ArrayList<>();
    private final ArrayList<MediaExtraDrawer> collageDrawers = new ArrayList<>();
    private final ArrayList<MediaExtraDrawer> objectDrawers = new ArrayList<>();

    /**
     * Created lazily by the first addObjectDrawer and kept until releaseSegmenter.
     */
    private BaseSegmenter segmenter ;
    private ActionHandler actionHandler ;

    public static PreviewDrawManager getInstance(){
        if(instance == null){
            synchronized (PreviewDrawManager.class){
                if(instance == null){
                    instance =  new PreviewDrawManager();
                }
            }
        }
        return instance ;
    }


    /**
     * 清除画中画绘制对象
     */
    private void clearCollageDrawers(){
        if(this.collageDrawers.size() > 0){
            for (MediaExtraDrawer drawer: this.collageDrawers){
                drawer.release();
            }
            collageDrawers.clear();
        }
    }
    /**
     * 清除场景绘制对象
     */
    private void clearSceneDrawers(){
        if(this.sceneDrawers.size() > 0){
            for (MediaExtraDrawer drawer: this.sceneDrawers){
                drawer.release();
            }
            sceneDrawers.clear();
        }
    }

    /**
     *添加画中画绘制对象
     */
    public void addCollageDrawers(List<CollageInfo> collageInfos, boolean isSquare){
        // Old drawers are released even when the new list is null or empty, which leaves the group
        // empty.
        this.clearCollageDrawers();

        if(collageInfos!=null && collageInfos.size()>0){
            for (CollageInfo info:collageInfos){
                MediaObject collage = info.getMediaObject();
                MediaExtraDrawer drawer1 = new MediaExtraDrawer(collage, info.getId());
                drawer1. setSquare(isSquare);
                // Square and round are set as opposites here. Object drawers set only square.
                drawer1.setRound(!isSquare);
                collage.setExtraDrawListener(drawer1);
                collageDrawers.add(drawer1);
            }
        }
    }
    public void addObjectDrawer(MediaObject mediaObject, boolean isSquare){
        if(mediaObject == null){
            return ;
        }
        // The segmenter is initialized once and reused for later objects.
        if(this.segmenter == null){
            this.segmenter = new SelfieSegmenter();
            this.segmenter.initialize();
        }
        MediaExtraDrawer drawer = new MediaExtraDrawer(mediaObject, mediaObject.getId());
        drawer. setSquare(isSquare);
        mediaObject.setExtraDrawListener(drawer);
        objectDrawers.add(drawer);
    }

    /**
     *添加场景绘制对象，对每个场景的第一个媒体进行处理
     * @param sceneList 需要添加处理的场景列表
     */
    public void addSceneDrawers( List<Scene> sceneList,boolean isSquare){
        this.clearSceneDrawers();
        // Only the first media of each scene gets a drawer, so sceneList must not be null and each
        // scene must hold at least one media.
        for (Scene temp: sceneList){
            MediaObject object = temp.getAllMedia().get(0);
            MediaExtraDrawer drawer = new MediaExtraDrawer(object, object.getId());
            drawer. setSquare(isSquare);
            drawer.setRound(!isSquare);
            object.setExtraDrawListener(drawer);
            sceneDrawers.add(drawer);
        }
    }
    /**
     * Scene and collage drawers are not cleared here. Their own add methods release and replace
     * them.
     */
    public void clearAll(){
        releaseSegmenter();
        releaseActionHandler();
        clearObjectDrawers();
    }
    public void clearObjectDrawers(){
        if(this.objectDrawers.size() > 0){
            for (MediaExtraDrawer drawer: this.objectDrawers){
                drawer.release();
            }
            objectDrawers.clear();
        }
    }

    public void releaseActionHandler() {
        if (actionHandler != null) {
            actionHandler.onStop();
            actionHandler = null;
        }
    }

    public void releaseSegmenter() {
        if (this.segmenter != null) {
            this.segmenter.release();
            this.segmenter = null;
        }
    }
}

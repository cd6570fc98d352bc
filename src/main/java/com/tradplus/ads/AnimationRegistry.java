/*
 * Registers animation packages found on disk with the rendering helper and remembers the numeric
 * id it returns for each animation key, so later lookups by key can find that id. The map is
 * static, so every instance shares the same registrations.
 */
package com.tradplus.ads;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.customfilter.IAnimation;
import com.pelvovik.model.AnimInfo;
import com.dalrivio.publik.utils.PathManager;

import java.io.File;
import java.util.HashMap;

public class AnimationRegistry {
    /**
     * Shared by all instances. Registering again under the same key overwrites the earlier id.
     */
    private static HashMap<String, Integer> animationIds = new HashMap<>();

    String TAG = "AnimationModel" ;

    /**
     * 获取动画的Id
     *
     * @param animationHashCode 注册时使用的动画键
     * @return 未注册时返回 -1
     */
    public int getAnimationId( String animationHashCode) {
        if (animationIds.containsKey(animationHashCode)) {
            return animationIds.get(animationHashCode);
        }
        return -1;
    }

    /**
     * 注册动画，用于添加时注册
     *
     * @param animInfo 动画信息对象
     * @return 是否注册成功
     */
    public boolean registerAnimation( AnimInfo animInfo) {
        if (animInfo == null)
            return false;
        String dir = animInfo.getLocalPath();
        String path = PathManager.joinCanonicalPath(dir, "config.json");
        if (!FileUtils.isExist(path))
            return false;

        // A package of only its config and its model (two files at most) is a 3D animation.
        String[] list = new File(dir).list();
        // File.list returns null when dir is not a readable directory, and that case counts as not
        // file-config.
        boolean isFileConfig = list != null && list.length <= 2;
        IAnimation anim = AlvaZaHelper.registerAnim(dir, isFileConfig);
        if (anim == null) {
            return false;
        }
        animInfo.setApplyScreen(anim.isApplyScreen());
        animInfo.setAnimId(anim.getId());
        // Recorded only after the helper returns an animation, so a failed registration leaves the
        // map untouched and getAnimationId keeps returning -1 for that key.
        animationIds.put(animInfo.getKey(), anim.getId());
        return true;

    }

}

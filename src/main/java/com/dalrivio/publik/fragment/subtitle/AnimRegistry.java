package com.dalrivio.publik.fragment.subtitle;

import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.customfilter.IAnimation;
import com.dalrivio.publik.fragment.subtitle.bean.RegisteredInfo;
import com.pelvovik.model.AnimInfo;
import com.dalrivio.publik.utils.PathManager;

import java.util.ArrayList;

/**
 * Process-wide cache of animations already registered through AlvaZaHelper, keyed by the resolved
 * file path, so each file is registered once. The list is not synchronized.
 */
public class AnimRegistry {
    private final static ArrayList<RegisteredInfo> registry = new ArrayList<>();


    /**
     * 查找已注册的动画
     *
     * @param path 动画的资源路径
     * @return 未注册时为 null
     */
    public static RegisteredInfo findRegistered(String path) {
        // A null or empty path always yields null. Matching is exact string equality on the stored
        // name.
        if (registry.size() > 0) {
            if (!TextUtils.isEmpty(path)) {
                for (RegisteredInfo registeredInfo : registry) {
                    if (registeredInfo.getName().equals(path)) {
                        return registeredInfo;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 注册动画
     *
     * @param animInfo 配置
     * @return 结果
     */
    public static boolean registerAnim(final AnimInfo animInfo) {
        if (animInfo == null)
            return false;

        // The "file" inside the anim's folder is tried first and the raw path second. If
        // neither exists, false is returned.
        String uri = PathManager.joinCanonicalPath(animInfo.getPath(), "file");

        if (!FileUtils.isExist(uri)) {
            uri = animInfo.getPath();
            if (!FileUtils.isExist(uri))
                return false;
        }

        // Lookup uses the resolved uri, the same key that addRegistered stores below.
        RegisteredInfo registry = findRegistered(uri);
        if (registry == null) { // 判断是否已经注册过了
            IAnimation animation = AlvaZaHelper.registerAnim(uri);
            if (animation == null) {
                return false;
            }
            animInfo.setAnimId(animation.getId(), animation.isKok());
            addRegistered(new RegisteredInfo(uri, animation.getId(), animation.isKok()));
        } else {
            // A cached entry reuses the stored id and flag instead of registering again.
            animInfo.setAnimId(registry.getCount(), registry.getEnabled());
        }

        return true;
    }


    /**
     * 保存注册过的
     *
     * @param registeredInfo registeredInfo
     */
    public static void addRegistered(RegisteredInfo registeredInfo) {
        registry.add(registeredInfo);
    }

}

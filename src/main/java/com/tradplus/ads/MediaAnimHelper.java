package com.tradplus.ads;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.customfilter.IAnimation;
import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.SortModelEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The clip animations of the editor: loads the server's in, out and group animation lists (modes
 * 1, 2 and 3, from the categories named so) and registers an animation's files with the engine,
 * which gives it its id. A list asked for before it has arrived is handed over when it arrives.
 */
public class MediaAnimHelper {

    /** Told the animations of a mode, or why they could not be loaded. */
    public interface AnimListCallback {
        void onAnimsLoaded(ArrayList<AnimInfo> list, int mode);

        void onFailed(String message);
    }

    /** Engine ids of the animations registered so far, by their files. */
    private static final HashMap<String, IAnimation> registered = new HashMap<>();

    private final Context context;
    private SortModelEx sortModel;
    private AnimListCallback callback;
    /** Category id to mode, for the categories kept. */
    private final HashMap<String, Integer> modes = new HashMap<>();
    private final HashMap<Integer, ArrayList<AnimInfo>> lists = new HashMap<>();
    private int pendingMode;

    public MediaAnimHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts loading the categories from typeUrl and then each kept category's animations from
     * dataUrl.
     */
    public void load(String typeUrl, String dataUrl, AnimListCallback callback) {
        this.callback = callback;
        recycle();
        modes.clear();
        lists.clear();
        sortModel = new SortModelEx(context, typeUrl, dataUrl, "animate2", new SortModelEx.SortDataCallback<AnimInfo>() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                for (ISortApi api : sorts) {
                    int mode = modeOf(api.getName());
                    if (mode > 0) {
                        modes.put(api.getId(), mode);
                        sortModel.getNewAnim(api.getId(), mode);
                    }
                }
                if (modes.isEmpty()) {
                    onFailed(context.getString(R.string.data_null));
                }
            }

            @Override
            public void onDataLoaded(List<AnimInfo> list, String sortId) {
                Integer mode = modes.get(sortId);
                if (mode == null) {
                    return;
                }
                lists.put(mode, new ArrayList<>(list));
                if (pendingMode == mode) {
                    pendingMode = 0;
                    deliver(mode);
                }
            }

            @Override
            public void onFailed(String message) {
                if (MediaAnimHelper.this.callback != null) {
                    MediaAnimHelper.this.callback.onFailed(message);
                }
            }
        });
        sortModel.getApiSort();
    }

    private int modeOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        if (name.equals(context.getString(R.string.edit_menu_in))) {
            return AnimInfo.TYPE_IN;
        }
        if (name.equals(context.getString(R.string.edit_menu_out))) {
            return AnimInfo.TYPE_OUT;
        }
        if (name.equals(context.getString(R.string.edit_menu_group))) {
            return AnimInfo.TYPE_REPEAT;
        }
        return 0;
    }

    private void deliver(int mode) {
        if (callback != null) {
            callback.onAnimsLoaded(new ArrayList<>(lists.get(mode)), mode);
        }
    }

    /**
     * Hands the animations of the mode to the callback: at once when they are here, else when they
     * arrive.
     */
    public void requestAnims(int mode) {
        if (lists.containsKey(mode)) {
            pendingMode = 0;
            deliver(mode);
        } else {
            pendingMode = mode;
        }
    }

    /**
     * Registers the animation's files with the engine (once per files) and gives it the id and paint mode.
     *
     * @return false when its files are missing or the engine refuses them
     */
    public boolean registerAnimation(AnimInfo info) {
        if (info == null) {
            return false;
        }
        String path = info.getPath();
        if (TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            return false;
        }
        IAnimation animation;
        synchronized (registered) {
            animation = registered.get(path);
            if (animation == null) {
                animation = AlvaZaHelper.registerAnim(path);
                if (animation == null) {
                    return false;
                }
                registered.put(path, animation);
            }
        }
        info.setAnimId(animation.getId());
        info.setApplyScreen(animation.isApplyScreen());
        info.setPaintMode(animation.isPaintMode());
        return true;
    }

    /**
     * Plays the animation over the first duration seconds of the clip: registers it, then gives
     * the clip one key frame per frame of the animation, spread evenly and holding the clip's
     * place and angle, and keeps the same frames in param. Nothing happens for an empty render
     * size.
     */
    public void applyAnimation(AnimInfo info, MediaObject media, MediaAnimParam param, float duration,
                               int renderWidth, int renderHeight) {
        if (!registerAnimation(info) || media == null || param == null || renderWidth <= 0 || renderHeight <= 0) {
            return;
        }
        int count = Math.max(info.getList().size(), 1);
        RectF rect = media.getShowRectF();
        if (rect == null || rect.isEmpty()) {
            rect = new RectF(0, 0, 1, 1);
        }
        float angle = media.getShowAngle();
        ArrayList<AnimationObject> frames = new ArrayList<>();
        param.getList().clear();
        for (int i = 0; i < count; i++) {
            float at = count == 1 ? 0 : duration * i / (count - 1);
            AnimationObject frame = new AnimationObject(at).setRectPosition(new RectF(rect));
            frame.setRotate((int) angle);
            frames.add(frame);
            param.getList().add(new MediaAnimParam.IFrame(frame, angle));
        }
        param.setAnimationDuration(duration);
        media.setAnimationList(frames);
    }

    /** Stops the loading (the screen is going away). */
    public void recycle() {
        if (sortModel != null) {
            sortModel.recycle();
            sortModel = null;
        }
        pendingMode = 0;
    }
}

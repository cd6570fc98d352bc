/*
 * Maps transition resource files to filter ids registered through TemplateUtils and builds
 * Transition objects from stored or restored metadata. initialize(Context) clears the map and
 * registers each JSON or GLSL entry from TransitionDao. Ids are stored under the MD5 of the file
 * string, and getFilterId hashes a lookup string the same way. fixTransition turns a
 * TransitionInfo into a Transition tagged with a TransitionTagInfo. recoverTransition later reads
 * that tag back to reattach a filter id, registering again when the map lacks one.
 */
package com.pelvovik.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.tradplus.ads.TransitionDao;
import com.alvaza.base.http.MD5;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransitionManager {

    /**
     * Only the application context is ever assigned, and it lives as long as the process, so
     * holding it from this static singleton does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile TransitionManager instance;
    private Context applicationContext;

    /**
     * Keys are MD5 strings of file URLs or paths and values are engine filter ids; a zero id is
     * never stored.
     */
    private final HashMap<String, Integer> filterIdsByMd5 = new HashMap<>();

    private TransitionManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static TransitionManager getInstance() {
        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();

                }
            }
        }
        return instance;
    }

    /**
     * Because the key is a hash of the URL, adding the same URL again replaces its earlier id; a
     * zero id, an empty URL and the literal text "null" are ignored.
     */
    public void add(String url, int filterId) {
        if (filterId == 0) {
            return;
        }

        if (TextUtils.isEmpty(url) || "null".equals(url))
            return;

        String md5 = MD5.getMD5(url);

        filterIdsByMd5.put(md5, filterId);

    }

    /**
     * Returns -1 when nothing is registered for the URL; fixTransition and recoverTransition treat
     * -1 as "not registered".
     */
    public int getFilterId(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url))
            return -1;
        String key = MD5.getMD5(url);

        for (Map.Entry<String, Integer> entry : filterIdsByMd5.entrySet()) {
            if (entry.getKey().equals(key)) {
                Integer filterId = entry.getValue();
                if (filterId != null) {
                    return filterId;
                }
            }
        }
        return -1;
    }

    /**
     * The two arrays are parallel, so one index pairs a type with its title. Math.random() is in
     * [0,1), so times 7 and truncated it gives 0 to 6; for example 0.5 gives 3, which is TO_LEFT.
     */
    public Transition getRandom(Context context) {
        TransitionType[] stypes = {TransitionType.TRANSITION_OVERLAP, TransitionType.TRANSITION_TO_UP, TransitionType.TRANSITION_TO_DOWN,
                TransitionType.TRANSITION_TO_LEFT, TransitionType.TRANSITION_TO_RIGHT, TransitionType.TRANSITION_BLINK_WHITE, TransitionType.TRANSITION_BLINK_BLACK};
        String[] titles = {context.getString(R.string.show_style_item_recovery), context.getString(R.string.show_style_item_to_up), context.getString(R.string.show_style_item_to_down),
                context.getString(R.string.show_style_item_to_left), context.getString(R.string.show_style_item_to_right), context.getString(R.string.show_style_item_flash_white),
                context.getString(R.string.show_style_item_flash_black)};
        int random = (int) (Math.random() * 7);
        Transition style = new Transition(stypes[random]);
        style.setTitle(titles[random]);
        return style;
    }

    /**
     * recycle runs first so that ids from a previous load do not survive; a null list from the DAO
     * is treated as empty.
     */
    public void initialize(Context context) {
        recycle();
        this.applicationContext = context.getApplicationContext();
        //转场
        List<TransitionInfo> sceneInfos = TransitionDao.getInstance().queryAll();
        int size = null != sceneInfos ? sceneInfos.size() : 0;
        if (size > 0) {
            TransitionInfo info;
            for (int i = 0; i < size; i++) {
                info = sceneInfos.get(i);
                if (info.isJson() || info.isGlsl()) {
                    if (initialize(info)) {
                        add(info.getFile(), info.getCoreFilterId());
                    }
                }
            }
        }
    }

    /**
     * Works from the tag that fixTransition set. A String tag is looked up directly. An unknown
     * string beginning with "asset" (checked case-insensitively) is rebuilt as a TransitionInfo
     * that uses the string as both URL and local path.
     */
    public void recoverTransition(Context context, Transition transition) {
        if (null == transition) {
            return;
        }
        //需转场滤镜复原转场信息
        Object tag = transition.getTag();

        if (tag instanceof String) {
            int fid = getFilterId((String) tag);
            if (fid == -1) {
                // An unknown string that is not an asset path leaves the transition's filter id
                // unchanged.
                if (tag.toString().toLowerCase(Locale.getDefault()).startsWith("asset")) {
                    String preImg = (String) tag;
                    TransitionInfo preInfo = new TransitionInfo(preImg, null, "transition", preImg, 0L);
                    transition.setFilterId(fixTransition(context, preInfo).getFilterId());
                }
            } else {
                transition.setFilterId(fid);
            }
        } else if (tag instanceof TransitionTagInfo) {
            TransitionTagInfo tagInfo = (TransitionTagInfo) tag;
            String path = tagInfo.getPath();
            String url = tagInfo.getUrl();

            // Lookup is by the tag's URL. On a miss, fixTransition tries to register the tag's
            // local path. Only if that also yields -1 does the code fall back by transition type.
            int fid = getFilterId(url);
            if (fid == -1) {
                TransitionInfo info = new TransitionInfo(url, null, transition.getTitle(), path, 0L);
                Transition tmp = fixTransition(context, info);
                int cfid = tmp.getFilterId();
                if (cfid == -1) {
                    // A gray transition needs only the path of its alpha mask image, not a filter
                    // id.
                    if (transition.getType() == TransitionType.TRANSITION_GRAY) {
                        transition.setGrayAlphaPath(tagInfo.getPath());
                    } else if (transition.getType() == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
                        // Same decoding as initialize(TransitionInfo): a negative result selects
                        // TransitionType.values()[-result], so -3 gives values()[3]. A positive
                        // result is a filter id, and zero changes nothing.
                        int filterId2 = TemplateUtils.registeredTransition(tagInfo.getPath());
                        if (filterId2 < 0) {
                            if (Math.abs(filterId2) >= 0 && Math.abs(filterId2) < TransitionType.values().length) {
                                TransitionType type = TransitionType.values()[Math.abs(filterId2)];
                                transition.setType(type);
                            }
                        } else if (filterId2 > 0) {
                            transition.setFilterId(filterId2);
                        }
                    }
                } else {
                    transition.setFilterId(cfid);
                }
            } else {
                transition.setFilterId(fid);
            }
        }
    }

    /**
     * After this, getFilterId returns -1 for every URL until entries are added again.
     */
    public void recycle() {
        filterIdsByMd5.clear();
    }

    public Transition fixTransition(Context context, TransitionInfo info) {
        return fixTransition(context, info, 0);
    }

    /**
     * itemId is stored as the tag's data id. Type resolution runs in this order: JSON or GLSL
     * registers its file if needed; JPG becomes gray; built-in is matched by URL, or else by name,
     * against localized string resources. Any other kind returns an error TRANSITION_NULL with no
     * tag.
     */
    public Transition fixTransition(Context context, @NonNull TransitionInfo info, int itemId) {
        final TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setSortId(info.getCategory());
        tagInfo.setResourceId(info.getResourceId());
        tagInfo.setDataId(itemId);

        // Reading the map first keeps an already registered file from being registered a second
        // time.
        info.setCoreFilterId(getFilterId(info.getFile()));
        TransitionType mtype = null;

        if (info.isJson() || info.isGlsl()) {
            if (info.getCoreFilterId() == -1) {
                // If registration yields a type index rather than an id, the core id stays -1 and
                // info's type is set instead, which the fallback below then uses.
                initialize(info);
                add(info.getFile(), info.getCoreFilterId());
            }
        } else if (info.isJpg()) {
            mtype = TransitionType.TRANSITION_GRAY;
        } else if (info.isBuiltIn()) {
            String fName = info.getUrl();
            if (fName == null) {
                fName = info.getName();
            }
            // A name that matches none of the strings leaves mtype null, so the fallback below
            // uses info's own type.
            if (fName != null) {
                if (fName.equals(context.getString(R.string.vemultitrack_none))) {
                    mtype = TransitionType.TRANSITION_NULL;
                } else if (fName.equals(context.getString(R.string.show_style_item_recovery))) {
                    mtype = TransitionType.TRANSITION_OVERLAP;
                } else if (fName.equals(context.getString(R.string.show_style_item_recovery_2))) {
                    mtype = TransitionType.TRANSITION_OVERLAP;
                } else if (fName.equals(context.getString(R.string.show_style_item_to_up))) {
                    mtype = TransitionType.TRANSITION_TO_UP;
                } else if (fName.equals(context.getString(R.string.show_style_item_to_down))) {
                    mtype = TransitionType.TRANSITION_TO_DOWN;
                } else if (fName.equals(context.getString(R.string.show_style_item_to_left))) {
                    mtype = TransitionType.TRANSITION_TO_LEFT;
                } else if (fName.equals(context.getString(R.string.show_style_item_to_right))) {
                    mtype = TransitionType.TRANSITION_TO_RIGHT;
                } else if (fName.equals(context.getString(R.string.show_style_item_flash_white))) {
                    mtype = TransitionType.TRANSITION_BLINK_WHITE;
                } else if (fName.equals(context.getString(R.string.show_style_item_flash_black))) {
                    mtype = TransitionType.TRANSITION_BLINK_BLACK;
                }
            }
        } else {
            Transition tmpStyle = new Transition(TransitionType.TRANSITION_NULL);
            tmpStyle.setIsError(true);
            return tmpStyle;
        }
        Transition style;
        // Precedence: a gray path first, then a registered core id, then the resolved type, then
        // info.getType(), then TRANSITION_NULL.
        if (mtype == TransitionType.TRANSITION_GRAY) {
            style = new Transition(mtype, info.getLocalPath());
        } else {
            //当前转场有核心id
            if (info.getCoreFilterId() != -1) {
                style = new Transition(info.getCoreFilterId());
            } else {
                // For example, the built-in "none" name resolves to TRANSITION_NULL here, but it
                // is replaced by info.getType() whenever that is non-null.
                if (mtype == null || mtype == TransitionType.TRANSITION_NULL)
                    mtype = info.getType();
                if (mtype == null) {
                    mtype = TransitionType.TRANSITION_NULL;
                }
                style = new Transition(mtype);
            }
        }
        // The local path and file URL written here are what recoverTransition later reads back.
        tagInfo.setPath(info.getLocalPath());
        tagInfo.setUrl(info.getFile());
        tagInfo.setType(info.getFileType());
        style.setTag(tagInfo);
        style.setTitle(info.getName());
        return style;
    }


    /**
     * Registers the local path. A positive result is a filter id that is saved on the info and in
     * the map. A negative result is a negated index into TransitionType.values(), so -2 sets
     * values()[2]. Zero or an out-of-range index returns false and leaves the info unchanged.
     */
    public boolean initialize(TransitionInfo data) {
        int filterId = TemplateUtils.registeredTransition(data.getLocalPath());
        if (filterId < 0) {
            if (Math.abs(filterId) >= 0 && Math.abs(filterId) < TransitionType.values().length) {
                TransitionType type = TransitionType.values()[Math.abs(filterId)];
                data.setType(type);
                return true;
            }
        } else if (filterId > 0) {
            data.setCoreFilterId(filterId);
            // 添加过滤器
            add(data.getFile(), data.getCoreFilterId());
            return true;
        }
        return false;
    }
}

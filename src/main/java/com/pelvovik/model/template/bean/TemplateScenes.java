/*
 * Describes one template scene: its media entries, background settings and optional transition,
 * loaded from or saved to template JSON and turned into engine objects. readJson or setMedia fill
 * the fields; getScene builds a Scene and getReplace builds a ReplaceMedia from the same fields,
 * and each caches its result after the first build. moveFile copies the scene's files into a
 * destination folder and makes imagePath relative before toJson writes it. In both builders the
 * type field picks a colour (0), image (1) or blurred media (2) background.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateScenes {

    private static final String TAG = TemplateScenes.class.getSimpleName();
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_DEFAULT = "isDefault";
    private static final String KEY_GROUP = "groupId";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_TRANSITION = "transition";
    private static final String KEY_BACKGROUND = "background";

    private static final String KEY_BACKGROUND_TYPE = "type";
    private static final String KEY_BACKGROUND_COLOR = "color";
    private static final String KEY_BACKGROUND_BLUR = "blurIntensity";
    private static final String KEY_BACKGROUND_PATH = "imagePath";

    /**
     * Result of getReplace, kept once built and returned unchanged by later calls.
     */
    private ReplaceMedia mReplaceMedia;
    /**
     * Result of getScene; stays null while mediaList is empty.
     */
    private Scene mScene;
    public String identifier;
    public int groupId;

    public boolean isDefault;
    private final ArrayList<TemplateMedia> mediaList = new ArrayList<>();
    private TemplateTransition transition;
    /**
     * Background kind: 0 colour, 1 image at imagePath, 2 blurred copy of a media; other values add
     * no background.
     */
    public int type;
    public TemplateColor color;
    public float blurIntensity;
    /**
     * Relative to the template root when loaded; moveFile rewrites it to relativePath plus the
     * file name, while setMedia stores the background media's own path.
     */
    public String imagePath;

    /**
     * True once moveFile has succeeded, so repeat calls skip copying; a failure leaves it false so
     * a later call retries.
     */
    private boolean mSuccess;
    /**
     * Set by setContent; moveFile uses it only to resolve a content Uri background path.
     */
    private Context mContext;

    public void enabledReverse(boolean reverse) {
        for (TemplateMedia media : mediaList) {
            media.enabledReverse(reverse);
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this scene directly.
     */
    public ArrayList<TemplateMedia> getMediaList() {
        return mediaList;
    }

    /**
     * Each media whose getData is non-null creates a new ReplaceMedia, so with several entries the
     * last usable one is what gets cached. groupIndex becomes the position, and rootDir resolves
     * media, colour and background paths.
     */
    public ReplaceMedia getReplace(int groupIndex, String rootDir) {
        if (mReplaceMedia == null) {
            for (int i = 0; i < mediaList.size(); i++) {
                TemplateMedia media = mediaList.get(i);
                if (media != null) {
                    MediaObject imageObject = media.getData(rootDir);
                    if (imageObject != null) {
                        mReplaceMedia = new ReplaceMedia(ReplaceType.TypeScene);
                        mReplaceMedia.setLockingType(media.replaceType);
                        // The trim length (end minus start) is converted to milliseconds, e.g. 1.5
                        // and 4.0 give 2.5 and so 2500 ms.
                        mReplaceMedia.setDuration(TimeUtils.toMillis(media.trimTimeEnd - media.trimTimeStart));
                        mReplaceMedia.setPosition(groupIndex);
                        mReplaceMedia.setGroup(groupId);
                        mReplaceMedia.setCover(imageObject.getMediaPath());
                        mReplaceMedia.setIdentifier(media.identifier);
                        mReplaceMedia.setScene_identifier(identifier);
                        // Only a VideoOb tag carries a segment; other tags leave it unset.
                        Object object = imageObject.getTag();
                        if (object instanceof VideoOb) {
                            mReplaceMedia.setSegment(((VideoOb) object).getSegment());
                        }
                        // Only locked media get the locking flag and the built MediaObject.
                        if (media.replaceType == LockingType.Locking) {
                            mReplaceMedia.setLocking(true);
                            mReplaceMedia.setMediaObject(imageObject);
                        }
                        if (type == 0) {
                            if (color != null) {
                                mReplaceMedia.setBackgroundColor(color.getData(rootDir));
                            }
                        } else if (type == 1) {
                            if (!TextUtils.isEmpty(imagePath)) {
                                try {
                                    // Here the image path is joined with StoragePaths.joinPath,
                                    // while getScene resolves it with TemplateUtils.getPath.
                                    String path = StoragePaths.joinPath(rootDir, imagePath);
                                    MediaObject object1 = new MediaObject(path);
                                    object1.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                    mReplaceMedia.setBackgroundMedia(object1);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type == 2) {
                            try {
                                // Type 2 blurs this media's own file; the local name hides the
                                // imagePath field.
                                String imagePath = imageObject.getMediaPath();
                                MediaObject object1 = new MediaObject(imagePath);
                                // 65548: blur filter id
                                object1.changeFilter(65548, this.blurIntensity);
                                mReplaceMedia.setBackgroundMedia(object1);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return mReplaceMedia;
    }

    /**
     * Adds each media whose getData is non-null in list order, tags the Scene with an
     * ExtSceneParam describing the background, then applies background and transition. Returns
     * null for an empty mediaList.
     */
    public Scene getScene(String rootDir) {
        if (mScene == null) {
            if (mediaList.size() > 0) {
                mScene = VirtualVideo.createScene();
                // After the loop this holds the last entry's data, which may be null even if
                // earlier entries were added; type 2 then adds no background.
                MediaObject lastMedia = null;
                for (TemplateMedia media : mediaList) {
                    lastMedia = media.getData(rootDir);
                    if (lastMedia != null) {
                        mScene.addMedia(lastMedia);
                    }
                }
                // Defaults mean no blur (-1), no background image and colour 0; each branch below
                // overwrites only its own field.
                ExtSceneParam sceneParam = new ExtSceneParam();
                sceneParam.setBgBlur(-1);
                sceneParam.setBgPath(null);
                sceneParam.setColor(0);
                mScene.setTag(sceneParam);

                if (type == 0) {
                    if (color != null) {
                        mScene.setBackground(color.getData(rootDir));
                        // The colour is read back from the Scene after setBackground, so the tag
                        // holds the value the Scene stored.
                        sceneParam.setColor(mScene.getBackgroundColor());
                    }
                } else if (type == 1) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        try {
                            MediaObject object = new MediaObject(TemplateUtils.getPath(rootDir, imagePath));

                            object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            mScene.setBackground(object);
                            sceneParam.setBgPath(object.getMediaPath());
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 2) {
                    // The blurred background copies the last media's trim range, clip rectangle
                    // and show angle before the blur filter is applied with blurIntensity.
                    if (lastMedia != null) {
                        try {
                            MediaObject object1 = new MediaObject(lastMedia.getMediaPath());
                            object1.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            object1.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                            object1.setTimeRange(lastMedia.getTrimStart(), lastMedia.getTrimEnd());
                            object1.setClipRectF(lastMedia.getClipRectF());
                            // 65548: blur filter id
                            object1.changeFilter(65548, this.blurIntensity);
                            object1.setShowAngle(lastMedia.getShowAngle());
                            mScene.setBackground(object1);
                            sceneParam.setBgBlur(blurIntensity);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (transition != null) {
                    mScene.setTransition(transition.getData(rootDir));
                }
                mScene.identifier = identifier;
            }
        }
        return mScene;
    }

    /**
     * Copies, in order, each media, the background image and the transition into a Transition
     * subfolder, returning the first failure. Example: relativePath "Scene1" and background
     * "/x/bg.jpg" leave imagePath as "Scene1/bg.jpg".
     */
    public ResultInfo moveFile(final String srcDir, final String dstDir, String relativePath) {
        if (mSuccess) {
            return new ResultInfo();
        }

        // Set first so the copy callback below can clear it on error.
        mSuccess = true;
        for (int i = 0; i < mediaList.size(); i++) {
            TemplateMedia media = mediaList.get(i);
            ResultInfo info = media.moveFile(srcDir, dstDir, relativePath);
            if (info.isFail()) {
                mSuccess = false;
                return info;
            }
        }

        String backgroundName = null;
        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile;
            // A content Uri is turned into a file path through the Context when possible;
            // otherwise the raw string is used as the file path.
            if (UriPathUtils.isUri(imagePath)) {
                Uri uri = Uri.parse(imagePath);
                String path = UriPathUtils.getLegacyPath(mContext, uri);
                if (path != null) {
                    imageFile = new File(path);
                } else {
                    imageFile = new File(imagePath);
                }
            } else {
                imageFile = new File(imagePath);
            }

            backgroundName = imageFile.getName();
            File std = new File(dstDir, backgroundName);
            // Blocks until the copy ends; onError clears mSuccess, which is checked right after.
            FileUtils.syncCopyFile(imageFile, std, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });

            if (!mSuccess) {
                return new ResultInfo(imagePath + " move error");
            }
        }

        if (transition != null) {
            // Transition files go into a Transition subfolder of dstDir, with Transition passed as
            // their relative path.
            String transitionDir = TemplateUtils.mkDir(dstDir, "Transition");
            ResultInfo info = transition.moveFile(srcDir, transitionDir, "Transition");
            if (info.isFail()) {
                mSuccess = false;
                return info;
            }

        }

        // imagePath becomes relative only after every copy succeeded; a failure above leaves the
        // original path.
        if (!TextUtils.isEmpty(backgroundName)) {
            imagePath = relativePath + "/" + backgroundName;
        }
        return new ResultInfo();
    }

    /**
     * Replaces identifier, flags, media list and transition; background fields change only when a
     * background object is present. Media whose readJson returns false are dropped. Cached Scene
     * and ReplaceMedia are not cleared, so read before building them.
     */
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;

        identifier = object.optString(KEY_IDENTIFIER);
        isDefault = object.optBoolean(KEY_DEFAULT);
        groupId = object.optInt(KEY_GROUP);

        mediaList.clear();
        JSONArray array = object.optJSONArray(KEY_MEDIA);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                TemplateMedia media = new TemplateMedia();
                if (media.readJson(array.optJSONObject(i))) {
                    mediaList.add(media);
                }
            }
        }

        JSONObject bgObject = object.optJSONObject(KEY_BACKGROUND);
        if (bgObject != null) {
            type = bgObject.optInt(KEY_BACKGROUND_TYPE);
            // A TemplateColor is always created, even when the color key is missing.
            color = new TemplateColor();
            color.readJson(bgObject.optJSONObject(KEY_BACKGROUND_COLOR));
            // optDouble gives NaN for a missing key, and toJson then omits the blur.
            blurIntensity = (float) bgObject.optDouble(KEY_BACKGROUND_BLUR);
            imagePath = bgObject.optString(KEY_BACKGROUND_PATH);
        }
        // The transition is kept only if its readJson succeeds; otherwise it stays null and is
        // neither applied nor written.
        transition = new TemplateTransition();
        if (!transition.readJson(object.optJSONObject(KEY_TRANSITION))) {
            transition = null;
        }
        return true;
    }

    /**
     * Only media already in the list receive the Context, so call this after readJson or setMedia.
     */
    public void setContent(Context context) {
        mContext = context;
        for (int i = 0; i < mediaList.size(); i++) {
            mediaList.get(i).setContext(context);
        }
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Rebuilds the scene as a single media entry from one replace item, taking its group,
     * background and transition. A missing identifier is generated and written back to the replace
     * so both share it.
     */
    public void setMedia(ReplaceMedia replace, TemplateWordExt ext) {
        if (replace == null) {
            return;
        }

        if (replace.getIdentifier() == null) {
            identifier = "scene_" + TimeUtils.generateId();
            replace.setIdentifier(identifier);
        } else {
            identifier = replace.getIdentifier();
        }
        mediaList.clear();
        TemplateMedia media = new TemplateMedia();
        media.setReplace(replace);
        // Timeline start and duration are converted from milliseconds to seconds, e.g. 2000 and
        // 3500 become 2.0 and 3.5.
        media.setTimeLine(TimeUtils.toSeconds(replace.getTimeLineStart()), TimeUtils.toSeconds(replace.getDuration()));
        media.setMaskText(ext);
        groupId = replace.getGroup();
        mediaList.add(media);

        // Background media means blur (type 2) if it carries filter 65548, otherwise an image
        // (type 1) using its path; without it a colour is used unless the value is
        // Integer.MIN_VALUE.
        MediaObject object = replace.getBackgroundMedia();
        if (object != null) {
            type = 0;
            List<VisualFilterConfig> filterList = object.getFilterList();
            for (VisualFilterConfig config : filterList) {
                // 65548: blur filter id
                if (config.getId() == 65548) {
                    blurIntensity = config.getDefaultValue();
                    type = 2;
                    break;
                }
            }

            if (type == 0) {
                type = 1;
                imagePath = object.getMediaPath();
            }
        } else {
            if (replace.getBackgroundColor() != Integer.MIN_VALUE) {
                type = 0;
                color = new TemplateColor();
                color.setData(replace.getBackgroundColor());
            }
        }

        if (replace.getTransitionInfo() != null) {
            transition = new TemplateTransition();
            transition.setData(replace.getTransitionInfo());
        }
    }

    /**
     * With no media an empty object is returned. Otherwise the background object always holds type
     * and imagePath, plus colour when set and blur unless NaN.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (mediaList.size() <= 0) {
            return object;
        }

        try {
            object.put(KEY_IDENTIFIER, identifier);
            object.put(KEY_DEFAULT, isDefault);
            object.put(KEY_GROUP, groupId);

            JSONArray jsonArray = new JSONArray();
            for (TemplateMedia media : mediaList) {
                JSONObject mediaJson = media.toJson();
                jsonArray.put(mediaJson);
            }
            object.put(KEY_MEDIA, jsonArray);

            if (transition != null) {
                object.put(KEY_TRANSITION, transition.toJson());
            }
            JSONObject bg = new JSONObject();
            bg.put(KEY_BACKGROUND_TYPE, type);
            if (color != null) {
                bg.put(KEY_BACKGROUND_COLOR, color.toJson());
            }
            if (!Float.isNaN(blurIntensity)) {
                bg.put(KEY_BACKGROUND_BLUR, blurIntensity);
            }
            bg.put(KEY_BACKGROUND_PATH, imagePath);
            object.put(KEY_BACKGROUND, bg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Applies replacement paths by position, entry i to media i, only when the identifier matches
     * and there is one path per media, e.g. three media need three paths; otherwise nothing
     * changes and false is returned.
     */
    public boolean updatePath(String identifier, ArrayList<String> nonexistent) {
        if (!TextUtils.isEmpty(identifier)
                && identifier.equals(this.identifier)
                && nonexistent != null && nonexistent.size() == mediaList.size()) {
            for (int i = 0; i < nonexistent.size(); i++) {
                TemplateMedia media = mediaList.get(i);
                media.updatePath(nonexistent.get(i));
            }
            return true;
        }
        return false;
    }

    public void upgrade(int fromVersion) {
        for (TemplateMedia media : mediaList) {
            if (media != null)
                media.upgrade(fromVersion);
        }
    }

}

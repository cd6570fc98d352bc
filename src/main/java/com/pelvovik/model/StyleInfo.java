package com.pelvovik.model;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;

import com.pelvovik.utils.CommonStyleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker or subtitle-bubble style: where its pack lies on disk and what its config.json
 * (read by {@link CommonStyleUtils#loadConfig}) says: the frames and when each shows, the time
 * ranges they play in, the default size and centre, the text box, hint and colour of a bubble,
 * the sounds it plays and the filter a "pixelate"/"blur" sticker applies under it.
 * The public fields are the ones the lists, the databases and the exporters read and fill.
 */
public class StyleInfo implements Serializable {

    /** Id (hash of the path or of the code) the stickers keep to find their style again. */
    public int pid;
    /** Order key (hash of the caption). */
    public int index;
    /** Code of the style in the pack list. */
    public String code;
    /** Display name, or the icon path for a custom sticker. */
    public String caption;
    /** Category id ("custom_" for stickers made from the user's media). */
    public String category;
    /** Resource id on the server. */
    public String resourceId;
    /** Resource id of the face-cover preset a custom sticker was made from (null for a preset). */
    public String shelterId;
    /** Icon shown in the list. */
    public String icon;
    /** Folder the pack was unpacked to (the folder of config.json). */
    public String mlocalpath;
    public boolean isdownloaded;
    /** Server update time of the pack. */
    public long nTime;
    public CommonStyleUtils.STYPE st = CommonStyleUtils.STYPE.normal;

    /** The frames by their start time in ms. */
    public SparseArray<FrameInfo> frameArray = new SparseArray<>();
    /** Ranges of the sticker's time its frames play in. */
    public ArrayList<TimeArray> timeArrays = new ArrayList<>();
    /** Length of one pass of the frames, ms. */
    public int du;
    /** 0 pictures, 1 mp4, 2 webm, 3 apng. */
    public int fileType;
    /** "pixelate" or "blur" when the sticker filters what is under it, else null. */
    public String filter;
    /** Picture shown for a filter sticker. */
    public String filterPng;
    /** Default width scale (config rectW); see {@link #isSetSizeW()}. */
    public float disf = 1f;
    /** Size of the frames as they are on disk. */
    public int w;
    public int h;
    public int srcWidth;
    public int srcHeight;
    /** Default centre, 0..1 of the preview. */
    public float[] centerxy = new float[]{0.5f, 0.5f};
    public float rotateAngle;
    /** 0 still, 1 animated. */
    public int type;
    /** Whether a bubble's text runs top to bottom. */
    public boolean vertical;

    private final boolean online;
    private final boolean subtitle;
    private boolean local;
    private boolean setSizeW;
    private boolean bUseCustomApi;
    private String hint = "";
    private int textDefaultColor = Color.WHITE;
    /** Text box of a bubble, 0..1 of the frame. */
    private final RectF textRect = new RectF(0, 0, 1, 1);
    private int frameDuration;
    private final ArrayList<String> musicList = new ArrayList<>();

    /**
     * @param online   whether the style comes from a downloadable pack (or was made into one)
     * @param subtitle true for a subtitle bubble, false for a sticker
     */
    public StyleInfo(boolean online, boolean subtitle) {
        this.online = online;
        this.subtitle = subtitle;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isSubtitle() {
        return subtitle;
    }

    /** Whether the style is a picture or video of the user's (applied from its path). */
    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** Whether the config gave a default width (then {@link #disf} holds it). */
    public boolean isSetSizeW() {
        return setSizeW;
    }

    public void setSizeW(float rectW) {
        this.disf = rectW;
        this.setSizeW = rectW > 0;
    }

    public boolean isbUseCustomApi() {
        return bUseCustomApi;
    }

    public void setbUseCustomApi(boolean bUseCustomApi) {
        this.bUseCustomApi = bUseCustomApi;
    }

    /** Text a bubble shows until the user types. */
    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
    }

    public int getTextDefaultColor() {
        return textDefaultColor;
    }

    public void setTextDefaultColor(int textDefaultColor) {
        this.textDefaultColor = textDefaultColor;
    }

    public RectF getTextRect() {
        return textRect;
    }

    /**
     * Time each frame shows, ms: the config's own value, else one pass spread evenly over the
     * frames, else 100.
     */
    public int getFrameDuration() {
        if (frameDuration > 0) {
            return frameDuration;
        }
        int count = frameArray.size();
        if (count > 1 && du > 0) {
            return Math.max(1, du / count);
        }
        return 100;
    }

    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }

    /** Sounds the sticker plays (full paths); the live list. */
    public List<String> getMusicList() {
        return musicList;
    }

    public boolean hasAudio() {
        return !musicList.isEmpty();
    }

    /** Path of the first frame, or the icon when there are no frames. */
    public String getFirstFrame() {
        return frameArray.size() > 0 ? frameArray.valueAt(0).pic : icon;
    }

    @Override
    public String toString() {
        return "StyleInfo{pid=" + pid + ", resourceId=" + resourceId + ", path=" + mlocalpath
                + ", frames=" + frameArray.size() + ", du=" + du + "}";
    }
}

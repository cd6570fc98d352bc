package com.dalrivio.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.dalrivio.publik.model.particle.BackgroundMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * An AE template: how the cloud lists it (name, url, cover, update time), where its archive and
 * unpacked data are, what the parsed template holds (its fragment, backgrounds, blend effects,
 * music, pre-processing steps) and how many videos, pictures and texts it takes.
 */
public class AETemplateInfo implements Parcelable {

    private String name;
    private String url;
    private String iconPath;
    private String updatetime;
    private String zipFile;
    private String dataPath;
    private int coverWidth;
    private int coverHeight;
    private int videoNum;
    private int picNum;
    private int textNum;
    private boolean enableRepeat;
    private boolean downLoading;
    private Music music;
    private AEFragmentInfo aeFragmentInfo;
    private List<MediaObject> mediaObjects = new ArrayList<>();
    private List<BackgroundMedia> background = new ArrayList<>();
    private List<BlendEffectObject> blendEffectObject = new ArrayList<>();
    private List<PreProcessInfo> processInfoList = new ArrayList<>();
    private List<AETextLayerInfo> textLayers = new ArrayList<>();
    private String groupId;
    private boolean startItem;
    private int editLayerNum;
    private boolean swDecode;
    private float opening;
    private float ending;

    public AETemplateInfo() {
    }

    protected AETemplateInfo(Parcel in) {
        name = in.readString();
        url = in.readString();
        iconPath = in.readString();
        updatetime = in.readString();
        zipFile = in.readString();
        dataPath = in.readString();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        videoNum = in.readInt();
        picNum = in.readInt();
        textNum = in.readInt();
        enableRepeat = in.readByte() != 0;
        music = in.readParcelable(Music.class.getClassLoader());
        in.readTypedList(processInfoList, PreProcessInfo.CREATOR);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The template's id in a list: its package URL (a downloaded template keeps its list entry's
     * URL).
     */
    public String getId() {
        return url;
    }

    /**
     * The list group (category) the template was listed under.
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Marks the template put first in its group's list (the one the screen started with).
     */
    public void setStartItem(boolean startItem) {
        this.startItem = startItem;
    }

    /**
     * How many of the template's layers take the user's media.
     */
    public void setEditLayerNum(int editLayerNum) {
        this.editLayerNum = editLayerNum;
    }

    /**
     * The template's frame rate: its animation's, rounded (30 before one is loaded).
     */
    public int getFrameRate() {
        return aeFragmentInfo != null ? Math.round(aeFragmentInfo.getFPS()) : 30;
    }

    /**
     * Whether the template's media are decoded in software (the config's "swDecode" 1).
     */
    public boolean isSwDecode() {
        return swDecode;
    }

    public void setSwDecode(boolean swDecode) {
        this.swDecode = swDecode;
    }

    /**
     * The template's opening and ending (seconds): played once before and after the repeats of
     * its middle; 0 when it has none (nothing in the tree's template configs names them).
     */
    public float getOpening() {
        return opening;
    }

    public float getEnding() {
        return ending;
    }

    /**
     * Drops the media handed to the template.
     */
    public void clear() {
        mediaObjects.clear();
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * The template's unpacked data (its AE config); empty while it is not downloaded and parsed.
     */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverSize(int width, int height) {
        this.coverWidth = width;
        this.coverHeight = height;
    }

    /**
     * Width over height of the cover (1 when unknown).
     */
    public float getCoverAsp() {
        return coverWidth > 0 && coverHeight > 0 ? coverWidth * 1f / coverHeight : 1f;
    }

    /**
     * Width over height of the template's picture (0 before it is loaded).
     */
    public float getAeAsp() {
        if (aeFragmentInfo == null || aeFragmentInfo.getHeight() <= 0) {
            return 0;
        }
        return aeFragmentInfo.getWidth() * 1f / aeFragmentInfo.getHeight();
    }

    /**
     * Length of the template in ms (0 before it is loaded).
     */
    public int getDurationMs() {
        return aeFragmentInfo == null ? 0 : (int) (aeFragmentInfo.getDuration() * 1000);
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getPicNum() {
        return picNum;
    }

    public int getTextNum() {
        return textNum;
    }

    public void setMediaNum(int videoNum, int picNum, int textNum) {
        this.videoNum = videoNum;
        this.picNum = picNum;
        this.textNum = textNum;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public List<BackgroundMedia> getBackground() {
        return background;
    }

    public void setBackground(List<BackgroundMedia> background) {
        this.background = background == null ? new ArrayList<>() : background;
    }

    public List<BlendEffectObject> getBlendEffectObject() {
        return blendEffectObject;
    }

    public void setBlendEffectObject(List<BlendEffectObject> blendEffectObject) {
        this.blendEffectObject = blendEffectObject == null ? new ArrayList<>() : blendEffectObject;
    }

    public List<PreProcessInfo> getProcessInfoList() {
        return processInfoList;
    }

    public void setProcessInfoList(List<PreProcessInfo> processInfoList) {
        this.processInfoList = processInfoList == null ? new ArrayList<>() : processInfoList;
    }

    public void setTextLayers(List<AETextLayerInfo> textLayers) {
        this.textLayers = textLayers == null ? new ArrayList<>() : textLayers;
    }

    /**
     * The replaceable text layer with this name, or null.
     */
    public AETextLayerInfo getTargetAETextLayer(String name) {
        for (AETextLayerInfo layer : textLayers) {
            if (layer.getName().equals(name)) {
                return layer;
            }
        }
        return null;
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    /**
     * The media for the template's editable layers, in layer order (null keeps a layer empty).
     */
    public void setMediaObjects(List<MediaObject> mediaObjects) {
        this.mediaObjects = mediaObjects == null ? new ArrayList<>() : new ArrayList<>(mediaObjects);
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return aeFragmentInfo;
    }

    /**
     * Keeps the loaded fragment and hands the media set by setMediaObjects to its editable layers
     * in order. With keepExisting, layers that already hold media keep it.
     */
    public void setAEFragmentInfo(boolean keepExisting, AEFragmentInfo info) {
        this.aeFragmentInfo = info;
        if (info == null || info.getLayers() == null) {
            return;
        }
        int index = 0;
        for (AEFragmentInfo.LayerInfo layer : info.getLayers()) {
            if (layer.getLayerType() != AEFragmentInfo.LayerType.EDIT) {
                continue;
            }
            if (index >= mediaObjects.size()) {
                break;
            }
            MediaObject media = mediaObjects.get(index++);
            if (keepExisting && layer.getMediaObject() != null) {
                continue;
            }
            layer.setMediaObject(media);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(iconPath);
        dest.writeString(updatetime);
        dest.writeString(zipFile);
        dest.writeString(dataPath);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeInt(videoNum);
        dest.writeInt(picNum);
        dest.writeInt(textNum);
        dest.writeByte((byte) (enableRepeat ? 1 : 0));
        dest.writeParcelable(music, flags);
        dest.writeTypedList(processInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "AETemplateInfo{name='" + name + "', url='" + url + "', dataPath='" + dataPath + "'}";
    }
}

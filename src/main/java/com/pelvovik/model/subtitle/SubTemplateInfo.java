package com.pelvovik.model.subtitle;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A text template's config.json: the labels it is made of (each a caption label with its style
 * and place in the template's box) and the box's size. Font files are named relative to the
 * template's folder, the local path.
 */
@Keep
public class SubTemplateInfo {
    private int width;
    private int height;
    private List<CaptionItem> labels;
    private transient String localPath;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return copies of the template's labels, their fonts as paths inside the template's folder
     */
    public List<CaptionItem> createLabels() {
        List<CaptionItem> list = new ArrayList<>();
        if (labels == null) {
            return list;
        }
        for (CaptionItem label : labels) {
            CaptionItem item = label.copy();
            item.setFontFile(resolve(label.getFontFile()));
            list.add(item);
        }
        return list;
    }

    /**
     * @return the label's font inside the template's folder, null when the template has no such
     * label or the label no font
     */
    public String getFontFile(int index) {
        if (labels == null || index < 0 || index >= labels.size()) {
            return null;
        }
        return resolve(labels.get(index).getFontFile());
    }

    private String resolve(String name) {
        if (TextUtils.isEmpty(name) || name.startsWith("/") || TextUtils.isEmpty(localPath)) {
            return name;
        }
        return new File(localPath, name).getAbsolutePath();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}

/*
 * Holds a text label with an ordered list of child MusicItem entries. getChildren returns the live
 * list, so changes made through it show up in this object.
 */
package com.tradplus.ads;

import com.alvaza.Music;

import java.util.ArrayList;
import java.util.List;

public class TextMusic {
    private String text;
    private String path;
    private Music music;
    /**
     * Starts empty and is appended to in the order addChild is called.
     */
    private List<MusicItem> childBeans = new ArrayList<>();

    public TextMusic(String text) {
        this.text = text;
    }

    public void addChild(MusicItem childBean) {
        childBeans.add(childBean);
    }

    public List<MusicItem> getChildren() {
        return childBeans;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TextMusic{" +
                "path='" + path +
                "', Text='" + text + '\'' +
                ", mMusic=" + music +
                ", mChildBeanList=" + childBeans +
                '}';
    }
    
}

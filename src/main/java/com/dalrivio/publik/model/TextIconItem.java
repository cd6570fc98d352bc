package com.dalrivio.publik.model;

/**
 * A labelled icon of a menu list.
 */
public class TextIconItem {
    private final String label;
    private final String icon;

    public TextIconItem(String label, String icon) {
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the icon's address, or the decimal id of a drawable resource
     */
    public String getIcon() {
        return icon;
    }
}

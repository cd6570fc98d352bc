package com.dalrivio.publik.model;

/**
 * A mask shape as the mask list shows it: its name and icon (0 for none).
 */
public class MaskInfo2 {
    private final String name;
    private final int iconRes;

    public MaskInfo2(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}

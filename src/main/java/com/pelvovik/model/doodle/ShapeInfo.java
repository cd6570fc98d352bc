package com.pelvovik.model.doodle;

/**
 * A shape of the doodle menu: its name, its icon and the shape mode the brush draws
 * (-1 for a free line).
 */
public class ShapeInfo {
    private final String name;
    private final int icon;
    private final int shapeMode;

    public ShapeInfo(String name, int icon, int shapeMode) {
        this.name = name;
        this.icon = icon;
        this.shapeMode = shapeMode;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the icon's drawable resource
     */
    public int getIcon() {
        return icon;
    }

    public int getShapeMode() {
        return shapeMode;
    }
}

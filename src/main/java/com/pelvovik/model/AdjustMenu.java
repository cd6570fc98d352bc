package com.pelvovik.model;

/**
 * One slider of an effect's adjust panel: the uniform it drives ({@code mark}: the param's mark,
 * mark+"1"/"2" for one of a two-value param, "0" for the effect's speed), its title and value.
 * The value is 0..1 of the slider, or, when {@link #getParamRangList()} is not null, the index
 * of the step picked from those values.
 */
public class AdjustMenu {

    private final String mark;
    private final String title;
    private float value;
    private final int[] paramRangList;

    public AdjustMenu(String mark, String title, float value) {
        this(mark, title, value, null);
    }

    public AdjustMenu(String mark, String title, float value, int[] paramRangList) {
        this.mark = mark;
        this.title = title;
        this.value = value;
        this.paramRangList = paramRangList;
    }

    public String getMark() {
        return mark;
    }

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** The values a stepped slider picks from, or null for a plain 0..1 slider. */
    public int[] getParamRangList() {
        return paramRangList;
    }

    @Override
    public String toString() {
        return "AdjustMenu{mark='" + mark + "', title='" + title + "', value=" + value + "}";
    }
}

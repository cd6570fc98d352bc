/*
 * Mutable holder for a titled numeric adjustment; mark appears only in toString, and value is the
 * only settable field.
 */
package com.dalrivio.lite.demo.matting;

public class AdjustMenu2 {
    private String mark;
    private String title;
    private float value;

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AdjustMenu{" +
                "mark='" + mark + '\'' +
                ", title='" + title + '\'' +
                ", value=" + value +
                '}';
    }
}

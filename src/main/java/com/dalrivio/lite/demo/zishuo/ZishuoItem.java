/*
 * Pairs a display title with the TextStyle that selecting it applies; the no-argument constructor
 * leaves both fields null.
 */
package com.dalrivio.lite.demo.zishuo;

import com.dalrivio.lite.demo.zishuo.textstyle.TextStyle;

public class ZishuoItem {
    private String title;
    private TextStyle textStyle;

    public ZishuoItem() {
    }

    public ZishuoItem(String title, TextStyle textStyle) {
        this.title = title;
        this.textStyle = textStyle;
    }

    public String getTitle() {
        return title;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }
}

/*
 * Builds a text watermark view for WatermarkBuilder. The setters store text, size, color and
 * shadow color, and getView inflates layout_watermark and applies the values held at call time, so
 * they must be set first.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.models.WatermarkBuilder;

public class TextWatermarkBuilder extends WatermarkBuilder {

    private Context context;
    private String content;
    private int textSize;
    private int textColor;
    private int textShadowColor;

    /**
     * Color defaults to the white resource and shadow color to 0, which is fully transparent, so
     * no shadow shows until one is set. textSize stays 0 until setTextSize is called.
     */
    public TextWatermarkBuilder(Context context, String resPath) {
        this.setPath(resPath);
        this.context = context;
        textColor = context.getResources().getColor(R.color.white);
        textShadowColor = 0;
    }


    // 设置水印字体内容
    public void setWatermarkContent(String content) {
        this.content = content;
    }

    // 设置水印字体的颜色
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    // 设置水印字体的阴影颜色
    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    // 设置水印字体大小
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public View getView() {
        // Inflates a new view on each call. TextView.setTextSize reads the int as sp, and the
        // shadow has radius 5 and no offset, so it spreads evenly round the text.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_watermark, null);
        TextView tvWatermarkContent = layout.findViewById(R.id.tvWatermarkContent);
        // 设置字体内容
        tvWatermarkContent.setText(content);
        // 设置字体大小
        tvWatermarkContent.setTextSize(textSize);
        // 设置字体颜色
        tvWatermarkContent.setTextColor(textColor);
        // 设置字体阴影
        tvWatermarkContent.setShadowLayer(5, 0, 0, textShadowColor);
        return layout;
    }

}

package com.pelvovik.model;

import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout of a cover template, made for one frame shape: the aspect ratio it was laid out in,
 * and its stickers and texts (each as its template bean, read from the layout's JSON:
 * {@code {"asp":0.5625,"stickers":[...],"words":[...]}}).
 */
public class CoverConfig {

    private float asp = 1f;
    private final List<TemplateSticker> stickerList = new ArrayList<>();
    private final List<TemplateWordExt> wordExtList = new ArrayList<>();

    /** Reads a layout; returns null when the JSON is missing or has no aspect ratio. */
    public static CoverConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        float asp = (float) json.optDouble("asp", 0);
        if (asp <= 0) {
            return null;
        }
        CoverConfig config = new CoverConfig();
        config.asp = asp;
        JSONArray stickers = json.optJSONArray("stickers");
        if (stickers != null) {
            for (int i = 0; i < stickers.length(); i++) {
                TemplateSticker sticker = new TemplateSticker();
                if (sticker.readJson(stickers.optJSONObject(i))) {
                    config.stickerList.add(sticker);
                }
            }
        }
        JSONArray words = json.optJSONArray("words");
        if (words != null) {
            for (int i = 0; i < words.length(); i++) {
                TemplateWordExt word = new TemplateWordExt();
                if (word.readJson(words.optJSONObject(i))) {
                    config.wordExtList.add(word);
                }
            }
        }
        return config;
    }

    /** Reads the layouts of a template's config text ({@code {"layouts":[...]}}). */
    public static List<CoverConfig> listFromJson(String text) {
        List<CoverConfig> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(text);
            JSONArray layouts = root.optJSONArray("layouts");
            if (layouts == null) {
                CoverConfig single = fromJson(root);
                if (single != null) {
                    list.add(single);
                }
                return list;
            }
            for (int i = 0; i < layouts.length(); i++) {
                CoverConfig c = fromJson(layouts.optJSONObject(i));
                if (c != null) {
                    list.add(c);
                }
            }
        } catch (Exception e) {
            Log.w("CoverConfig", "bad config: " + e.getMessage());
        }
        return list;
    }

    /** Width over height of the frame the layout was made for. */
    public float getAsp() {
        return asp;
    }

    public List<TemplateSticker> getStickerList() {
        return stickerList;
    }

    public List<TemplateWordExt> getWordExtList() {
        return wordExtList;
    }
}

package com.dalrivio.publik.model;

import org.json.JSONObject;

/**
 * A music category of the music server's menu: its name and icon.
 */
public class IMusicApi {
    private final String menu;
    private final String icon;

    /**
     * A category as the server lists it ("name", and "icon" or else "cover").
     */
    public IMusicApi(JSONObject json) {
        menu = json.optString("name");
        String url = json.optString("icon");
        icon = url.isEmpty() ? json.optString("cover") : url;
    }

    /**
     * A category known by name only.
     */
    public IMusicApi(String menu) {
        this.menu = menu;
        this.icon = "";
    }

    public String getMenu() {
        return menu;
    }

    public String getIcon() {
        return icon;
    }
}

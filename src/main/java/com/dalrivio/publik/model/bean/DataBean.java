package com.dalrivio.publik.model.bean;

/**
 * One AE template of a server list, as the list's JSON names its fields (read by Gson): the
 * template package, its cover and preview video, size, and how many pictures, texts and videos it
 * takes.
 */
public class DataBean {
    private String name;
    private String file;
    private String cover;
    private String video;
    private long updatetime;
    private int width;
    private int height;
    private int picture_need;
    private int text_need;
    private int video_need;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPicture_need() {
        return picture_need;
    }

    public int getText_need() {
        return text_need;
    }

    public int getVideo_need() {
        return video_need;
    }
}

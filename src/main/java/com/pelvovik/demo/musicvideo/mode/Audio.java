package com.pelvovik.demo.musicvideo.mode;

/**
 * A song on the device as the music-video screen lists it (from the media store): album, title,
 * artist, file, length and size, and when the file was last changed.
 */
public class Audio {

    private final int albumId;
    private final String title;
    private final String album;
    private final String artist;
    private final String path;
    private final String name;
    private final String year;
    private final String time;
    private final long size;
    private final String[] dateInfo;
    private final long duration;
    private final boolean dir;
    private final long date;

    /**
     * @param time     the length shown as mm:ss
     * @param dateInfo the change date split for display (year, month, day ...)
     * @param duration length in ms
     * @param date     last change of the file, ms since the epoch
     */
    public Audio(int albumId, String title, String album, String artist, String path, String name,
                 String year, String time, long size, String[] dateInfo, long duration, boolean dir,
                 long date) {
        this.albumId = albumId;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.name = name;
        this.year = year;
        this.time = time;
        this.size = size;
        this.dateInfo = dateInfo;
        this.duration = duration;
        this.dir = dir;
        this.date = date;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    /** The name shown: the title, or the file name when there is none. */
    public String getName() {
        return title != null && !title.isEmpty() ? title : name;
    }

    public String getFileName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }

    public String[] getDateInfo() {
        return dateInfo;
    }

    /** Length in ms. */
    public long getDuration() {
        return duration;
    }

    public boolean isDir() {
        return dir;
    }

    public long getDate() {
        return date;
    }
}

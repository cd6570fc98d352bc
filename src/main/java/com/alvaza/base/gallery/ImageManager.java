/*
 * Lists the device's pictures and videos from the Android media store for the pickers. A list
 * parameter picks images, videos or both, an optional bucket, and whether to keep only files that
 * exist. makeImageList runs one query per kind into a single list, sorts it by date taken and
 * wraps it in a SimpleImageList. Each row becomes a MediaEntry, or a VideoEntry that adds a
 * duration, and the list's bucket map is built from those entries.
 */
package com.alvaza.base.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures and videos of the media store for the pickers.
 */
public class ImageManager {

    /**
     * Bit flags that are combined with OR: INCLUDE_IMAGES | INCLUDE_VIDEOS is 3 and lists both
     * kinds.
     */
    public static final int INCLUDE_IMAGES = 1;
    public static final int INCLUDE_VIDEOS = 1 << 1;

    /**
     * What to list: images, videos or both, optionally of one bucket (folder).
     */
    public static class ImageListParam {
        /**
         * Holds INCLUDE_IMAGES, INCLUDE_VIDEOS or both OR-ed together.
         */
        public int mInclusion;
        /** Only this bucket when not empty. */
        public String mBucketId;
        /** Only media whose file exists. */
        public boolean mExistingOnly;
        /** Newest first when true, oldest first otherwise. */
        public boolean mDescending;

        /**
         * Package-private, so outside callers get one from the static factories. The bucket id
         * starts null, which means every bucket.
         */
        ImageListParam(int inclusion, boolean existingOnly, boolean descending) {
            mInclusion = inclusion;
            mExistingOnly = existingOnly;
            mDescending = descending;
        }
    }

    public static ImageListParam allPhotos(boolean existingOnly) {
        // Lists newest first by default.
        return allPhotos(existingOnly, true);
    }

    public static ImageListParam allPhotos(boolean existingOnly, boolean descending) {
        return new ImageListParam(INCLUDE_IMAGES, existingOnly, descending);
    }

    public static ImageListParam allVideos(boolean existingOnly, boolean descending) {
        return new ImageListParam(INCLUDE_VIDEOS, existingOnly, descending);
    }

    public static ImageListParam allMedia(boolean existingOnly, boolean descending) {
        return new ImageListParam(INCLUDE_IMAGES | INCLUDE_VIDEOS, existingOnly, descending);
    }

    /** @return the listed media (an empty list when the store can't be read) */
    public static IImageList makeImageList(ContentResolver resolver, ImageListParam param) {
        List<IImage> items = new ArrayList<>();
        if (resolver != null && param != null) {
            if ((param.mInclusion & INCLUDE_IMAGES) != 0) {
                // Images are queried before videos. Collections.sort is stable, so a picture and a
                // video with the same date keep that order.
                query(resolver, param, false, items);
            }
            if ((param.mInclusion & INCLUDE_VIDEOS) != 0) {
                query(resolver, param, true, items);
            }
            final boolean descending = param.mDescending;
            Collections.sort(items, new Comparator<IImage>() {
                @Override
                public int compare(IImage a, IImage b) {
                    int c = Long.compare(a.getDateTaken(), b.getDateTaken());
                    return descending ? -c : c;
                }
            });
        }
        // A null resolver or param gives an empty list, not null.
        return new SimpleImageList(items);
    }

    private static void query(ContentResolver resolver, ImageListParam param, boolean video, List<IImage> out) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<String> columns = new ArrayList<>();
        // The cursor is read by position below, so this order fixes indexes 0 to 9. Duration, at
        // index 10, is added only for videos.
        columns.add(MediaStore.MediaColumns._ID);
        columns.add(MediaStore.MediaColumns.DATA);
        columns.add(MediaStore.MediaColumns.DISPLAY_NAME);
        columns.add(MediaStore.MediaColumns.MIME_TYPE);
        columns.add(MediaStore.MediaColumns.BUCKET_ID);
        columns.add(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        columns.add(MediaStore.MediaColumns.DATE_TAKEN);
        columns.add(MediaStore.MediaColumns.DATE_MODIFIED);
        columns.add(MediaStore.MediaColumns.WIDTH);
        columns.add(MediaStore.MediaColumns.HEIGHT);
        if (video) {
            columns.add(MediaStore.MediaColumns.DURATION);
        }
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(param.mBucketId)) {
            // The bucket id is bound as a query argument rather than pasted into the selection
            // text.
            selection = MediaStore.MediaColumns.BUCKET_ID + "=?";
            args = new String[]{param.mBucketId};
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, columns.toArray(new String[0]), selection, args, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                // Each row makes a new entry, a VideoEntry for the video query so it can take a
                // duration.
                MediaEntry entry = video ? new VideoEntry() : new MediaEntry();
                entry.id = cursor.getLong(0);
                entry.uri = ContentUris.withAppendedId(uri, entry.id);
                entry.path = cursor.getString(1);
                entry.name = cursor.getString(2);
                entry.mimeType = cursor.getString(3);
                entry.bucketId = cursor.getString(4);
                entry.bucketName = cursor.getString(5);
                long taken = cursor.getLong(6);
                // When date taken is missing or zero, it falls back to the modification time,
                // which the store keeps in seconds. A modified value of 1234 becomes 1,234,000,
                // matching the millisecond scale of date taken.
                entry.dateTaken = taken > 0 ? taken : cursor.getLong(7) * 1000L;
                entry.width = cursor.getInt(8);
                entry.height = cursor.getInt(9);
                if (video) {
                    ((VideoEntry) entry).duration = cursor.getLong(10);
                }
                // The file check runs after the row is read and drops rows with a missing file
                // only when asked.
                if (param.mExistingOnly && (entry.path == null || !new File(entry.path).exists())) {
                    continue;
                }
                out.add(entry);
            }
        } catch (RuntimeException e) {
            // No media store (or no permission): the list stays as it is.
        } finally {
            // Closed in finally, so the cursor is released even when a read throws. Entries added
            // before the error stay in the list.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static class MediaEntry implements IImage {
        long id;
        Uri uri;
        String path;
        String name;
        String mimeType;
        String bucketId;
        String bucketName;
        long dateTaken;
        int width;
        int height;

        @Override
        public long getId() {
            return id;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String getDataPath() {
            return path;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public String getBucketId() {
            return bucketId;
        }

        @Override
        public long getDateTaken() {
            return dateTaken;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public boolean isValid() {
            // Valid means the path is set and names a non-empty file; a missing file reads as
            // length 0.
            return !TextUtils.isEmpty(path) && new File(path).length() > 0;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MediaEntry)) {
                return false;
            }
            MediaEntry other = (MediaEntry) o;
            // The class check keeps a picture and a video that share an id and path apart.
            return id == other.id && getClass() == other.getClass() && TextUtils.equals(path, other.path);
        }

        @Override
        public int hashCode() {
            // Uses the same id and path as equals, so equal entries get equal hashes.
            return (int) (id ^ (id >>> 32)) * 31 + (path == null ? 0 : path.hashCode());
        }
    }

    static class VideoEntry extends MediaEntry implements IVideo {
        long duration;

        @Override
        public long getDuration() {
            return duration;
        }
    }

    static class SimpleImageList implements IImageList {
        private List<IImage> items;

        SimpleImageList(List<IImage> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public IImage getImageAt(int index) {
            // An index outside the list gives null instead of throwing.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public Map<String, String> getBucketIds() {
            Map<String, String> buckets = new LinkedHashMap<>();
            for (IImage image : items) {
                // The cast holds for lists made by makeImageList, whose items are all MediaEntry
                // objects.
                MediaEntry e = (MediaEntry) image;
                // The first name seen for a bucket is kept. The LinkedHashMap keeps first-seen
                // order, which follows the sorted list.
                if (e.bucketId != null && !buckets.containsKey(e.bucketId)) {
                    buckets.put(e.bucketId, e.bucketName);
                }
            }
            return buckets;
        }

        @Override
        public void close() {
            // Leaves an empty list, so later calls report zero items and getImageAt returns null.
            items = new ArrayList<>();
        }
    }
}

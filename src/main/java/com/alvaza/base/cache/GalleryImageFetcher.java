/*
 * Makes thumbnails for the media pickers on top of ImageResizer's background loading and caching.
 * Store pictures are decoded from their file path at the fetcher's size. Store videos, and path
 * strings with a common video extension, get a frame near the one-second mark, scaled down to
 * cover the requested box. Other items fall back to ImageResizer's handling.
 */
package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IVideo;

/**
 * The pickers' thumbnail loader: pictures and videos of the media store ({@link IImage},
 * {@link IVideo}) and file paths, a video by a frame from its first second.
 */
public class GalleryImageFetcher extends ImageResizer {

    public GalleryImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    public GalleryImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected String keyOf(Object data) {
        if (data instanceof IImage) {
            IImage image = (IImage) data;
            // Store items get this key, videos included, since IVideo extends IImage. The store id
            // next to the path gives rows that share a path separate entries, and the size keeps
            // fetchers of different sizes apart.
            return image.getDataPath() + "#" + image.getId() + "_" + imageWidth + "x" + imageHeight;
        }
        return super.keyOf(data);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // Checked before IImage because every IVideo is also an IImage. In the other order, videos
        // would be decoded as picture files.
        if (data instanceof IVideo) {
            return videoFrame(((IVideo) data).getDataPath());
        }
        if (data instanceof IImage) {
            return decodeSampledBitmapFromFile(((IImage) data).getDataPath(), imageWidth, imageHeight);
        }
        // A plain path counts as a video only by its extension, compared in lower case.
        if (data instanceof String && isVideo((String) data)) {
            return videoFrame((String) data);
        }
        return super.processBitmap(data);
    }

    private static boolean isVideo(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov") || p.endsWith(".mkv")
                || p.endsWith(".webm") || p.endsWith(".m4v") || p.endsWith(".avi") || p.endsWith(".ts");
    }

    private Bitmap videoFrame(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The time is in microseconds, so this asks for one second. OPTION_CLOSEST_SYNC takes
            // the nearest sync frame, which may fall before or after that point.
            Bitmap frame = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            // The larger ratio makes the result cover the box on both sides. A 1920x1080 frame for
            // 200x200 gives max(0.104, 0.185) = 0.185, so 356x200. Frames are only ever shrunk; a
            // frame already within the box is returned as is.
            float scale = Math.max(imageWidth / (float) frame.getWidth(), imageHeight / (float) frame.getHeight());
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                        Math.max(1, Math.round(frame.getHeight() * scale)), true);
                // createScaledBitmap can return the same object. Recycling it in that case would
                // hand back a dead bitmap.
                if (scaled != frame) {
                    frame.recycle();
                }
                return scaled;
            }
            return frame;
        } catch (RuntimeException e) {
            // A source the retriever can't open gives no thumbnail, instead of an exception on the
            // pool thread.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

/*
 * Holds one theme effect, filled in through its setters, and turns it into an editor media item.
 * toMediaItem and toPaddedMediaItem branch on filter and filterType: a png filter or image type
 * becomes an SEO frame sequence, and a screen or chroma filter becomes a BlendVisualM over a
 * probed video or a single image. An acv filter becomes a BlendVisualM with fixed arguments, and
 * only the padded variant adds a mask blend. Both methods can write back into duration, and the
 * padded one into beginTime. They return null when a file is missing, a probe fails or no branch
 * matches.
 */
package com.alvaza.models.theme;

import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoEncodeParams;

import java.io.File;
import java.util.Locale;

class RecordResult {

    private final String TAG = "ThemeEffectInfo";

    public void setChromaColor(int chromaColor) {
        mChromaColor = chromaColor;
    }

    /**
     * Returns 1 only for a buildin effect whose filter is gray, both compared without case;
     * AnimTracksInfo uses it as the gray flag of its move effects.
     */
    public int getGrayFlag() {
        if ("buildin".equalsIgnoreCase(filterType)) {
            if ("gray".equalsIgnoreCase(filter))
                return 1;
        }
        return 0;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * alphaStart and alphaEnd stay -1 until set; only values of 0 or more are applied, and
     * alphaEnd only together with alphaStart.
     */
    private int alphaEnd = -1;
    private boolean reversed;
    private int alphaStart = -1;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMaskPath(String path) {
        maskPath = path;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Start of the effect on the theme timeline; frame sequences raise it to at least the theme's
     * head duration.
     */
    private int beginTime;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 0 means unset: frame sequences then get 100 per frame, and blends end at their start unless
     * reversed.
     */
    private int duration;

    private int trimEnd;
    private String filter;
    private String path;
    private String maskPath;

    /**
     * The clip range is applied only when trimEnd is greater than trimStart, so the default of 0
     * and 0 keeps the whole source.
     */
    public void setTrim(int trimStart, int trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    private int trimStart;

    public void setReversed(boolean reverse) {
        reversed = reverse;
    }

    public void setAlphaStart(int start) {
        alphaStart = start;
    }

    public void setAlphaEnd(int end) {
        alphaEnd = end;
    }

    /**
     * Number of frame files named filePrefix plus index in path; sequences need at least one,
     * single-image blends exactly one.
     */
    private int imageCount;

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    private String filePrefix;

    public void setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
    }

    private String filterType;

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    @Override
    public String toString() {
        return "ThemeEffectInfo{" +
                ", Hash=" + hashCode() +
                ", mChromaColor=" + mChromaColor +
                ", mTrimStart=" + trimStart +
                ", mTrimEnd=" + trimEnd +
                ", filter='" + filter + '\'' +
                ", path='" + path + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", begintime=" + beginTime +
                ", duration=" + duration +
                ", filterType='" + filterType + '\'' +
                '}';
    }

    /**
     * Key colour used only by chroma blends; defaults to green.
     */
    private int mChromaColor = Color.GREEN;

    /**
     * Builds the item from frame files named with a plain index, such as prefix0.png and
     * prefix1.png.
     */
    public M toMediaItem(ThemeInfo themeInfo) {
        // 其他滤镜级的特效
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            // Only the first frame is probed, with inJustDecodeBounds so just its size is read; an
            // unreadable file leaves the size at 0 and the method returns null.
            File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0));
            if (file.exists() && imageCount > 0) {
                Options options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // A zero duration defaults to 100 per frame and is stored in the field: 12
                    // frames give 1200.
                    if (duration == 0)
                        duration = imageCount * 100;

                    // Frames are spread evenly with integer division: 1000 over 3 frames gives an
                    // offset of 333, so frames start at 0, 333 and 666.
                    long offset = duration / imageCount;
                    SEO object = new SEO(options.outWidth, options.outHeight);
                    int dstBegintime = beginTime;
                    // The sequence never starts inside the theme head: with a head of 2000 and
                    // beginTime 500 it starts at 2000.
                    dstBegintime = Math.max(themeInfo.getHeadDuration(), dstBegintime);
                    object.setTimeline(dstBegintime, dstBegintime + duration);
                    for (int i = 0; i < imageCount; ++i) {
                        object.loadFromPath(i * offset,
                                new File(path, String.format(Locale.getDefault(),
                                        "%s%d.png", filePrefix, i)).getAbsolutePath());
                    }
                    object.setDuration(duration);
                    // a negative end time counts back from the end of the theme
                    if (reversed) {
                        object.setTimeline(dstBegintime, -themeInfo.getLastDuration());
                        object.setFirstValue(0);
                    } else {
                        // With alphaStart set, the sequence also stretches to the theme end,
                        // replacing the end set above.
                        if (alphaStart >= 0) {
                            object.setFirstValue(alphaStart);
                            object.setTimeline(dstBegintime, -themeInfo.getLastDuration());
                            if (alphaEnd >= 0)
                                object.setSecondValue(alphaEnd);
                        }
                    }
                    return object;
                }
            }
            return null;
        }

        if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                VideoEncodeParams params = new VideoEncodeParams();
                // The local duration is the probed media length and hides the field, which is
                // reached through this.duration; a probe result of 0 or less yields null.
                int duration = EnhanceVideoEditor.queryMediaInfo(path, params, null);
                if (duration > 0) {
                    BlendVisualM object;
                    // chroma passes an extra 8 to the constructor and sets the key colour; screen
                    // uses the shorter constructor.
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        object = new BlendVisualM(path, duration, params.getWidth(), params.getHeight(), 8);
                        object.setColorKey(mChromaColor);
                    } else
                        object = new BlendVisualM(path, duration, params.getWidth(), params.getHeight());
                    object.setKeepRatio(lockAspect);
                    // Source duration is the longer of the effect and media lengths: an effect of
                    // 5000 over a 3000 clip gives 5000.
                    object.setSourceDuration(Math.max(this.duration, duration));
                    if (trimEnd > trimStart)
                        object.setClipRange(trimStart, trimEnd);
                    // A positive effect duration fixes the window even when reversed; otherwise a
                    // reversed effect runs to the theme end and any other ends at beginTime plus
                    // duration, which is beginTime itself when duration is 0.
                    if (this.duration > 0) {
                        object.setTimeline(beginTime, beginTime + this.duration);
                    } else {
                        object.setTimeline(beginTime, reversed ? -themeInfo.getLastDuration() : beginTime + this.duration);
                    }
                    return object;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0));
                // A blended image needs exactly one frame file.
                if (file.exists() && imageCount == 1) {
                    Options options = new Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        String imagePath = new File(path,
                                String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0)).getAbsolutePath();
                        BlendVisualM object;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            // The length passed is at least 1, so a zero duration still builds the
                            // item.
                            object = new BlendVisualM(imagePath, Math.max(duration, 1),
                                    options.outWidth, options.outHeight, 8);
                            object.setColorKey(mChromaColor);
                        } else
                            object = new BlendVisualM(imagePath, Math.max(duration, 1),
                                    options.outWidth, options.outHeight);
                        if (duration > 0) {
                            object.setTimeline(beginTime, beginTime + duration);
                        } else {
                            object.setTimeline(beginTime, reversed ? -themeInfo.getLastDuration() : beginTime + duration);
                        }
                        return object;
                    }
                }
            }

            return null;
        }

        // acv is built only with a positive duration, passing zero width and height, 65536 and
        // null.
        if ("acv".equalsIgnoreCase(getFilter()) && getDuration() > 0) {
            BlendVisualM object = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
            object.setTimeline(beginTime, beginTime + getDuration());
            return object;
        }
        return null;
    }

    /**
     * Passed to setKeepRatio by the video and mask blends only.
     */
    private boolean lockAspect;

    /**
     * Like toMediaItem, but frame files carry a five-digit index, as in prefix00007.png for frame
     * 7; the video and image blends choose their end differently, and a mask filter is also
     * handled.
     */
    public M toPaddedMediaItem(ThemeInfo themeInfo) {
        // 其他滤镜级的特效
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0));
            if (file.exists() && imageCount > 0) {
                Options options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    if (duration == 0)
                        duration = imageCount * 100;

                    long offset = duration / imageCount;
                    SEO object = new SEO(options.outWidth, options.outHeight);
                    int dstBegintime = beginTime;
                    dstBegintime = Math.max(themeInfo.getHeadDuration(), dstBegintime);
                    object.setTimeline(dstBegintime, dstBegintime + duration);
                    for (int i = 0; i < imageCount; ++i) {
                        object.loadFromPath(i * offset,
                                new File(path, String.format(Locale.getDefault(),
                                        "%s%05d.png", filePrefix, i)).getAbsolutePath());
                    }
                    object.setDuration(duration);
                    if (reversed) {
                        object.setTimeline(dstBegintime, -themeInfo.getLastDuration());
                        object.setFirstValue(0);
                    } else {
                        if (alphaStart >= 0) {
                            object.setFirstValue(alphaStart);
                            object.setTimeline(dstBegintime, -themeInfo.getLastDuration());
                            if (alphaEnd >= 0)
                                object.setSecondValue(alphaEnd);
                        }
                    }
                    return object;
                }
            }
            return null;
        }

        if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                VideoEncodeParams params = new VideoEncodeParams();
                int duration = EnhanceVideoEditor.queryMediaInfo(path, params, null);
                if (duration > 0) {
                    BlendVisualM object;
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        object = new BlendVisualM(path, duration, params.getWidth(), params.getHeight(), 8);
                        object.setColorKey(mChromaColor);
                    } else
                        object = new BlendVisualM(path, duration, params.getWidth(), params.getHeight());
                    if (trimEnd > trimStart)
                        object.setClipRange(trimStart, trimEnd);
                    object.setKeepRatio(lockAspect);
                    object.setSourceDuration(Math.max(this.duration, duration));
                    // beginTime can exceed its end only when duration is negative; beginTime is
                    // then reset to 0 in the field itself. Example: beginTime 3000 and duration
                    // -500 give a window of 0 to -500 when not reversed.
                    if (beginTime > beginTime + this.duration)
                        beginTime = 0;
                    // Unlike toMediaItem, reversed always wins here, even when duration is
                    // positive.
                    object.setTimeline(beginTime, reversed ? -themeInfo.getLastDuration() : beginTime + this.duration);

                    return object;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0));
                if (file.exists() && imageCount == 1) {
                    Options options = new Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        String imagePath = new File(path,
                                String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0)).getAbsolutePath();
                        BlendVisualM object;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            object = new BlendVisualM(imagePath, Math.max(duration, 1),
                                    options.outWidth, options.outHeight, 8);
                            object.setColorKey(mChromaColor);
                        } else

                            object = new BlendVisualM(imagePath, Math.max(duration, 1),
                                    options.outWidth, options.outHeight);
                        // Here too reversed always ends at the theme end; otherwise the end is
                        // beginTime plus duration, with no check on duration.
                        object.setTimeline(beginTime, reversed ? -themeInfo.getLastDuration() : beginTime + duration);
                        return object;
                    }
                }
            }

            return null;
        }
        if ("acv".equalsIgnoreCase(getFilter()) && getDuration() > 0) {
            BlendVisualM object = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
            object.setTimeline(beginTime, beginTime + getDuration());
            return object;
        }

        // Blends the probed video with maskPath. The item is returned only when beginTime does not
        // exceed the end. When reversed, the end is -lastDuration, counted back from the end of the
        // theme, so it is not compared with the start.
        if ("mask".equalsIgnoreCase(getFilter())) {
            VideoEncodeParams params = new VideoEncodeParams();
            int duration = EnhanceVideoEditor.queryMediaInfo(path, params, null);
            if (duration > 0) {
                BlendVisualM object = new BlendVisualM(path, duration, params.getWidth(), params.getHeight()
                        , 4, maskPath);
                object.setKeepRatio(lockAspect);
                object.setSourceDuration(Math.max(this.duration, duration));
                if (trimEnd > trimStart)
                    object.setClipRange(trimStart, trimEnd);
                // Example: beginTime 1000 and duration -2000 give end -1000, so an unreversed item
                // is dropped and null returned.
                int end = reversed ? -themeInfo.getLastDuration() : beginTime + this.duration;
                if (reversed || beginTime <= end) {
                    object.setTimeline(beginTime, end);
                    return object;
                }
            }
        }
        return null;
    }

    public void setLockAspect(boolean lockAspect) {
        this.lockAspect = lockAspect;
    }

    private boolean repeat;
    private boolean forceSWDecoder;

    /**
     * The effect's media starts again when it ends before the effect does.
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setForceSWDecoder(boolean forceSWDecoder) {
        this.forceSWDecoder = forceSWDecoder;
    }
}

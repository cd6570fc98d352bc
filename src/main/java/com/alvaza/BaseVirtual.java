/*
 * Collects the SDK's static media helpers, its result codes, two size types and the abstract
 * instance calls of its virtual-video type. The snapshot, probe and output-size helpers only
 * convert or default their arguments and hand them to EnhanceVideoEditor, MediaLayoutUtils or
 * GroupLinker, so they return whatever those helpers return. SizeF carries float dimensions and
 * can travel in a Parcel, while Size keeps int dimensions in the fields it inherits from
 * EnhanceVideoEditor.Size. Subclasses supply getSnapshot and release.
 */
package com.alvaza;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.render.GroupLinker;
import com.alvaza.utils.render.MediaLayoutUtils;

import java.util.List;

/**
 * What VirtualVideo's users reach under the name BaseVirtual: the result codes, the size types and
 * the static media helpers (moved here from VirtualVideo, which extends this class), and the
 * instance calls made through a BaseVirtual reference.
 */
public abstract class BaseVirtual {

    public static int RESULT_SUCCESS = 0;

    /**
     * 导出的取消
     */
    public final static int WHAT_EXPORT_CANCEL = -8;
    /**
     * 请使用{@link #getSnapshot(Context, float, Bitmap)}
     */
    public static boolean getSnapShot(String srcPath, float time, Bitmap bmp) {
        // Seconds become whole milliseconds by truncation: 2.5 gives 2500 and 0.0019 gives 1. This
        // overload always passes false for the accurate flag.
        return EnhanceVideoEditor.getSnapshot(srcPath, bmp,
                (int) (time * 1000), false);
    }

    /**
     * 请使用{@link #getSnapshot(Context, float, Bitmap)}
     */
    public static boolean getSnapShot(String srcPath, float time, Bitmap bmp,
                                      boolean accurate) {
        // Uses the same seconds-to-milliseconds truncation as the overload above, but passes the
        // caller's accurate flag through.
        return EnhanceVideoEditor.getSnapshot(srcPath, bmp,
                (int) (time * 1000), accurate);
    }

    public static boolean getSnapShot(String srcPath, String thumbPath,
                                      float time, int targetW, int targetH) {
        // Writes a frame of the source at the given time to thumbPath at targetW by targetH.
        // Unlike the two overloads above, time goes on as float seconds with no millisecond
        // conversion.
        return MediaLayoutUtils.saveFrame(srcPath, thumbPath, time,
                targetW, targetH);
    }

    public static Music createMusic(String path) {
        return new Music(path);
    }

    public static float getMediaInfo(String path, VideoConfig config) {
        // Probes with option set to false.
        return getMediaInfo(path, config, false);
    }

    public static float getMediaInfo(String path, VideoConfig config, boolean option) {
        return GroupLinker.probeMedia(path, config, option);
    }

    public static float getMediaObjectOutSize(List<Scene> scenes, float aspectRatio, Size size) {
        // Defaults both useHw and needSquare to false.
        return getMediaObjectOutSize(scenes, aspectRatio, size, false, false);
    }

    public static float getMediaObjectOutSize(List<Scene> scenes, float aspectRatio, Size size, boolean useHw, boolean needSquare) {
        return GroupLinker.computeOutputSize(scenes, aspectRatio, size, useHw, needSquare);
    }

    /**
     * A float width/height pair.
     */
    public static class SizeF implements Parcelable {
        private float width, height;

        public SizeF(float w, float h) {
            width = w;
            height = h;
        }

        public SizeF(SizeF size) {
            width = size.width;
            height = size.height;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public void set(float width, float height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Take big
         *
         * @return 最大
         */
        public float max() {
            return Math.max(width, height);
        }

        @Override
        public String toString() {
            // Begins with Object's class name and hash code, then appends the two values.
            return super.toString() + " w:" + width + ",h:" + height;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds only two floats and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Width is written before height, and the Parcel constructor reads them back in that
            // same order. Changing one order without the other would swap the sides of a restored
            // size.
            out.writeFloat(width);
            out.writeFloat(height);
        }

        /**
         * The Parcelable machinery finds this field by its name to rebuild SizeF objects from a
         * Parcel.
         */
        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };

        protected SizeF(Parcel in) {
            width = in.readFloat();
            height = in.readFloat();
        }
    }

    /**
     * Keeps its width and height in the fields inherited from EnhanceVideoEditor.Size, so each
     * instance is also an EnhanceVideoEditor.Size.
     */
    public static class Size extends EnhanceVideoEditor.Size {

        public Size(int width, int height) {
            super(width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Changes this instance in place, so every holder of the reference sees the new values.
         */
        public void set(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Take big
         *
         * @return 最大
         */
        public int max() {
            return Math.max(width, height);
        }

        /**
         * Taking Small Ones
         *
         * @return 最小
         */
        public int min() {
            // Takes the smaller side only when both sides are positive. Otherwise it returns the
            // positive side, or height when neither is positive: 0x720 gives 720, 640x0 gives 640,
            // and -1x-5 gives -5.
            if (width > 0 && height > 0)
                return Math.min(width, height);
            return width > 0 ? width : height;

        }

        @Override
        public String toString() {
            return "Size w:" + width + ",h:" + height;
        }
    }

    /**
     * Implemented by subclasses; the static getSnapShot overloads above do not go through it.
     */
    public abstract boolean getSnapshot(android.content.Context context, float time, Bitmap shot, boolean isMemoryOptimize);

    public abstract void release();
}

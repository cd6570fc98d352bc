/*
 * Decodes images for the editor through one synchronized command entry point, a(cmd, ver, data).
 * Command 1 reads an image's width, height and a third value without decoding pixels, command 2
 * decodes the full bitmap, and command 3 recycles the last decoded bitmap. Both reading paths open
 * their input through openStream, which accepts asset paths, parseable URIs and plain file paths.
 * The options object and the bounds array are created only by ensureBuffers, which only the bounds
 * read calls, so a command 1 call has to come before the first command 2. All commands share the
 * instance fields and are serialized by the synchronized method.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.do_;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android平台下 Bitmap解码器（可解码图片流，或完整图片路径）.<br/>
 */

public class BitmapDecoder implements EnhanceVideoEditor.try_ {

    /**
     * 解码bitmap的结果参数
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Holds the bitmap from the last decode so that command 3 can recycle it.
     */
    private Bitmap bitmap;
    /**
     * Reused array: every successful bounds read overwrites and returns this same array, so a
     * caller that keeps it sees later results.
     */
    private int[] bounds;


    /**
     * 解码bitmap
     *
     * @param url     图片路径
     * @param sample  采样
     * @param premult 为 true 时关闭预乘
     * @return 返回bitmap
     */
    private Bitmap decodeBitmap(String url, int sample, boolean premult) {
        InputStream is = null;
        try {
            is = openStream(EnhanceVideoEditor.g(), url);
            // The sample size comes from ver shifted right by one, so ver 5 gives a sample size of
            // 2.
            decodeOptions.inSampleSize = sample;
            decodeOptions.inJustDecodeBounds = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Premultiplication can only be configured from KitKat on. A premult argument of
                // true turns it off.
                decodeOptions.inPremultiplied = !premult;
            }
            bitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
            if (bitmap != null) {
                // Any config whose ordinal comes after ARGB_8888 in Bitmap.Config is redrawn into
                // a new ARGB_8888 bitmap. The source bitmap is then recycled, so callers only get
                // ARGB_8888 or an earlier config.
                if (bitmap.getConfig().ordinal() > Bitmap.Config.ARGB_8888.ordinal()) {
                    Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(temp);
                    c.drawBitmap(bitmap, 0, 0, null);
                    // Detaches the canvas from the new bitmap before the old one is recycled and
                    // replaced.
                    c.setBitmap(null);
                    bitmap.recycle();
                    bitmap = temp;
                }
                return bitmap;
            } else {
                return null;
            }
        } catch (IOException e) {
            // I/O errors and out-of-memory both end with a log entry and a null return, after the
            // finally block closes the stream.
            do_.b("AlvaZa(ImageLoader)", "decodeBitmap while unable to decode stream: " + e);
        } catch (OutOfMemoryError e) {
            do_.b("AlvaZa(ImageLoader)", "decodeBitmap while unable to decode stream: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null when context is null. Paths starting with "asset:/" are read from the app
     * assets. Other paths go through the content resolver when they parse as a Uri, and are opened
     * as plain files when they do not. An IOException from the resolver falls back to opening the
     * path as a file, and a NullPointerException is rethrown wrapped in an IOException.
     */
    public static InputStream openStream(Context context, String path) throws IOException {
        if (context == null) {
            return null;
        }
        InputStream in = null;
        if (path.startsWith("asset:/")) {
            path = path.replaceFirst("asset:///", "");
            path = path.replaceFirst("asset://", "");
            in = context.getAssets().open(path);
        } else {
            try {
                Uri uri = EditorUtils.parseUri(path);
                if (uri != null) {
                    in = context.getContentResolver().openInputStream(uri);
                } else {
                    in = new FileInputStream(path);
                }
            } catch (NullPointerException e) {
                throw new IOException(e);
            } catch (IOException e) {
                in = new FileInputStream(path);
            }
        }
        return in;
    }


    /**
     * 加载图片数据
     *
     * @param path 图片路径
     * @return int [3] 0 = width,1 = height,2= orient
     */
    private int[] loadImageBounds(String path) {
        int[] ret = null;
        InputStream is = null;
        // The do-while(false) lets each outcome break out to the single return, so the finally
        // block always closes the stream.
        do {
            ensureBuffers();
            try {
                is = openStream(EnhanceVideoEditor.g(), path);
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                decodeOptions.inSampleSize = 0;
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, decodeOptions);
                // A width or height of zero or less means the stream could not be read as an
                // image, so null is returned.
                if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0)
                    break;
                bounds[0] = decodeOptions.outWidth;// 宽度
                bounds[1] = decodeOptions.outHeight;// 高度
                bounds[2] = EditorUtils.a(
                        EnhanceVideoEditor.g(), path);// 旋转角度
                ret = bounds;
                break;
            } catch (Exception e) {
                do_.b("AlvaZa(ImageLoader)", "loadImageBounds unable to decode stream: " + e);
                break;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        } while (false);
        return ret;
    }

    /**
     * cmd 1: 加载图片尺寸, cmd 2: 解码图片, cmd 3: 回收图片
     */
    @Override
    public synchronized Object a(int cmd, int ver, Object data) {
        if (cmd == 1)
            return loadImageBounds((String) data);
        if (cmd == 2)
            return decodeBitmap((String) data, ver >> 1, (ver & 0x01) == 0x01);
        if (cmd == 3) {
            recycleBitmap();
        }
        // Command 3 and any unknown command return null.
        return null;
    }

    private void ensureBuffers() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }
        if (bounds == null) {
            bounds = new int[3];
        }
    }


    /**
     * Clearing the reference after recycling keeps a second command 3 from recycling the same
     * bitmap twice.
     */
    private void recycleBitmap() {
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
    }

    @Override
    public int a() {
        return 0;
    }

}

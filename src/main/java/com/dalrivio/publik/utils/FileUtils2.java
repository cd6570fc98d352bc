package com.dalrivio.publik.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Inherits the base FileUtils helpers, such as the isExist overloads used by export code; the
 * folders themselves are PathManager's.
 */
public class FileUtils2 extends FileUtils {

    /**
     * A new file with the extension in the folder (empty: the public DCIM folder of the app),
     * named by its kind and the time, e.g. AUDIO_20240101_093005.mp3.
     */
    public static String createOutputPath(String dir, String ext) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        String prefix = mime == null ? "VIDEO" : mime.startsWith("audio") ? "AUDIO" : mime.startsWith("image") ? "IMG" : "VIDEO";
        return PathManager.newFilePathInDir(TextUtils.isEmpty(dir) ? PathManager.getDcimVeDir() : dir, prefix, ext, true);
    }

    /**
     * Where a keying effect downloaded from the url is kept.
     */
    public static String getKeyingFilePath(String url) {
        return downloadFilePath("keying", url);
    }

    /**
     * Where a matting background downloaded from the url is kept.
     */
    public static String getMattingBgFilePath(String url) {
        return downloadFilePath("matting_bg", url);
    }

    /**
     * One file per url in the folder's subfolder: the MD5 of the url with the url's extension.
     */
    private static String downloadFilePath(String folder, String url) {
        File dir = new File(PathManager.getDownloadDir(), folder);
        PathManager.ensureDir(dir);
        String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
        String name = MD5.getMD5(url) + (TextUtils.isEmpty(suffix) ? "" : "." + suffix);
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Whether the folder is there and holds files (a package already unpacked into it).
     */
    public static boolean isUnzipped(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        String[] names = new File(dirPath).list();
        return names != null && names.length > 0;
    }

    /**
     * The downloaded font of that name (the MD5 of its url) in the font folder.
     */
    public static String getFontPath(String name) {
        return new File(PathManager.getTtfDir(), name + ".ttf").getAbsolutePath();
    }

    /**
     * 从文件读取byte数组
     *
     * @param filePath 文件路径
     * @return byte数组
     * @throws IOException
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        // A missing file throws FileNotFoundException rather than returning null or empty.
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        } else {
            // The stream is presized to the file length, so a normal read needs no regrowth.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    (int) file.length());
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                int buf_size = 1024;
                byte[] buffer = new byte[buf_size];
                int len = 0;
                // Reads 1024-byte chunks until read returns -1.
                while (-1 != (len = in.read(buffer, 0, buf_size))) {
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                throw e;
            } finally {
                // A close failure is only logged, so the bytes are still returned.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bos.close();
            }
        }
    }


}

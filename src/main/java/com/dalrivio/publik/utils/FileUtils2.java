package com.dalrivio.publik.utils;

import com.alvaza.base.lib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Inherits the base FileUtils helpers, such as the isExist overloads used by export code.
 */
public class FileUtils2 extends FileUtils {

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

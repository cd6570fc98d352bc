/*
 * Reads a whole file into a byte array, throwing FileNotFoundException when the path does not
 * exist.
 */
package com.dalrivio.lite.aetemplate;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>文件byte</p>
 * <p>通过路径,来获取文件的byte</p>
 *
 */
public class FileByteReader {

    /**
     * 得到文件的byte
     *
     * @param path 文件路径
     * @return 返回改文件的byte
     */
    public static byte[] readFileBytes(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        } else {
            // The file length only sizes the initial buffer; the output stream grows if more bytes
            // arrive.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                int buf_size = 1024;
                byte[] buffer = new byte[buf_size];
                int len = 0;
                // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte file
                // takes reads of 1024, 1024 and 452.
                while (-1 != (len = in.read(buffer, 0, buf_size))) {
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            } finally {
                // Runs after the return value is built; a failure closing the input is printed,
                // not thrown.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bos.close();
            }
        }
    }
}

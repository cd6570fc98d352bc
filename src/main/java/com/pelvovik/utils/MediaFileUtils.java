/*
 * Adds file helpers on top of FileUtils: reading a whole file into a byte array, copying a file
 * into a content Uri through the ContentResolver, and moving a file into a folder by renaming.
 * Each opens its own streams and closes them before returning.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.net.Uri;

import com.alvaza.base.lib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class MediaFileUtils extends FileUtils {

	 public static byte[] readFileBytes(String filename)
             throws IOException {
         File file = new File(filename);
         // A missing file raises FileNotFoundException rather than returning an empty array.
         if (!file.exists()) {
             throw new FileNotFoundException(filename);
         }
         ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
         BufferedInputStream in = null;
         try {
             in = new BufferedInputStream(new FileInputStream(file));
             int buf_size = 1024;
             byte[] buffer = new byte[buf_size];
             int len = 0;
             while (-1 != (len = in.read(buffer, 0, buf_size))) {
                 bos.write(buffer, 0, len);
             }
             return bos.toByteArray();
         } finally {
             try {
                 if (null != in) {
                     in.close();
                     in = null;
                 }
             } catch (IOException e) {
                 e.printStackTrace();
             }
             bos.close();
         }
     }
	 
	 public static boolean copyFileToUri(Context context, String srcFile, Uri destUri) {
        // Returns false for null arguments, for any IOException including a missing source file,
        // and when the resolver gives no output stream; true only after every byte was written and
        // flushed.
        if (srcFile == null || destUri == null) {
            return false;
        }
        BufferedInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(srcFile));
            outputStream = context.getContentResolver().openOutputStream(destUri);
            if (null != outputStream) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                return true;
            }
        } catch (IOException e) {
        } finally {
            // Close failures are ignored so they cannot change the result already chosen.
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {

            }
        }
        return false;
    }
	 
	    public static boolean moveFiles(String file, String targetDir) {
	        File sourceFile = new File(file);
	        // Only an existing regular file is moved; directories and missing paths give false.
	        // The target folder is created when absent, and the result is that of renameTo onto
	        // targetDir plus the file's own name, e.g. /a/b.mp4 into /c becomes /c/b.mp4.
	        if (sourceFile.exists() && sourceFile.isFile()) {
	            File dir = new File(targetDir);
	            if (!dir.exists()) {
	                dir.mkdirs();
	            }
	            return sourceFile.renameTo(new File(targetDir + File.separator + sourceFile.getName()));
	        }
	        return false;
	    }
}

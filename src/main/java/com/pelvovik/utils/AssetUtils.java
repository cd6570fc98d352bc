/*
 * Reads a text asset into one string, joining its lines with no separator, so a file holding
 * "a\nb" reads as "ab".
 */
package com.pelvovik.utils;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetUtils {
    public static String readAssetText(AssetManager assetManager, String filePath){
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(assetManager.open(filePath));
            BufferedReader bufferedReader = new BufferedReader(is);
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            return stringBuffer.toString();
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        // Any failure to open or read the asset ends here with an empty string; the reader is
        // closed first in finally.
        return "";
    }
}

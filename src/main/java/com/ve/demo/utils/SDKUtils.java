/*
 * Static helpers for the demo: checking that a path holds data, copying an asset into a file,
 * formatting a timestamp in GMT+8, opening the app store page, recording a screen capture in the
 * database, and checking whether a package is installed. The methods share no state and can be
 * called in any order.
 */
package com.ve.demo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ve.demo.R;
import com.ve.demo.dbhelper.DbHelper;
import com.ve.demo.model.VideoInfo;
import com.alvaza.VirtualVideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SDKUtils {
    private static final String TAG = "SDKUtils";

    /**
     * True only for a non-empty path naming an existing entry with a length above zero, so a
     * zero-byte file counts as invalid.
     */
    public static boolean isValidFile(String path) {
        return (!TextUtils.isEmpty(path)) && (new File(path).exists()) && (new File(path).length() > 0);
    }

    /**
     * 拷贝assets内文件到指定目录
     *
     * @param assets   assets
     * @param resPath  assets内路径
     * @param fileName 拷贝到指定目录的路径
     */
    public static boolean assetRes2File(AssetManager assets, String resPath, String fileName) {
        // An existing non-empty target is left untouched and reported as false, the same result as
        // a failure, so false does not by itself mean the copy failed.
        if (isValidFile(fileName)) {
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        OutputStream os = null;
        InputStream in = null;

        try {
            os = new FileOutputStream(fileName);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            if (assets != null) {
                in = assets.open(resPath);
                while ((len = in.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                os.close();
                in.close();
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Deletes the partly written target so that the isValidFile check above does not later
            // treat it as a finished copy.
            new File(fileName).delete();
        } catch (IOException e) {
            e.printStackTrace();
            new File(fileName).delete();
        } finally {
            // Closing here also covers the paths that leave through an exception.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 时间戳转化成日期
     */
    public static String getDate(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixed to GMT+8 whatever the device time zone; for example 0 gives "1970-01-01 08:00:00".
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String date = null;
        try {
            date = format.format(timeMillis);
        } catch (Exception e) {
            // If formatting the given value throws, the current time is formatted instead, so a
            // string is returned either way.
            date = format.format(System.currentTimeMillis());
        }
        return date;
    }

    public static boolean gotoMarket(Context context) {
        // Builds a market URI for this app's own package, so the store opens this app's page.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(it);
            return true;
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Toast.makeText(context, context.getString(R.string.no_app_store), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * 录屏写入数据库
     */
    public static void insertScreenVideo(Context context, String path) {
        long duation;
        // The value from getMediaInfo is multiplied by 1000 and truncated, so 12.5 becomes 12500;
        // the record is then stamped with the current time and the "_sr" tag.
        duation = (int) (VirtualVideo.getMediaInfo(path, null) * 1000);
        VideoInfo info = new VideoInfo(path, System.currentTimeMillis(),
                (int) duation, "_sr");
        DbHelper.getInstance(context).insert(info);
    }

    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // Only whether the lookup throws matters: uri is used as a package name, and
            // NameNotFoundException means no such package is installed.
            pm.getPackageInfo(uri, 256);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * Returns path exactly as given.
     */
    public static String onVideoExport(Context context, String path) {
      return path;
    }
}

/*
 * Keeps short-lived strings in a disk cache under the app cache folder "okhttp3", each entry
 * living two minutes from its write. init stores the application context, and getInstance builds
 * the singleton lazily from it. put wraps the value in CacheInfo with an expiry, stores it as JSON
 * in value slot 0 and flushes. get reads that slot, parses it, and returns the value if it has not
 * expired; otherwise it removes the entry. Every method quietly does nothing, or returns null,
 * while diskCache is null.
 */
package com.dalrivio.publik.utils.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.AlvaZa;
import com.alvaza.base.http.MD5;
import com.dalrivio.publik.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CacheManager {
    private DiskCache diskCache;
    /**
     * Static so getInstance can build the cache without a context argument; it stays null until
     * init runs.
     */
    private static Context appContext;
    private static CacheManager instance;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private CacheManager() {
    }

    private CacheManager(Context context) {
        File cacheFile = cacheDirectory(context,"okhttp3");
        if (cacheFile != null) {
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            // 10 * 1024 * 1024 is 10,485,760 bytes, so a device with that much usable space or
            // less gets no cache at all.
            if (cacheFile.getUsableSpace() > 10 * 1024 * 1024) {
                try {
                    // The third argument asks for one value per entry, which is why put and
                    // readFile only touch index 0.
                    diskCache = DiskCache.open(cacheFile, AlvaZa.getVersionCode(), 1,
                            10 * 1024 * 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static CacheManager getInstance(){
        if(instance == null){
            // If init has not run, appContext is null and the instance is built with a null
            // diskCache. It stays cached that way until close clears it.
            instance = new CacheManager(appContext);
        }
        return instance;
    }

    /**
     * put and get use the key exactly as passed, so a caller wanting hashed keys must call this
     * for both.
     */
    public String getKey(String key){
        return MD5.getMD5(key);
    }

    public void close() {
        // Must run before diskCache is set to null below, since clearDiskCache only deletes the
        // folder while diskCache is non-null.
        clearDiskCache();
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            diskCache = null;
        }
        // Dropping the singleton lets the next getInstance open a fresh cache.
        instance = null;
    }

    private void clearDiskCache() {
        File cacheFile = cacheDirectory(appContext,"okhttp3");
        if (diskCache != null && cacheFile != null) {
            try {
                DiskCache.delete(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加缓存
     */
    public synchronized void put(String key, String data) {
        if (diskCache == null) {
            return;
        }
        OutputStream out = null;
        try {
            DiskCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                out = editor.newOutputStream(0);
                if (out != null) {
                    // The expiry is stamped at write time, so each put for a key restarts its two
                    // minutes.
                    String saved = JsonUtils.toJson(new CacheInfo(data));
                    out.write(saved.getBytes());
                    out.flush();
                }
                // The edit is committed even when no stream was opened.
                editor.commit();
            }
            diskCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 如果没有过期，取出缓存数据
     * @param key 缓存key
     * @param saved 保存的数据
     * @return 原始数据
     */
    private String readIfValid(String key,String saved){
        // A null key returns null before the saved text is parsed.
        if(key == null){
            return null;
        }
        CacheInfo cacheInfo = JsonUtils.fromJson(saved,CacheInfo.CREATOR);
        if(cacheInfo != null) {
            // An entry written at 1,000,000 ms expires at 1,120,000. A read at 1,119,999 returns
            // the data, while a read at 1,120,000 removes the entry and returns null.
            if (cacheInfo.expiredDate > System.currentTimeMillis()) {
                return cacheInfo.data;
            } else {
                remove(key);
            }
        }
        return null;
    }

    /**
     * 读取缓存文件
     * @param key 缓存key
     * @return 文件数据
     */
    private String readFile(String key){
        if (diskCache == null) {
            return null;
        }
        DiskCache.Snapshot snapshot;
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // A missing key gives a null snapshot, so the method falls through to return null.
            snapshot = diskCache.get(key);
            if(snapshot != null) {
                // Any exception here, a failed cast included, is logged and the method returns
                // null.
                inputStream = (FileInputStream) snapshot.getInputStream(0);
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                byte[] data = outputStream.toByteArray();
                // Decodes with the platform default charset, the same one getBytes used in put.
                return new String(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 根据key取出文件，然后判断是否过期
     * @param key  缓存key
     * @return 原始数据
     */
    public String get(String key) {
        // Returns null for an entry that is missing, unreadable or expired, and expired entries
        // are deleted as a side effect.
        return readIfValid(key,readFile(key));
    }

    /**
     * 删除缓存文件
     * @param key 缓存key
     */
    private void remove(String key){
        if(diskCache != null) {
            try {
                diskCache.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存目录
     * @param context 上下文
     * @param cacheName 缓存名称
     * @return 缓存目录
     */
    private File cacheDirectory(Context context, String cacheName) {
        // A null context yields no folder, which leaves diskCache null in the constructor.
        if (context == null) return null;
        return new File(context.getCacheDir(), cacheName);
    }

    /**
     * Parcelable only so JsonUtils.fromJson can use CREATOR. The Parcel constructor must read
     * fields in the same order writeToParcel writes them.
     */
    private static class CacheInfo implements Parcelable {
        private long expiredDate;
        private String data;

        protected CacheInfo(Parcel in) {
            expiredDate = in.readLong();
            data = in.readString();
        }

        public static final Creator<CacheInfo> CREATOR = new Creator<CacheInfo>() {
            @Override
            public CacheInfo createFromParcel(Parcel in) {
                return new CacheInfo(in);
            }

            @Override
            public CacheInfo[] newArray(int size) {
                return new CacheInfo[size];
            }
        };

        public CacheInfo(String data) {
            this.data = data;
            // 1000 * 60 * 2 is 120,000 ms.
            long expriedTime = 1000 * 60 * 2;//两分钟时间
            this.expiredDate = System.currentTimeMillis() + expriedTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(expiredDate);
            dest.writeString(data);
        }
    }
}

/*
 * Gives the app one shared entry point to the AlexDb database, wrapping the video and bean DAOs so
 * callers need only a Context. getInstance creates the helper on first use with the application
 * context and hands back the same object afterwards. Each public method forwards to a DAO and
 * returns null or 0, or does nothing, when mAlexDb is null.
 */
package com.ve.demo.dbhelper;

import android.content.Context;
import android.util.Log;

import com.ve.demo.model.MBean;
import com.ve.demo.model.VideoInfo;

import java.util.List;

public class DbHelper {
    private String TAG = "DbHelper";
    private static DbHelper instance = null;

    private final AlexDb mAlexDb;

    private DbHelper(Context context) {
        mAlexDb = AlexDb.create(context.getApplicationContext());
    }

    /**
     * The lock is taken only while instance is still null, and null is checked again inside it;
     * Context arguments passed after the first creation are ignored.
     */
    public static DbHelper getInstance(Context context) {
        if(instance==null){
            synchronized (DbHelper.class){
                if(instance==null){
                    instance = new DbHelper(context);
                }
            }
        }
        return instance;
    }

    public List<VideoInfo> getVideoList(String str) {
        if (mAlexDb != null) {
            return mAlexDb.videoDao().getAll(str);
        }
        return null;
    }

    /**
     * Calls update, not insert, so a bean with no stored row changes nothing and logs a count of
     * 0.
     */
    public void put(VideoInfo bean) {
        if (mAlexDb != null) {
            int count = mAlexDb.videoDao().update(bean);
            Log.e(TAG, "put: "+count+" >"+ bean);
        }
    }

    public int delete(VideoInfo bean) {
        if (mAlexDb != null) {
            return mAlexDb.videoDao().delete(bean);
        }
        return 0;
    }

    public long insert(VideoInfo bean) {
        if (mAlexDb != null) {
            return mAlexDb.videoDao().insert(bean);
        }
        return 0;
    }

    public void put(MBean rbean) {
        if (mAlexDb != null) {
            mAlexDb.beanDao().update(rbean);
        }
    }

    public int delete(MBean rbean) {
        if (mAlexDb != null) {
            return mAlexDb.beanDao().delete(rbean);
        }
        return 0;
    }

    public long insert(MBean rbean) {
        if (mAlexDb != null) {
            return mAlexDb.beanDao().insert(rbean);
        }
        return 0;
    }
}

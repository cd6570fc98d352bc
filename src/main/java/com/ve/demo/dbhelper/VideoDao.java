/*
 * Declares the Room operations for VideoInfo rows in the meterlist table: replace-on-conflict
 * insert, key-matched update and delete, and a category-name lookup.
 */
package com.ve.demo.dbhelper;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ve.demo.model.VideoInfo;

import java.util.List;

@Dao
public interface VideoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(VideoInfo bean);

    @Update
    int update(VideoInfo bean);

    @Update
    int updateAll(VideoInfo... bean);

    @Update
    int updateAll(List<VideoInfo> bean);

    @Delete
    int delete(VideoInfo bean);

    /**
     * The name is bound into LIKE, so % and _ act as wildcards; results come highest id first.
     */
    @Query("SELECT * FROM meterlist where categoryname like:name order by id DESC")
    List<VideoInfo> getAll(String name);

}

/*
 * Declares the Room operations for MUserBean rows in the userList table: replace-on-conflict
 * insert, key-matched update, delete by userId, and lookups of all rows or one by userId.
 */
package com.ve.demo.dbhelper;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ve.demo.model.MUserBean;

import java.util.List;

@Dao
public interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(MUserBean bean);

    @Update
    int update(MUserBean bean);

    @Query("DELETE  FROM userList where userId=:userid")
    int deleteBeanById(String userid);

    @Query("SELECT * FROM userlist")
    List<MUserBean> getAll();

    @Query("SELECT * FROM userlist where userId like:userid ")
    MUserBean getByUserId(String userid);
}

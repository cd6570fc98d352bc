/*
 * Room entity for the userList table: each row pairs a non-null text primary key, userId, with one
 * text value kept in userBeanText.
 */
package com.ve.demo.model;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Keep
@Entity(tableName = "userList")
public class MUserBean {
    @NotNull
    @PrimaryKey
    @ColumnInfo(name = "userId")
    private String userId;
    /**
     * The column is named userBeanData, not after the field, so SQL must use that name.
     */
    @ColumnInfo(name = "userBeanData")
    private String userBeanText;


    public String getUserBeanText() {
        return userBeanText;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserBeanText(String userBeanText) {
        this.userBeanText = userBeanText;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "MUserBean{" +
                "userId='" + userId + '\'' +
                ", userBeanText='" + userBeanText + '\'' +
                '}';
    }
}

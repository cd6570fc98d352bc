package com.ve.demo.model;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Room entity for table beanList: one material (music, sticker, effect ...) the app downloaded
 * or listed, with its category, where it came from and where it is kept.
 */
@Keep
@Getter
@Setter
@Entity(tableName = "beanList")
public class MBean {
    @PrimaryKey(autoGenerate = true)
    private int Id;
    private int categoryId;
    private String categoryName;
    private int materialId;
    private int type;
    private int isMaterial;
    private String url;
    private String cover;
    private String name;
    private String enName;
    private long updateTime;
    private String localPath;
    private int duration;
}

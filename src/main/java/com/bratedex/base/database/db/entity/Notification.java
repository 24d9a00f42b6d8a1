package com.bratedex.base.database.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "notification", indices = {@Index(value = {"id"}, unique = true)})
public class Notification implements Serializable {
    // With autoGenerate, an id left at 0 counts as unset and Room assigns the next id on insert.
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo
    public String image;
    @ColumnInfo
    public String title;
    @ColumnInfo
    public String body;
    @ColumnInfo
    public boolean isRead;
    @ColumnInfo
    public long time;
    @ColumnInfo
    public String redirect_type;
    @ColumnInfo
    public String pro_cat_id;
}

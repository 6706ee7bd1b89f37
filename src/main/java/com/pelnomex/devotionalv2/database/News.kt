/*
 * Room entity for a news post keyed by post_id; Gson SerializedName maps JSON keys such as postID
 * onto it, and Serializable allows Java serialization.
 */
package com.pelnomex.devotionalv2.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity(tableName = "News")
class News : Serializable {
    @PrimaryKey
    @ColumnInfo(name = "post_id")
    @SerializedName("postID")
    lateinit var newsID : String
    @ColumnInfo(name = "title")
    lateinit var title : String
    @ColumnInfo(name = "image_url")
    @SerializedName("imageURL")
    lateinit var imageUrl : String
    @ColumnInfo(name = "date")
    @SerializedName("date")
    lateinit var updatedDate : String
    /**
     * The url property is persisted in the message column.
     */
    @ColumnInfo(name = "message")
    lateinit var url : String
    @ColumnInfo(name = "language")
    lateinit var language : String
}

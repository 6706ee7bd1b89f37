/*
 * Room row for a god keyed by god_id, with two names and an image URL; Slokha rows reference that
 * key.
 */
package com.pelnomex.devotionalv2.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class God {
    @PrimaryKey
    @ColumnInfo(name = "god_id")
    lateinit var godID : String
    @ColumnInfo(name = "god_name")
    lateinit var godName : String
    @ColumnInfo(name = "god_name_en")
    lateinit var godNameEn : String
    @ColumnInfo(name = "image_url")
    lateinit var imageUrl : String
}

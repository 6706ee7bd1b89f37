/*
 * Room entity for a slokha owned by a god: god_id is an indexed foreign key to God, so inserting a
 * slokha needs its God row already stored.
 */
package com.pelnomex.devotionalv2.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(foreignKeys = [ForeignKey(
    entity = God::class,
    parentColumns = ["god_id"],
    childColumns = ["god_id"]
)])
class Slokha {
    @PrimaryKey
    @ColumnInfo(name = "slokha_id")
    lateinit var slokhaNameEn : String
    @ColumnInfo(name = "slokha_name")
    lateinit var slokhaName : String
    @ColumnInfo(name = "music_url")
    lateinit var musicUrl : String
    @ColumnInfo(name = "god_id", index = true)
    lateinit var godID : String
    @ColumnInfo(name = "is_playing")
    @Ignore
    var isPlaying: Boolean? = false
    @ColumnInfo(name = "isFavorite")
    var isFavorite: Boolean? = false
    @ColumnInfo(name = "dynamic_link")
    lateinit var dynamicLink: String
}

/*
 * Room database over the God, Slokha and News tables, reached through its single DevotionalDao
 * accessor.
 */
package com.pelnomex.devotionalv2.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [God::class, Slokha::class, News::class], version = 4, exportSchema = false)
abstract class DevotionalDatabase : RoomDatabase() {
    abstract fun devotionalDao() : DevotionalDao
}

package com.pelnomex.devotionalv2.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.ArrayList

@Dao
interface DevotionalDao {

    @Query("SELECT * FROM God")
    fun getAllGods(): Array<God>

    /**
     * With the default conflict strategy, inserting a god_id that already exists aborts and
     * throws.
     */
    @Insert
    fun insertAllGods(gods: Array<God>)

    /**
     * Returns an empty array when no row has that god ID.
     */
    @Query("SELECT * FROM Slokha where god_id =:godID")
    fun getAllSlokhas(godID: String): Array<Slokha>

    @Insert
    fun insertAllSlokhas(slokhas: Array<Slokha>)

    @Query("SELECT * FROM News")
    fun getAllNews(): Array<News>

    /**
     * A page that holds news already stored keeps the stored rows and adds the new ones.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAllNews(news: ArrayList<News>)

    @Insert
    fun insertNews(news: News)
}

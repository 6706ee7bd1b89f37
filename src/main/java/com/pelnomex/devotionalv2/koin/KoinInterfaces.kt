/*
 * Declares Koin modules that supply app dependencies: one shared Room database and its DAO,
 * Firebase Analytics for a caller-given Context, and a banner ad size plus a fresh ad request on
 * each resolve.
 */
package com.pelnomex.devotionalv2.koin

import android.content.Context
import android.util.DisplayMetrics
import com.pelnomex.devotionalv2.R
import com.pelnomex.devotionalv2.database.DevotionalDatabase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.room.Room
import org.jetbrains.anko.windowManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
    single {
        val context = androidContext()
        // The language string is part of the database file name, so each locale's resource value
        // opens its own database file.
        val language = androidContext().getString(R.string.language)
        // When the schema version changes and no migration is defined, Room drops and recreates
        // the tables, so stored data is lost.
        Room.databaseBuilder(context,DevotionalDatabase::class.java,"database-name$language").fallbackToDestructiveMigration()
            .build()
    }
    single {
        // Built from the single database, so every caller shares one DAO.
        get<DevotionalDatabase>().devotionalDao()
    }
}

val networkModule = module {
}

val analytics = module {
    factory { (context : Context) ->
        FirebaseAnalytics.getInstance(context)
    }
}
val adView = module {
    // Anchored adaptive banner sized to the full screen width in dp
    factory { (context : Context?) ->
        val display = context!!.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // For example, 1080 px at density 2.625 gives 411.43, which toInt truncates to 411 dp.
        val adWidth = (outMetrics.widthPixels / outMetrics.density).toInt()
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }
    factory {
        AdRequest.Builder().build()
    }
}

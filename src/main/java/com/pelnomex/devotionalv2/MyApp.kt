/*
 * Application subclass that sets up app-wide state once per process: it starts Koin with three
 * modules, opens the greenDAO database, loads every music item into SingleTon, initializes
 * Firebase and, on Android O and later, creates the notification channel. It also binds and starts
 * MusicService on request, and hands the service the list that onCreate loaded once the binding
 * connects. The companion exposes the instance stored in init as a static context and as the
 * "Devotional" SharedPreferences.
 */
package com.pelnomex.devotionalv2

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.pelnomex.devotionalv2.db.DaoMaster
import com.pelnomex.devotionalv2.db.DaoSession
import com.pelnomex.devotionalv2.koin.adView
import com.pelnomex.devotionalv2.koin.analytics
import com.pelnomex.devotionalv2.koin.databaseModule
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import org.greenrobot.greendao.database.Database
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MyApp:Application() {
    var daoSession: DaoSession? = null
    private var playIntent: Intent? = null
    @JvmField
    var musicService: MusicService? = null

    companion object {
        /**
         * Assigned in init while the Application is being constructed, so context and
         * sharedPreferences can be read from anywhere in the process after that.
         */
        private lateinit var instance: Context
        const val ENCRYPTED = false

        @JvmStatic
        val context: MyApp
            get() = instance as MyApp

        @JvmStatic
        val sharedPreferences: SharedPreferences
            get() = instance.getSharedPreferences("Devotional", MODE_PRIVATE)
    }

    private  var isInitialized: Boolean = false
    init {
        instance = this

    }

    fun startService() {
        // A non-null playIntent means the service is already bound and started, so repeated calls
        // do nothing until stopService clears it.
        if (playIntent == null) {
            playIntent = Intent(this, MusicService::class.java)
            // Binding is asynchronous, so musicService stays null here and is only filled in by
            // onServiceConnected.
            bindService(playIntent, serviceConnection, BIND_AUTO_CREATE)
            // On O and later the platform call is used directly; ContextCompat also covers older
            // versions, where it falls back to a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playIntent)
            } else {
                ContextCompat.startForegroundService(this, playIntent!!)
            }
        }
    }

    /**
     * Undoes startService in reverse order, then clears playIntent so the next startService binds
     * and starts again.
     */
    fun stopService() {
        unbindService(serviceConnection)
        stopService(playIntent)
        playIntent = null
        musicService = null
    }

    var serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {

            // The cast relies on MusicService returning a MusicBinder from its binding.
            val binder = service as MusicService.MusicBinder
            //get service
            musicService = binder.service
            musicService?.setList(SingleTon.sharedInstance().musicItemsList)

        }

        override fun onServiceDisconnected(name: ComponentName) {
            musicService = null
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        stopService()
    }

    var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate() {
        super.onCreate()

        startKoin {
            modules(listOf(databaseModule, analytics, adView))
            androidContext(this@MyApp)
        }


        // Opens or creates the "devotional-db" database. greenDAO's DevOpenHelper drops and
        // recreates all tables on a schema upgrade.
        val helper = DaoMaster.DevOpenHelper(this, "devotional-db")
        val db: Database = helper.writableDb
        daoSession = DaoMaster(db).newSession()
        // Every MusicItem row is loaded at startup, so the list is already in SingleTon when
        // onServiceConnected passes it on.
        SingleTon.sharedInstance().musicItemsList = daoSession?.musicItemDao?.loadAll()
        FirebaseApp.initializeApp(this@MyApp)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // MusicService and ReminderService post to this channel, named by app_name.
            val channel = NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }

    }
    public fun trackEvent(){
        val param = Bundle()
        param .putString("content_type", "")
    }
}

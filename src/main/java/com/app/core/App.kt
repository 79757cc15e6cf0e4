package com.app.core

import android.app.Application
import android.content.Context
import app.di.modules.getModules
import app.main.util.NotificationHelper
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The application: holds the instance that the utilities read and starts what the code needs.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else starts, so code started below can already read App.instance.
        instance = this
        MMKV.initialize(this)
        NotificationHelper.init(this)
        // One Koin per process: a new Application (as in each Robolectric test) replaces the old.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(getModules())
        }
    }

    fun getContext(): Context = this

    companion object {
        /**
         * lateinit: a read before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }
}

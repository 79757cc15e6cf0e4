package com.app.core

import android.app.Application
import com.tencent.mmkv.MMKV

/**
 * The application: holds the instance that the utilities read and starts what the code needs.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var instance: App
    }
}

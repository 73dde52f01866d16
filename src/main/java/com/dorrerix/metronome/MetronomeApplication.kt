package com.dorrerix.metronome

import android.app.Application
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.di.appModule
import com.dorrerix.sdk.common.manager.AppLifecycleManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MetronomeApplication : Application() {
    companion object {
        lateinit var instance: MetronomeApplication
            private set

        fun app(): MetronomeApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        BaseValue.init(this)
        AppLifecycleManager.register(this)
        startKoin {
            androidContext(this@MetronomeApplication)
            modules(appModule)
        }
    }
}

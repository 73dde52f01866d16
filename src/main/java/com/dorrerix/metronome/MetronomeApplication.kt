package com.dorrerix.metronome

import android.app.Application
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.di.appModule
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
        // The About page shows the version from here.
        BaseValue.save("key_version", packageManager.getPackageInfo(packageName, 0).versionName ?: "")
        startKoin {
            androidContext(this@MetronomeApplication)
            modules(appModule)
        }
    }
}

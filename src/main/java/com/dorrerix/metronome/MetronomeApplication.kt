package com.dorrerix.metronome

import android.app.Application
import app.prefs.ApiKeys
import com.dorrerix.base.BaseValue
import com.dorrerix.metronome.di.appModule
import com.dorrerix.metronome.utils.UMengEvent
import com.umeng.commonsdk.UMConfigure
import dorrerix.log.DorrerixLog
import flutter.activity.plugin.HostApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import prefs.PrefsManager

class MetronomeApplication : Application(), HostApi {
    companion object {
        lateinit var instance: MetronomeApplication
            private set

        fun app(): MetronomeApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        BaseValue.init(this)
        DorrerixLog.init(this)
        // The About page shows the version from here.
        BaseValue.save("key_version", packageManager.getPackageInfo(packageName, 0).versionName ?: "")
        startKoin {
            androidContext(this@MetronomeApplication)
            modules(appModule)
        }
    }

    /** Starts the analytics once the user has agreed to the privacy terms. */
    override fun init() {
        UMConfigure.init(this, ApiKeys.appKey(), PrefsManager.channel(), UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    override fun dispatch(action: String) = UMengEvent(action)

    override fun dispatchWithParams(action: String, params: Map<String, String>) = UMengEvent(action, params)
}

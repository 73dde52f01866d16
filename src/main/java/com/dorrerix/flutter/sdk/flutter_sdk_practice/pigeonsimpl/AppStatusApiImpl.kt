/*
 * Forwards app-wide foreground and background transitions to Flutter over the plugin's binary
 * messenger. The process lifecycle is observed only between activity attach and detach. The
 * Flutter side's reply is ignored.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import pigeon.AppStatusFlutterApi
import flutter.activity.plugin.ActivityTracker

class AppStatusApiImpl(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding,
) : ActivityTracker(), LifecycleObserver {
    private val flutterApi: AppStatusFlutterApi = AppStatusFlutterApi(flutterPluginBinding.binaryMessenger)

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        // The lifecycle registry catches a new observer up to the current state, so registering
        // while the app is started calls onForeground at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        flutterApi.sendBackground { }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        flutterApi.sendForeground { }
    }

}

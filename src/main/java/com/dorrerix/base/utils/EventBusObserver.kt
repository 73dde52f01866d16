/*
 * Ties an owner's EventBus subscription to its lifecycle: the owner is registered on create and
 * unregistered on destroy, and both steps are logged. Add it only once per owner, because EventBus
 * rejects a second register. The owner also needs at least one @Subscribe method.
 */
package com.dorrerix.base.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.AppLogger
import org.greenrobot.eventbus.EventBus

class EventBusObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        AppLogger.log("EventBusObserverLog onCreate $owner")
        EventBus.getDefault().register(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        AppLogger.log("EventBusObserverLog onDestroy $owner")
        EventBus.getDefault().unregister(owner)
    }
}

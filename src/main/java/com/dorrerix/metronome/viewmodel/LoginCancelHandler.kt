/*
 * Cancels the pending login call when its coroutine is cancelled, unless already cancelled.
 */
package com.dorrerix.metronome.viewmodel

import okhttp3.Call

internal class LoginCancelHandler(private val call: Call): (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        if(!call.isCanceled()) {
            call.cancel()
        }
    }
}

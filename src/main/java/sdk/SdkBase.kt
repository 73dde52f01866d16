package sdk

import com.dorrerix.metronome.MetronomeApplication
import flutter.activity.plugin.HostApi

object SdkBase {
    /** Starts the SDKs that wait for the user's consent; the application knows which. */
    fun initialize() {
        (MetronomeApplication.instance as HostApi).init()
    }
}

package files

import android.app.Activity
import android.content.res.AssetFileDescriptor
import com.dorrerix.metronome.MetronomeApplication
import io.flutter.FlutterInjector

object AssetFileOpener {
    /** The Flutter asset at path, packed under the app's assets. */
    fun openAssetFd(activity: Activity, path: String): AssetFileDescriptor =
        activity.assets.openFd(FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path))
}

object StorageCleaner {
    /** Deletes the app's cached files. */
    fun clear() {
        MetronomeApplication.instance.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}

/*
 * Holds app-wide lookup data: a lazily parsed map from instrument key to display name, read from a
 * bundled JSON asset, plus API keys and server-dependent settings. The test-server flag is read
 * once when the object initializes, so changing it later leaves configToken and baseUrl as they
 * were.
 */
package app.instrument

import app.prefs.ApiKeys
import prefs.PrefsManager
import app.util.MoshiHolder
import com.dorrerix.metronome.MetronomeApplication
import com.dorrerix.metronome.data.entity.InstrumentBundles
import java.io.BufferedReader
import java.io.InputStreamReader

object InstrumentRepository {
    /**
     * This is parsed on first access. A null parse result or a missing list gives an empty map. If
     * a key repeats, associate keeps the last display name.
     */
    val instruments: Map<String, String> by lazy {
        MetronomeApplication.app()
            .assets
            .open("instrumentList.json")
            .use { inputStream ->
                InputStreamReader(inputStream).use { isr ->
                    BufferedReader(isr).use { reader ->
                        val json = reader.readText()
                        MoshiHolder.moshi.adapter(InstrumentBundles::class.java).fromJson(json)
                            ?.instrumentList?.associate { it.instrument to it.display }
                            ?: linkedMapOf()
                    }
                }
            }
    }
    val appKey = ApiKeys.appKey()
    val secretKey = ApiKeys.secretKey()
    /**
     * Picks one of two tokens by the test-server preference, evaluated only at object
     * initialization.
     */
    val configToken = if (PrefsManager.isTestServer()) {
        "sv07z0s9ihk+o69fBKQIbsrGZQoAR1gNZOlA2+aTmZQ="
    } else {
        "zRc3BW5OqRgtQ0jfk2CsazPMz1lFGMAZtAMMlXzrnck="
    }
    val baseUrl = if (PrefsManager.isTestServer()) {
        "https://base-d.resources.example/j/1pmym1j"
    } else {
        "https://base.resources.example/j/u09mk5"
    }
    val oneToTen = arrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
    val powersOfTwo = arrayOf(2, 4, 8, 16)
}

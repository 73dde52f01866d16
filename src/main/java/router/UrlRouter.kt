package router

import android.content.Intent
import com.dorrerix.metronome.MetronomeApplication
import com.dorrerix.metronome.ui.WebViewActivity

/**
 * Opens a link the app is handed in WebViewActivity; an empty link opens nothing.
 */
class UrlRouter {
    fun open(url: String) {
        if (url.isEmpty()) return
        val context = MetronomeApplication.instance
        context.startActivity(Intent(context, WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_WEB_URL, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        val instance = UrlRouter()
    }
}

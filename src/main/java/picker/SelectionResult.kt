package picker

import android.content.Intent
import android.net.Uri

object SelectionResult {
    /**
     * The pictures a picker returned: each item of a multiple selection, or its one uri.
     */
    fun obtainUris(intent: Intent?): List<Uri> {
        val clip = intent?.clipData ?: return listOfNotNull(intent?.data)
        return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
    }
}

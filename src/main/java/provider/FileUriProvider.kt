package provider

import android.app.Activity
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileUriProvider {
    /** A content Uri other apps may read, through the app's file provider. */
    fun getUriForFile(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
}

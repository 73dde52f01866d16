/*
 * Reports which of a fixed set of packages are installed on the device. buildInstalledAppsJson
 * walks APP_NAMES, asks isInstalled about each package name and stores the resulting boolean under
 * that entry's short key. getAppDisplayName is a separate lookup from package name to a Chinese
 * display label and does not read APP_NAMES. The Context.isInstalled extension at the end
 * delegates to the same check.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager

import org.json.JSONObject

object InstalledAppsHelper {

    fun buildInstalledAppsJson(context: Context): JSONObject {
        val json = JSONObject()

        // Each JSON key is a map value, not the package name, so the result looks like {"wechat":
        // true, "qq": false, ...}.
        APP_NAMES.forEach { (packageName, name) ->
            val installed = isInstalled(context, packageName)

            json.put(name, installed)
        }

        return json
    }


    /**
     * Maps package name to the key used in the JSON. All 23 values are distinct, so no entry
     * overwrites another key in buildInstalledAppsJson.
     */
    val APP_NAMES = mapOf(
        "com.tencent.mm" to "wechat",
        "com.tencent.mobileqq" to "qq",
        "com.qufaya.couple" to "couple",
        "com.qufaya.anniversary" to "memorial",
        "com.qufaya.menstruation" to "menstruation",
        "com.dorrerix.partnertrainingai" to "partnertrainingai",
        "com.dorrerix.konwrhythm" to "knowrhythm",
        "com.dorrerix.partnertrainingstudent" to "partnertrainingstudent",
        "com.dorrerix.partnertrainingteacher" to "partnertrainingteacher",
        "com.dorrerix.tuner" to "laiyintuner",
        "com.dorrerix.violin" to "laiyinviolin",
        "com.dorrerix.piano" to "xihangpiano",
        "com.dorrerix.metronome" to "metronome",
        "com.dorrerix.footprint" to "xihangfootprint",
        "com.dorrerix.sksh" to "findyou",
        "com.dorrerix.guitar" to "laiyinguitar",
        "com.dorrerix.vocalmusic" to "vocalmusic",
        "com.dorrerix.teleprompter" to "laiyinprompt",
        "com.dorrerix.musictheory" to "laiyinmusictheory",
        "com.dorrerix.editscore" to "editscore",
        "com.dorrerix.ukulele" to "ukulele",
        "com.dorrerix.copywriting" to "copywriting",
        "com.dorrerix.guzheng" to "guzheng"
    )

    // 检查应用是否安装
    fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Only whether this throws matters; the returned PackageInfo is discarded.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // NameNotFoundException means the package manager has no such package, which is
            // reported as not installed.
            false
        }
    }

    /**
     * Only com.dorrerix packages get a label here. The com.tencent and com.qufaya entries of
     * APP_NAMES, and any other package, get the generic fallback.
     */
    fun getAppDisplayName(packageName: String): String {
        return when (packageName) {
            "com.dorrerix.piano" -> "来音钢琴"
            "com.dorrerix.tuner" -> "来音调音器"
            "com.dorrerix.guitar" -> "来音吉他"
            "com.dorrerix.partnertrainingai" -> "来音智能陪练"
            "com.dorrerix.footprint" -> "灵敢足迹"
            "com.dorrerix.ukulele" -> "来音尤克里里"
            "com.dorrerix.sksh" -> "时刻守护"
            "com.dorrerix.metronome" -> "来音节拍器"
            "com.dorrerix.violin" -> "来音小提琴"
            "com.dorrerix.vocalmusic" -> "开嗓练声"
            "com.dorrerix.guzheng" -> "来音古筝"
            "com.dorrerix.musictheory" -> "乐理手册"
            "com.dorrerix.partnertrainingstudent" -> "来音练琴"
            "com.dorrerix.teleprompter" -> "灵敢提词器"
            "com.dorrerix.copywriting" -> "灵敢文案提取"
            "com.dorrerix.partnertrainingteacher" -> "来音练琴老师端"
            "com.dorrerix.editscore" -> "来音制谱"
            "com.dorrerix.konwrhythm" -> "懂音律"
            else -> "第三方应用"
        }
    }
}

/**
 * Lets callers write context.isInstalled("com.tencent.mm") instead of passing the context
 * explicitly.
 */
fun Context.isInstalled(packageName: String): Boolean = InstalledAppsHelper.isInstalled(this, packageName)

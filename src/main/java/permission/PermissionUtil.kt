/*
 * Runs a runtime-permission request as a step-by-step flow on one activity. The caller's list is
 * first narrowed to ungranted permissions, then grouped by shared label, and each group is asked
 * for in turn with an explanation dialog shown over the system prompt. State lives in this
 * singleton between calls, so the host activity must pass its onRequestPermissionsResult and
 * onActivityResult calls to the matching methods here for the flow to move on. Groups that can no
 * longer be asked for at runtime are sent to a system settings screen, and on return the pending
 * list is checked again. The flow ends through the success or failure callback, or the suspending
 * variant resumes with true or false.
 */
package permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.dialog.ConfirmDialog
import app.dialog.PermissionTipsDialog
import logging.AppLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Holds one request at a time: a new call to requestWithReason replaces the stored callbacks,
 * reason, options and pending list of any earlier one.
 */
@SuppressLint("InlinedApi")
object PermissionUtil {
    /**
     * The two request codes tell the result entry points apart: one marks the system permission
     * prompt, the other the settings screen opened by goSetting.
     */
    private const val REQUEST_PERMISSION_CODE = 111
    private const val REQUEST_SETTING_CODE = 112

    /**
     * Callbacks of the current request. Each is set to null once invoked, and the result handlers
     * return early while either is null, so no step runs after the flow has ended.
     */
    private var successCallback: (() -> Unit)? = null
    private var failedCallback: (() -> Unit)? = null
    /**
     * Optional replacement for the default settings dialog, stored by requestWithReason and used
     * by showGoSettingDialog.
     */
    private var onShowGoSettingDialog: ((
        notGrantedPermissions: List<String>,
        activity: Activity,
        dialogOnCanceled: () -> Unit,
        dialogOnSure: (notGrantedPermissions: List<String>, activity: Activity) -> Unit
    ) -> Unit)? = null
    /**
     * The explanation dialog shown alongside the system prompt, kept so it can be closed when
     * results arrive or the request fails.
     */
    private var dialog: PermissionTipsDialog? = null

    /**
     * Permissions that share a label form one group, which is requested together and named once in
     * dialogs. A permission missing from this map makes requestWithReason fail.
     */
    private val permissionLabels = mapOf(
        Manifest.permission.CAMERA to "相机",
        Manifest.permission.RECORD_AUDIO to "麦克风",
        Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
        Manifest.permission.ACCESS_MEDIA_LOCATION to "位置信息",
        Manifest.permission.READ_MEDIA_IMAGES to "照片和视频",
        Manifest.permission.READ_MEDIA_VIDEO to "照片和视频",
        Manifest.permission.BLUETOOTH to "蓝牙",
        Manifest.permission.BLUETOOTH_SCAN to "蓝牙",
        Manifest.permission.BLUETOOTH_ADVERTISE to "蓝牙",
        Manifest.permission.BLUETOOTH_CONNECT to "蓝牙",
        Manifest.permission.ACCESS_FINE_LOCATION to "定位",
        Manifest.permission.ACCESS_COARSE_LOCATION to "定位",
        Manifest.permission.ACCESS_BACKGROUND_LOCATION to "后台定位",
        Manifest.permission.POST_NOTIFICATIONS to "通知",
        Manifest.permission.SYSTEM_ALERT_WINDOW to "悬浮窗",
        Manifest.permission.CALL_PHONE to "打电话",
        Manifest.permission.READ_CONTACTS to "通讯录"
    )

    /**
     * @param activity activity
     * @param function 功能名称
     * @param failed    权限授权失败回调
     * @param showGoSettingDialog true:需要开启权限，false:可选择开启权限
     * @param onShowGoSettingDialog 自定义去设置弹窗
     * @param success   权限授权成功回调
     */
    fun request(
        activity: Activity,
        function: String,
        permissions: List<String>,
        showGoSettingDialog: Boolean = true,
        onShowGoSettingDialog: ((
            notGrantedPermissions: List<String>,
            activity: Activity,
            dialogOnCanceled: () -> Unit,
            dialogOnSure: (notGrantedPermissions: List<String>, activity: Activity) -> Unit
        ) -> Unit)? = null,
        failed: () -> Unit = {},
        success: () -> Unit
    ) {
        // The function name is put in front of a fixed sentence to form the reason text shown in
        // every dialog of this request.
        val reason = "${function}需要开启以下权限才能正常使用"
        requestWithReason(
            activity = activity,
            reason = reason,
            permissions = permissions,
            showGoSettingDialog = showGoSettingDialog,
            onShowGoSettingDialog = onShowGoSettingDialog,
            failed = failed,
            success = success,
        )
    }

    /**
     * Suspending form of request: it returns true when every permission ends up granted and false
     * on any failure path.
     */
    suspend fun requestAwait(
        activity: Activity,
        function: String,
        permissions: List<String>,
        showGoSettingDialog: Boolean = true,
        onShowGoSettingDialog: ((
            notGrantedPermissions: List<String>,
            activity: Activity,
            dialogOnCanceled: () -> Unit,
            dialogOnSure: (notGrantedPermissions: List<String>, activity: Activity) -> Unit
        ) -> Unit)? = null
    ): Boolean {
        val reason = "${function}需要开启以下权限才能正常使用"
        return awaitRequest(
            activity = activity,
            reason = reason,
            permissions = permissions,
            showGoSettingDialog = showGoSettingDialog,
            onShowGoSettingDialog = onShowGoSettingDialog
        )
    }

    fun requestWithReason(
        activity: Activity,
        reason: String,
        permissions: List<String>,
        showGoSettingDialog: Boolean,
        onShowGoSettingDialog: ((
            notGrantedPermissions: List<String>,
            activity: Activity,
            dialogOnCanceled: () -> Unit,
            dialogOnSure: (
                notGrantedPermissions: List<String>,
                activity: Activity
            ) -> Unit
        ) -> Unit)?,
        failed: () -> Unit,
        success: () -> Unit
    ) {
        AppLogger.error("testccc   requestWithReason:$reason")
        // Callbacks are stored before any check so that the early exits below can report through
        // invokeSuccess and failedPermission.
        this.failedCallback = failed
        this.successCallback = success

        val permissionList = filterUngranted(activity, permissions)
        // Nothing is left to ask for, so success fires at once without any dialog.
        if (permissionList.isEmpty()) {
            invokeSuccess()
            return
        }
        if (reason.isEmpty()) {
            AppLogger.error("PermissionUtil error: reason is empty")
            failedPermission()
            return
        }
        // Every pending permission must have a label, because grouping and dialog titles look it
        // up; requestNextGroup relies on this when it reads the group with !!.
        val notRegisteredPermissions = permissionList.filter { permissionLabels[it] == null }
        if (notRegisteredPermissions.isNotEmpty()) {
            AppLogger.error("PermissionUtil error: ${notRegisteredPermissions.joinToString()} is not registered in the permissionMap")
            failedPermission()
            return
        }

        // The pending list is replaced, not merged, with the ungranted permissions of this call.
        pendingPermissions.clear()
        pendingPermissions.addAll(permissionList)
        this.reason = reason
        this.showGoSettingDialog = showGoSettingDialog
        this.onShowGoSettingDialog = onShowGoSettingDialog
        requestNextGroup(activity)
    }

    /**
     * Bridges the callbacks to a coroutine: the failure callback resumes it with false and the
     * success callback with true.
     */
    private suspend fun awaitRequest(
        activity: Activity,
        reason: String,
        permissions: List<String>,
        showGoSettingDialog: Boolean,
        onShowGoSettingDialog: ((
            notGrantedPermissions: List<String>,
            activity: Activity,
            dialogOnCanceled: () -> Unit,
            dialogOnSure: (notGrantedPermissions: List<String>, activity: Activity) -> Unit
        ) -> Unit)?
    ): Boolean = suspendCancellableCoroutine { continuation ->
        requestWithReason(
            activity = activity,
            reason = reason,
            permissions = permissions,
            showGoSettingDialog = showGoSettingDialog,
            onShowGoSettingDialog = onShowGoSettingDialog,
            failed = { continuation.resume(false) },
            success = { continuation.resume(true) }
        )
    }

    /**
     * Closes the explanation dialog if one is showing, then reports failure once. The success
     * callback stays set, but the result handlers stop at the null failure callback.
     */
    private fun failedPermission() {
        dialog?.cancel()
        failedCallback?.invoke()
        failedCallback = null
    }

    /**
     * Explanation text of the current request, used by both the request dialog and the settings
     * dialog.
     */
    private var reason = ""

    /**
     * Whether a group that needs the settings screen may be offered there; when false, such a
     * group fails the request.
     */
    private var showGoSettingDialog = true

    // 存储权限是同一组
    private val groupedPermissions = mutableMapOf<String, MutableList<String>>()

    // 要请求的权限
    private var pendingPermissions = mutableListOf<String>()

    // 过滤出未授权的权限
    private fun filterUngranted(activity: Activity, permissions: List<String>): List<String> {
        // Goes through isGranted, so overlay and notification permissions are checked through
        // their own APIs.
        return permissions.filter { !isGranted(it, activity) }
    }

    /**
     * 前往应用设置
     * @param permations List<String> 原始权限列表
     * @param activity 上下文
     */
    private fun goSetting(permations: List<String>, activity: Activity) {
        // Picks a settings screen from the list: the overlay screen if the overlay permission is
        // in it, else the app notification screen for notifications on Android 8.0 and later, else
        // the app details screen.
        try {
            val intent = if (permations.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            } else {
                when {
                    permations.contains(Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                        // 适用于 Android 8.0 及以上. Not in a new task, whose result would come
                        // back cancelled at once, before the user could switch notifications on.
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .apply {
                                putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
                            }
                    }

                    else -> {
                        // 涵盖大部分情况，如摄像头、录音等
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    }
                }.apply {
                    // The package extra and package URI are added to both screens chosen by the
                    // when, but not to the overlay intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    }
                    data = "package:${activity.packageName}".toUri()
                }
            }
            // Started for a result so that coming back arrives in onActivityResult with
            // REQUEST_SETTING_CODE and the pending list is checked again.
            activity.startActivityForResult(intent, REQUEST_SETTING_CODE)
        } catch (e: ActivityNotFoundException) {
            // 跳转失败的兜底处理
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The fallback always opens the app details screen, which is addressed by the
                // package URI.
                data = "package:${activity.packageName}".toUri()
            }
            activity.startActivityForResult(intent, REQUEST_SETTING_CODE)
        }
    }

    /**
     * 权限是否已授权
     */
    private fun isGranted(permission: String, activity: Activity): Boolean {
        return if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW) {
            // Overlay access is a special setting rather than a runtime grant, so it is read from
            // Settings.canDrawOverlays.
            Settings.canDrawOverlays(activity)
        } else if (permission == Manifest.permission.POST_NOTIFICATIONS) {
            // Notifications count as granted when they are enabled for the app. This also covers
            // Android versions where POST_NOTIFICATIONS is not a runtime permission.
            NotificationManagerCompat.from(activity).areNotificationsEnabled()
        } else {
            ContextCompat.checkSelfPermission(
                activity,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Decides whether a permission must be sent to the settings screen instead of the system
     * prompt.
     */
    private fun isPermanentlyDenied(
        activity: Activity,
        permission: String,
        afterRequest: Boolean
    ): Boolean {
        // The overlay permission can only be switched on in settings, so it always counts as
        // permanently denied.
        if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW) {
            return true // 悬浮窗权限，拒绝后需要去设置开启
        }
        // Below Android 13, notifications can't be asked for at runtime, so they always go to
        // settings. With afterRequest false, the result is false for every other permission, so
        // these two cases are the only ones that skip the prompt.
        if (permission == Manifest.permission.POST_NOTIFICATIONS && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
            return true
        }
        // 当 shouldShowRequestPermissionRationale 返回 true 时，表示之前申请过但被用户拒绝了
        // 当 shouldShowRequestPermissionRationale 返回 false 时，可能是第一次申请，或者用户选择了“不再提醒”
        return afterRequest && !ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            permission
        )
    }

    /**
     * Resumes the flow after the settings screen. requestNextGroup re-filters the pending list, so
     * anything switched on there drops out, and what remains is asked for again or sent back to
     * settings.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_SETTING_CODE -> {
                // 从设置页面返回
                if (successCallback == null) return
                if (failedCallback == null) return
                requestNextGroup(activity)
            }

            else -> {

            }
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION_CODE -> {
                if (successCallback == null) return
                if (failedCallback == null) return
                // An interrupted prompt can deliver empty arrays; such a result is ignored and the
                // request stays open.
                if (permissions.isEmpty()) return
                if (grantResults.isEmpty()) return
                // The explanation dialog belongs to the prompt that just closed.
                dialog?.cancel()
                val deniedAlwaysPermissions = mutableListOf<String>()
                for (i in grantResults.indices) {
                    val permission = permissions[i]
                    val res = grantResults[i]
                    // A denial after which the prompt may still be shown ends the whole request at
                    // once. Only "don't ask again" denials are collected for the settings screen.
                    if (res == PackageManager.PERMISSION_DENIED) {
                        if (isPermanentlyDenied(activity, permission, true)) {
                            deniedAlwaysPermissions.add(permission)
                        } else {
                            failedPermission()
                            return
                        }
                    } else { // PERMISSION_GRANTED
                        if (!isGranted(permission, activity)) {
                            AppLogger.error("PermissionUtil error: $permission onRequestPermissionsResult is PERMISSION_GRANTED, but isGranted == false")
                        }
                        // Granted permissions leave the pending list, so the next grouping no
                        // longer sees them.
                        pendingPermissions.remove(permission)
                    }
                }
                // Example: if READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are both denied
                // with "don't ask again", the settings dialog is offered for both. If both are
                // granted, requestNextGroup moves on to the next label.
                if (deniedAlwaysPermissions.isNotEmpty()) {
                    showGoSettingDialog(activity, deniedAlwaysPermissions)
                } else {
                    requestNextGroup(activity)
                }
            }

            else -> {

            }
        }
    }

    /**
     * Asks for the group of the first pending permission. Example: with pending [CAMERA,
     * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE], the camera group comes first; once it is
     * granted, the two storage permissions share a label and are requested together.
     */
    private fun requestNextGroup(activity: Activity) {
        if (groupPendingPermissions(activity)) {
            invokeSuccess()
            return
        }
        val currentPermission = pendingPermissions.first()
        val currentLabel = permissionLabels[currentPermission]
        val currentGroup = groupedPermissions[currentLabel]!!
        // Before any prompt, only the overlay permission and notifications below Android 13 count
        // as permanently denied here, so those groups go straight to settings.
        if (currentGroup.any { isPermanentlyDenied(activity, it, false) }) {
            showGoSettingDialog(activity, currentGroup)
        } else showRequestDialog(activity, currentGroup)
    }

    private fun showGoSettingDialog(
        activity: Activity,
        currentGroup: MutableList<String>
    ) {
        AppLogger.info("PermissionUtil showGoSettingDialog ${currentGroup.joinToString()}")
        // This reads the Boolean field of the same name set by requestWithReason, not this
        // function.
        if (!showGoSettingDialog) {
            failedPermission()
            return
        }
        val labelName = permissionLabels[currentGroup.first()]
        if (onShowGoSettingDialog != null) {
            // The custom dialog gets a cancel action that fails the request and a confirm action
            // that opens settings for whatever list it passes back.
            onShowGoSettingDialog?.invoke(currentGroup, activity, {
                failedPermission()
            }, { notGrantedPermissions, activity ->
                goSetting(notGrantedPermissions, activity)
            })
            return
        } else {
            // The default dialog names the reason and the group's label. Confirming opens settings
            // for this group; cancelling fails the request.
            ConfirmDialog(
                activity,
                title = "${reason}，您需要去应用程序设置当中手动开启\n\n${labelName}权限",
                confirmStr = "去设置",
                gravity = Gravity.START,
                clickCancel = {
                    failedPermission()
                },
                clickConfirm = {
                    goSetting(currentGroup, activity)
                }
            ).show()
        }
    }

    /**
     * Shows the explanation dialog and the system prompt at the same time. The dialog is titled
     * with the group's label and later closed by onRequestPermissionsResult or failedPermission.
     */
    private fun showRequestDialog(
        activity: Activity,
        currentGroup: MutableList<String>
    ) {
        AppLogger.info("PermissionUtil showRequestDialog ${currentGroup.joinToString()}")
        val labelName = permissionLabels[currentGroup.first()]
        val permissionTipsDialog = PermissionTipsDialog(
            activity,
            "${labelName}权限使用说明",
            reason
        )
        permissionTipsDialog.show()
        dialog = permissionTipsDialog
        activity.requestPermissions(
            currentGroup.toTypedArray(), REQUEST_PERMISSION_CODE
        )
    }

    /**
     * Reports success once; clearing the callback makes later results and settings returns do
     * nothing.
     */
    private fun invokeSuccess() {
        successCallback?.invoke()
        successCallback = null
    }

    /**
     * Returns true when nothing is left. Otherwise it rebuilds groupedPermissions from the
     * still-ungranted list, keeping list order within each label, so requestNextGroup sees fresh
     * groups on every step.
     */
    private fun groupPendingPermissions(activity: Activity): Boolean {
        pendingPermissions = filterUngranted(activity, pendingPermissions).toMutableList()
        if (pendingPermissions.isEmpty()) {
            return true // 全部授权完成
        }
        groupedPermissions.clear()
        pendingPermissions.forEach { permission: String ->
            val label = permissionLabels[permission]
            // Permissions without a label are skipped here; requestWithReason has already rejected
            // them.
            if (label != null) {
                val group: MutableList<String> = groupedPermissions[label] ?: mutableListOf()
                group.add(permission)
                groupedPermissions[label] = group
            }
        }
        return false // 还有未授权的权限
    }
}

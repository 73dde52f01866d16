package app.bridge

import android.os.Build
import flutter.activity.plugin.ActivityTracker
import flutter.bridge.DeviceMessages

class DeviceInfoImpl : ActivityTracker(), DeviceMessages.DeviceHostApi {

    /**
     * For example, DEVICE "x" on SDK 33 gives os "x_33" and device type 33. deviceName carries the
     * brand, not the model.
     */
    override fun getDeviceInfo(): DeviceMessages.DeviceInfo =
            DeviceMessages.DeviceInfo.DeviceInfoBuilder()
                    .withOs(Build.DEVICE + "_" + Build.VERSION.SDK_INT)
                    .withDm(Build.MODEL)
                    .withDeviceName(Build.BRAND)
                    .withDeviceType(getAndroidSdkInt())
                    .build()

    override fun isDeviceRoot(): Boolean = isRooted()

    private fun isRooted(): Boolean {
        return false
    }

    private fun getSdkVersion(): Long {
        return Build.VERSION.SDK_INT.toLong()
    }

    /**
     * Returns the SDK level as a Long.
     */
    override fun getAndroidSdkInt(): Long = getSdkVersion()
}

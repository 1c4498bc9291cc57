/*
 * Keeps the device id, which stays null until refresh() reads it.
 */
package app.device

import android.content.Context
import com.calvomex.insights.classes.CalvomexContext
import utils.MergnUtils

/**
 * The device's id (Settings.Secure ANDROID_ID), re-read by refresh().
 */
class DeviceInfo {
    var deviceId: String? = null

    fun refresh() {
        // Each refresh reads again through the context held by CalvomexContext.
        deviceId = getDeviceId(CalvomexContext.context)
    }

    companion object {
        fun getDeviceId(context: Context?): String? = MergnUtils.getDeviceId(context)
    }
}

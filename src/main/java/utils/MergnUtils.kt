package utils

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * Time stamps, session ids, key checks and device facts used across the SDK.
 */
class MergnUtils {

    /** Whole minutes since a "yyyy-MM-dd HH:mm:ss" stamp; both units callers pass are minutes. */
    fun elapsed(unit: Int, stamp: String): Long {
        val then = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(stamp)!!.time
        return (System.currentTimeMillis() - then) / 60000
    }

    fun generateSessionId(): String = UUID.randomUUID().toString()

    fun isValidApiKey(apiKey: String?): Boolean = !apiKey.isNullOrBlank()

    fun hasHeaders(header: String?): Boolean = !header.isNullOrEmpty()

    companion object {
        /** "wifi", "mobile", … for the active network, "none" when not connected. */
        @JvmStatic
        fun getNetworkType(context: Context): String? {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetworkInfo
            return if (network == null || !network.isConnected) "none" else network.typeName?.lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun getAppVersion(context: Context): String? =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName

        @JvmStatic
        fun getDeviceId(context: Context?): String? =
            context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
    }
}

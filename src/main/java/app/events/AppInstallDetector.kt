package app.events

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import app.device.DeviceInfo
import app.hub.EventHub
import app.locator.ServiceLocator
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.EventManager
import kotlinx.coroutines.delay
import storage.PreferencesManager

// Reports "Mobile App Installed" when the app was installed within the last 5 minutes.
class AppInstallDetector(private val eventManager: EventManager, private val context: Context) {

    /**
     * Posts with runnable argument 1 the first time the flag key is seen, and 0 when the key
     * exists but getBoolean reports it unset.
     */
    suspend fun detect() {
    try {
        delay(2000) // wait 2 seconds

        Log.d(eventManager.logTag, "Detecting App install")

        ServiceLocator.get(DeviceInfo::class.java).refresh()

        // Is the install recent (within the last 5 minutes)?
        var isJustInstalled = false

        try {
            val pm: PackageManager = context.packageManager
            val installTime: Long = try {
                val packageInfo: PackageInfo = pm.getPackageInfo(context.packageName, 0)
                val firstInstallTime = packageInfo.firstInstallTime

                val str = "$firstInstallTime install Time"
                System.out.print(str)
                firstInstallTime
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()

                // Unknown install time counts as not recent.
                val str = "-1  install Time"
                System.out.print(str)
                -1L
            }
            if (installTime != -1L) {
                val currentTime = System.currentTimeMillis()
                val timeDiff = currentTime - installTime
                // Example: installed at 1,000,000 ms and now 1,250,000 ms gives 250,000, which is
                // within 300,000, so it counts as just installed.
                if (timeDiff <= 300000) { // 300000 ms = 5 minutes
                    isJustInstalled = true
                }
            }
        } catch (e: Exception) {
            // default false
        }

        if (isJustInstalled) {
            val alreadyReported = PreferencesManager.contains("app_install_by_first_time_calvomex")
            if (alreadyReported) {
                // Flag stored but not set: report again.
                if (!PreferencesManager.getBoolean("app_install_by_first_time_calvomex")) {
                    EventHub.post("Mobile App Installed", EventRunnable(context, 0))
                }
            } else {
                // First time we've seen an install.
                PreferencesManager.putBoolean("app_install_by_first_time_calvomex", true)
                EventHub.post("Mobile App Installed", EventRunnable(context, 1))
            }
        }
    } catch (e: Exception) {
        // Failures are reported, not rethrown, so the calling coroutine carries on.
        ExceptionLogger.log(e, "Detecting App install")
    }
}
}

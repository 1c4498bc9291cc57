package launch

import android.app.Activity
import storage.PreferencesManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Stamps the launch time that the next "App Launched" is measured from. */
class LaunchTracker(activity: Activity, val type: Int) {
    fun track() = PreferencesManager.putString(
        "app_launch_time_calvomex", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    )
}

package install

import android.content.Context
import com.calvomex.insights.classes.EventManager
import model.EventModel
import storage.PreferencesManager

/**
 * Sends "App Installed" when constructed. "app_install_success_new_calvomex" starts as false and
 * turns true once the server has recorded the event.
 */
class AppInstallTracker(context: Context, val type: Int) {
    init {
        EventManager().postEvent(EventModel("App Installed", emptyMap()), context, context.applicationContext)
        if (!PreferencesManager.contains("app_install_success_new_calvomex")) {
            PreferencesManager.putBoolean("app_install_success_new_calvomex", false)
        }
    }
}

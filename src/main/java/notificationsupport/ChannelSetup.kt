package notificationsupport

import android.app.NotificationManager
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.firebaseservices.SecondFireBaseService
import notificationchannels.ChannelFactory

/** Makes sure the default channel exists for the context the SDK holds. */
object ChannelSetup {
    fun ensureChannels() {
        val manager = CalvomexContext.context?.getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(SecondFireBaseService.CHANNEL_ID) == null) {
            manager.createNotificationChannel(ChannelFactory.createDefault())
        }
    }
}

package notificationchannels

import android.app.NotificationChannel
import android.app.NotificationManager
import com.calvomex.insights.firebaseservices.SecondFireBaseService

/** Notification channels of default importance; the default one has the id "calvomex". */
object ChannelFactory {
    fun create(id: String, name: String) = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)

    fun createDefault() = create(SecondFireBaseService.CHANNEL_ID, "Calvomex")
}

/*
 * Reports a notification tap as the internal "Notification Clicked" event with action "click",
 * sent through a new EventManager.
 */
package notifications

import android.content.Context
import com.calvomex.insights.classes.EventManager

/** Sends "Notification Clicked" for a campaign instance. */
class NotificationClickHandler(val type: Int) {
    fun handle(context: Context, campaignCustomerInstanceId: String?) =
        EventManager().postEventInternal("Notification Clicked", "", "click", "", context, campaignCustomerInstanceId)
}

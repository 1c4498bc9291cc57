package callbacks

import android.app.Activity

/** The activity an event trigger sends from. */
class ActivityCallback(val type: Int, val activity: Activity)

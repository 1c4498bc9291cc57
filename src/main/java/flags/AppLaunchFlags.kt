package flags

/**
 * pending: "App Launched" is still owed for this process; true until the SDK clears it.
 */
object AppLaunchFlags {
    @Volatile
    var pending: Boolean = true
}

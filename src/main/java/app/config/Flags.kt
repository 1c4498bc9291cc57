/*
 * Holds one volatile process-wide flag that starts as true.
 */
package app.config

object Flags {
    @Volatile
    var ready: Boolean = true
}

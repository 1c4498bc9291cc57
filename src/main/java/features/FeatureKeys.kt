package features

/**
 * Feature names by their number in the server's feature list.
 */
object FeatureKeys {
    fun featureName(number: Int): String = when (number) {
        2 -> "Send Event"
        3 -> "Send Attribute"
        4 -> "Login"
        5 -> "Send Firebase Token"
        6 -> "Register Api"
        else -> throw IllegalArgumentException("Unknown feature number $number")
    }
}

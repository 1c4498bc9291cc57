/*
 * Wraps one private SharedPreferences file behind static getters and setters keyed by fixed
 * strings. Every access goes through the nullable preferences field, so before initialize() reads
 * give null or false and writes are dropped. Writes use apply(), which saves to disk in the
 * background, while later reads in the process see the new value at once. Feature switches are
 * stored under "feature_" plus the name, and the log-event ids as one JSON string.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import utils.MergnUtils

/**
 * The SDK's one preference store. Until initialize() has run, reads answer null/false and writes
 * are skipped.
 */
object PreferencesManager {
    @JvmField
    val prefsName = "calvomex_preferences"

    /**
     * Set by initialize and shared by every accessor below.
     */
    var preferences: SharedPreferences? = null

    /** A null context is refused; once initialised, later calls keep the first store. */
    @JvmStatic
    fun initialize(context: Context?) {
        requireNotNull(context) { "Context cannot be null" }
        if (preferences == null) {
            // Uses the application context, so an activity passed here is not retained.
            preferences = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        }
    }

    @JvmStatic
    fun contains(key: String): Boolean = preferences?.contains(key) ?: false

    @JvmStatic
    fun getString(key: String): String? = preferences?.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    /**
     * A missing key and a stored false both read as false; contains tells them apart.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = preferences?.getBoolean(key, false) ?: false

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        preferences?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun getApiKey(): String? = getString("api_key_calvomex")

    @JvmStatic
    fun setApiKeyVerified(verified: Boolean) = putBoolean("api_key_verified_calvomex", verified)

    @JvmStatic
    fun getBrandId(): String? = getString("brand_id_calvomex")

    @JvmStatic
    fun getCustomerId(): String? = getString("customer_id_calvomex")

    @JvmStatic
    fun setCustomerId(customerId: String) = putString("customer_id_calvomex", customerId)

    @JvmStatic
    fun setLoggedIn(loggedIn: Boolean) = putBoolean("is_unique_identity_successful_calvomex", loggedIn)

    @JvmStatic
    fun isUniqueIdentitySuccessful(): Boolean = getBoolean("is_unique_identity_successful_calvomex")

    @JvmStatic
    fun getUniqueIdentityId(): String? = getString("unique_identity_calvomex")

    @JvmStatic
    fun getFirebaseToken(): String? = getString("firebase_token_calvomex")

    @JvmStatic
    fun isTokenCaptured(): Boolean = getBoolean("is_token_captured_calvomex")

    @JvmStatic
    fun setAppInstalled(installed: Boolean) = putBoolean("app_installed_calvomex", installed)

    /** Stores the session time and starts a new session id with it. */
    @JvmStatic
    fun setSessionTime(time: String) {
        putString("session_time_calvomex", time)
        // Each call stores a new random UUID, so two calls give two different session ids.
        putString("session_id_calvomex", MergnUtils().generateSessionId())
    }

    @JvmStatic
    fun getSessionCreated(): String? = getString("session_time_calvomex")

    @JvmStatic
    fun getSessionId(): String? = getString("session_id_calvomex")

    @JvmStatic
    fun setFeatureStatus(featureName: String, status: Boolean) = putBoolean("feature_$featureName", status)

    /**
     * Returns null when the switch was never stored, so callers can tell unknown from off. For
     * example, setFeatureStatus("Send Event", false) stores "feature_Send Event", and this then
     * returns false.
     */
    @JvmStatic
    fun getFeature(featureName: String): Boolean? =
        if (contains("feature_$featureName")) getBoolean("feature_$featureName") else null

    @JvmStatic
    fun saveCampaignId(campaignCustomerInstanceId: String) =
        putString("customer_instance_id_calvomex", campaignCustomerInstanceId)

    @JvmStatic
    fun getCustomerInstanceId(): String? = getString("customer_instance_id_calvomex")

    @JvmStatic
    fun saveNotificationFlag(viewed: Boolean) = putBoolean("is_notification_viewed_calvomex", viewed)

    @JvmStatic
    fun isNotificationViewed(): Boolean = getBoolean("is_notification_viewed_calvomex")

    /** The ids of "Android Error Log" and its "error-message" property, as EventListTask stored them. */
    @JvmStatic
    fun getMapOfLogEvents(): MutableMap<String, Int>? {
        // Returns null when nothing was stored; a stored value that is not valid JSON throws
        // JSONException here.
        val json = JSONObject(getString("log_events_calvomex") ?: return null)
        // Each value is read with getInt, so {"error-message":2} becomes a map of "error-message"
        // to 2.
        return json.keys().asSequence().associateWithTo(mutableMapOf()) { json.getInt(it) }
    }
}

package com.calvomex.insights

import android.app.Application
import android.os.Looper
import android.provider.Settings
import app.hub.EventHub
import com.calvomex.insights.classes.CalvomexSDK
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.localrespository.AppDatabase
import flags.AppLaunchFlags
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.SessionState
import storage.PreferencesManager
import stubserver.StubServer
import java.nio.file.Paths
import java.time.Duration

/**
 * Each test gets a fresh stand-in backend on a free port, a fresh app with device id "device-1",
 * and the SDK's process-wide state as a new process would have it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var server: StubServer
    lateinit var app: Application

    @Before
    fun startBackend() {
        server = StubServer(0, Paths.get("stubs/server/brand.json")).also { it.start() }
        System.setProperty("calvomex.baseUrl", server.baseUrl())
        app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        PreferencesManager.preferences = null
        AppDatabase.instance = null
        CalvomexSDK.instance = null
        SessionState.failCount = 0
        SessionState.appLaunched = false
        AppLaunchFlags.pending = true
        EventHub.pendingEvents.clear()
        // Work an earlier test left running in the background now finds this test's stores.
        PreferencesManager.initialize(app)
        AppDatabase.getInstance(app)
    }

    @After
    fun stopBackend() = server.stop()

    /** Runs the main looper, its clock keeping pace with the wall clock, until done() or 20 s. */
    fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        var last = System.currentTimeMillis()
        while (!done()) {
            check(last < deadline) { "Timed out waiting for $what; server got ${server.received()}" }
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
    }

    /** The lines the server printed for events of this name. */
    fun events(name: String) = server.received().filter { it.startsWith("event \"$name\"") }

    /**
     * A host app's set-up: the SDK initialised and the API key registered until the brand's events,
     * error-log ids and attributes are stored and a session has started.
     */
    fun register(): EventManager {
        CalvomexSDK.initialize(app)
        val manager = EventManager()
        manager.registerApiKey("demo-api-key-0001", app)
        await("registration") {
            PreferencesManager.contains("log_events_calvomex") && PreferencesManager.getSessionId() != null &&
                AppDatabase.getInstance(app).attributeDao().getAll().isNotEmpty()
        }
        return manager
    }
}

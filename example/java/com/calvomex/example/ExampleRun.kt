/*
 * Starts the example app under Robolectric with a fixed device id and waits for a session. It then
 * runs the activity's shop() calls, and lets them settle. Last it prints the list of strings that
 * the backend at the base URL returns from its "received" path.
 */
package com.calvomex.example

import android.os.Looper
import android.provider.Settings
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.PreferencesManager
import java.net.URL
import java.time.Duration

/**
 * Runs the example app on Robolectric against the backend at calvomex.baseUrl (the stand-in that
 * the README starts), then prints what that backend received.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {
    /**
     * Each step sleeps 50 ms of real time so network threads can progress, then idles the main
     * looper so callbacks posted to it run; runFor(30) allows 600 steps, about 30 seconds, unless
     * until() turns true first.
     */
    private fun runFor(seconds: Int, until: () -> Boolean = { false }) {
        repeat(seconds * 20) {
            if (until()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Fixes ANDROID_ID, the value the SDK reads as the device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-device")
        // Waits until a session id is stored, but goes on without failing after 30 seconds.
        runFor(30) { PreferencesManager.getSessionId() != null }
        Robolectric.buildActivity(ExampleActivity::class.java).setup().get().shop()
        runFor(8)
        val baseUrl = System.getProperty("calvomex.baseUrl", "http://127.0.0.1:8080/")
        println("The backend at $baseUrl received:")
        // The body must be a JSON array of strings.
        Gson().fromJson(URL(baseUrl + "received").readText(), Array<String>::class.java).forEach { println("  $it") }
    }
}

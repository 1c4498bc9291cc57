package com.calvomex.example

import android.app.Application
import com.calvomex.insights.classes.CalvomexSDK
import com.calvomex.insights.classes.EventManager

/** A host app: it sets the SDK up and registers its API key when it starts. */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CalvomexSDK.initialize(this)
        EventManager().registerApiKey("demo-api-key-0001", this)
    }
}

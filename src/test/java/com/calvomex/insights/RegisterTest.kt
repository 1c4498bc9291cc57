/*
 * Checks what one register() call leaves behind: the API key, brand id 501 and customer C-1 in
 * preferences, the brand's events and attributes in the database, a features request, and install
 * and launch events reaching StubServer.
 */
package com.calvomex.insights

import com.calvomex.insights.localrespository.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import storage.PreferencesManager

class RegisterTest : SdkTest() {
    @Test
    fun registerIdentifiesTheDeviceStoresTheBrandAndSendsInstallAndLaunch() {
        // Setting the package's first install time to now is what leads the test to expect a
        // Mobile App Installed event.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis()
        register()
        assertEquals("demo-api-key-0001", PreferencesManager.getApiKey())
        assertEquals("501", PreferencesManager.getBrandId())
        // C-1 is the first id from StubServer's customer counter, which starts fresh with each
        // test's server.
        assertEquals("C-1", PreferencesManager.getCustomerId())
        val database = AppDatabase.getInstance(app)
        assertEquals(9, database.eventDao().getAll().size)
        assertEquals(2, database.attributeDao().getAll().size)
        assertTrue(server.received().contains("served features"))
        await("install and launch through EventHub") {
            events("Mobile App Installed").isNotEmpty() && events("App Launched").isNotEmpty()
        }
    }

}

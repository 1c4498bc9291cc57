/*
 * Tests the popup views. CampaignView loads campaign HTML into its WebView and reports a "Popup
 * Action" visit event. Each JavaScriptInterface callback records its action and closes the popup.
 * The WebView client opens _blank links through an ACTION_VIEW intent and closes the popup on the
 * myapp close scheme. ResponseView shows a text with a Close button that dismisses it. Events are
 * checked through StubServer's printed props.
 */
package com.calvomex.insights

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.blink.almeera.R
import com.calvomex.insights.views.CampaignView
import com.calvomex.insights.views.JavaScriptInterface
import com.calvomex.insights.views.ResponseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PopupTest : SdkTest() {
    /**
     * Each call gives a new Activity that has been created, started and resumed, to host a dialog.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The comma after the action name stops one action from matching a longer one that starts with
     * the same words.
     */
    private fun awaitAction(action: String, value: String) = await("$action $value") {
        events("Popup Action").any { "popup-action=$action," in it && "action-value=$value" in it }
    }

    @Test
    fun popupShowsTheHtmlAndRecordsTheVisit() {
        val manager = register()
        val view = CampaignView(activity(), "<p>Deal</p>", manager, "77")
        view.show()
        assertTrue(view.isShowing)
        val web = view.findViewById<WebView>(R.id.webView)
        // The shadow WebView remembers the data last passed to loadDataWithBaseURL, which shows
        // the HTML was loaded unchanged.
        assertEquals("<p>Deal</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
        await("visit") { events("Popup Action").any { "popup-action=Popup Visit, action-type=visit" in it } }
    }

    @Test
    fun pageCallsRecordTheirActionAndCloseThePopup() {
        val manager = register()
        val activity = activity()
        val view = CampaignView(activity, "<p>Deal</p>", manager, "77")
        val js = JavaScriptInterface(view, manager, activity)
        // Pairs each action name with the page callback that should report it. Each callback takes
        // the page's JSON string as its argument.
        val calls = listOf<Pair<String, (String) -> Unit>>(
            "Button Click" to js::onButtonClick, "Image Click" to js::onImageClicked,
            "Close Click" to js::onCloseWebView, "Form Submit" to js::onFormDataReceived)
        for ((action, call) in calls) {
            // Reopened on every pass because each callback closes the popup.
            view.show()
            call("{\"id\":\"$action\"}")
            assertFalse(action, view.isShowing)
            // The JSON string the page passed comes back as the event's action value.
            awaitAction(action, "{\"id\":\"$action\"}")
        }
        view.show()
        // closeDialog with an error name only closes the popup; no event is awaited for it.
        js.closeDialog("TypeError")
        assertFalse(view.isShowing)

        // A link with target _blank: the page reports it, then the WebView's navigation opens it outside.
        view.show()
        // The extra URL and "_blank" target still record a Button Click and close the popup.
        js.onButtonClick("{\"id\":\"link\"}", "https://example.com", "_blank")
        assertFalse(view.isShowing)
        val web = view.findViewById<WebView>(R.id.webView)
        // Returning true means the WebView does not load the URL itself. The shadow Activity then
        // holds the ACTION_VIEW intent started for it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.com"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com"), opened.data)
        awaitAction("Button Click", "{\"id\":\"link\"}")

        // The cross icon's script navigates to the close scheme, which closes the popup.
        view.show()
        // The close scheme is also taken over by the client and closes the popup instead of
        // loading anything.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "myapp://closePopup"))
        assertFalse(view.isShowing)
    }

    @Test
    fun responseDialogShowsTheTextAndCloses() {
        // ResponseView needs no registration: it only shows the text it was given.
        val dialog = ResponseView(activity(), "Saved")
        dialog.show()
        assertEquals("Saved", dialog.findViewById<TextView>(R.id.textApiResponse).text.toString())
        val close = dialog.findViewById<TextView>(R.id.btnCloseDialog)
        assertEquals("Close", close.text.toString())
        close.performClick()
        assertFalse(dialog.isShowing)
    }
}

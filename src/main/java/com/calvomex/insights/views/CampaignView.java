/*
 * Shows campaign HTML in a dialog's WebView and turns the page's close controls, images, buttons,
 * forms and links into calls on a JavaScriptInterface registered as "Android"; most of those calls
 * report to the EventManager and dismiss the dialog. The constructor configures the WebView,
 * attaches CustomWebViewClient and loads the HTML. When loading finishes, that client makes the
 * WebView visible and injects the listener scripts. The bridge writes a clicked link's target and
 * URL into mTartget and mLink, and shouldOverrideUrlLoading reads them to decide whether a
 * navigation opens outside the app. On Android 8.0 and later, with draw-over permission, the
 * window becomes an application overlay.
 */
package com.calvomex.insights.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.blink.almeera.R;
import com.calvomex.insights.classes.EventManager;

import java.util.Objects;

public final class CampaignView extends AlertDialog {
    /**
     * Called with visit during construction and handed to the JavaScriptInterface, which forwards
     * the page's events to it.
     */
    private final EventManager eventInsights;
    /**
     * Inserted unquoted into every injected script's JSON payload, so a value such as 42 appears
     * there as the bare literal campaignId: 42.
     */
    private final String campaignId;

    /**
     * Context the dialog was built with. It is set in the constructor, passed to the bridge for
     * its event calls, and used to start the external link intent.
     */
    public Context mContext;
    public Context getMContext(){
        return this.mContext;
    }

    public void setMContext(@NonNull Context context){
        this.mContext = context;
    }
    /**
     * Link target and URL last reported by the page through the three-argument onButtonClick. Both
     * start empty, so until such a link is clicked the "_blank" check in shouldOverrideUrlLoading
     * fails and navigation falls through to default handling.
     */
    private String mTartget = "";
    private String mLink = "";

    public String getMTartget(){
        return this.mTartget;
    }

    public String getMLink(){
        return this.mLink;
    }

    public void setMTartget(@NonNull String tartget){
        this.mTartget = tartget;
    }

    public void setMLink(@NonNull String link){
        this.mLink = link;
    }

    /**
     * The layout must be inflated and set before the WebView can be found in it. The client is
     * attached before the HTML is loaded so that onPageFinished runs for this load and injects the
     * scripts.
     */
    public CampaignView(@NonNull Context context, @NonNull String htmlResponse,@NonNull EventManager eventManager, @NonNull String campaignId) {
        super(context);
        this.campaignId = campaignId;
        this.eventInsights = eventManager;

        setMContext(context);
        View customLayout = getLayoutInflater().inflate(R.layout.campaign_response_view, null);
        setView(customLayout);

        WebView webView = customLayout.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for both the injected listener scripts and the Android bridge. DOM
        // storage is enabled for the page's own scripts, while file and content access stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);

        // Set WebViewClient to handle loading of the specific page
        webView.setWebViewClient(new CustomWebViewClient(eventManager));
        // With a null base URL the document is loaded as about:blank, and any navigation out of it
        // passes through CustomWebViewClient.
        webView.loadDataWithBaseURL(null, htmlResponse, "text/html", "UTF-8", null);

        // Attach a click listener to the WebView
        webView.setOnClickListener(v -> {
            Toast.makeText(context, "Clicked !!", Toast.LENGTH_SHORT).show();
            dismiss();
        });

        // The name "Android" is the object every injected script calls. The bridge keeps this
        // dialog so that its callbacks can dismiss it or store link details on it.
        webView.addJavascriptInterface(new JavaScriptInterface(this, eventManager, getMContext()), "Android");

        webView.setOnClickListener((View v) ->{
            requestWebViewFocus(webView, v);

        });

        // Requests focus so that key input goes to the WebView from the start.
        webView.requestFocus(View.FOCUS_DOWN);
        // Runs during construction, so it happens once per dialog built, whether or not show()
        // follows.
        eventManager.visit(getMContext());

        // Check if the SDK version is 26 (Oreo) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check if the app has permission to draw overlays
            if (Settings.canDrawOverlays(context)) {
                // Permission granted, proceed to display the Alert Dialog overlay

                Log.d("Campaign View : ", " Overlay is allowed");
                if (getWindow() != null) {
                    // TYPE_APPLICATION_OVERLAY lets the dialog appear above other apps. It is
                    // applied only on API 26 and later and only when canDrawOverlays is true;
                    // otherwise the window keeps its default dialog type.
                    getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        }

    }

    /**
     * Gives focus back to the WebView on each click.
     */
    private void requestWebViewFocus(WebView webView, View view) {
        webView.requestFocus();

    }


    /**
     * Custom WebViewClient that injects the campaign scripts and handles link navigation
     */
    public final class CustomWebViewClient extends WebViewClient {

        public CustomWebViewClient(@NonNull EventManager eventManager){
        }

        /**
         * The close address is checked first, so a close request still dismisses even when a
         * "_blank" target is stored. For any other URL with a stored "_blank" target, the stored
         * mLink, not the url argument, is opened with an ACTION_VIEW intent. Returning true in
         * both cases stops the WebView from loading; otherwise the default decision applies.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matched anywhere in the URL. The cross-icon script injected in onPageFinished
            // navigates to exactly this address.
            if (url != null && url.contains("myapp://closePopup")) {
                dismiss();
                return true; // WebView will not load this URL
            }
            // Objects.equals tolerates null. Once set to "_blank", the target stays until the
            // bridge writes another one, so later navigations are also sent to mLink.
            if(Objects.equals(getMTartget(), "_blank")){
                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMLink()));
                    // The BROWSABLE category, with component and selector cleared, leaves the
                    // choice of handler to the system's normal resolution of the link.
                    openLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    openLinkIntent.setComponent(null);
                    openLinkIntent.setSelector(null);
                    getMContext().startActivity(openLinkIntent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Runs after each page load. The scripts below attach listeners to the loaded DOM, so they
         * can only work once the page has finished.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Inject JavaScript to handle the window.location change
            findViewById(R.id.webView).setVisibility(View.VISIBLE);

            // Makes the close icon navigate to the close address, which shouldOverrideUrlLoading
            // turns into dismiss(). querySelector finds only the first .icon-cross; if the page
            // has none, the script throws and nothing is attached.
            if (view != null) {
                view.evaluateJavascript(
                        "document.querySelector('.icon-cross').addEventListener('click', function() {\n" +
                                "    window.location.href = 'myapp://closePopup';\n" +
                                "});",
                        null // Pass a ValueCallback if you need to handle the result of the script execution
                );
            }

            // The close button reports through onCloseWebView with a JSON string such as
            // {"campaignId":42,"buttonId":"u-close-button"} for campaign id 42. The bridge passes
            // that string to the EventManager and then dismisses the dialog.
            if (view != null) {
                view.evaluateJavascript(
                        "\n" +
                                "            document.querySelector('.u-close-button').addEventListener('click', function() {\n" +
                                "                Android.onCloseWebView(JSON.stringify({\n" +
                                "                  campaignId: " + getCampaignId() + ",\n" +
                                "                  buttonId: 'u-close-button',\n" +
                                "                }));\n" +
                                "            });\n" +
                                "        ",
                        null // Pass a ValueCallback if you need to handle the result
                );
            }

            // Every image inside .u-popup-container sends its class name, id and src to
            // onImageClicked. A failure while attaching listeners or while building the payload
            // calls closeDialog, which dismisses the dialog.
            if (view != null) {
                view.evaluateJavascript("\n" +
                        "                   try {\n" +
                        "    document.querySelectorAll('.u-popup-container img').forEach(e => {\n" +
                        "        e.addEventListener('click', async () => {\n" +
                        "            try {\n" +
                        "                // Capture the src and id of the clicked image\n" +
                        "                const imageSrc = e.src;\n" +
                        "                const imageId = e.id;\n" +
                        "                \n" +
                        "                // Call Kotlin with the captured image src and id\n" +
                        "                Android.onImageClicked(JSON.stringify({\n" +
                        "                  campaignId: " + getCampaignId() + ",\n" +
                        "                  imageClassName: e.className,\n" +
                        "                  imageId: e.id,\n" +
                        "                  imageSrc: e.src\n" +
                        "                }));\n" +
                        "            } catch (error) {\n" +
                        "                // If an error occurs, call Kotlin to close the dialog\n" +
                        "                Android.closeDialog(error.toString());\n" +
                        "            }\n" +
                        "        });\n" +
                        "    });\n" +
                        "} catch (error) {\n" +
                        "    // If an error occurs during execution, call Kotlin to close the dialog\n" +
                        "    Android.closeDialog(error.toString());\n" +
                        "}\n" +
                        "                    ", null // Pass a ValueCallback if you need to handle the result
                );
            }

            // Wires elements whose id starts with u_content_button_. Only a button whose inner
            // anchor is missing, or lacks an href, or has a blank one, reports through
            // onButtonClick with its element id; anchors with an href are handled by the link
            // script further down. The joined id list the function returns is discarded, since no
            // callback is passed.
            if (view != null) {
                view.evaluateJavascript("(function() {\n" +
                        "    var buttonIds = [];\n" +
                        "    document.querySelectorAll('[id^=u_content_button_]').forEach(function(element) {\n" +
                        "        try {\n" +
                        " // Check if the button contains an anchor (<a>) tag with href and target attributes\n" +
                        "                var buttonLink = element.querySelector('a');\n" +
                        "                \n" +
                        "                // Extract href and target attributes if they exist\n" +
                        "                var href = buttonLink ? buttonLink.getAttribute('href') || 'not_defined' : 'not_defined';\n" +
                        "                var target = buttonLink ? buttonLink.getAttribute('target') : 'not_defined';" +

                        "             element.addEventListener('click', function() {\n" +
                        " if (href === 'not_defined' || href.trim() === '') {\n" +
                        "                    // Otherwise, pass the campaignId, buttonId, href, and target\n" +
                        "                    Android.onButtonClick(JSON.stringify({\n" +
                        "                        campaignId: " + getCampaignId() + ",\n" +
                        "                        buttonId: element.id,\n" +
                        "                    }));\n" +
                        "                } else {\n" +

                        "                }" +
                        "            });\n" +
                        "            buttonIds.push(element.id);\n" +
                        "        } catch (error) {\n" +
                        "            // Handle the error for this specific element\n" +
                        "            Android.closeDialog(error.toString());\n" +
                        "            // Optionally, you can continue processing other elements or take any other action\n" +
                        "        }\n" +
                        "    });\n" +
                        "    return buttonIds.join(',');\n" +
                        "})();", null // To handle any result returned by the JavaScript (optional)
                );
            }



            // Each form inside an element whose id starts with u_content_form_ has its submit
            // stopped with preventDefault, so no navigation happens, and its fields go as a map to
            // onFormDataReceived. Repeated field names keep only the last value: two checked boxes
            // named topic with values a and b give topic: "b".
            String jsCode = "\n" +
                    "                        document.querySelectorAll('[id^=\"u_content_form_\"]').forEach(formDiv => {\n" +
                    "    const form = formDiv.querySelector('form');\n" +
                    "    if (form) {\n" +
                    "        form.addEventListener('submit', async (event) => {\n" +
                    "            event.preventDefault();\n" +
                    "\n" +
                    "            const formData = new FormData(form);\n" +
                    "            const formValuesMap = {};\n" +
                    "\n" +
                    "            for (const [name, value] of formData.entries()) {\n" +
                    "                formValuesMap[name] = value;\n" +
                    "            }\n" +
                    "\n" +
                    "            // Here you can use formValuesMap to perform any action you want\n" +
                    "            // For example, you can send the form data back to Kotlin\n" +
                    "            Android.onFormDataReceived(JSON.stringify({\n" +
                    "                  campaignId: " + getCampaignId() + ",\n" +
                    "                  formId: formDiv.id,\n" +
                    "                  formValues: formValuesMap,\n" +
                    "                }));\n" +
                    "        });\n" +
                    "    }\n" +
                    "});" ;

            if (view != null) {
                view.evaluateJavascript(jsCode, null);
            }

            // Clicking an input or textarea focuses it explicitly, so typing reaches that field
            // inside the dialog.
            if (view != null) {
                view.evaluateJavascript("(function() {\n" +
                        "    var inputFields = document.querySelectorAll('input, textarea');\n" +
                        "    inputFields.forEach(function(inputField) {\n" +
                        "        inputField.addEventListener('click', function() {\n" +
                        "            inputField.focus();\n" +
                        "        });\n" +
                        "    });\n" +
                        "})();", null
                );
            }

            // Every anchor gets a listener, and one without an id is named link_ plus its
            // zero-based position, so the third anchor becomes link_2. Without a usable href the
            // one-argument onButtonClick is called. With one, the three-argument overload also
            // stores href and target on the dialog for shouldOverrideUrlLoading; a missing target
            // is sent as the string not_defined.
            if (view != null) {
                view.evaluateJavascript(
                        "(function() {\n" +
                                "    var linkIds = [];\n" +
                                "    // Select all <a> elements on the page\n" +
                                "    document.querySelectorAll('a').forEach(function(element, index) {\n" +
                                "        try {\n" +
                                "            // Extract href and target attributes if they exist\n" +
                                "            var href = element.getAttribute('href') || 'not_defined';\n" +
                                "            var target = element.getAttribute('target') || 'not_defined';\n" +
                                "            // Generate a unique linkId if no id is assigned to the <a> tag\n" +
                                "            var linkId = element.id || 'link_' + index;\n" +
                                "            // Attach click event listener to each link\n" +
                                "            element.addEventListener('click', function(event) {\n" +
                                "                // If href is not defined or is empty, perform the custom action\n" +
                                "                if (href === 'not_defined' || href.trim() === '') {\n" +
                                "                    Android.onButtonClick(JSON.stringify({\n" +
                                "                        campaignId: " + getCampaignId() + ",\n" +
                                "                        linkId: linkId,\n" +
                                "                    }));\n" +
                                "                } else {\n" +
                                "                    // If href is defined, pass href and target to the custom action\n" +
                                "                    Android.onButtonClick(JSON.stringify({\n" +
                                "                        campaignId: " + getCampaignId() + ",\n" +
                                "                        linkId: linkId,\n" +
                                "                        href: href,\n" +
                                "                        target: target\n" +
                                "                    }), href, target);\n" +
                                "                }\n" +
                                "            });\n" +
                                "            // Store link IDs (either actual id or generated)\n" +
                                "            linkIds.push(linkId);\n" +
                                "        } catch (error) {\n" +
                                "            // Handle any errors for this specific link\n" +
                                "            Android.closeDialog(error.toString());\n" +
                                "        }\n" +
                                "    });\n" +
                                "    return linkIds.join(',');\n" +
                                "})();", null
                );
            }

        }
    }

    /**
     * Handle Button Click Action
     */
    private void handleButtonClick(@NonNull String buttonId) {
        Log.d("ButtonClick", "Button with ID " + buttonId + " clicked");
    }

    /**
     * Read while the scripts are built in onPageFinished, so every payload they send carries this
     * id.
     */
    public String getCampaignId() {
        return this.campaignId;
    }

}

/*
 * Receives calls from the campaign page's injected scripts: CampaignView registers one instance as
 * "Android", and the scripts call its annotated methods with JSON strings. Each event method hands
 * its payload and the stored context to the EventManager and then dismisses the dialog, while
 * closeDialog only logs and dismisses. The three-argument onButtonClick instead records href and
 * target on the dialog for its WebViewClient and dismisses only for a "_blank" target.
 */
package com.calvomex.insights.views;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;

import org.jetbrains.annotations.NotNull;

public final class JavaScriptInterface {
    private final CampaignView campaignResponse;
    private final EventManager eventManager;
    private final Context mContext;
    @android.webkit.JavascriptInterface
    public final void closeDialog(@NotNull String error) {
        Log.d("CampaignView", " An error has occurred in popup action " + error);
        this.campaignResponse.dismiss();
    }

    @android.webkit.JavascriptInterface
    public final void onCloseWebView(@NotNull String buttonId) {
        Log.d("CampaignView", " Button Id : " + buttonId);
        this.eventManager.close(buttonId, this.mContext);
        this.campaignResponse.dismiss();
    }

    @android.webkit.JavascriptInterface
    public final void onButtonClick(@NotNull String buttonId) {
        Log.d("CampaignView", " Button Id : " + buttonId);
        this.eventManager.button_click(buttonId, this.mContext);
        this.campaignResponse.dismiss();
    }

    @android.webkit.JavascriptInterface
    public final void onButtonClick(@NotNull String buttonId, @NotNull String href, @NotNull String target) {
        Log.d("CampaignView", " Button Id : " + buttonId);
        Log.d("CampaignView", " Button Id : " + href);
        Log.d("CampaignView", " Button Id : " + target);
        this.campaignResponse.setMTartget(target);
        this.campaignResponse.setMLink(href);
        this.eventManager.button_click(buttonId, this.mContext);
        if (java.util.Objects.equals(target, "_blank")) {
            this.campaignResponse.dismiss();
        }

    }

    @android.webkit.JavascriptInterface
    public final void onImageClicked(@NotNull String imageInfo) {
        this.eventManager.click(imageInfo, this.mContext);
        this.campaignResponse.dismiss();
    }

    @android.webkit.JavascriptInterface
    public final void onFormDataReceived(@NotNull String formData) {
        Log.d("CampaignView", " formData : " + formData);
        this.eventManager.form_submit(formData, this.mContext);
        this.campaignResponse.dismiss();
    }

    public JavaScriptInterface(@NotNull CampaignView campaignResponse, @NotNull EventManager eventManager, @NotNull Context mContext) {
        super();
        this.campaignResponse = campaignResponse;
        this.eventManager = eventManager;
        this.mContext = mContext;
    }
}

/*
 * Shows the given API response text in a dialog built from dialog_api_response, and its close
 * control dismisses that dialog.
 */
package com.calvomex.insights.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blink.almeera.R;

public final class ResponseView extends AlertDialog {
    public ResponseView(@NonNull Context context, @NonNull String apiResponse) {
        super(context);

        View customLayout = getLayoutInflater().inflate(R.layout.dialog_api_response, null);
        setView(customLayout);

        TextView textView = (TextView) customLayout.findViewById(R.id.textApiResponse);
        TextView button = (TextView) customLayout.findViewById(R.id.btnCloseDialog);

        textView.setText(apiResponse);

        // The lambda passes this dialog to the static helper so that it dismisses the right
        // instance.
        button.setOnClickListener((View view)->{
            dismissDialog(this, view);
        });
    }

    //  Dismiss Button Action

    private static void dismissDialog(@NonNull ResponseView responseView, View view){
        responseView.dismiss();
    }

}

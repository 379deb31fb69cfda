/*
 * Dialog-styled activity that shows a two-button message and reports the pressed button to a
 * static WaitToConnectFragment before finishing. The intent's contentType chooses the renderer. A
 * value of 1, or no value, shows the message as HTML through Dialogs.showWebDialog with result
 * codes 101 and 102. Any other value shows it as spanned text with codes 103 and 104.
 */
package com.fenrotec.gidv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.Dialogs;

public class DialogMessageActivity extends AppCompatActivity {

    /**
     * Must be assigned before this activity is launched, because every button handler calls it
     * without a null check.
     */
    public static WaitToConnectFragment callback;

    private void reportResult101(DialogInterface dialog, int which) {
        callback.onNfcResult(101);
        finish();
    }

    private void reportResult102(DialogInterface dialog, int which) {
        callback.onNfcResult(102);
        finish();
    }

    private void reportResult103(DialogInterface dialog, int which) {
        callback.onNfcResult(103);
        finish();
    }

    private void reportResult104(DialogInterface dialog, int which) {
        callback.onNfcResult(104);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops a tap outside the dialog from finishing the activity before any result is
        // reported.
        setFinishOnTouchOutside(false);

        String title = getIntent().getStringExtra("title");
        String positiveButtonText = getIntent().getStringExtra("positiveButtonText");
        String negativeButtonText = getIntent().getStringExtra("negativeButtonText");

        if (getIntent().getIntExtra("contentType", 1) == 1) {
            String html = getIntent().getStringExtra("message");

            Dialogs.showWebDialog(this, positiveButtonText, negativeButtonText, title, html, this::reportResult101, this::reportResult102);
        } else {
            CharSequence text = getIntent().getCharSequenceExtra("message");
            SpannableStringBuilder message = new SpannableStringBuilder(text);
            Dialogs.showSpannedDialog(this, positiveButtonText, negativeButtonText, title, message, this::reportResult103, this::reportResult104);
        }
    }
}

/*
 * Treats the text set in the layout as a resource key and, outside the layout editor, replaces it
 * with the matching string from the hosting activity's configuration. The content description is
 * then set the same way. The context must be an NfcBaseActivity, since setup casts it.
 */
package com.fenrotec.appbase.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenrotec.appbase.models.ApplicationResource;

import app.ui.NfcBaseActivity;

import util.ErrorHandler;

public class ResourceTextView extends AppCompatTextView {
    public ResourceTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!this.isInEditMode())
            setup(context);
    }

    private void setup(Context context) {
        if (this.getText() == null || this.getText().toString().isEmpty())
            return;

        ApplicationResource resources = ((NfcBaseActivity) context).getAppConfig();
        this.setText(ErrorHandler.localize(resources.getStringByKey(this.getText().toString())));
        // getText now returns the replaced text. Without a content description, that text is
        // looked up as a key and kept as is when no entry matches.
        if(this.getContentDescription() != null)
            this.setContentDescription(resources.getStringByKey( this.getContentDescription().toString()));
        else
            this.setContentDescription(resources.getStringByKey( this.getText().toString()));
    }
}

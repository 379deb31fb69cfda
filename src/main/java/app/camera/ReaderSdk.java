package app.camera;

import android.content.Context;

import app.card.CardDetails;
import app.scan.ProcessParams;

import callbacks.ActionListener;

/**
 * Base of the document reader: the scanner entry points its subclasses supply, and what follows
 * from them.
 */
public abstract class ReaderSdk {

    public abstract ProcessParams getProcessParams();

    public abstract void showScanner(Context context, CardDetails card, ActionListener listener);

    public abstract void startNewSession();

    public abstract boolean isInitialized();

    public ProcessParams getSettings() {
        return getProcessParams();
    }

    public void initialize(Context context, CardDetails card, ActionListener listener) {
        showScanner(context, card, listener);
    }

    /**
     * Called before a new recognition starts; holds nothing to free here.
     */
    public void release() {
    }

    /**
     * The text given in place of the resource, if any, else the resource's text.
     */
    public String getLocalizedString(Context context, String text, int stringId) {
        return text != null ? text : context.getString(stringId);
    }
}

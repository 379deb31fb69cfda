/*
 * Base for the NFC fragments. It casts the host to BaseActivity and builds help text whose link
 * starts HelpActivity with the current application state. It also reports whether the device's NFC
 * reader tool setting is 2.
 */
package app.nfc;

import android.content.Intent;
import android.text.SpannableString;

import com.solvenix.wrcore.HelpActivity;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

public class ReaderFragmentBase extends BaseFragment {

    private Intent helpIntent() {
        Intent intent = new Intent(getReaderActivity(), HelpActivity.class);
        // HelpActivity receives the whole application state plus the localized environment string
        // as extras.
        intent.putExtra("ApplicationState", getReaderActivity().getState());
        intent.putExtra("PARAMETER_IN_ENVIRONMENT", getReaderActivity().getLocalizedString(StringIds.helpEnvironment));
        return intent;
    }

    BaseActivity getReaderActivity() {
        // Throws ClassCastException if the host context is not a BaseActivity.
        return (BaseActivity)getHostContext();
    }

    SpannableString helpText(String text, String linkText) {
        // Converts the text to a spannable through the resource manager first, then links linkText
        // to a fresh help intent on each call.
        return super.createLinkSpan(getReaderActivity().getResourceManager().toSpannable(text),
                linkText, helpIntent());
    }

    boolean isNfcReaderTool() {
        // True only when the value equals 2. A null NFCReaderTool throws when it is unboxed.
        return getReaderActivity().getState().deviceInfo.NFCReaderTool.intValue() == 2;
    }
}

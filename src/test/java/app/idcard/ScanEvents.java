package app.idcard;

import java.util.ArrayList;

/** For tests: the scan callback that the document pages report to, keeping what they report, in order. */
public class ScanEvents implements MrzScanner.MrzCallback {
    public final ArrayList<String> events = new ArrayList<>();

    @Override
    public void onScanComplete(boolean success) {
        events.add("complete " + success);
    }

    @Override
    public void onCloseApp() {
        events.add("close");
    }

    @Override
    public void onUseDtc() {
        events.add("dtc");
    }
}

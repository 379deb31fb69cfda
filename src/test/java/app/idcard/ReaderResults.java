package app.idcard;

import androidx.fragment.app.Fragment;

import app.ui2.CaptureResult;

/** What the document reader hands the scan page shown when it has read a document's MRZ (its lines joined by '^'). */
public final class ReaderResults {
    public static void mrzRead(Fragment scanPage, String mrz) {
        CaptureResult scan = new CaptureResult();
        scan.mrz = mrz;
        scan.documentImage = "";
        scan.portraitImage = "";
        ((MrzScanFragment) scanPage).onCaptureComplete(scan);
    }
}

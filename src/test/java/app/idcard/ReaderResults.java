package app.idcard;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;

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

    /** A small JPEG, as the reader encodes its page images. */
    public static String jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

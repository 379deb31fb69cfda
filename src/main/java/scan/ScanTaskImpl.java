package scan;

import android.app.Activity;

import app.scan.ScanConfig;

/**
 * The scan session's recording. The scan screen is handed no video encoder, so no file is written;
 * cancelling reports code 2 (nothing to keep).
 */
public class ScanTaskImpl implements ScanTask {
    private ResultCallback callback;

    public ScanTaskImpl(Activity activity, boolean recordAudio, ScanConfig config) {
    }

    @Override
    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
        if (callback != null) {
            callback.onResult(2, null);
        }
    }
}

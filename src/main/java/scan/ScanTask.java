package scan;

/**
 * A scan session's recording: when it ends it reports a result code and the file it wrote.
 */
public interface ScanTask {

    interface ResultCallback {
        void onResult(int code, String file);
    }

    void setResultCallback(ResultCallback callback);

    void cancel();
}

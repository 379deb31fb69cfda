/*
 * Base for scan results that keeps the image bytes given at construction; the constructor is
 * package-private, so subclasses live in app.scan.
 */
package app.scan;

import org.json.JSONObject;

public abstract class ScanResult {
    private final String stringData;
    private final byte[] imageBytes;
    private JSONObject json;
    private boolean isComplete;
    /**
     * Boxed so that null can mean no check result was set; setCheckResult stores true or false.
     */
    private Boolean checkResult;

    ScanResult(byte[] image) {
        this.stringData = null;
        this.imageBytes = image;
    }

    public JSONObject getJson() {
        return json;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public String getStringData() {
        return stringData;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public Boolean getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }
}

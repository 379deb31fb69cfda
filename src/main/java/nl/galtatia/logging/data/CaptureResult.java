/*
 * Holds the outcome of one capture as nullable values: mode, configuration name, nested feature,
 * quality, OCR and dimension objects, two timing values, an attempt count and a file size. Lombok
 * generates the accessors, equals and hashCode.
 */
package nl.galtatia.logging.data;

import lombok.Data;

@Data
public class CaptureResult {
    private String captureMode;
    private String pageCaptureConfigurationName;

    private Features2 features;
    private QualityCriteria2 qualityCriteria;
    private MrzOcrResult ocrResult;
    private Long documentFirstSeenAfter;
    private Long documentCapturedAfter;
    private Integer numberOfFullResAttempts;
    private Dimension2 dimension;
    private Integer fileSize;

    /**
     * Reads every field through its getter in declaration order, so nested objects appear via
     * their own toString and unset fields print as "null".
     */
    @Override
    public String toString() {
        return "VIZCaptureResult(captureMode=" + getCaptureMode() + ", pageCaptureConfigurationName="
                + getPageCaptureConfigurationName() + ", features=" + getFeatures() + ", qualityCriteria="
                + getQualityCriteria() + ", ocrResult=" + getOcrResult() + ", documentFirstSeenAfter="
                + getDocumentFirstSeenAfter() + ", documentCapturedAfter=" + getDocumentCapturedAfter()
                + ", numberOfFullResAttempts=" + getNumberOfFullResAttempts() + ", dimension=" + getDimension()
                + ", fileSize=" + getFileSize() + ")";
    }
}

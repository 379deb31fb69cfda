/*
 * Records what one capture produced: the name of the page capture configuration used, two Long
 * timings, the number of full-resolution attempts, the file size and the image dimension. All
 * fields are boxed and start null, so a value never reported stays null rather than zero. equals
 * and hashCode cover all six fields, with getClass-based equality.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a capture produced.
 */
public class VIZCaptureResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pageCaptureConfigurationName;
    /**
     * documentFirstSeenAfter and documentCapturedAfter are plain Longs; no unit or ordering
     * between them is enforced here, so nothing stops the captured value from being smaller than
     * the first-seen one.
     */
    private Long documentFirstSeenAfter;
    private Long documentCapturedAfter;
    private Integer numberOfFullResAttempts;
    private Integer fileSize;
    /**
     * Compared through Dimension's own equals and hashCode, so result equality depends on that
     * type.
     */
    private Dimension dimension;

    public String getPageCaptureConfigurationName() {
        return pageCaptureConfigurationName;
    }

    public void setPageCaptureConfigurationName(String pageCaptureConfigurationName) {
        this.pageCaptureConfigurationName = pageCaptureConfigurationName;
    }

    public Long getDocumentFirstSeenAfter() {
        return documentFirstSeenAfter;
    }

    public void setDocumentFirstSeenAfter(Long documentFirstSeenAfter) {
        this.documentFirstSeenAfter = documentFirstSeenAfter;
    }

    public Long getDocumentCapturedAfter() {
        return documentCapturedAfter;
    }

    public void setDocumentCapturedAfter(Long documentCapturedAfter) {
        this.documentCapturedAfter = documentCapturedAfter;
    }

    public Integer getNumberOfFullResAttempts() {
        return numberOfFullResAttempts;
    }

    public void setNumberOfFullResAttempts(Integer numberOfFullResAttempts) {
        this.numberOfFullResAttempts = numberOfFullResAttempts;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZCaptureResult other = (VIZCaptureResult) o;
        return Objects.equals(pageCaptureConfigurationName, other.pageCaptureConfigurationName)
                && Objects.equals(documentFirstSeenAfter, other.documentFirstSeenAfter)
                && Objects.equals(documentCapturedAfter, other.documentCapturedAfter)
                && Objects.equals(numberOfFullResAttempts, other.numberOfFullResAttempts)
                && Objects.equals(fileSize, other.fileSize)
                && Objects.equals(dimension, other.dimension);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals; mutating a result after it is used as a hash key
        // strands it under its old hash.
        return Objects.hash(pageCaptureConfigurationName, documentFirstSeenAfter, documentCapturedAfter, numberOfFullResAttempts, fileSize, dimension);
    }
}

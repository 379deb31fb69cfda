/*
 * Records one page capture: the allowed page configurations, how the capture ended, a failure
 * cause or a cancellation figure, and the request and result objects. All six fields start null
 * and are set one by one. The class does not tie the completion to the other fields, so a
 * SUCCEEDED capture can still carry a failureCause if a caller sets one. Equality compares all six
 * fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * One capture of a document page: what was asked, how it ended and what came out.
 */
public class VIZCapture implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How the capture ended. */
    public enum Completion { SUCCEEDED, CANCELLED, FAILED }

    /**
     * Compared with List.equals, so the same configurations in a different order make two captures
     * unequal.
     */
    private List<String> allowedPageConfigurations;
    private String failureCause;
    /**
     * A boxed Long, so null means no value was recorded. This class does not fix the unit.
     */
    private Long cancelledAfter;
    private Completion completion;
    private VIZCaptureRequest request;
    private VIZCaptureResult result;

    public List<String> getAllowedPageConfigurations() {
        return allowedPageConfigurations;
    }

    public void setAllowedPageConfigurations(List<String> allowedPageConfigurations) {
        this.allowedPageConfigurations = allowedPageConfigurations;
    }

    public String getFailureCause() {
        return failureCause;
    }

    public void setFailureCause(String failureCause) {
        this.failureCause = failureCause;
    }

    public Long getCancelledAfter() {
        return cancelledAfter;
    }

    public void setCancelledAfter(Long cancelledAfter) {
        this.cancelledAfter = cancelledAfter;
    }

    public Completion getCompletion() {
        return completion;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    public VIZCaptureRequest getRequest() {
        return request;
    }

    public void setRequest(VIZCaptureRequest request) {
        this.request = request;
    }

    public VIZCaptureResult getResult() {
        return result;
    }

    public void setResult(VIZCaptureResult result) {
        this.result = result;
    }

    /**
     * Request and result are compared through their own equals, so whether two captures are equal
     * depends on how VIZCaptureRequest and VIZCaptureResult define equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZCapture other = (VIZCapture) o;
        return Objects.equals(allowedPageConfigurations, other.allowedPageConfigurations)
                && Objects.equals(failureCause, other.failureCause)
                && Objects.equals(cancelledAfter, other.cancelledAfter)
                && Objects.equals(completion, other.completion)
                && Objects.equals(request, other.request)
                && Objects.equals(result, other.result);
    }

    @Override
    public int hashCode() {
        return Objects.hash(allowedPageConfigurations, failureCause, cancelledAfter, completion, request, result);
    }
}

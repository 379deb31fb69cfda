/*
 * Mutable holder for a capture request, its allowed page configurations, the result and outcome
 * fields, with getters, setters, equals, hashCode and toString generated by Lombok's @Data.
 */
package nl.galtatia.logging.data;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

@Data
public class VizCapture {
    private VizCaptureRequest request;
    private String[] allowedPageConfigurations;
    private CaptureResult result;
    private String completion;
    private String failureCause;
    private Long cancelledAfter;
    // Never assigned, so it always reads as null
    @Setter(AccessLevel.NONE)
    private AbstractRecord captureTrace;
}

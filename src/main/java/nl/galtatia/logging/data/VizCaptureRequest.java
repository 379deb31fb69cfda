/*
 * Settings for a capture request. Lombok generates setters, value equality and toString but no
 * getters, so the fields can be assigned but not read back through accessors.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@EqualsAndHashCode
@ToString
public class VizCaptureRequest {
    private String description;
    /**
     * Boxed Boolean fields stay null until set, so null, true and false are three distinct values
     * under the generated equals.
     */
    private Boolean captureSuccess;
    private Boolean requireSharpImage;
    private Boolean requireNoGlareOnDocument;
    private Boolean requireNoFingerOnDocument;
    private Boolean requireMRZ;
    private Boolean requireFaceImage;
    private Boolean requireQRCode;
    private Boolean allowLoweringQualityRequirements;
    private Boolean allowDisregardingFaceImageRequirement;
    private Boolean allowDisregardingMRZRequirement;
    private Boolean allowDisregardingQRCodeRequirement;
    private String mrzValidation;
    private Long allowManualCaptureAfter;
    private Boolean fastCaptureMode;
}

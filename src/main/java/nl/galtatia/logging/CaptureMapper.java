/*
 * Copies capture records from the model types into the logging data types. The capture records are
 * the VIZ capture, its request and result, the feature and quality checks, and an MRZ OCR session.
 * Each convert method creates a fresh target and hands it to the matching fill method. The fill
 * method copies the fields, turns enums into constant names and zero-length strings into null, and
 * returns the target wrapped in an OptionalObject that is empty when the source is null.
 * fillVizCapture ties the others together: it fills the request and result and, when a result
 * exists, stores the OCR session summary inside that result. One shared instance, created through
 * a holder class, works with the shared FieldConverter.
 */
package nl.galtatia.logging;

import nl.galtatia.logging.data.CaptureResult;
import nl.galtatia.logging.data.Dimension2;
import nl.galtatia.logging.data.Feature2;
import nl.galtatia.logging.data.Features2;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.data.QualityCriteria2;
import nl.galtatia.logging.data.QualityCriterion2;
import nl.galtatia.logging.data.VizCapture;
import nl.galtatia.logging.data.VizCaptureRequest;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.QualityCriterion;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZCaptureRequest;
import nl.galtatia.mrtd.model.VIZCaptureResult;
import nl.galtatia.mrtd.model.VIZOCRSession;

public class CaptureMapper {
    /**
     * Supplies the enum-name, blank-check, string-array and MRZ parsing helpers that the fill
     * methods use; set once when the holder creates the instance.
     */
    private final FieldConverter converter;

    private CaptureMapper(FieldConverter converter) {
        this.converter = converter;
    }

    /**
     * The JVM creates the instance when MapperHolder is first used, and class initialisation is
     * thread-safe, so no locking is needed here.
     */
    public static CaptureMapper getInstance() {
        return MapperHolder.instance;
    }

    public OptionalObject convertFeature(Feature input) {
        if (input == null) {
            return OptionalObject.empty();
        } else {
            // Keeps only the required flag and the result's enum constant name; a null result
            // gives a feature with a null result name rather than an empty optional.
            Feature2 converted = Feature2.create(input.isRequired(), this.converter.enumName(input.getResult()));
            return OptionalObject.of(converted);
        }
    }

    public OptionalObject convertFeatures(Features input) {
        return this.fillFeatures(input, new Features2());
    }

    /**
     * A null target is replaced by a new Features2, so a non-null input never gives empty; each of
     * the three features converts on its own, and a missing one is stored as null.
     */
    public OptionalObject fillFeatures(Features input, Features2 target) {
        if (input == null) {
            return OptionalObject.empty();
        } else {
            Features2 real = target;
            if (target == null) {
                real = new Features2();
            }

            real.setFaceImage((Feature2) this.convertFeature(input.getFaceImage()).orNull());
            real.setMrz((Feature2) this.convertFeature(input.getMrz()).orNull());
            real.setQrCode((Feature2) this.convertFeature(input.getQRCode()).orNull());
            return OptionalObject.of(real);
        }
    }

    public OptionalObject convertQualityCriteria(QualityCriteria input) {
        return this.fillQualityCriteria(input, new QualityCriteria2());
    }

    /**
     * As with features, a null target is replaced rather than rejected; each missing criterion is
     * stored as null.
     */
    public OptionalObject fillQualityCriteria(QualityCriteria input, QualityCriteria2 target) {
        if (input == null) {
            return OptionalObject.empty();
        } else {
            QualityCriteria2 real = target;
            if (target == null) {
                real = new QualityCriteria2();
            }

            real.setNoFinger((QualityCriterion2) this.convertQualityCriterion(input.getNoFinger()).orNull());
            real.setNoGlare((QualityCriterion2) this.convertQualityCriterion(input.getNoGlare()).orNull());
            real.setSharpImage((QualityCriterion2) this.convertQualityCriterion(input.getSharpImage()).orNull());
            return OptionalObject.of(real);
        }
    }

    public OptionalObject convertQualityCriterion(QualityCriterion input) {
        return input == null ? OptionalObject.empty() : OptionalObject.of(QualityCriterion2.create(input.isRequired(), this.converter.enumName(input.getResult())));
    }

    /**
     * Unlike the feature and quality fillers, a null target gives empty here instead of a new
     * object. The session may be null and is then simply not used.
     */
    public OptionalObject fillVizCapture(VIZCapture capture, VIZOCRSession session, VizCapture target) {
        if (capture == null) {
            return OptionalObject.empty();
        } else if (target == null) {
            return OptionalObject.empty();
        } else {
            // Null or all-null page configurations become an empty array, not null.
            target.setAllowedPageConfigurations(this.converter.toStringArray(capture.getAllowedPageConfigurations()));
            target.setCancelledAfter(capture.getCancelledAfter());
            target.setCompletion(this.converter.enumName(capture.getCompletion()));
            // Only null or zero-length causes are stored as null; a cause made of spaces is kept
            // as it is.
            String description = capture.getFailureCause();
            if (this.converter.isBlank(description)) {
                target.setFailureCause((String) null);
            } else {
                target.setFailureCause(description);
            }

            target.setRequest((VizCaptureRequest) this.convertCaptureRequest(capture.getRequest()).orNull());
            // The result is converted before the session is looked at because the OCR summary is
            // stored inside the CaptureResult; with no result, the session is dropped and the
            // target is returned without OCR data.
            OptionalObject converted = this.convertCaptureResult(capture.getResult());
            target.setResult((CaptureResult) converted.orNull());
            if (!converted.isPresent()) {
                return OptionalObject.of(target);
            } else {
                // convertOcrSession always gives a value for a non-null session, so the unwrapped
                // result is never null here.
                if (session != null) {
                    ((CaptureResult) converted.get()).setOcrResult((MrzOcrResult) this.convertOcrSession(session).orNull());
                }

                return OptionalObject.of(target);
            }
        }
    }

    public OptionalObject convertCaptureRequest(VIZCaptureRequest input) {
        return this.fillCaptureRequest(input, new VizCaptureRequest());
    }

    /**
     * Flags and timing values are copied straight across; only the MRZ validation enum and the
     * description are transformed.
     */
    public OptionalObject fillCaptureRequest(VIZCaptureRequest input, VizCaptureRequest target) {
        if (input == null) {
            return OptionalObject.empty();
        } else if (target == null) {
            return OptionalObject.empty();
        } else {
            target.setAllowLoweringQualityRequirements(input.getAllowLoweringQualityRequirements());
            target.setAllowDisregardingFaceImageRequirement(input.getAllowDisregardingFaceImageRequirement());
            target.setAllowDisregardingMRZRequirement(input.getAllowDisregardingMRZRequirement());
            target.setAllowDisregardingQRCodeRequirement(input.getAllowDisregardingQRCodeRequirement());
            target.setAllowManualCaptureAfter(input.getAllowManualCaptureAfter());
            String description = input.getDescription();
            if (this.converter.isBlank(description)) {
                target.setDescription((String) null);
            } else {
                target.setDescription(input.getDescription());
            }

            target.setMrzValidation(this.converter.enumName(input.getMrzValidation()));
            target.setRequireNoFingerOnDocument(input.getRequireNoFingerOnDocument());
            target.setRequireNoGlareOnDocument(input.getRequireNoGlareOnDocument());
            target.setRequireFaceImage(input.getRequireFaceImage());
            target.setRequireMRZ(input.getRequireMRZ());
            target.setRequireQRCode(input.getRequireQRCode());
            target.setRequireSharpImage(input.getRequireSharpImage());
            return OptionalObject.of(target);
        }
    }

    public OptionalObject convertCaptureResult(VIZCaptureResult input) {
        return this.fillCaptureResult(input, new CaptureResult());
    }

    public OptionalObject fillCaptureResult(VIZCaptureResult input, CaptureResult target) {
        if (input == null) {
            return OptionalObject.empty();
        } else if (target == null) {
            return OptionalObject.empty();
        } else {
            target.setDocumentCapturedAfter(input.getDocumentCapturedAfter());
            target.setDocumentFirstSeenAfter(input.getDocumentFirstSeenAfter());
            target.setNumberOfFullResAttempts(input.getNumberOfFullResAttempts());
            // The dimension is mapped by ModelConverter; an empty mapping stores null.
            target.setDimension((Dimension2) ModelConverter.getInstance().mapDimension(input.getDimension()).orNull());
            target.setFileSize(input.getFileSize());
            String description = input.getPageCaptureConfigurationName();
            if (this.converter.isBlank(description)) {
                target.setPageCaptureConfigurationName((String) null);
            } else {
                target.setPageCaptureConfigurationName(input.getPageCaptureConfigurationName());
            }

            return OptionalObject.of(target);
        }
    }

    public OptionalObject convertOcrSession(VIZOCRSession input) {
        return this.fillOcrSession(input, new MrzOcrResult());
    }

    /**
     * A null target is replaced by a new MrzOcrResult, so any non-null session gives a present
     * result.
     */
    public OptionalObject fillOcrSession(VIZOCRSession input, MrzOcrResult target) {
        if (input == null) {
            return OptionalObject.empty();
        } else {
            MrzOcrResult real = target;
            if (target == null) {
                real = new MrzOcrResult();
            }

            // The MRZ type is read before parsing but written after it, so it overwrites the
            // EU_EDL or ICAO_MRTD type that parseMrz sets; a null type leaves the document type
            // null.
            MRZType mrzType = input.getMrzType();
            // Because real is never null here, parseMrz always returns a present value, so the
            // get() holds; a blank MRZ leaves real unchanged apart from the document type set
            // next.
            MrzOcrResult result = (MrzOcrResult) this.converter.parseMrz(input.getMRZ(), real).get();
            result.setDocumentType(this.converter.enumName(mrzType));
            return OptionalObject.of(result);
        }
    }

    /**
     * Holder class whose static field creates the shared mapper on first access, wired to the
     * shared FieldConverter.
     */
    private abstract static class MapperHolder {
        static final CaptureMapper instance = new CaptureMapper(FieldConverter.getInstance());
    }
}

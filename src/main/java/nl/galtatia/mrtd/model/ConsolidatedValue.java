package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One value of the consolidated identity, with how sure its source is of it (0 to 1) and where it
 * came from.
 */
public class ConsolidatedValue<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kind of source a value came from. */
    public enum SourceType { NFC, OCR, VIZ, SERVER }

    /** A source: its kind and its name. */
    public static class Source implements Serializable {

        private static final long serialVersionUID = 1L;

        private final SourceType type;
        private final String name;

        public Source(SourceType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final T value;
    private final float confidence;
    private final Source source;

    public ConsolidatedValue(T value, float confidence, Source source) {
        this.value = value;
        this.confidence = confidence;
        this.source = source;
    }

    public T getValue() {
        return value;
    }

    public float getConfidence() {
        return confidence;
    }
}

/*
 * Bundles a payload object with an identifier, version, timestamp and name; every field is final
 * and set only by the constructor, and the boxed timestamp may be null.
 */
package nl.galtatia.logging.data;

public class IdentifiedPayload {

    private final String identifier;
    private final String version;
    private final Long timestamp;
    private final String name;
    private final Object payload;

    public IdentifiedPayload(
            String identifier,
            String version,
            Long timestamp,
            String name,
            Object payload) {
        this.identifier = identifier;
        this.version = version;
        this.timestamp = timestamp;
        this.name = name;
        this.payload = payload;
    }

}

package app.scan;

/**
 * Image encoding settings handed with a request; the reader's callers pass none.
 */
public class ConfigSource {
}

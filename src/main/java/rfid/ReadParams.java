package rfid;

/**
 * Extra settings for one chip reading; the reader's callers pass none.
 */
public class ReadParams {
}

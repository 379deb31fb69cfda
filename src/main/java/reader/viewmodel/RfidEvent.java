package reader.viewmodel;

/**
 * A change of the chip-reading state, as the chip-reading screen observes it.
 */
public class RfidEvent {
}

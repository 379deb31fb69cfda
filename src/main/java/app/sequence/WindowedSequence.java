/*
 * Extends Kotlin's Sequence with one method that returns another Sequence from an int argument.
 */
package app.sequence;

import kotlin.sequences.Sequence;

public interface WindowedSequence extends Sequence {

    Sequence windowed(int i);
}

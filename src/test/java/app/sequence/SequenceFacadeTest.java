/*
 * Checks SequenceFacade.joinText, whose trailing int chooses which arguments fall back to their
 * defaults.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequenceFacadeTest {

    @Test
    public void joinTextUsesTheDefaultsTheMaskSelects() {
        Sequence numbers = SequenceFacade.fromIterator(Arrays.asList(1, 2, 3).iterator());
        assertEquals("[1; 2; 3]", SequenceFacade.joinText(SequenceFacade.constrainOnce(SequenceFacade.fromIterator(Arrays.asList(1, 2, 3).iterator())), "; ", "[", "]", -1, "...", null, 0, null));
        // With mask 1|2|4, which is 7, the separator, prefix and postfix revert to ", ", "" and
        // "". The limit of 2 and the "..." marker still apply, which gives "1, 2, ...".
        assertEquals("1, 2, ...", SequenceFacade.joinText(numbers, "; ", "[", "]", 2, "...", null, 1 | 2 | 4, null));
    }
}

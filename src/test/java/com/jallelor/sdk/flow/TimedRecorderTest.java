/*
 * Checks TimedRecorder's counters: within a counter, update keeps the highest value seen, and
 * append starts a fresh counter whose limit is set by its first update.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimedRecorderTest {
    @Test
    public void eachCounterKeepsItsHighestValueAndTheNextOneCountsOnFromItsLimit() {
        TimedRecorder recorder = new TimedRecorder();
        recorder.update(9);
        recorder.append();
        recorder.update(3);
        recorder.update(1);
        recorder.update(5);
        recorder.append();
        recorder.update(2);
        // The 9 sent before the first append is in no listed counter; counter 0 holds the highest
        // of 3, 1 and 5.
        assertEquals(5, recorder.getItems().get(0).getCount());
        assertEquals(2, recorder.getItems().get(1).getCount());
        // The second counter's first value, 2, is also its limit.
        assertEquals(2, recorder.getItems().get(1).getLimit());
    }
}

/*
 * Checks StepNames.getStepName for a few page numbers: pages 5, 8 and 9 share one name, and an
 * unmapped page gets an empty string rather than null.
 */
package com.fenrotec.gidv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The step names that the navigation telemetry reports for each page. */
public class StepNamesTest {
    @Test
    public void waitPagesShareOneNameAndUnknownPagesHaveNone() {
        assertEquals("App start", StepNames.getStepName(0));
        assertEquals("Wait to connect", StepNames.getStepName(5));
        assertEquals("Wait to connect", StepNames.getStepName(8));
        assertEquals("Wait to connect", StepNames.getStepName(9));
        assertEquals("Throttling", StepNames.getStepName(12));
        // 13 is past the last named page, 12.
        assertEquals("", StepNames.getStepName(13));
    }
}

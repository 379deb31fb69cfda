/*
 * Collects an OrientationFlow built over a fixed upstream of null and the four orientations. It
 * checks that only LANDSCAPE, REVERSE_PORTRAIT and REVERSE_LANDSCAPE pass, in that order.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;

import com.jallelor.sdk.cameray.Orientation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;

public class OrientationFlowTest {
    /** The LA scan's check refuses what passes: every turn but portrait. */
    @Test
    public void passesOnlyTheTurnsAwayFromPortrait() throws InterruptedException {
        OrientationFlow flow = new OrientationFlow(FlowKt.flowOf(null, Orientation.PORTRAIT, Orientation.LANDSCAPE,
                Orientation.REVERSE_PORTRAIT, Orientation.REVERSE_LANDSCAPE));
        // toList inside runBlocking gathers every value until the finite flowOf upstream
        // completes.
        Object seen = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.toList(flow, new ArrayList<>(), continuation));
        assertEquals(Arrays.asList(Orientation.LANDSCAPE, Orientation.REVERSE_PORTRAIT, Orientation.REVERSE_LANDSCAPE), seen);
    }
}

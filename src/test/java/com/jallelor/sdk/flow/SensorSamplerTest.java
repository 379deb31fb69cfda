/*
 * Pushes SensorEvent2 readings into a shared flow given to a SensorSampler built with the
 * Unconfined dispatcher, then pulls SensorSample windows with getTrackedFaces inside runBlocking.
 * The tests check two things: samples come out for readings before a given time, and only once.
 * They also check that calling setTrackState twice does not count a reading twice.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;

import com.jallelor.sdk.frame.SessionTag;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.Test;

public class SensorSamplerTest {
    private final SessionTag sensor = new SessionTag() {
        @Override
        public void stop() {
        }

        @Override
        public CoroutineContext getCoroutineContext() {
            return EmptyCoroutineContext.INSTANCE;
        }
    };

    private List<SensorSample> samplesBefore(SensorSampler sampler, long time) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> sampler.getTrackedFaces(time, continuation));
    }

    /**
     * Sleeps 5 ms before each reading is made, spacing consecutive readings apart; each holds 1,
     * 2, 3 and a name made from its type.
     */
    private SensorEvent2 reading(int type) throws InterruptedException {
        Thread.sleep(5);
        return new SensorEvent2(type, "sensor" + type, new float[] {1f, 2f, 3f});
    }

    @Test
    public void readingsAreWindowedIntoSamplesHandedOutOnce() throws InterruptedException {
        // No replay and 16 extra slots; a reading emitted while nothing collects would be dropped.
        MutableSharedFlow<SensorEvent2> readings = SharedFlowKt.MutableSharedFlow(0, 16, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        SensorSampler sampler = new SensorSampler(sensor, readings, StateFlowKt.MutableStateFlow(0L), Dispatchers.getUnconfined());
        sampler.setTrackState(2, 5);
        SensorEvent2 first = reading(1);
        readings.tryEmit(first);
        readings.tryEmit(reading(4));
        SensorEvent2 third = reading(1);
        readings.tryEmit(third);
        readings.tryEmit(reading(1));

        // Readings of type 1, 4, 1, 1 were sent; two samples come before the third, the first
        // ending at the first reading's time, and their sensor ids differ by one.
        List<SensorSample> samples = samplesBefore(sampler, third.getTimestamp());
        assertEquals(2, samples.size());
        assertEquals(first.getTimestamp(), samples.get(0).getLastTimeStampMs());
        assertEquals(1, samples.get(1).getSensorId() - samples.get(0).getSensorId());
        // Asked again with the same time, nothing is left: samples are handed out once.
        assertEquals(0, samplesBefore(sampler, third.getTimestamp()).size());
        sampler.stop();
    }

    @Test
    public void trackingSetTwiceCountsEachReadingOnce() throws InterruptedException {
        MutableSharedFlow<SensorEvent2> readings = SharedFlowKt.MutableSharedFlow(0, 16, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        SensorSampler sampler = new SensorSampler(sensor, readings, StateFlowKt.MutableStateFlow(0L), Dispatchers.getUnconfined());
        sampler.setTrackState(2, 5);
        // The second identical call must not register the readings twice: one sample, whose counts
        // give 1 for get(1), not 2.
        sampler.setTrackState(2, 5);
        readings.tryEmit(reading(1));
        SensorEvent2 second = reading(1);
        readings.tryEmit(second);

        List<SensorSample> samples = samplesBefore(sampler, second.getTimestamp());
        assertEquals(1, samples.size());
        assertEquals(Integer.valueOf(1), samples.get(0).getCounts().get(1));
        sampler.stop();
    }
}

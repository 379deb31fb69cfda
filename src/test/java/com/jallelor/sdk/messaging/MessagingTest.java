/*
 * Covers the messaging helpers. MessageDispatcher calls the handler registered for a message's
 * exact Kotlin class and throws for any other. RetryPolicy accepts "user_timeout" and
 * "not_supported" but not a differently cased code. TimeoutScheduler runs a scheduled action once
 * after its delay unless cancelled. DelayedAction runs its action once after its delay and reports
 * itself unscheduled after running or being stopped.
 */
package com.jallelor.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jallelor.sdk.capture2.Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class MessagingTest {

    @Test
    public void dispatchesByExactClassAndRejectsTheRest() {
        List<Object> seen = new ArrayList<>();
        MessageDispatcher dispatcher = new MessageDispatcher(new HashMap<>());
        // Handlers are keyed by KClass, so the Java class is first converted to its Kotlin class;
        // the lambda returns Unit because the handler is a Kotlin function type.
        dispatcher.getHandlers().put(JvmClassMappingKt.getKotlinClass(Holder.StringHolder.class), holder -> {
            seen.add(((Holder.StringHolder) holder).getValue());
            return Unit.INSTANCE;
        });
        dispatcher.dispatch(new Holder.StringHolder("abort"));
        assertEquals(List.of("abort"), seen);
        // Neither IntHolder nor the Sentinel object has a handler, so each dispatch must throw
        // "Received unknown message".
        for (Holder unhandled : new Holder[]{new Holder.IntHolder(3), Holder.Sentinel.INSTANCE}) {
            try {
                dispatcher.dispatch(unhandled);
                // fail throws an AssertionError, which is an Error rather than an Exception, so
                // the catch below does not swallow it.
                fail();
            } catch (Exception expected) {
                assertEquals("Received unknown message", expected.getMessage());
            }
        }
    }

    @Test
    public void onlyTimeoutAndUnsupportedAreRetryable() {
        assertTrue(RetryPolicy.isRetryable(new Holder.MixedHolder(1, false, "user_timeout")));
        assertTrue(RetryPolicy.isRetryable(new Holder.MixedHolder(1, false, "not_supported")));
        // Matching is case-sensitive, so "User_Timeout" is not retryable.
        assertFalse(RetryPolicy.isRetryable(new Holder.MixedHolder(1, false, "User_Timeout")));
    }

    @Test
    public void timeoutFiresOnceUnlessCancelled() throws Exception {
        TimeoutScheduler scheduler = new TimeoutScheduler(30);
        CountDownLatch fired = new CountDownLatch(1);
        scheduler.schedule(() -> {
            fired.countDown();
            return Unit.INSTANCE;
        });
        // The 2 s wait leaves ample room for a delay of 30.
        assertTrue(fired.await(2, TimeUnit.SECONDS));

        CountDownLatch cancelled = new CountDownLatch(1);
        scheduler.schedule(() -> {
            cancelled.countDown();
            return Unit.INSTANCE;
        });
        // Cancelling straight after scheduling, before the delay runs out, means the action must
        // not run within the 200 ms wait.
        scheduler.cancelTimer();
        assertFalse(cancelled.await(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void keepAliveRunsOnceAfterItsDelayUnlessStopped() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        DelayedAction keepAlive = new DelayedAction(30, () -> {
            closed.countDown();
            return Unit.INSTANCE;
        });
        keepAlive.start();
        assertTrue(keepAlive.isScheduled());
        assertTrue(closed.await(2, TimeUnit.SECONDS));
        // The short sleep lets the scheduled flag clear after the action has counted down the
        // latch; checking at once could race with it.
        Thread.sleep(20);
        assertFalse(keepAlive.isScheduled());

        CountDownLatch stopped = new CountDownLatch(1);
        DelayedAction cancelled = new DelayedAction(30, () -> {
            stopped.countDown();
            return Unit.INSTANCE;
        });
        cancelled.start();
        // Stopping straight after start removes the schedule, so the action never runs.
        cancelled.stop();
        assertFalse(cancelled.isScheduled());
        assertFalse(stopped.await(200, TimeUnit.MILLISECONDS));
    }
}

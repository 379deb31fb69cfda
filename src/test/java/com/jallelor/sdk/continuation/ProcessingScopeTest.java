/*
 * Runs ProcessingScope against dynamic proxies for every session part and checks how it reacts to
 * events pushed onto their flows. Each proxy getter that returns a flow hands out one flow per
 * method name, kept in the shared map, so the session and the test talk through the same
 * instances. The test emits on the request or result flow, then polls the replay cache of the
 * packet or state flow until the expected value appears.
 */
package com.jallelor.sdk.continuation;

import static org.junit.Assert.assertTrue;

import com.jallelor.sdk.Canceler;
import com.jallelor.sdk.JalleLorState;
import com.jallelor.sdk.capture.CameraEvent;
import com.jallelor.sdk.collectors.FrameListener;
import com.jallelor.sdk.core.exception.CameraException;
import com.jallelor.sdk.core.Session;
import com.jallelor.sdk.frame.Outcome2;
import com.jallelor.sdk.frame.Packet;
import com.jallelor.sdk.frame.Resettable;
import com.jallelor.sdk.frame.ResultListener;
import com.jallelor.sdk.frame.SessionHandle;
import com.jallelor.sdk.frame.SessionMarker;
import com.jallelor.sdk.frame.SessionScope;
import com.jallelor.sdk.frame.SessionState;
import com.jallelor.sdk.frame.StateFlows;
import com.jallelor.sdk.frame.TrackSource;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Predicate;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessingScopeTest {

    /** The session's flows, one a getter, each keeping what was sent on it. */
    private final Map<String, Object> flows = new java.util.concurrent.ConcurrentHashMap<>();

    /** The session's parts that the camera and frame pipeline hand in: they only give the flows and the key type. */
    @SuppressWarnings("unchecked")
    private <T> T part(Class<T> type) {
        // Proxies answer by return type alone. Flow getters get the shared flow for their name,
        // enum getters the first constant, and a CoroutineContext getter the empty context.
        // Anything else gets null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> returned = method.getReturnType();
            if (returned == MutableStateFlow.class || returned == StateFlow.class) {
                // computeIfAbsent keys by method name, so every call to the same getter, from any
                // proxy of this test, returns one flow. The map is concurrent because the session
                // reaches it from its dispatcher threads.
                return flows.computeIfAbsent(method.getName(), name -> StateFlowKt.MutableStateFlow(null));
            } else if (returned == MutableSharedFlow.class || returned == SharedFlow.class || returned == Flow.class) {
                // A replay of 16 keeps what was emitted. A value sent before the session
                // subscribes still reaches it, and sent() can find it afterwards.
                return flows.computeIfAbsent(method.getName(), name -> SharedFlowKt.MutableSharedFlow(16, 0, BufferOverflow.SUSPEND));
            } else if (returned.isEnum()) {
                // Any enum-typed getter, such as the key type, yields its first constant.
                return returned.getEnumConstants()[0];
            }
            return returned == CoroutineContext.class ? EmptyCoroutineContext.INSTANCE : null;
        });
    }

    @SuppressWarnings("unchecked")
    private boolean sent(String flow, Predicate<Object> what) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so a value has about five seconds to appear before
        // the check returns false.
        for (int i = 0; i < 100; i++) {
            // The cast also holds for state flows, whose replay cache is their current value. The
            // flow must already be in the map, which is why the tests request it first.
            if (((SharedFlow<Object>) flows.get(flow)).getReplayCache().stream().anyMatch(what)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private ProcessingScope start(StateFlows stateFlows) {
        return new ProcessingScope(RuntimeEnvironment.getApplication(), stateFlows, "session",
                part(SessionHandle.class), part(SessionState.class), part(SessionScope.class), part(Resettable.class),
                part(SessionMarker.class), part(Session.class), part(ResultListener.class), part(TrackSource.class),
                part(FrameListener.class), Dispatchers.getDefault());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theSessionFollowsItsGraphOnTheStreamersAndTheAppsEvents() throws Exception {
        StateFlows stateFlows = part(StateFlows.class);
        ProcessingScope session = start(stateFlows);
        // Requesting these flows now puts them in the map, so sent() finds them and the session
        // later gets the same instances.
        stateFlows.packetFlow();
        stateFlows.stateFlow();
        // Idle: the streamer is pending, so the session asks for the socket (Stopped).
        ((MutableSharedFlow) stateFlows.getRequests()).tryEmit(Outcome2.Pending.INSTANCE);
        assertTrue(sent("packetFlow", packet -> packet == Packet.Idle.INSTANCE));
        // The app's cancel finishes it as Canceled.
        session.cancel();
        assertTrue(sent("stateFlow", state -> state instanceof JalleLorState.Canceled
                && ((JalleLorState.Canceled) state).getCanceler() == Canceler.APP));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCameraErrorEndsTheSessionWithThatError() throws Exception {
        StateFlows stateFlows = part(StateFlows.class);
        start(stateFlows);
        stateFlows.stateFlow();
        CameraException failure = new CameraException("camera closed", new IllegalStateException());
        ((MutableSharedFlow) stateFlows.getResults()).tryEmit(new CameraEvent.ErrorEvent(failure));
        // Compared by identity: the session must pass on the very exception it received.
        assertTrue(sent("stateFlow", state -> state instanceof JalleLorState.Error
                && ((JalleLorState.Error) state).getException() == failure));
    }
}

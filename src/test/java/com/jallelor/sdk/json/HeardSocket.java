package com.jallelor.sdk.json;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.core.SessionResult;
import com.jallelor.sdk.core.exception.JalleLorException;
import com.jallelor.sdk.flow.CameraSession;
import com.jallelor.sdk.model.ServerConfig;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** For tests: a socket listener that records what the client tells it, in order, and the client that tells it. */
public class HeardSocket implements SocketClient.SocketListener {
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    public void onStreamingComplete() { heard.add("streamed"); }
    public void onClosed() { }
    public void onDisconnected() { }
    public void onResult(SessionResult result) { heard.add(result); }
    public void onProgress(double progress) { }
    public void onConfiguration(ServerConfig config) { heard.add(config); }
    public void onConnected() { heard.add("connected"); }
    public void onConnecting() { }
    public void onError(JalleLorException exception) { heard.add(exception); }

    /** The next thing heard, or null after ten seconds. */
    public Object next() throws InterruptedException {
        return heard.poll(10, TimeUnit.SECONDS);
    }

    /** A client of the socket at url, with token-1, reporting here. */
    public SocketClient client(String url) {
        return new SocketClient(RuntimeEnvironment.getApplication(), url, "token-1",
                new CameraSession.Endpoint2(1, List.<JalleLor.Options.Certificate>of()), size -> { }, this);
    }
}

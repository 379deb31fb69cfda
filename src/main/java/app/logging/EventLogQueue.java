/*
 * A queue base that wraps each event type and data string in a TelemetryEvent stamped with the
 * current epoch milliseconds, then returns the queue for chaining.
 */
package app.logging;

import app.telemetry.TelemetryEvent;

public abstract class EventLogQueue extends LogQueue {
    public EventLogQueue addEvent(String eventType, String data) {
        TelemetryEvent e = new TelemetryEvent();
        e.Event = eventType;
        e.Data = data;
        e.Epoch = System.currentTimeMillis();

        super.add(e);

        return this;
    }
}

/*
 * Log queue that records named events with their data and the current epoch in milliseconds,
 * returning itself so additions can be chained.
 */
package logging;

import com.fenrotec.appbase.models.EventRecord;

public abstract class EventLogQueue extends LogQueue {

    public EventLogQueue addEvent(String event, String data)
    {
        EventRecord record = new EventRecord();
        record.Event = event;
        record.Data = data;
        record.Epoch = System.currentTimeMillis();
        add(record);

        return this;
    }
}

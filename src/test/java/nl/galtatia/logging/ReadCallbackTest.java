package nl.galtatia.logging;

import static org.junit.Assert.assertEquals;

import app.passport.icao.EfComFile;
import nl.galtatia.logging.data.LogMessage;
import org.jmrtd.lds.icao.COMFile;
import org.junit.Test;

/** J18: a data group read from the chip is projected into the read's log message. */
public class ReadCallbackTest {

    @Test
    public void comFileIsLoggedIntoTheDocument() {
        LogMessage message = new LogMessage();
        ReadCallback callback = new ReadCallback(message, null) {
        };

        callback.log(new COMFile("1.7", "4.0.0", new int[]{0x61, 0x75}));

        EfComFile com = message.getDocument().getCom();
        assertEquals("1.7", com.getLdsVersion());
        assertEquals(Integer.toString(0x61) + ", " + 0x75, com.getTagList());
    }
}

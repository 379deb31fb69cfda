/*
 * Feeds recorded APDU exchanges to ApduStatsBuilder and checks the totals and the runs of
 * consecutive equal status words it builds.
 */
package passport.auth;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.WrappedAPDUEvent;
import org.junit.Test;

public class ApduStatsBuilderTest {

    /**
     * Builds a plain exchange whose response holds responseBytes zero data bytes and then the two
     * status-word bytes; only the response differs between calls.
     */
    private static APDUEvent exchange(int sw, int responseBytes) {
        byte[] response = new byte[responseBytes + 2];
        // High byte first: 0x6982 becomes 0x69 then 0x82.
        response[responseBytes] = (byte) (sw >> 8);
        response[responseBytes + 1] = (byte) sw;
        return new APDUEvent("test", "PLAIN", 0, new CommandAPDU(0x00, 0xB0, 0, 0, 4), new ResponseAPDU(response));
    }

    @Test
    public void countsExchangesAndRunsOfStatusWords() {
        ApduStatsBuilder builder = new ApduStatsBuilder()
                .record(exchange(0x9000, 4)).record(exchange(0x9000, 10)).record(exchange(0x6982, 0))
                .record(new WrappedAPDUEvent("test", "SM", 0, new CommandAPDU(0, 0xB0, 0, 0, 4),
                        new ResponseAPDU(new byte[]{(byte) 0x90, 0}), null, null))
                .record(exchange(0x9000, 0));
        VerificationResult stats = builder.withCardChannel(ReadState.READING).build();
        List<String> runs = new ArrayList<>();
        for (Object run : stats.getEntries()) {
            runs.add(run.toString());
        }
        // Five events go in but 4 is expected, so the WrappedAPDUEvent is not counted; that is why
        // the last 9000 is a run of one, and 12 equals the data bytes 4 + 10 + 0 + 0.
        assertEquals(4, stats.getCount2());
        assertEquals(12, stats.getMask());
        assertEquals("[9000 x 2, 6982 x 1, 9000 x 1]", runs.toString());
    }
}

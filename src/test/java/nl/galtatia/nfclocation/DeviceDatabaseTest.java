/*
 * Checks DeviceDatabase lookups of the antenna location by brand and model, from CSV rows keyed by
 * hashes. row builds one line: a ChipMacFactory MAC over the query, its first 15 bytes in Base64,
 * then the location index XOR the 16th byte. A model row wins over a brand row, a line that does
 * not parse is skipped, and unknown devices give null.
 */
package nl.galtatia.nfclocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import passport.ChipMacFactory;

/** J19: the phone's antenna location from the local device database, by brand and model. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {

    private static String row(String query, DeviceNFCLocation location) throws Exception {
        byte[] hash = ChipMacFactory.createMac("v1").doFinal(query.getBytes(StandardCharsets.UTF_8));
        // Masking the index with hash[15] means a row yields its location only when the lookup
        // recomputes the same MAC. Because the byte is signed, the stored number can be negative.
        return Base64.encodeToString(Arrays.copyOf(hash, 15), Base64.NO_WRAP) + "," + (location.getIndex() ^ hash[15]);
    }

    @Test
    public void modelRowWinsAndBrandRowIsTheFallback() throws Exception {
        // Rows are keyed by upper-case brand, a space and the model, or by the brand alone, while
        // the lookups below pass mixed case.
        String csv = row("ACME PHONE 7", DeviceNFCLocation.BACK_TOP_MIDDLE) + "\n"
                + row("ACME", DeviceNFCLocation.BACK_MIDDLE) + "\nbroken line\n";
        DeviceDatabase database = new DeviceDatabase(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), "v1");

        // Lower-case input still finds the model row, so brand and model are upper-cased before
        // hashing.
        assertEquals(DeviceNFCLocation.BACK_TOP_MIDDLE, database.getLocation("acme", "phone 7"));
        assertEquals(DeviceNFCLocation.BACK_MIDDLE, database.getLocation("Acme", "Other"));
        // An unknown brand with a null model gives null rather than throwing.
        assertNull(database.getLocation("Nobody", null));
    }

    @Test
    public void turkishLocaleFindsAModelWithAnI() throws Exception {
        String csv = row("XIAOMI MI 9", DeviceNFCLocation.BACK_TOP_MIDDLE) + "\n";
        DeviceDatabase database = new DeviceDatabase(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), "v1");
        Locale locale = Locale.getDefault();
        // In tr-TR, locale-sensitive upper-casing turns i into dotted İ, the hash would then
        // differ, and the lookup must still find the row.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(DeviceNFCLocation.BACK_TOP_MIDDLE, database.getLocation("Xiaomi", "Mi 9"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}

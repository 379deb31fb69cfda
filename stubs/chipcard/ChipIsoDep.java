package chipcard;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for the phone's NFC link to a chip: a Robolectric shadow of IsoDep (use it with
 * {@code @Config(shadows = ChipIsoDep.class)}). {@link #place} lays a chip stand-in such as
 * StandInPassportChip on a new tag; the IsoDep of that tag hands each command APDU to the chip and
 * returns its response. A chip that fails to answer is a lost tag (IOException).
 */
@Implements(IsoDep.class)
public class ChipIsoDep extends ShadowIsoDep {

    private static final int ISO_DEP = 3;
    private static final int NFC_A = 1;
    private static final Map<Tag, CardService> CHIPS = new WeakHashMap<>();

    private CardService chip;

    /**
     * A tag with the NFC-A and ISO-DEP technologies whose IsoDep talks to the chip.
     */
    public static Tag place(CardService chip) {
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{NFC_A, ISO_DEP}, new Bundle[]{new Bundle(), new Bundle()}, 0L);
        synchronized (CHIPS) {
            CHIPS.put(tag, chip);
        }
        return tag;
    }

    @Override
    @Implementation
    protected void __constructor__(Tag tag) {
        super.__constructor__(tag);
        synchronized (CHIPS) {
            chip = CHIPS.get(tag);
        }
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            return chip.transmit(new CommandAPDU(data)).getBytes();
        } catch (CardServiceException | RuntimeException e) {
            throw new IOException("Tag was lost.", e);
        }
    }

    @Override
    @Implementation
    protected int getMaxTransceiveLength() {
        return 65279;
    }

    @Override
    @Implementation
    protected boolean isExtendedLengthApduSupported() {
        return true;
    }
}

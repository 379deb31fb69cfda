/*
 * Checks which PACEInfo findPreferredPaceInfo picks from a card-access list under each
 * authentication priority and key-agreement preference.
 */
package passport.auth;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.junit.Test;

public class DataGroupParserTest {

    private static final PACEInfo IM = new PACEInfo(SecurityInfo.ID_PACE_ECDH_IM_AES_CBC_CMAC_128, 2, 13);
    private static final PACEInfo CAM = new PACEInfo(SecurityInfo.ID_PACE_ECDH_CAM_AES_CBC_CMAC_128, 2, 13);
    /**
     * The only DH entry, listed before the ECDH GM entry, so getting GM with an ECDH preference
     * shows the pick is not just the first GM match in list order.
     */
    private static final PACEInfo GM_DH = new PACEInfo(SecurityInfo.ID_PACE_DH_GM_AES_CBC_CMAC_128, 2, 2);
    private static final PACEInfo GM = new PACEInfo(SecurityInfo.ID_PACE_ECDH_GM_AES_CBC_CMAC_128, 2, 13);
    private static final List<PACEInfo> CARD_ACCESS = Arrays.asList(IM, CAM, GM_DH, GM);

    @Test
    public void pacePicksMappingThenKeyAgreementByPreference() {
        // With GM preferred, the mapping is chosen first and the key-agreement preference then
        // decides between GM_DH and GM.
        assertEquals(GM, DataGroupParser.findPreferredPaceInfo(CARD_ACCESS,
                ReaderConfig.AuthPriority.PREFER_GM_OVER_CAM_OVER_IM, ReaderConfig.KeyAgreementPreference.PREFER_ECDH_OVER_DH));
        assertEquals(GM_DH, DataGroupParser.findPreferredPaceInfo(CARD_ACCESS,
                ReaderConfig.AuthPriority.PREFER_GM_OVER_CAM_OVER_IM, ReaderConfig.KeyAgreementPreference.PREFER_DH_OVER_ECDH));
        // CAM and IM exist only as ECDH here, so these two checks turn on the mapping priority
        // alone.
        assertEquals(CAM, DataGroupParser.findPreferredPaceInfo(CARD_ACCESS,
                ReaderConfig.AuthPriority.PREFER_CAM_OVER_IM_OVER_GM, ReaderConfig.KeyAgreementPreference.PREFER_ECDH_OVER_DH));
        assertEquals(IM, DataGroupParser.findPreferredPaceInfo(CARD_ACCESS,
                ReaderConfig.AuthPriority.PREFER_IM_OVER_CAM_OVER_GM, ReaderConfig.KeyAgreementPreference.PREFER_ECDH_OVER_DH));
    }
}

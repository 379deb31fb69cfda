/*
 * Holds layout resource ids; the two time-out fragments pass theirs to LayoutInflater.inflate to
 * build their screens.
 */
package app.nfc;

public abstract class LayoutIds {
    public static int nfcReading = 2131558604;
    public static int idLayoutNfcAgent = 2131558605;
    public static int nfcRegTimeoutLayout = 2131558606;
    public static int nfcTimeoutLayout = 2131558607;
}

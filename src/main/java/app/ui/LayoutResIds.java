/*
 * Holds layout identifiers as public static ints. layoutA to layoutR are fixed literals, and the
 * rest copy values from the generated R.layout class of another package when this class
 * initialises.
 */
package app.ui;

public abstract class LayoutResIds {

    /**
     * These fields are not final, so any code can reassign them and they cannot serve as switch
     * case labels. Readers see whatever value was last stored.
     */
    public static int layoutA = 2131558428;
    public static int layoutB = 2131558429;
    public static int layoutC = 2131558431;
    public static int layoutD = 2131558432;
    public static int layoutE = 2131558434;
    public static int layoutF = 2131558454;
    public static int layoutG = 2131558455;
    public static int layoutH = 2131558456;
    public static int layoutI = 2131558457;
    public static int layoutJ = 2131558458;
    public static int layoutK = 2131558459;
    public static int layoutL = 2131558460;
    public static int layoutM = 2131558461;
    public static int layoutN = 2131558463;
    public static int layoutO = 2131558464;
    public static int layoutP = 2131558466;
    public static int layoutQ = 2131558467;
    public static int layoutR = 2131558468;

    /**
     * Each copies its R.layout value once, at class initialisation.
     */
    public static int buttonList = com.fenrotec.gidv.R.layout.button_list;
    public static int buttonTextScroll = com.fenrotec.gidv.R.layout.button_text_scroll;
    public static int contentProgress = com.fenrotec.gidv.R.layout.content_progress;
    public static int imageProgress = com.fenrotec.gidv.R.layout.image_progress;
    public static int pinEntry = com.fenrotec.gidv.R.layout.pin_entry;
    public static int qrWait = com.fenrotec.gidv.R.layout.qr_wait;
    public static int scrollText = com.fenrotec.gidv.R.layout.scroll_text;
    public static int textProgress = com.fenrotec.gidv.R.layout.text_progress;
    public static int waitToConnect = com.fenrotec.gidv.R.layout.wait_to_connect;
    public static int webButton = com.fenrotec.gidv.R.layout.web_button;
    public static int webProgress = com.fenrotec.gidv.R.layout.web_progress;
}

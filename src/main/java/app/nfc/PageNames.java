/*
 * Maps the page keys that the NFC fragments store under "page" to readable page names.
 */
package app.nfc;

public abstract class PageNames {
    static String pageName(int page) {
        switch (page) {
        case 200: return "NFC explanation";
        case 201: return "NFC error";
        case 202: return "REGULA NFC explanation";
        case 203: return "REGULA NFC error";
        // The empty default falls out of the switch, so any key other than 200 to 203 gets "No
        // page".
        default:
        }
        return "No page";
    }
}

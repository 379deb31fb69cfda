/*
 * Maps numeric page ids 100 to 114 to fixed English page titles, and any other id to "No page".
 * Ids 112 to 114 match the request codes that IdDocumentFragmentBase.onOptionsItemSelected
 * switches on.
 */
package app.idcard;

public abstract class PageTitles {
    /**
     * For example, 112 gives "Driver License front explanation", and 99 or 115 gives "No page".
     */
    static String pageTitle(int pageTitle){
        switch (pageTitle){
            case 100:
                return "Document selection";
            case 101:
                return "Using biometric residence";
            case 102:
                return "Passport MRZ scan explanation";
            case 103:
                return "Document Image Display";
            case 104:
                return "Card has MRZ";
            case 105:
                return "Cannot use this app";
            case 106:
                return "Card has chip";
            case 107:
                return "Post you card";
            case 108:
                return "ID card instruction";
            case 109:
                return "ID card mrz side explanation";
            case 110:
                return "ID card non mrz side explanation";
            case 111:
                return "Confirm information";
            case 112:
                return "Driver License front explanation";
            case 113:
                return "Driver License back explanation";
            case 114:
                return "Driver License summary";
            default:
                return "No page";
        }
    }
}

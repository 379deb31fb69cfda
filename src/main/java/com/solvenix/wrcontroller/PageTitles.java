/*
 * Turns numeric page ids into fixed English titles used for navigation events. Ids below 100 form
 * the set that isLegacyPageId reports.
 */
package com.solvenix.wrcontroller;

/** Maps page id numbers to page titles. */
abstract class PageTitles {
    /** Returns a human-readable title for the given page number */
    static String getPageTitle(int page) {
        // Ids are grouped by hundreds; for example, 200–203 carry NFC titles and 400–404 carry
        // selfie titles. Ids 3 and 4 share one title, and any id not listed, such as 103 or 500,
        // returns "No page". Case order has no effect, so 112 and 113 can come after 802.
        switch (page) {
            case 0:
                return "Loading page";
            case 1:
                return "Start page";
            case 2:
                return "QR code explanation";
            case 3:
            case 4:
                return "Wait to connect";
            case 5:
                return "Guidance";
            case 6:
                return "Terms of service";
            case 7:
                return "MRZ confirmation";
            case 8:
                return "MRZ edit";
            case 9:
                return "Summary";
            case 10:
                return "Finish";

            case 100:
                return "Document selection";
            case 101:
                return "Using biometric residence";
            case 102:
                return "Passport MRZ scan explanation";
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
            case 114:
                return "Driver License summary";

            case 200:
                return "NFC explanation";
            case 201:
                return "NFC error";
            case 202:
                return "REGULA NFC explanation";
            case 203:
                return "REGULA NFC error";

            case 300:
                return "Liveness explanation";
            case 301:
                return "Liveness retry";

            case 400:
                return "Selfie explanation";
            case 401:
                return "Selfie background guidelines";
            case 402:
                return "Selfie lighting guidelines";
            case 403:
                return "Selfie review";
            case 404:
                return "Selfie retry";

            case 600:
                return "STO";

            case 800:
                return "DOC Instructions";
            case 801:
                return "DOC Image";
            case 802:
                return "DOC Information";

            case 112:
                return "Driver License front explanation";
            case 113:
                return "Driver License back explanation";

            default:
                return "No page";
        }
    }

    static boolean isLegacyPageId(int page) {
        // Any id under 100 counts as legacy, negative ids included: 7 gives true and 100 gives
        // false.
        return page < 100;
    }
}

/*
 * Maps navigation page numbers to fixed titles: 300 is the liveness explanation, 301 the retry
 * page, anything else "No page".
 */
package liveness;

public abstract class PageTitles {
    static String pageTitle(final int pageNumber) {
        final String result;
        switch (pageNumber) {
            case 300:
                result = "Liveness explanation";
                break;
            case 301:
                result = "Liveness retry";
                break;
            default:
                result = "No page";
                break;
        }
        return result;
    }
}

/*
 * Maps a page number to its display title; 800, 801 and 802 have titles, and any other number
 * yields "No page".
 */
package app.valvono;

public abstract class PageTitles {

    static String titleForPage(int page) {
        String title;
        switch (page) {
            case 800: title = "DOC Instructions"; break;
            case 801: title = "DOC Image"; break;
            case 802: title = "DOC Information"; break;
            default: title = "No page";
        }
        return title;
    }
}

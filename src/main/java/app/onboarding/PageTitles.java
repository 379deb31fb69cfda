/*
 * Maps the page numbers used in each step's "page" argument and in navigateTo to titles: 700, 701
 * and 702 name the three onboarding steps, and any other number gives "No page".
 */
package app.onboarding;

public abstract class PageTitles {

    static String getPageTitle(int pageLayoutId) {
        String title;
        switch (pageLayoutId) {
            case 700:
                title = "Contact Information";
                break;
            case 701:
                title = "Confirm Email";
                break;
            case 702:
                title = "Contact Information Phone Number";
                break;
            default:
                title = "No page";
        }
        return title;
    }
}

package resources;

import res.R;

/**
 * Non-final copies of the journey's R.id values, read at run time.
 */
public abstract class Ids {
    public static int menuAbout = R.id.menuAbout;
    public static int menuAccessibility = R.id.menuAccessibility;
    public static int menuHelp = R.id.menuHelp;
    public static int menuImage = R.id.menuImage;
    public static int menuLanguage = R.id.menuLanguage;
    public static int menuPrivacy = R.id.menuPrivacy;
    public static int menuTerms = R.id.menuTerms;
}

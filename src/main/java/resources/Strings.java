/*
 * String resource ids read from res.R.string, imported from package res, into public static int
 * fields set once at class initialisation; res.Strings is a different class with other entries
 * under the same simple name.
 */
package resources;

import res.R;

/**
 * Non-final copies of the journey's R.string values, read at run time.
 */
public abstract class Strings {
    public static int aboutAppName = R.string.aboutAppName;
    public static int aboutBuild = R.string.aboutBuild;
    public static int aboutContent = R.string.aboutContent;
    public static int aboutMenuTitle = R.string.aboutMenuTitle;
    public static int aboutTitle = R.string.aboutTitle;
    public static int accessibilityMenuTitle = R.string.accessibilityMenuTitle;
    public static int helpMenuTitle = R.string.helpMenuTitle;
    public static int languageMenuTitle = R.string.languageMenuTitle;
    public static int menuIcon = R.string.menuIcon;
    public static int navBarIcon = R.string.navBarIcon;
    public static int privacyMenuTitle = R.string.privacyMenuTitle;
    public static int termsMenuTitle = R.string.termsMenuTitle;
}

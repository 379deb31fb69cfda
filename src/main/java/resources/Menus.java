package resources;

import res.R;

/**
 * Non-final copies of the journey's R.menu values, read at run time.
 */
public abstract class Menus {
    public static int mainMenu = R.menu.main_menu;
}

package resources;

import res.R;

/**
 * Non-final copies of the journey's R.layout values, read at run time.
 */
public abstract class Layouts {
    public static int activityMain = R.layout.activity_main;
}

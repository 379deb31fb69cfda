package app.ui2;

/**
 * Non-final copies of the R.anim ids of the fragment transitions, read at run time.
 */
public abstract class AnimIds {
    public static int enter = R.anim.enter;
    public static int exit = R.anim.exit;
    public static int popEnter = R.anim.pop_enter;
    public static int popExit = R.anim.pop_exit;
}

package app.ui;

/**
 * Class that contains font identifiers consumed by the screen/view objects here.
 */
public abstract class FontResIds {

    /**
     * AlertDialogManager applies this typeface, in normal style, to dialog titles.
     */
    public static int messageFont = 2131296256;
}

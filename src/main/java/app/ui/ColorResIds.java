package app.ui;

/**
 * Class that contains color identifiers consumed by the screen/view objects here.
 */
public abstract class ColorResIds {

    /**
     * AlertDialogManager reads this for the colour of the dialog title text.
     */
    public static int messageTextColor = 2131100437;
}

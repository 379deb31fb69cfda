/*
 * Exposes the view ids used by the scan, image and summary screens as static int fields, so other
 * classes can refer to buttons, progress indicators, images and the summary table through one
 * class.
 */
package app.valvono;

/**
 * Only static members and abstract, so it is used through the class name rather than instantiated.
 */
public abstract class ViewIds {

    public static int startButton = R.id.startButton;
    public static int cancelButton = R.id.cancelButton;
    public static int progressBar = R.id.progressBar;
    public static int imageContinueButton = R.id.imageContinueButton;
    public static int frontImage = R.id.frontImage;
    public static int backImage = R.id.backImage;
    public static int imageProgress = R.id.imageProgress;
    public static int imageSecondaryButton = R.id.imageSecondaryButton;
    public static int summaryContinueButton = R.id.summaryContinueButton;
    public static int summaryRetakeButton = R.id.summaryRetakeButton;
    public static int summaryProgress = R.id.summaryProgress;
    public static int summaryScroll = R.id.summaryScroll;
    public static int summaryTopLabel = R.id.summaryTopLabel;
    public static int summaryTable = R.id.summaryTable;
}

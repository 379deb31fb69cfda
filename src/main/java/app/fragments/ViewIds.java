/*
 * Static, non-final aliases for view and menu item ids; ThrottlingFragment, for example, reads
 * them to find its menu items. loadingView points at R.id.qrLoadingView rather than at an id of
 * the same name.
 */
package app.fragments;

public abstract class ViewIds {
    public static int containerView = R.id.containerView;
    public static int titleText = R.id.titleText;
    public static int bodyText = R.id.bodyText;
    public static int progressView = R.id.progressView;
    public static int retryButton = R.id.retryButton;
    public static int cancelButton = R.id.cancelButton;
    public static int submitButton = R.id.submitButton;
    public static int menuCancel = R.id.menuCancel;
    public static int menuHelp = R.id.menuHelp;
    public static int menuClose = R.id.menuClose;
    public static int loadingView = R.id.qrLoadingView;
    public static int toolbarLayout = R.id.toolbarLayout;
    public static int logoImage = R.id.logoImage;
    public static int contentFrame = R.id.contentFrame;
    public static int footerView = R.id.footerView;
    public static int closeButton = R.id.closeButton;
}

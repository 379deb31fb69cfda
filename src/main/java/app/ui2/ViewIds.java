/*
 * Maps view id resources to static fields used in findViewById calls, such as the picker dialog's
 * root, title, search and list views and the picker row's container and text.
 */
package app.ui2;

public abstract class ViewIds {
    public static int actionBarLayout = R.id.actionBarLayout;
    public static int searchInput = R.id.searchInput;
    public static int alertImage = R.id.alertImage;
    public static int alertMessage = R.id.alertMessage;
    public static int titleView = R.id.titleView;
    public static int fragmentContainer = R.id.fragmentContainer;
    public static int help_web_view = R.id.help_web_view;
    public static int rootLayout = R.id.rootLayout;
    public static int searchLayout = R.id.searchLayout;
    public static int menuButton = R.id.menuButton;
    public static int itemContainer = R.id.itemContainer;
    public static int itemText = R.id.itemText;
    /**
     * root_layout and rootLayout are separate ids, and the picker dialog looks up rootLayout.
     */
    public static int root_layout = R.id.root_layout;
    public static int recyclerView = R.id.recyclerView;
    /**
     * The viewSlot ids run from La to Ly, twenty-five in all.
     */
    public static int viewSlotLa = R.id.viewSlotLa;
    public static int viewSlotLb = R.id.viewSlotLb;
    public static int viewSlotLc = R.id.viewSlotLc;
    public static int viewSlotLd = R.id.viewSlotLd;
    public static int viewSlotLe = R.id.viewSlotLe;
    public static int viewSlotLf = R.id.viewSlotLf;
    public static int viewSlotLg = R.id.viewSlotLg;
    public static int viewSlotLh = R.id.viewSlotLh;
    public static int viewSlotLi = R.id.viewSlotLi;
    public static int viewSlotLj = R.id.viewSlotLj;
    public static int viewSlotLk = R.id.viewSlotLk;
    public static int viewSlotLl = R.id.viewSlotLl;
    public static int viewSlotLm = R.id.viewSlotLm;
    public static int viewSlotLn = R.id.viewSlotLn;
    public static int viewSlotLo = R.id.viewSlotLo;
    public static int viewSlotLp = R.id.viewSlotLp;
    public static int viewSlotLq = R.id.viewSlotLq;
    public static int viewSlotLr = R.id.viewSlotLr;
    public static int viewSlotLs = R.id.viewSlotLs;
    public static int viewSlotLt = R.id.viewSlotLt;
    public static int viewSlotLu = R.id.viewSlotLu;
    public static int viewSlotLv = R.id.viewSlotLv;
    public static int viewSlotLw = R.id.viewSlotLw;
    public static int viewSlotLx = R.id.viewSlotLx;
    public static int viewSlotLy = R.id.viewSlotLy;
}

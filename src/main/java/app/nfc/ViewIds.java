package app.nfc;

/**
 * Each value is the decimal form of the hex in its name, for example 0x7f0a002e = 2131361838. They
 * must match the generated resource ids.
 */
public abstract class ViewIds {
    public static int viewId7f0a002e = 2131361838;
    public static int viewId7f0a002f = 2131361839;
    public static int viewId7f0a00cf = 2131361999;
    public static int viewId7f0a02c2 = 2131362498;
    public static int viewId7f0a02c3 = 2131362499;
    public static int viewId7f0a02c4 = 2131362500;
    public static int viewId7f0a02c5 = 2131362501;
    public static int viewId7f0a0366 = 2131362662;
    public static int viewId7f0a038e = 2131362702;
    public static int viewId7f0a038f = 2131362703;
    public static int viewId7f0a0390 = 2131362704;
    public static int viewId7f0a0391 = 2131362705;
    public static int viewId7f0a0392 = 2131362706;
    public static int viewId7f0a0393 = 2131362707;
    public static int viewId7f0a0394 = 2131362708;
    public static int viewId7f0a0395 = 2131362709;
    public static int viewId7f0a0396 = 2131362710;
    public static int viewId7f0a0398 = 2131362712;
    public static int viewId7f0a039c = 2131362716;
    public static int viewId7f0a039d = 2131362717;
    public static int viewId7f0a039f = 2131362719;
    public static int viewId7f0a03b3 = 2131362739;
}

package app.ui2;

/**
 * Non-final copies of R.string ids, so each use reads the field at run time instead of inlining a
 * compile-time constant.
 */
public abstract class StringIds {
    public static int stringSlotUA = R.string.stringSlotUA;
    public static int stringSlotUB = R.string.stringSlotUB;
    public static int stringSlotUC = R.string.stringSlotUC;
    public static int stringSlotUD = R.string.stringSlotUD;
    public static int stringSlotUE = R.string.stringSlotUE;
    public static int stringSlotUF = R.string.stringSlotUF;
    public static int stringSlotUG = R.string.stringSlotUG;
    public static int stringSlotUH = R.string.stringSlotUH;
    public static int stringSlotUI = R.string.stringSlotUI;
    public static int stringSlotUJ = R.string.stringSlotUJ;
    public static int stringSlotLa = R.string.stringSlotLa;
    public static int stringSlotLb = R.string.stringSlotLb;
    public static int stringSlotLc = R.string.stringSlotLc;
    public static int stringSlotLd = R.string.stringSlotLd;
    public static int stringSlotLe = R.string.stringSlotLe;
    public static int stringSlotLf = R.string.stringSlotLf;
    public static int stringSlotLg = R.string.stringSlotLg;
    public static int stringSlotLh = R.string.stringSlotLh;
    public static int stringSlotLi = R.string.stringSlotLi;
    public static int stringSlotLj = R.string.stringSlotLj;
    public static int stringSlotLk = R.string.stringSlotLk;
    public static int stringSlotLl = R.string.stringSlotLl;
    public static int stringSlotLm = R.string.stringSlotLm;
    public static int stringSlotLn = R.string.stringSlotLn;
    public static int stringSlotLo = R.string.stringSlotLo;
    public static int stringSlotLp = R.string.stringSlotLp;
    public static int stringSlotLq = R.string.stringSlotLq;
    public static int stringSlotLr = R.string.stringSlotLr;
    public static int stringSlotLs = R.string.stringSlotLs;
    public static int stringSlotLt = R.string.stringSlotLt;
    public static int stringSlotLu = R.string.stringSlotLu;
    public static int stringSlotLv = R.string.stringSlotLv;
    public static int stringSlotLw = R.string.stringSlotLw;
    public static int stringSlotLx = R.string.stringSlotLx;
    public static int stringSlotLy = R.string.stringSlotLy;
    public static int stringSlotLz = R.string.stringSlotLz;
}

package app.idcard;

/**
 * String resource IDs passed to getLocalizedString. Values must match the generated resource IDs;
 * a stale value points at a different string or at no string.
 */
public abstract class StringIds {
    /**
     * Like ViewIds, these are non-final statics, so they are not compile-time constants and cannot
     * serve as case labels. Declaration order has no effect.
     */
    public static int STRING_2131953594 = 2131953594;
    public static int STRING_2131953904 = 2131953904;
    public static int STRING_2131953622 = 2131953622;
    public static int STRING_2131953905 = 2131953905;
    public static int STRING_2131953624 = 2131953624;
    public static int STRING_2131953906 = 2131953906;
    /**
     * buildErrorState picks each CAPTURE_ERROR pair by code. The _0, _11 and _12 pairs serve codes
     * 0, -11 and -12, and the pair without a number serves every other code. A new code needs both
     * a message and a button entry here and a matching case there.
     */
    public static int CAPTURE_ERROR_0_BUTTON = 2131953694;
    public static int STRING_2131953907 = 2131953907;
    public static int CAPTURE_ERROR_0_MESSAGE = 2131953695;
    public static int STRING_2131953908 = 2131953908;
    public static int STRING_2131953697 = 2131953697;
    public static int STRING_2131953909 = 2131953909;
    public static int STRING_2131953698 = 2131953698;
    public static int STRING_2131953910 = 2131953910;
    public static int CAPTURE_ERROR_12_BUTTON = 2131953699;
    public static int STRING_2131953911 = 2131953911;
    public static int CAPTURE_ERROR_12_MESSAGE = 2131953700;
    public static int STRING_2131953912 = 2131953912;
    public static int CAPTURE_ERROR_BUTTON = 2131953701;
    public static int STRING_2131953913 = 2131953913;
    public static int CAPTURE_ERROR_MESSAGE = 2131953702;
    public static int STRING_2131953914 = 2131953914;
    public static int CAPTURE_ERROR_11_BUTTON = 2131953703;
    public static int STRING_2131953915 = 2131953915;
    public static int CAPTURE_ERROR_11_MESSAGE = 2131953704;
    public static int STRING_2131953916 = 2131953916;
    public static int STRING_2131953705 = 2131953705;
    public static int STRING_2131953917 = 2131953917;
    public static int STRING_2131953706 = 2131953706;
    public static int STRING_2131953918 = 2131953918;
    public static int STRING_2131953707 = 2131953707;
    public static int STRING_2131953919 = 2131953919;
    public static int STRING_2131953708 = 2131953708;
    public static int STRING_2131953923 = 2131953923;
    public static int STRING_2131953710 = 2131953710;
    public static int STRING_2131953924 = 2131953924;
    public static int STRING_2131953711 = 2131953711;
    public static int STRING_2131953925 = 2131953925;
    /**
     * Shown by handleSubmitImageSuccess after the image upload succeeds, together with
     * DIALOG_TITLE.
     */
    public static int IMAGE_SUBMITTED_BODY = 2131953716;
    public static int STRING_2131953926 = 2131953926;
    public static int IMAGE_SUBMITTED_HEADING = 2131953717;
    public static int STRING_2131953927 = 2131953927;
    public static int STRING_2131953725 = 2131953725;
    public static int STRING_2131953928 = 2131953928;
    public static int STRING_2131953726 = 2131953726;
    /**
     * Also the title of every capture error dialog built by buildErrorState.
     */
    public static int DIALOG_TITLE = 2131954020;
    public static int STRING_2131953727 = 2131953727;
    public static int STRING_2131954025 = 2131954025;
    public static int STRING_2131953733 = 2131953733;
    public static int STRING_2131954026 = 2131954026;
    public static int STRING_2131953734 = 2131953734;
    public static int STRING_2131954028 = 2131954028;
    public static int STRING_2131953374 = 2131953374;
    public static int STRING_2131953735 = 2131953735;
    public static int STRING_2131954029 = 2131954029;
    public static int STRING_2131953375 = 2131953375;
    public static int STRING_2131953736 = 2131953736;
    public static int STRING_2131954030 = 2131954030;
    public static int STRING_2131953376 = 2131953376;
    public static int STRING_2131953737 = 2131953737;
    public static int STRING_2131954032 = 2131954032;
    public static int STRING_2131953377 = 2131953377;
    public static int STRING_2131953738 = 2131953738;
    public static int STRING_2131954033 = 2131954033;
    public static int STRING_2131953392 = 2131953392;
    public static int STRING_2131953739 = 2131953739;
    public static int STRING_2131954115 = 2131954115;
    public static int STRING_2131953409 = 2131953409;
    public static int STRING_2131953740 = 2131953740;
    public static int STRING_2131954116 = 2131954116;
    public static int STRING_2131953410 = 2131953410;
    public static int STRING_2131953741 = 2131953741;
    public static int STRING_2131954124 = 2131954124;
    public static int STRING_2131953422 = 2131953422;
    public static int STRING_2131953742 = 2131953742;
    public static int STRING_2131954140 = 2131954140;
    public static int STRING_2131953442 = 2131953442;
    public static int STRING_2131953748 = 2131953748;
    public static int STRING_2131954161 = 2131954161;
    public static int STRING_2131953443 = 2131953443;
    public static int STRING_2131953749 = 2131953749;
    public static int STRING_2131954164 = 2131954164;
    public static int STRING_2131953444 = 2131953444;
    public static int STRING_2131953750 = 2131953750;
    public static int STRING_2131954165 = 2131954165;
    public static int STRING_2131953446 = 2131953446;
    public static int STRING_2131953751 = 2131953751;
    public static int STRING_2131954166 = 2131954166;
    public static int STRING_2131953448 = 2131953448;
    public static int STRING_2131953836 = 2131953836;
    public static int STRING_2131954168 = 2131954168;
    public static int STRING_2131953449 = 2131953449;
    public static int STRING_2131953837 = 2131953837;
    public static int STRING_2131954169 = 2131954169;
    public static int STRING_2131953450 = 2131953450;
    public static int STRING_2131953838 = 2131953838;
    public static int STRING_2131954170 = 2131954170;
    public static int STRING_2131953451 = 2131953451;
    public static int STRING_2131953839 = 2131953839;
    public static int STRING_2131953454 = 2131953454;
    public static int STRING_2131953840 = 2131953840;
    public static int STRING_2131953455 = 2131953455;
    public static int STRING_2131953841 = 2131953841;
    public static int STRING_2131953456 = 2131953456;
    public static int STRING_2131953842 = 2131953842;
    public static int STRING_2131953457 = 2131953457;
    public static int STRING_2131953843 = 2131953843;
    public static int STRING_2131953458 = 2131953458;
    public static int STRING_2131953885 = 2131953885;
    public static int STRING_2131953459 = 2131953459;
    public static int STRING_2131953886 = 2131953886;
    public static int STRING_2131953475 = 2131953475;
    public static int STRING_2131953887 = 2131953887;
    public static int STRING_2131953584 = 2131953584;
    public static int STRING_2131953888 = 2131953888;
    public static int STRING_2131953585 = 2131953585;
    public static int STRING_2131953893 = 2131953893;
    public static int STRING_2131953590 = 2131953590;
    public static int STRING_2131953894 = 2131953894;
}

/*
 * Holds widget id values as public static int fields in two groups, idUpper and idLower, whose
 * values mostly run in consecutive sequences. The fields are not final, so any code can reassign
 * them at runtime. Because they are not compile-time constants, they cannot serve as case labels
 * in a switch statement.
 */
package app.resourceids;

public abstract class WidgetIds {

    public static int idUpperA = 2131361915;
    public static int idUpperB = 2131361916;
    public static int idUpperC = 2131361917;
    public static int idUpperD = 2131361918;
    public static int idUpperE = 2131361919;
    public static int idUpperF = 2131361920;
    public static int idUpperG = 2131361921;
    public static int idUpperH = 2131363049;
    public static int idUpperI = 2131363050;
    public static int idUpperJ = 2131363051;
    public static int idUpperK = 2131363052;
    public static int idUpperL = 2131363053;
    public static int idUpperM = 2131363054;
    public static int idUpperN = 2131363055;
    public static int idUpperO = 2131363056;
    public static int idUpperP = 2131363057;
    public static int idUpperQ = 2131363059;
    public static int idUpperR = 2131363060;
    public static int idUpperS = 2131363061;
    /**
     * The lower group ends right below the upper group's first run: idLowerZ and idUpperA are
     * consecutive values.
     */
    public static int idLowerA = 2131361888;
    public static int idLowerB = 2131361890;
    public static int idLowerC = 2131361891;
    public static int idLowerD = 2131361892;
    public static int idLowerE = 2131361893;
    public static int idLowerF = 2131361894;
    public static int idLowerG = 2131361895;
    public static int idLowerH = 2131361896;
    public static int idLowerI = 2131361897;
    public static int idLowerJ = 2131361898;
    public static int idLowerK = 2131361899;
    public static int idLowerL = 2131361900;
    public static int idLowerM = 2131361901;
    public static int idLowerN = 2131361902;
    public static int idLowerO = 2131361903;
    public static int idLowerP = 2131361904;
    public static int idLowerQ = 2131361905;
    public static int idLowerR = 2131361906;
    public static int idLowerS = 2131361907;
    public static int idLowerT = 2131361908;
    public static int idLowerU = 2131361909;
    public static int idLowerV = 2131361910;
    public static int idLowerW = 2131361911;
    public static int idLowerX = 2131361912;
    public static int idLowerY = 2131361913;
    public static int idLowerZ = 2131361914;
}

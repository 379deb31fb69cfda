package app.idcard;

/**
 * Resource IDs kept as plain ints. Each value has to equal the ID generated for the resource it
 * names. Otherwise findViewById returns null and the fragment fails when it touches the button or
 * progress bar.
 */
public abstract class ViewIds {
    /**
     * The fields are static but not final, so they are not compile-time constants. They cannot be
     * used as switch case labels, and any code can reassign them.
     */
    public static int ID_2131362338 = 2131362338;
    public static int ID_2131362443 = 2131362443;
    public static int ID_2131362444 = 2131362444;
    public static int ID_2131362447 = 2131362447;
    public static int ID_2131362448 = 2131362448;
    public static int ID_2131362451 = 2131362451;
    public static int ID_2131362452 = 2131362452;
    public static int ID_2131362454 = 2131362454;
    public static int ID_2131362455 = 2131362455;
    public static int ID_2131362457 = 2131362457;
    public static int ID_2131362461 = 2131362461;
    public static int ID_2131362463 = 2131362463;
    public static int ID_2131362464 = 2131362464;
    public static int ID_2131362466 = 2131362466;
    public static int ID_2131362470 = 2131362470;
    public static int ID_2131362472 = 2131362472;
    public static int ID_2131362476 = 2131362476;
    public static int ID_2131362478 = 2131362478;
    public static int ID_2131362479 = 2131362479;
    /**
     * The fragment looks up these two in its inflated layout, so both must exist in the
     * idcard_nonmrz layout.
     */
    public static int SCAN_PROGRESS_BAR = 2131362481;
    public static int BUTTON_SCAN = 2131362484;
    public static int ID_2131362739 = 2131362739;
    public static int ID_2131362754 = 2131362754;
    public static int ID_2131362775 = 2131362775;
    public static int ID_2131362811 = 2131362811;
    public static int ID_2131362812 = 2131362812;
    public static int ID_2131362097 = 2131362097;
    public static int ID_2131362841 = 2131362841;
    public static int ID_2131362098 = 2131362098;
    public static int ID_2131362958 = 2131362958;
    public static int ID_2131362099 = 2131362099;
    public static int ID_2131362992 = 2131362992;
    public static int ID_2131362102 = 2131362102;
    public static int ID_2131363011 = 2131363011;
    public static int ID_2131362104 = 2131362104;
    public static int ID_2131363013 = 2131363013;
    public static int ID_2131362105 = 2131362105;
    public static int ID_2131363015 = 2131363015;
    public static int ID_2131362107 = 2131362107;
    public static int ID_2131363019 = 2131363019;
    public static int ID_2131362110 = 2131362110;
    public static int ID_2131363031 = 2131363031;
    public static int ID_2131362111 = 2131362111;
    public static int ID_2131363032 = 2131363032;
    public static int ID_2131362112 = 2131362112;
    public static int ID_2131363033 = 2131363033;
    public static int ID_2131362113 = 2131362113;
    public static int ID_2131363037 = 2131363037;
    public static int ID_2131362115 = 2131362115;
    public static int ID_2131363126 = 2131363126;
    public static int ID_2131362116 = 2131362116;
    public static int ID_2131363128 = 2131363128;
    public static int ID_2131362117 = 2131362117;
    public static int ID_2131363129 = 2131363129;
    public static int ID_2131362146 = 2131362146;
    public static int ID_2131362195 = 2131362195;
    public static int ID_2131362198 = 2131362198;
    public static int ID_2131362199 = 2131362199;
    public static int ID_2131362200 = 2131362200;
    public static int ID_2131362319 = 2131362319;
    public static int ID_2131362322 = 2131362322;
    public static int ID_2131362327 = 2131362327;
    public static int ID_2131362330 = 2131362330;
    public static int ID_2131362334 = 2131362334;
    public static int ID_2131362335 = 2131362335;
    public static int ID_2131362337 = 2131362337;
}

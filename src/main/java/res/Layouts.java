/*
 * Layout resource ids as public static int fields, each set once from R.layout when the class
 * initialises; names are camel case except fragment_loading, which keeps the resource's own
 * spelling.
 */
package res;

/**
 * Non-final copies of the journey's R.layout values, read at run time.
 */
public abstract class Layouts {
    public static int aboutBox = R.layout.about_box;
    public static int accessibility = R.layout.accessibility;
    public static int fragmentMrzConfirm = R.layout.fragment_mrz_confirm;
    public static int fragmentMrzEdit = R.layout.fragment_mrz_edit;
    public static int fragment_loading = R.layout.fragment_loading;
    public static int openSourceAttestation = R.layout.open_source_attestation;
    public static int privacyPolicy = R.layout.privacy_policy;
    public static int qrCamera = R.layout.qr_camera;
}

/*
 * String resource ids as public static int fields, each set once from R.string when the class
 * initialises; resources.Strings is a different class with other entries under the same simple
 * name.
 */
package res;

/**
 * Non-final copies of the journey's R.string values, read at run time.
 */
public abstract class Strings {
    public static int accessibilityStatement = R.string.accessibilityStatement;
    public static int errorDateOfBirth = R.string.errorDateOfBirth;
    public static int errorDateOfExpiry = R.string.errorDateOfExpiry;
    public static int errorDocumentNumber = R.string.errorDocumentNumber;
    public static int errorName = R.string.errorName;
    public static int errorSurname = R.string.errorSurname;
    public static int mrzHelpBody = R.string.mrzHelpBody;
    /**
     * The mrzHelp body, button and image strings each come with an Alternate twin, a separate
     * R.string entry with its own id.
     */
    public static int mrzHelpBodyAlternate = R.string.mrzHelpBodyAlternate;
    public static int mrzHelpButton = R.string.mrzHelpButton;
    public static int mrzHelpButtonAlternate = R.string.mrzHelpButtonAlternate;
    public static int mrzHelpCaption = R.string.mrzHelpCaption;
    public static int mrzHelpImage = R.string.mrzHelpImage;
    public static int mrzHelpImageAlternate = R.string.mrzHelpImageAlternate;
    public static int mrzHelpSubtitle = R.string.mrzHelpSubtitle;
    public static int mrzHelpTitle = R.string.mrzHelpTitle;
    public static int privacyPolicy = R.string.privacyPolicy;
}

/*
 * Layout resource ids that the three onboarding fragments inflate in onCreateView, one per step.
 */
package app.onboarding;

public abstract class LayoutIds {
    public static int confirmEmailLayout = R.layout.activity_confirm_email;
    public static int contactInfoLayout = R.layout.activity_contact_info;
    public static int phoneNumberLayout = R.layout.activity_phone_number;
}

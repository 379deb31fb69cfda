package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.MrzData;
import com.solvenix.wrcore.util.MrzInfo;
import com.solvenix.wrcore.util.PassportDetails;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;

import app.logging.NavigationLogQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for the app's fragments, providing keyboard handling and shared helpers for
 * session data, stored values, action bar visibility and text styling.
 */

public class BaseFragment extends Fragment {

    /**
     * The context received when the fragment is attached
     */
    private Context hostContext;
    /**
     * The fragment's page index, read from the "page" argument
     */
    protected int pageNumber = -1;
    /**
     * Instance of the log handler so we only need to get it from this level
     */
    public Logger2 logger = Logger2.getInstance();
    /**
     * The storedKeys list, used for tracking which keys have been used for storing values
     */
    static ArrayList storedKeys;

    /**
     * Handles hiding the keyboard via the input method manager
     *
     * @param activeView the currently attached view that will have the window token available to
     *                   be able to detach the keyboard
     */
    private void hideKeyboard(View activeView) {
        // A null view or a missing input method service makes this a no-op. HIDE_NOT_ALWAYS leaves
        // open a keyboard that was shown with SHOW_FORCED.
        logger.info("WRFragmentBase", "hideKeyboard: Hiding keyboard");
        InputMethodManager controller = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != controller && null != activeView) {
            controller.hideSoftInputFromWindow(activeView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Listens for touch events and hides the keyboard when any view other than an edit text
     * view is touched
     *
     * @param view active view that has triggered the touch
     * @param event type of touch performed
     *
     * @return always false so the touch is not consumed
     */
    private boolean handleTouch(View view, MotionEvent event) {
        // Touching an EditText leaves the keyboard open so typing can go on. Returning false lets
        // the view still handle the touch, such as clicks and scrolling.
        if (!(view instanceof EditText)) {
                hideKeyboard(view);
        }
        return false;
    }

    /**
     * Applies the touch listener to the given view and, recursively, to all of its nested
     * child views
     *
     * @param view top level component that is being interrogated
     */
    private void attachTouchListeners(View view) {

        // Walks the whole view tree once. Views added after this runs get no listener.
        if (view instanceof ViewGroup) {
            ViewGroup childParent = (ViewGroup) view;
            int childCount = childParent.getChildCount();

            if (0 != childCount) {
                for (int index = 0; index < childCount; index++) {
                    View nestedView = childParent.getChildAt(index);
                    attachTouchListeners(nestedView);
                }
            }
        }

        // A view holds a single touch listener, so this replaces any set before. Subclasses
        // needing their own must set it after super.onViewCreated.
        view.setOnTouchListener((view1, motionEvent) -> handleTouch(view1, motionEvent));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hideKeyboard(view);
        attachTouchListeners(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns whether the journey requires a session or not
     *
     * @return true in the event that a session needs to be in place
     */
    @SuppressWarnings("SameReturnValue")
    public boolean requiresSession() {
        return false;
    }

    /**
     * Returns the session timeout
     *
     * @return the session timeout held in the session's device info
     */
    public int getSessionTimeout(IdvSession session) {
        return session.deviceInfo.SessionTimeout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            // Bundle.getInt yields 0 when "page" is absent; pageNumber stays -1 only when getArguments() is
            // null.
            pageNumber = getArguments().getInt("page");
            logger.println(Log.DEBUG, "WRFragmentBase", "Setting page number to " + pageNumber);
        }
    }

    /**
     * Copies the passport data into the session object
     *
     * @param passportData inbound complex type representing the passport data
     */
    protected void copyPassportData(MrzApi.MrzData passportData, IdvSession session) {
        // Overwrites the fields of the session's existing PassportDetails in place. Fields not
        // listed keep their values.
        PassportDetails psptData = session.journeyState.passportData;
        psptData.documentNumber = passportData.DocumentNumber;
        psptData.dateOfBirth = passportData.DateOfBirth;
        psptData.dateOfExpiry = passportData.DateOfExpiry;
        psptData.mrz = passportData.MRZ;
        psptData.documentType = passportData.DocumentType;
        psptData.issuingState = passportData.IssuingState;
        psptData.surname = passportData.Surname;
        psptData.givenNames = passportData.GivenNames;
        psptData.gender = passportData.Gender;
        psptData.nationality = passportData.Nationality;
        // The same scan as the MRZ confirm and edit pages show and send it (the MRZ as its token),
        // and as the journey hands it back.
        MrzData scanned = session.journeyState.scannedMrz;
        scanned.documentNumber = passportData.DocumentNumber;
        scanned.surname = passportData.Surname;
        scanned.name = passportData.GivenNames;
        scanned.dateOfBirth = passportData.DateOfBirth;
        scanned.dateOfExpiry = passportData.DateOfExpiry;
        scanned.country = passportData.IssuingState;
        scanned.nationality = passportData.Nationality;
        scanned.token = passportData.MRZ;
        MrzInfo mrzInfo = session.journeyState.mrzInfo;
        mrzInfo.mrzLine = passportData.MRZ;
        mrzInfo.documentCode = passportData.DocumentType;
        mrzInfo.documentNumber = passportData.DocumentNumber;
        mrzInfo.issuingState = passportData.IssuingState;
        mrzInfo.surname = passportData.Surname;
        mrzInfo.givenNames = passportData.GivenNames;
        mrzInfo.nationality = passportData.Nationality;
        mrzInfo.sex = passportData.Gender;
        mrzInfo.dateOfBirth = passportData.DateOfBirth;
        mrzInfo.dateOfExpiry = passportData.DateOfExpiry;
    }

    /**
     * Hides the action bar of the given activity if present
     *
     * @param activity the host activity
     */
    protected void hideActionBar(BaseActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Displays the action bar of the given activity if present
     *
     * @param activity the host activity
     */
    protected void showActionBar(BaseActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Accessor for the context the fragment was attached to
     *
     * @return the context received in onAttach
     */
    protected Context getHostContext() {
        return hostContext;
    }

    /**
     * Returns one entry per key recorded by storeValue in this process, read from a new
     * SecureStore. Values stored in earlier runs are not listed, because storedKeys starts empty.
     */
    protected HashMap getStoredValues(Context outerContext) {
        HashMap storedData = new HashMap<String, String>();
        SecureStore secureStore = new SecureStore(outerContext);
        for (String key : (ArrayList<String>)storedKeys) {
            storedData.put(key, secureStore.get(key));
        }
        return storedData;
    }


    protected HashMap buildFieldMap(CaptureResult result) {
        // Keys are fixed names that readers of the map depend on. Null values from the result are
        // kept as null entries.
        HashMap fieldMap = new HashMap<String, String>();
        fieldMap.put("dateOfBirth", result.dateOfBirth);
        fieldMap.put("dateOfExpiry", result.dateOfExpiry);
        fieldMap.put("documentCode", result.documentCode);
        fieldMap.put("documentNumber", result.documentNumber);
        fieldMap.put("givenNames", result.givenNames);
        fieldMap.put("issuingState", result.issuingState);
        fieldMap.put("nationality", result.nationality);
        fieldMap.put("surname", result.surname);
        fieldMap.put("sex", result.sex);
        return fieldMap;
    }

    /**
     * Provides the ID of the layout to be used by the current sub-class
     *
     * @return the layout resource ID, 0 by default
     */
    public int getLayoutResId() {
        return 0;
    }

    /**
     * Makes the first literal occurrence of the match string within the input clickable; a click
     * starts the given intent
     *
     * @param inputString the complete string that contains both the text to be presented as well
     *                    as the text that should be converted into a clickable span item
     * @param matchString the segment of the message that constitutes the location of the
     *                    linkable text, i.e. the segment of text that can be tapped or clicked
     * @param request the intent that is started once the segment in question is clicked
     *
     * @return an instance of a spannable string carrying a clickable text span
     */
    protected SpannableString createLinkSpan(Spannable inputString, String matchString, Intent request) {
        SpannableString nextSpan = new SpannableString(inputString);
        // LITERAL makes regex characters such as "." or "(" in matchString match themselves.
        Pattern matcher = Pattern.compile(matchString, Pattern.LITERAL);
        Matcher matchFinder = matcher.matcher(nextSpan);
        // Only the first occurrence is linked. With no match, start() throws IllegalStateException
        // and the catch below returns the text without a link.
        matchFinder.find();
        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                startActivity(request);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Keeps the default link drawing, with link color and underline. The span only
                // reacts to taps when the TextView uses LinkMovementMethod.
                super.updateDrawState(paint);
            }
        };
        try {
            nextSpan.setSpan(clickable, matchFinder.start(), matchFinder.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger2.instance.warn("WRFragmentBase", "Linkable text not found in given input");
        }
        return nextSpan;
    }

    /**
     * Evaluates the photo validation type within the configuration data and returns a flag to
     * denote whether the back is required for this config or not. Set to "B" - Back - returns true
     * @param appSettings application settings object
     *
     * @return true or false to denote whether the back is required or not
     */
    protected Boolean isPhotoValidationBack(ApplicationConfigApi.ApplicationSettings appSettings) {
        String validationType = appSettings.PhotoValidationType;
        // Locale.ROOT keeps the upper-casing independent of the device language. "b" and "B" give
        // true; null or any other value gives false, including " B".
        return null != validationType &&
                validationType.toUpperCase(Locale.ROOT).equals("B");
    }

    /**
     * @param logData   the payload that should be sent over as detail
     * @param eventDesc the secondary aspect of the information passed that details
     *                  where within the life cycle flow the log event is landing
     *
     * @return the instance of the NavigationLogQueue named object
     */
    protected NavigationLogQueue createRequest(String logData,
                                               String eventDesc) {
        // Returns the shared queue with the event already appended.
        NavigationLogQueue logQueue = NavigationLogQueue.getInstance();
        logQueue.addNavigationEvent(logData, eventDesc);
        return logQueue;
    }

    /**
     * Converts the input Base 64 string onto a bitmap and sets it in the view passed in when the
     * input is not blank, otherwise it keeps the same entry
     *
     * @param image inbound image converted to a Base 64 string from the numerical byte array
     * @param view the UI widget that is set with the actual image in it that has been decoded
     */
    protected void showBase64Image(String image, ImageView view) {
        Bitmap decodedBitmap;
        // Blank input leaves the current image. Base64.decode throws IllegalArgumentException on
        // invalid Base64, and bytes that are not a decodable image give a null bitmap, which
        // clears the view.
        if (!TextFormatUtil.isBlank(image)) {
            byte[] vcPhotoJpegBytes = Base64.decode(image, Base64.DEFAULT);
            decodedBitmap = BitmapFactory.decodeByteArray(vcPhotoJpegBytes, 0, vcPhotoJpegBytes.length);
            view.setImageBitmap(decodedBitmap);
        }
    }

    /**
     * Sets the given error on the text field unless the same error is already shown, or clears
     * the error
     *
     * @param isValidated true if the error should be shown, false if the error should be cleared
     * @param textField the text field that the error is set on
     * @param actualError the error we should show if the param dictates that we should show it
     * @param customFont  the resource manager whose font is applied to the error text
     */
    protected void setFieldError(boolean isValidated, TextInputLayout textField, String actualError, ResourceManager customFont) {

        // isValidated true means the error is shown; false clears it.
        if (isValidated) {
            // If the same text is already shown, returns early so repeated validation does not
            // rebuild and reset the error.
            if (null != textField.getError()
                    && textField.getError().toString().equals(actualError)) {
                return;
            }
            int errorColor = ContextCompat.getColor(getContext(), ColorIds.errorText);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(errorColor);
            SpannableStringBuilder jobSpan = new SpannableStringBuilder(actualError);
            int messageLength = actualError.length();
            // Color and font spans cover the whole message, e.g. 0 to 12 for a 12-character error.
            jobSpan.setSpan(foregroundSpan, 0, messageLength, 0);
            jobSpan.setSpan(new ResourceManager.FontSpan(customFont), 0, messageLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textField.setError(jobSpan);
        } else {
            textField.setError(null);
        }
    }

    /**
     * Stores the value under the given key in the secure store and remembers the key so the
     * stored values can be read back later
     *
     * @param storeValue inbound string value that should be stored away using the key passed in on
     *                   the second parameter
     * @param storeKey   the key to be used when the item is stored
     * @param context the host context used to open the store
     */
    protected void storeValue(String storeValue, String storeKey, Context context) {
        // Writes first, then records the key. The contains check keeps storedKeys free of
        // duplicates, so getStoredValues reads each key once.
        SecureStore client = new SecureStore(context);

        client.put(storeKey, storeValue);
        if (!storedKeys.contains(storeKey)) {
            storedKeys.add(storeKey);
        }
    }

    static {
        // Static, so the key list is shared by all fragments for the life of the process.
        storedKeys = new ArrayList();
    }
}

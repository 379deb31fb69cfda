/*
 * Lets the user correct the MRZ fields and writes them back into the shared journey state. The
 * text fields are filled from the current record, and each field is tied to a regular expression
 * read from ConfigManager. A field is checked once at setup, its error is cleared on any edit, it
 * is rechecked on Enter, and every field is rechecked together on Save. Country and nationality
 * use two spinners over one label list that follows the scanned record's country list, and
 * touching either one opens a picker dialog. Save stores the form in editedMrz, sets mrzEdited and
 * returns to the confirm page, while Cancel returns without touching the state. Each
 * TextInputLayout's error flag doubles as the validation result, kept in step by the setFieldError
 * override.
 */
package com.solvenix.wrcontroller;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.MrzData;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.logging.NavigationLogQueue;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.ui2.DialogHelper;
import app.ui2.ItemAdapter;
import app.ui2.ItemPickerDialog;
import app.ui2.ThemedArrayAdapter;

public class MrzEditFragment extends AppFragmentBase {
    @NonNull
    public static MrzEditFragment newInstance(int page) {
        MrzEditFragment fragment = new MrzEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Closing and dismissing the help dialog both log the same "close" event.
     */
    private void onMrzHelpClosed(DialogInterface dialogInterface, int i) {
        createRequest("MRZ definition", "close")
                .flush(getMainActivity());
    }

    private void onMrzHelpDismissed(DialogInterface dialogInterface, int i) {
        createRequest("MRZ definition", "close")
                .flush(getMainActivity());
    }

    private void onCancelClicked(View v) {
        // Logs "cancel" and returns to the confirm page as page 7 without saving. The journey
        // state, including mrzEdited and editedMrz, is left as it was.
        NavigationLogQueue.getInstance().addNavigationEvent(PageTitles.getPageTitle(pageNumber), "cancel");
        getMainActivity().navigateToWithExit(MrzConfirmFragment.newInstance(7), true);
    }

    private void onSaveClicked(View view, View v) {
        // Nothing is saved and no navigation happens unless every field passes. On failure the
        // errors set by validateAllFields stay visible and the user remains on this page.
        if (validateAllFields(view)) {
            saveFormToState(view);
            // Set after saveFormToState, so the confirm page, and this page if it is opened again,
            // read editedMrz instead of scannedMrz.
            getMainActivity().getState().journeyState.mrzEdited = true;
            NavigationLogQueue.getInstance().addNavigationEvent(PageTitles.getPageTitle(pageNumber), "save");
            getMainActivity().navigateToWithExit(MrzConfirmFragment.newInstance(7), true);
        }
    }

    private void onMrzHelpClicked(View v) {
        // This is the same help dialog as on the confirm page: alternateMrzHelp switches the body,
        // the image and the button label as a set.
        createRequest("MRZ definition", "enter")
                .flush(getMainActivity());
        String title1 = getMainActivity().getLocalizedStringOr(Strings.mrzHelpTitle, null);
        String title2 = getMainActivity().getLocalizedStringOr(Strings.mrzHelpSubtitle, null);
        String title3 = getMainActivity().getLocalizedString(Strings.mrzHelpCaption);
        String bodyText = getMainActivity().getState().journeyState.alternateMrzHelp
                ? getMainActivity().getLocalizedString(Strings.mrzHelpBodyAlternate)
                : getMainActivity().getLocalizedString(Strings.mrzHelpBody);
        Bitmap imageBitmap = getMainActivity().getState().journeyState.alternateMrzHelp
                ? getMainActivity().getResourceManager().decodeBitmap(getString(Strings.mrzHelpImageAlternate))
                : getMainActivity().getResourceManager().decodeBitmap(getString(Strings.mrzHelpImage));
        String buttonText = getMainActivity().getState().journeyState.alternateMrzHelp
                ? getMainActivity().getResourceManager().translate(getString(Strings.mrzHelpButtonAlternate))
                : getMainActivity().getResourceManager().translate(getString(Strings.mrzHelpButton));
        DialogHelper.showHtmlDialogWithImage(
                getActivity(),
                title1,
                title2,
                title3,
                bodyText,
                imageBitmap,
                buttonText,
                this::onMrzHelpClosed,
                this::onMrzHelpDismissed
        );
    }

    private void bindFieldValidation(TextInputLayout layout, EditText editText, String regex, String fieldName) {
        // Checks the value already in the field right away, so a bad loaded value shows its error
        // as soon as the page opens.
        String currentValue = editText.getText().toString();
        boolean isValid = matchesPattern(currentValue, regex);
        setFieldError(!isValid, layout, fieldName, getMainActivity().getResourceManager());
        // Any text change only clears the error and does not recheck it. A bad value therefore
        // shows no error while the user types, until Enter or Save runs the check again.
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                setFieldError(false, layout, fieldName, getMainActivity().getResourceManager());
            }
        });
        // The key listener rechecks the field on Enter using the same pattern and message that
        // were bound here.
        editText.setOnKeyListener((v, keyCode, evt) ->
                onEnterKeyValidate(layout, editText, regex, fieldName, v, keyCode, evt)
        );
    }

    private void bindCountrySpinner(ArrayList<String> countries, Spinner spinner) {
        // Each spinner gets its own adapter and picker dialog, both built over the same label list
        // and resource manager.
        ItemAdapter adapter = new ItemAdapter(
                getMainActivity().getResourceManager()
        );
        ItemPickerDialog dialog = new ItemPickerDialog(
                getMainActivity(),
                adapter,
                spinner,
                countries,
                getMainActivity().getResourceManager()
        );
        // Touching the spinner goes to onSpinnerTouched, which decides when this spinner's dialog
        // is shown.
        spinner.setOnTouchListener((view, evt) ->
                onSpinnerTouched(dialog, view, evt)
        );
    }

    private boolean onEnterKeyValidate(TextInputLayout layout, EditText editText, String regex, String fieldName, View v, int keyCode, KeyEvent evt) {
        // Only the key-down of Enter is handled: it clears focus, rechecks the text and returns
        // true so the key is consumed. Every other key, and the Enter key-up, returns false and
        // reaches the field as usual.
        if (evt.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            layout.clearFocus();
            String text = editText.getText().toString();
            boolean isValid = matchesPattern(text, regex);
            setFieldError(!isValid, layout, fieldName, getMainActivity().getResourceManager());
            return true;
        }
        return false;
    }

    private boolean matchesPattern(String text, String regex) {
        // Compiles the pattern on every call. matches() requires the whole text to match, so a
        // pattern that fits only part of the value fails, and an empty value passes only if the
        // pattern accepts the empty string.
        return Pattern.compile(regex).matcher(text).matches();
    }

    // Opens the picker dialog on release and consumes every touch, so the spinner's own dropdown never opens.
    private static boolean onSpinnerTouched(ItemPickerDialog dialog, View v, MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            dialog.show();
        }
        return true;
    }

    private void saveFormToState(View view) {
        // Writes into the existing editedMrz object in place, so the confirm page sees the same
        // object.
        MrzData edited = getMainActivity().getState().journeyState.editedMrz;
        EditText editTextDocumentNumber = view.findViewById(Ids.editDocumentNumber);
        EditText editTextLastName = view.findViewById(Ids.editSurname);
        EditText editTextFirstName = view.findViewById(Ids.editName);
        EditText editTextBirthDate = view.findViewById(Ids.editDateOfBirth);
        EditText editTextExpiryDate = view.findViewById(Ids.editDateOfExpiry);
        Spinner sCountry = view.findViewById(Ids.spinnerCountry);
        Spinner sNationality = view.findViewById(Ids.spinnerNationality);
        edited.documentNumber = editTextDocumentNumber.getText().toString();
        edited.surname = editTextLastName.getText().toString();
        edited.name = editTextFirstName.getText().toString();
        edited.dateOfBirth = editTextBirthDate.getText().toString();
        edited.dateOfExpiry = editTextExpiryDate.getText().toString();
        // Spinner positions index straight into scannedMrz.countries, which works because
        // setupCountrySpinners builds the labels in that list's order. For example, selected
        // position 2 stores countries.get(2).CountryCode. With a null or empty list, country and
        // nationality keep their earlier values.
        if (getMainActivity().getState().journeyState.scannedMrz.countries != null && getMainActivity().getState().journeyState.scannedMrz.countries.size() > 0) {
            edited.country = ((MrzApi.Country) getMainActivity().getState().journeyState.scannedMrz.countries.get(sCountry.getSelectedItemPosition())).CountryCode;
            edited.nationality = ((MrzApi.Country) getMainActivity().getState().journeyState.scannedMrz.countries.get(sNationality.getSelectedItemPosition())).CountryCode;
        }
    }

    private void populateFields(View view) {
        // Reads the edited record once a save has happened and the scanned record otherwise. Only
        // the text fields are filled here, and the spinner selections are set in
        // setupCountrySpinners.
        MrzData data = getMainActivity().getState().journeyState.mrzEdited
                ? getMainActivity().getState().journeyState.editedMrz
                : getMainActivity().getState().journeyState.scannedMrz;
        EditText editTextDocumentNumber = view.findViewById(Ids.editDocumentNumber);
        EditText editTextLastName = view.findViewById(Ids.editSurname);
        EditText editTextFirstName = view.findViewById(Ids.editName);
        EditText editTextBirthDate = view.findViewById(Ids.editDateOfBirth);
        EditText editTextExpiryDate = view.findViewById(Ids.editDateOfExpiry);
        editTextDocumentNumber.setText(data.documentNumber);
        editTextLastName.setText(data.surname);
        editTextFirstName.setText(data.name);
        editTextBirthDate.setText(data.dateOfBirth);
        editTextExpiryDate.setText(data.dateOfExpiry);
    }

    private void setupCountrySpinners(View view) {
        Spinner sCountry = view.findViewById(Ids.spinnerCountry);
        Spinner sNationality = view.findViewById(Ids.spinnerNationality);
        // A single adapter is shared by both spinners, so they always list the same entries.
        ArrayAdapter<String> spinnerAdapter = new ThemedArrayAdapter(
                getActivity(),
                android.R.layout.simple_spinner_item,
                getMainActivity().getResourceManager()
        );
        ArrayList<String> countries = new ArrayList<>();
        // Both default to the first entry when the current code is not in the list. If a code
        // appears more than once, the last match wins.
        int defaultNationalityIndex = 0;
        int defaultCountryIndex = 0;
        MrzData current = getMainActivity().getState().journeyState.mrzEdited
                ? getMainActivity().getState().journeyState.editedMrz
                : getMainActivity().getState().journeyState.scannedMrz;
        List countryList =
                getMainActivity().getState().journeyState.scannedMrz.countries;
        // Each label has the form "CODE - Name": code "AAA" with name "Sample" becomes "AAA -
        // Sample". Labels are added in countryList order so that a position maps back to the same
        // list entry.
        for (int index = 0; index < countryList.size(); index++) {
            MrzApi.Country country = (MrzApi.Country) countryList.get(index);
            if (country.CountryCode.equals(
                    current.nationality))
                defaultNationalityIndex = index;
            if (country.CountryCode.equals(
                    current.country))
                defaultCountryIndex = index;
            countries.add(String.format(
                    "%s - %s",
                    country.CountryCode,
                    country.CountryName)
            );
        }
        // With no countries, the spinners get a single entry holding the scanned nationality, and
        // both select index 0.
        if (countries.isEmpty())
            countries.add(getMainActivity()
                    .getState()
                    .journeyState.scannedMrz.nationality);
        spinnerAdapter.addAll(
                countries.toArray(new String[0])
        );
        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        // Both spinners are given the same adapter first; the touch listeners and selections are
        // applied after it.
        sCountry.setAdapter(spinnerAdapter);
        sNationality.setAdapter(spinnerAdapter);
        bindCountrySpinner(countries, sCountry);
        bindCountrySpinner(countries, sNationality);
        // Selections are applied only after the adapter is attached, because the index refers to
        // the entries it holds.
        sCountry.setSelection(defaultCountryIndex);
        sNationality.setSelection(defaultNationalityIndex);
    }

    private void bindFieldValidators(View view) {
        // Each regex comes from a ConfigManager key and each message from a localized string;
        // every field is checked at once by bindFieldValidation.
        TextInputLayout inputDocumentNumber =
                view.findViewById(Ids.layoutDocumentNumber);
        TextInputLayout inputLastName =
                view.findViewById(Ids.layoutSurname);
        TextInputLayout inputFirstName =
                view.findViewById(Ids.layoutName);
        TextInputLayout inputBirthDate =
                view.findViewById(Ids.layoutDateOfBirth);
        TextInputLayout inputExpiryDate =
                view.findViewById(Ids.layoutDateOfExpiry);
        EditText editTextDocumentNumber =
                view.findViewById(Ids.editDocumentNumber);
        EditText editTextLastName =
                view.findViewById(Ids.editSurname);
        EditText editTextFirstName =
                view.findViewById(Ids.editName);
        EditText editTextBirthDate =
                view.findViewById(Ids.editDateOfBirth);
        EditText editTextExpiryDate =
                view.findViewById(Ids.editDateOfExpiry);
        bindFieldValidation(
                inputDocumentNumber,
                editTextDocumentNumber,
                ConfigManager.getInstance().getString("RegExMRZDocumentNumber"),
                getMainActivity().getLocalizedString(Strings.errorDocumentNumber)
        );
        bindFieldValidation(
                inputLastName,
                editTextLastName,
                ConfigManager.getInstance().getString("RegExMRZSurname"),
                getMainActivity().getLocalizedString(Strings.errorSurname)
        );
        bindFieldValidation(
                inputFirstName,
                editTextFirstName,
                ConfigManager.getInstance().getString("RegExMRZName"),
                getMainActivity().getLocalizedString(Strings.errorName)
        );
        bindFieldValidation(
                inputBirthDate,
                editTextBirthDate,
                ConfigManager.getInstance().getString("RegExMRZDateOfBirth"),
                getMainActivity().getLocalizedString(Strings.errorDateOfBirth)
        );
        bindFieldValidation(
                inputExpiryDate,
                editTextExpiryDate,
                ConfigManager.getInstance().getString("RegExMRZDateOfExpiry"),
                getMainActivity().getLocalizedString(Strings.errorDateOfExpiry)
        );
    }

    private void setupViews(View fragmentView) {
        Button buttonCancel = fragmentView.findViewById(Ids.buttonCancel);
        Button buttonConfirm = fragmentView.findViewById(Ids.buttonSave);
        buttonCancel.setOnClickListener(this::onCancelClicked);
        buttonConfirm.setOnClickListener(t -> onSaveClicked(fragmentView, t));
        // Fields are filled before the validators are bound, so the first check runs on the loaded
        // values and the setText calls happen before the watcher exists. In the other order the
        // first check would see empty fields, and the later setText would then clear the error it
        // set.
        populateFields(fragmentView);
        bindFieldValidators(fragmentView);
        TextView fillMrzText = fragmentView.findViewById(Ids.textMrzEditLine);
        fillMrzLine(fillMrzText);
        TextView textHelp = fragmentView.findViewById(Ids.textMrzEditHelp);
        textHelp.setPaintFlags(textHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textHelp.setOnClickListener(this::onMrzHelpClicked);
    }

    // Name and date of birth are only checked when they are filled in.
    private boolean validateAllFields(View view) {
        TextInputLayout inputDocumentNumber = view.findViewById(Ids.layoutDocumentNumber);
        TextInputLayout inputLastName = view.findViewById(Ids.layoutSurname);
        TextInputLayout inputFirstName = view.findViewById(Ids.layoutName);
        TextInputLayout inputBirthDate = view.findViewById(Ids.layoutDateOfBirth);
        TextInputLayout inputExpiryDate = view.findViewById(Ids.layoutDateOfExpiry);
        EditText editTextDocumentNumber = view.findViewById(Ids.editDocumentNumber);
        EditText editTextLastName = view.findViewById(Ids.editSurname);
        EditText editTextFirstName = view.findViewById(Ids.editName);
        EditText editTextBirthDate = view.findViewById(Ids.editDateOfBirth);
        EditText editTextExpiryDate = view.findViewById(Ids.editDateOfExpiry);
        // Every field's error state is refreshed on each call, so all invalid fields show an error
        // together instead of stopping at the first.
        boolean valid = matchesPattern(editTextDocumentNumber.getText().toString(), ConfigManager.getInstance().getString("RegExMRZDocumentNumber"));
        setFieldError(!valid, inputDocumentNumber, getMainActivity().getLocalizedString(Strings.errorDocumentNumber), getMainActivity().getResourceManager());
        valid = matchesPattern(editTextLastName.getText().toString(), ConfigManager.getInstance().getString("RegExMRZSurname"));
        setFieldError(!valid, inputLastName, getMainActivity().getLocalizedString(Strings.errorSurname), getMainActivity().getResourceManager());
        if (!TextFormatUtil.isBlank(editTextFirstName.getText().toString())) {
            valid = matchesPattern(editTextFirstName.getText().toString(), ConfigManager.getInstance().getString("RegExMRZName"));
            setFieldError(!valid, inputFirstName, getMainActivity().getLocalizedString(Strings.errorName), getMainActivity().getResourceManager());
        } else {
            // Clears any error left over from an earlier failed check, so a field emptied after an
            // error no longer blocks Save.
            setFieldError(false, inputFirstName, getMainActivity().getLocalizedString(Strings.errorName), getMainActivity().getResourceManager());
        }
        if (!TextFormatUtil.isBlank(editTextBirthDate.getText().toString())) {
            valid = matchesPattern(editTextBirthDate.getText().toString(), ConfigManager.getInstance().getString("RegExMRZDateOfBirth"));
            setFieldError(!valid, inputBirthDate, getMainActivity().getLocalizedString(Strings.errorDateOfBirth), getMainActivity().getResourceManager());
        } else {
            setFieldError(false, inputBirthDate, getMainActivity().getLocalizedString(Strings.errorDateOfBirth), getMainActivity().getResourceManager());
        }
        valid = matchesPattern(editTextExpiryDate.getText().toString(), ConfigManager.getInstance().getString("RegExMRZDateOfExpiry"));
        setFieldError(!valid, inputExpiryDate, getMainActivity().getLocalizedString(Strings.errorDateOfExpiry), getMainActivity().getResourceManager());
        // The result is read back from each layout's error flag. This is correct only because the
        // setFieldError override sets errorEnabled to the same flag; for example, a bad expiry
        // date leaves its layout enabled and the method returns false.
        return !inputDocumentNumber.isErrorEnabled()
                && !inputLastName.isErrorEnabled()
                && !inputFirstName.isErrorEnabled()
                && !inputBirthDate.isErrorEnabled()
                && !inputExpiryDate.isErrorEnabled();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has returned, so the spinners are configured after the text
        // fields, validators and help link have been set up.
        super.onViewCreated(view, savedInstanceState);
        setupCountrySpinners(view);
    }

    @Override
    protected void setFieldError(boolean error, TextInputLayout layout, String message, ResourceManager resourceManager) {
        // Keeps the layout's errorEnabled equal to the error flag, so isErrorEnabled reports the
        // outcome of the last check and validateAllFields can read it. A false call also turns the
        // error area off.
        super.setFieldError(error, layout, message, resourceManager);
        layout.setErrorEnabled(error);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, styles the tree, then wires it through setupViews; the
        // spinners are handled later in onViewCreated.
        View fragmentView = inflater.inflate(Layouts.fragmentMrzEdit, container, false);
        getMainActivity().getResourceManager().styleViewTree((ViewGroup) fragmentView);
        setupViews(fragmentView);
        return fragmentView;
    }

}

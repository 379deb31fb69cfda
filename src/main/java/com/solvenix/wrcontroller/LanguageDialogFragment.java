/*
 * Shows a dialog for choosing a display culture from the configured Cultures list and applying it
 * to the app. onCreateDialog builds one radio button per culture, with the current locale
 * pre-checked. onStart themes the OK and Cancel buttons and attaches their click handlers. OK
 * switches and saves the locale, then requests the resources for that culture. The request's
 * callbacks reload texts, images and terms of service, restyle the screen and cancel the dialog.
 * The fields for the view, group and buttons carry state between these stages, so onCreateDialog
 * must run before onStart and the click handlers.
 */
package com.solvenix.wrcontroller;

import retrofit2.Call;
import retrofit2.Response;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.fragment.app.DialogFragment;

import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.restapi.ResourceService;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;

public class LanguageDialogFragment extends DialogFragment {

    /**
     * Obtained once at construction; used only to log a missing activity while building the
     * dialog.
     */
    private final Logger2 logger;
    private View dialogView;
    MainActivity mainActivity;
    RadioGroup cultureRadioGroup;
    String selectedCultureCode;
    Button positiveButton;
    Button negativeButton;

    public LanguageDialogFragment() {
        this.logger = Logger2.getInstance();
    }

    /**
     * Walks the culture indices and reads the radio child at the same index. This relies on
     * onCreateDialog adding one button per culture, in list order. The locale is changed and saved
     * before the network request, so a failed request leaves the new locale in place.
     */
    private void applySelectedCulture(View view) {
        String cultureCode;

        for (int i = 0; i < mainActivity.getState().config.Cultures.size(); i++) {
            RadioButton radioButton = (RadioButton) cultureRadioGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                setLoading(dialogView, true);
                cultureCode = mainActivity.getState().config.Cultures.get(i).CultureCode;
                String contextId = mainActivity.getTravellerId2();
                // A missing or blank traveller id falls back to a fixed context id, so the request
                // is still sent.
                if (TextFormatUtil.isBlank(contextId)) {
                    contextId = "00000000-0000-0000-0000-000000000001";
                }
                mainActivity.getResourceManager().changeLocale(cultureCode);
                mainActivity.saveLocale(cultureCode);
                // cultureCode is assigned inside the loop and is not effectively final, so the
                // anonymous handler needs this final copy.
                final String finalCultureCode = cultureCode;
                ResourceService.ResourceClient contextClient = new ResourceService.ResourceClient(mainActivity, mainActivity.getState());
                contextClient.GetContextResources(contextId, cultureCode, new RestErrorHandler(mainActivity) {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        super.onSuccess(call, response);
                        setLoading(dialogView, false);
                        // commitReplacements is called before the new text replacements and image
                        // sources from the response are added.
                        mainActivity.getResourceManager().commitReplacements();
                        for (ResourceService.ResourceEntry resource : ((ResourceService.ContextResources) response.body()).Resources) {
                            mainActivity.getResourceManager().addTextReplacement(resource.ResourceCode, resource.ResourceValue);
                        }
                        for (ResourceService.ResourceImage image : ((ResourceService.ContextResources) response.body()).ResourceImages) {
                            mainActivity.getResourceManager().addImageSource(image.ResourceImageCode, image.Image);
                        }
                        // Terms of service are replaced, not merged. Each new item is tagged with
                        // the culture code that was just selected.
                        mainActivity.getState().config.TermsOfService.clear();

                        for (ResourceService.TermsOfService termsOfService : ((ResourceService.ContextResources) response.body()).TermsOfServices) {
                            mainActivity.getState().config.TermsOfService.add(new UserJourneyApi.TermsOfServiceItem(finalCultureCode, termsOfService.TermsOfServiceContent));
                        }
                        // Restyles the whole activity content view so views already on screen pick
                        // up the new resources before the dialog closes.
                        mainActivity.getResourceManager().styleViewTree((ViewGroup)mainActivity.findViewById(android.R.id.content));
                        requireDialog().cancel();
                    }

                    @Override
                    public void showError(Call call, Response response, int apiStatusCode, String serviceError, Throwable exception) {
                        // Both failure paths re-enable the controls and close the dialog. Here
                        // this happens before the base error handling, while onServiceError calls
                        // the base class first.
                        setLoading(dialogView, false);
                        requireDialog().cancel();
                        super.showError(call, response, apiStatusCode, serviceError, exception);
                    }

                    @Override
                    public void onServiceError(Call call, Response response) {
                        super.onServiceError(call, response);
                        setLoading(dialogView, false);
                        requireDialog().cancel();
                    }
                });
            }

        }

    }

    /**
     * The null checks are needed because the buttons are assigned only in onStart. dialogView is
     * set only in onCreateDialog, so a call before then skips the progress bar.
     */
    private void setLoading(View view, boolean loading) {
        if (cultureRadioGroup != null)
            cultureRadioGroup.setEnabled(!loading);
        if (positiveButton != null)
            positiveButton.setEnabled(!loading);
        if (negativeButton != null)
            negativeButton.setEnabled(!loading);

        ProgressBar progressBar;
        if (view != null) {
            progressBar = view.findViewById(R.id.loadingIndicator);
            if (loading)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used as the Cancel handler. It cancels rather than dismisses, the same as the success and
     * error paths.
     */
    private void cancelDialog(View view) {
        requireDialog().cancel();
    }


    @Override
    public void onStart() {
        super.onStart();
        // safety check
        AlertDialog dialog = (AlertDialog) requireDialog();
        if (dialog != null) {
            // Color.parseColor throws IllegalArgumentException if a theme string is not a
            // recognised colour, and that would stop onStart.
            int buttonAccentColor = Color.parseColor(mainActivity.getResourceManager().getInvertedTheme(ResourceManager.ThemeSlot.Button).text);
            int background = Color.parseColor(mainActivity.getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).background);
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            positiveButton.setTextColor(buttonAccentColor);
            negativeButton.setTextColor(buttonAccentColor);
            mainActivity.getResourceManager().applyFont(positiveButton);
            mainActivity.getResourceManager().applyFont(negativeButton);

            // Paints the button bar behind each button with the page background so it matches the
            // themed dialog body.
            ButtonBarLayout positiveButtonView = (ButtonBarLayout) dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE).getParent();
            if (positiveButtonView != null) {
                positiveButtonView.setBackgroundColor(background);
            }
            ButtonBarLayout negativeButtonView = (ButtonBarLayout) dialog.getButton(
                    AlertDialog.BUTTON_NEGATIVE).getParent();
            if (negativeButtonView != null) {
                negativeButtonView.setBackgroundColor(background);
            }

            // Setting listeners directly on the buttons replaces the builder's click handling, so
            // OK no longer closes the dialog by itself. It stays open until the resource request
            // finishes.
            positiveButton.setOnClickListener(this::applySelectedCulture);
            negativeButton.setOnClickListener(this::cancelDialog);
            setLoading(dialogView, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every later method dereferences mainActivity, so it must be set here before onStart or
        // any click.
        mainActivity = (MainActivity) getActivity();

        assert mainActivity != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        if (mainActivity != null) {
            selectedCultureCode = mainActivity.getResourceManager().getLocale();
        } else {
            logger.println(Log.ERROR, "LanguageDialogFragment", "activity is null");
        }
        dialogView = inflater.inflate(R.layout.languagesdialog, null);

        cultureRadioGroup = dialogView.findViewById(R.id.culturesRadioGroup);
        // Initialize the RadioGroup and add RadioButtons dynamically
        for (int i = 0; i < mainActivity.getState().config.Cultures.size(); i++) {
            // Create a new RadioButton
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(mainActivity.getState().config.Cultures.get(i).CultureDescription);

            // The button's id is its culture index offset by 100
            radioButton.setId(100 + i);

            // Set the button's state based on selection
            radioButton.setChecked(mainActivity.getState().config.Cultures.get(i).CultureCode.equals(selectedCultureCode));

            // Add the RadioButton to the RadioGroup
            cultureRadioGroup.addView(radioButton);
        }
        builder.setView(dialogView);
        // The builder gets null listeners because onStart installs the real click handlers. The
        // labels are upper-cased with the default locale.
        builder.setPositiveButton(mainActivity.getLocalizedString(R.string.ok).toUpperCase(), null);
        builder.setNegativeButton(mainActivity.getLocalizedString(R.string.cancel).toUpperCase(), null);
        // Styles the dialog's inflated layout, including the added radio buttons, before the
        // dialog is created.
        mainActivity.getResourceManager().styleViewTree((ViewGroup)dialogView);
        return builder.create();
    }
}

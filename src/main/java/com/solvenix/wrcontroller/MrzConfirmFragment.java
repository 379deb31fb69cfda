/*
 * Shows the MRZ fields for the user to confirm and sends that confirmation to the server.
 * onCreateView inflates and styles the layout. setupViews then wires the Edit and Confirm buttons,
 * fills the MRZ line and the summary, and turns the help text into an underlined link. The summary
 * reads whichever record the shared journey state marks as current: the edited record once the
 * edit page has saved, otherwise the scanned one. Confirm locks both buttons and shows a progress
 * bar through setSubmitting until the request succeeds or reports an error, while an error
 * response from the server ends the activity instead.
 */
package com.solvenix.wrcontroller;

import app.ui2.DialogHelper;
import app.logging.NavigationLogQueue;

import retrofit2.Call;
import retrofit2.Response;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.MrzData;
import com.solvenix.wrcore.util.WRResult;

import res.Ids;
import res.Layouts;
import res.Strings;

public class MrzConfirmFragment extends AppFragmentBase {
    @NonNull
    public static MrzConfirmFragment newInstance(int page) {
        MrzConfirmFragment fragment = new MrzConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Closing and dismissing the help dialog both log the same "close" event, so the log does not
     * tell the two apart.
     */
    private void onMrzHelpClosed(DialogInterface dialogInterface, int i) {
        createRequest("MRZ definition", "close")
                .flush(getMainActivity());
    }

    private void onMrzHelpDismissed(DialogInterface dialogInterface, int i) {
        createRequest("MRZ definition", "close")
                .flush(getMainActivity());
    }

    private void onEditClicked(View v) {
        // Opens the edit page with page number 8, which PageTitles maps to "MRZ edit". The edit
        // page comes back here with page 7 after Save or Cancel.
        getMainActivity().navigateToWithExit(MrzEditFragment.newInstance(8), false);
    }

    private void onConfirmClicked(View view, View v) {
        submitConfirmation(view);
    }

    /**
     * Toggles the in-flight state. True disables Confirm and Edit and shows the progress bar, and
     * false undoes both, so the confirmation cannot be sent again while one request is pending.
     */
    private void setSubmitting(View view, Boolean isSubmitting) {
        ProgressBar progressBar = view.findViewById(Ids.progressConfirm);
        Button buttonConfirm = view.findViewById(Ids.buttonConfirm);
        Button buttonEdit = view.findViewById(Ids.buttonEdit);
        if (isSubmitting) {
            buttonConfirm.setEnabled(false);
            buttonEdit.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            buttonConfirm.setEnabled(true);
            buttonEdit.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }


    private void onMrzHelpClicked(View v) {
        // Logs an "enter" event before the dialog is built. The alternateMrzHelp flag then picks
        // the body text, the image and the button label together, so all three switch as a set.
        // The titles and caption are the same in both cases, and title and subtitle fall back to
        // null.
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

    private void populateSummary(View view) {
        // For example, after a save on the edit page mrzEdited is true and the edited values
        // appear here; on first arrival the scanned values do.
        MrzData data = getMainActivity().getState().journeyState.mrzEdited
                ? getMainActivity().getState().journeyState.editedMrz
                : getMainActivity().getState().journeyState.scannedMrz;
        TextView textDocumentNumber = view.findViewById(Ids.textDocumentNumber);
        TextView textLastName = view.findViewById(Ids.textSurname);
        TextView textFirstName = view.findViewById(Ids.textName);
        TextView textBirthDate = view.findViewById(Ids.textDateOfBirth);
        TextView textExpiryDate = view.findViewById(Ids.textDateOfExpiry);
        TextView textCountry = view.findViewById(Ids.textCountry);
        TextView textNationality = view.findViewById(Ids.textNationality);
        textDocumentNumber.setText(data.documentNumber);
        textLastName.setText(data.surname);
        textFirstName.setText(data.name);
        textBirthDate.setText(data.dateOfBirth);
        textExpiryDate.setText(data.dateOfExpiry);
        textCountry.setText(data.country);
        textNationality.setText(data.nationality);
    }

    private void setupViews(View view) {
        Button buttonEdit = view.findViewById(Ids.buttonEdit);
        Button buttonConfirm = view.findViewById(Ids.buttonConfirm);
        buttonEdit.setOnClickListener(this::onEditClicked);
        // The root view is captured so the submit path can find the progress bar and buttons again
        // inside the response callbacks.
        buttonConfirm.setOnClickListener(t -> onConfirmClicked(view, t));
        TextView fillMrzText = view.findViewById(Ids.textMrzConfirmLine);
        fillMrzLine(fillMrzText);
        populateSummary(view);
        TextView textHelp = view.findViewById(Ids.textMrzConfirmHelp);
        // ORs in the underline flag so paint flags set by the styling pass are kept and the help
        // text looks like a link.
        textHelp.setPaintFlags(textHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textHelp.setOnClickListener(this::onMrzHelpClicked);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, then styles the whole tree before
        // setupViews binds listeners and text.
        View fragmentView = inflater.inflate(Layouts.fragmentMrzConfirm, container, false);
        getMainActivity().getResourceManager().styleViewTree((ViewGroup) fragmentView);
        setupViews(fragmentView);
        return fragmentView;
    }

    private void submitConfirmation(View root) {
        // The buttons are locked before the request starts. The success and reportError callbacks
        // unlock them, while the error-response callback finishes the activity instead.
        setSubmitting(root, Boolean.TRUE);
        MrzData edited = getMainActivity().getState().journeyState.editedMrz;
        boolean mrzEdited = getMainActivity().getState().journeyState.mrzEdited;
        // The scan token comes from the scanned record, but every field value is taken from the
        // edited record. The message id and the hasEntropy flag come from the journey state.
        new MrzApi.MrzService(getMainActivity(), getMainActivity().getState())
                .SubmitConfirmMRZ(
                        getMainActivity().getState().journeyState.messageId,
                        getMainActivity().getState().journeyState.scannedMrz.token,
                        edited.documentNumber,
                        edited.surname,
                        edited.name,
                        edited.country,
                        edited.nationality,
                        edited.dateOfBirth,
                        edited.dateOfExpiry,
                        getMainActivity().getState().journeyState.hasEntropy,
                        new RestErrorHandler(getMainActivity()) {
                            @Override
                            public void onSuccess(Call caller, Response response) {
                                super.onSuccess(caller, response);
                                MrzConfirmFragment.this.logger.debug("MRZConfirm", "onResponse: SubmitConfirmMRZ");
                                NavigationLogQueue.getInstance().addNavigationEvent(PageTitles.getPageTitle(MrzConfirmFragment.this.pageNumber), "confirm");
                                MrzConfirmFragment.this.getMainActivity().onMrzConfirmed();
                                MrzConfirmFragment.this.setSubmitting(root, Boolean.FALSE);
                            }

                            @Override
                            public void onData(Call caller, ErrorResponse response) {
                                super.onData(caller, response);
                                ActivityResultUtil.finishWithResult(MrzConfirmFragment.this.getMainActivity(), WRResult.NON_RECOVERABLE, "Server error");
                            }

                            @Override
                            public void reportError(Call caller, int code, String message, Throwable t) {
                                super.reportError(caller, code, message, t);
                                MrzConfirmFragment.this.setSubmitting(root, Boolean.FALSE);
                            }
                        }
                );
    }
}

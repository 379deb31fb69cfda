/*
 * Shows the fields read from a captured document as a table of label and value rows, and then
 * hands control back through a listener. Each row comes from one PersonalData field, plus an
 * optional portrait row and an optional top information row; fields that are null are skipped.
 * Continue passes this fragment to the SummaryListener. Retake opens a new ValvoNoFragment on page
 * 800 with the same session and state listener. The DocConfirmInformation setting switches the top
 * label and shows the retake button.
 */
package app.valvono;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import binding.DataRowBinding;

/**
 * Shows a summary of the data read from the captured document.
 */
public class DocumentSummaryFragment
    extends DocumentFragmentBase {

  /**
   * Receives the fragment when the user continues, so the caller decides the next step.
   */
  interface SummaryListener {
    void onContinue(DocumentFragmentBase fragment);
  }

  /**
   * Read only by addDataRows while the view is built; it is set only by the constructor that takes
   * arguments.
   */
  private PersonalData summaryData;
  private SummaryListener continueListener;

  public DocumentSummaryFragment() {
    //ensure that every fragment has a public no-arg constructor so that the system can access it.
  }

  DocumentSummaryFragment(
      IdvSession session, PersonalData data,
      ValvoNoFactory.ValvoNoCallback stateListener,
      SummaryListener continueListener) {

    // Stored in the inherited field so that retake can pass the same session to the new scan
    // fragment.
    this.session = session;
    summaryData = data;
    this.stateListener = stateListener;
    this.continueListener = continueListener;
  }

  /**
   * Gets an instance of this type of fragment to display in the fragment manager.
   *
   * @return A new instance of the fragment.
   */
  static DocumentSummaryFragment newInstance(
      IdvSession session,
      PersonalData summaryData,
      ValvoNoFactory.ValvoNoCallback stateListener,
      SummaryListener continueListener) {
    DocumentSummaryFragment fragment = new DocumentSummaryFragment(
        session, summaryData, stateListener, continueListener);

    Bundle args = new Bundle();
    // 802 is the page id this fragment is registered under in its arguments.
    args.putInt("page", 802);
    fragment.setArguments(args);
    return fragment;
  }

  private void onContinueClicked(View view, View clicked) {
    // The wait state is switched on and back off before the listener runs, so the buttons are
    // enabled again when onContinue is called.
    setWaitState(view, true);

    logger.debug("DocumentSummaryFrag", "onClick: ID Document Continue");

    setWaitState(view, false);

    continueListener.onContinue(DocumentSummaryFragment.this);
  }

  private void onIdRetakeClicked(View view) {
    // Opens a new scan fragment on page 800 with the home button shown, reusing this fragment's
    // session and state listener.
    navigateTo(ValvoNoFragment.newInstance(session, stateListener), 800, true);
  }

  @Override
  protected void setWaitState(View view, Boolean waitState) {
    // A missing view is treated as an expired session and ends the activity with a TIMEOUT result;
    // the base error path can call this with a null getView().
    if (view == null) {
      logger.debug("DocumentSummaryFrag", "setWaitState: view is null");

      ActivityResultUtil.finishWithResult(
          getHostActivity(), WRResult.TIMEOUT, "Session time-out");
    } else {
      Button continueButton = (Button) view.findViewById(ViewIds.summaryContinueButton);
      Button retakeButton = (Button) view.findViewById(ViewIds.summaryRetakeButton);
      ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.summaryProgress);

      logger.debug("DocumentSummaryFrag", "setWaitState: Wait state set to " + waitState);

      // Both buttons are locked together so neither continue nor retake can be pressed while the
      // progress bar shows.
      if (waitState) {
        // show the progress bar and disable the buttons.
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);
        retakeButton.setEnabled(false);
      } else {
        // hide the progress bar and enable the buttons.
        progressBar.setVisibility(View.GONE);
        continueButton.setEnabled(true);
        retakeButton.setEnabled(true);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    ScrollView scrollView = view.findViewById(ViewIds.summaryScroll);

    // Starts the table scrolled to the top so the first rows are in view.
    scrollView.fullScroll(View.FOCUS_UP);

  }

  @Override
  public boolean requiresSession() {
    // navigateTo uses this to hide the up arrow when this page is shown.
    return false;
  }

  @Override
  public int getLayoutResId() {
    // navigateTo applies this value as the window soft-input mode, so the window pans instead of
    // resizing.
    return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(LayoutIds.documentSummary, container, false);

    // Only in confirmation mode is the top label replaced and the retake button shown; otherwise
    // both stay as the layout defines them.
    if (ConfigManager.getInstance().getBoolean("DocConfirmInformation")) {
      // Set top label text
      TextView topLabel = view.findViewById(ViewIds.summaryTopLabel);
      topLabel.setText(StringIds.confirmInformationLabel);

      // Show the re-take button when the information has to be confirmed
      Button retakeButton = view.findViewById(ViewIds.summaryRetakeButton);
      retakeButton.setVisibility(View.VISIBLE);
    }

    // Get the data rows table layout
    TableLayout rowTable = view.findViewById(ViewIds.summaryTable);
    // Rows are added before the wait state and the styling, so styleViewTree also styles the
    // inflated rows.
    addDataRows(rowTable);

    setWaitState(view, false);

    //Continue Button Listener
    Button continueButton = (Button) view.findViewById(ViewIds.summaryContinueButton);

    continueButton.setOnClickListener(clicked -> onContinueClicked(view, clicked));

    //Re-take Button Listener
    Button retakeButton = (Button) view.findViewById(ViewIds.summaryRetakeButton);

    retakeButton.setOnClickListener(clicked -> onIdRetakeClicked(clicked));

    getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

    return view;
  }

  /**
   * Adds data rows to the view.
   *
   * @param tableLayout Table to add the data rows to.
   */
  private void addDataRows(TableLayout tableLayout) {
    // A true value puts the portrait row first, ahead of all text rows.
    boolean showPortrait = ConfigManager.getInstance().getBoolean("DocDisplayPortrait");

    if (showPortrait) {
      addDataRow("", "", summaryData.portraitImage, false, tableLayout);
    }

    String topInfo = getHostActivity().getLocalizedString(StringIds.summaryTopInfo);

    // The top information row is added only when its localized text is not blank, and it is marked
    // as the top row so its divider is hidden.
    if (!TextFormatUtil.isBlank(topInfo)) {
      addDataRow("", topInfo, null, true, tableLayout);
    }

    // Add document type
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.documentTypeLabel),
        summaryData.documentType,
        null,
        false,
        tableLayout);

    // Add document number
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.documentNumberLabel),
        summaryData.documentNumber,
        null,
        false,
        tableLayout);

    // Add name
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.nameLabel),
        summaryData.name,
        null,
        false,
        tableLayout);

    // Add date of expiry
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.expiryDateLabel),
        summaryData.expiryDate,
        null,
        false,
        tableLayout);

    // Add date of birth
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.birthDateLabel),
        summaryData.birthDate,
        null,
        false,
        tableLayout);

    // Add place of birth
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.birthPlaceLabel),
        summaryData.birthPlace,
        null,
        false,
        tableLayout);

    // Add issuing state/nationality
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.nationalityLabel),
        summaryData.nationality,
        null,
        false,
        tableLayout);

    // Add sex
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.sexLabel),
        summaryData.sex,
        null,
        false,
        tableLayout);

    // Add height
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.heightLabel),
        summaryData.height,
        null,
        false,
        tableLayout);

    // Add service status
    addDataRow(
        getHostActivity().getLocalizedString(StringIds.serviceStatusLabel),
        summaryData.serviceStatus,
        null,
        false,
        tableLayout);
  }

  /**
   * Every row is attached to the table at inflation time; the image, when given, decides between
   * photo mode and label-value mode.
   */
  private void addDataRow(String label, String value, String image, boolean topRow,
      TableLayout tableLayout) {
    // Create data row binding
    if (value != null || image != null) {
      DataRowBinding dataRow = DataBindingUtil
          .inflate(getLayoutInflater(), LayoutIds.dataRow, tableLayout, true);

      if (!TextFormatUtil.isBlank(image)) {
        // Flag 0 is Base64.DEFAULT; the decoded bytes are turned into a bitmap for the photo view.
        byte[] byteArray = Base64.decode(image, 0);
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        dataRow.photo.setImageBitmap(bmp);
        dataRow.setPhotoMode(true);
      } else {
        dataRow.setPhotoMode(false);
        dataRow.setLabel(label);
        dataRow.setValue(value);

        if (topRow) {
          // Hides the divider under the top row so it reads as a heading rather than a data row.
          dataRow.divider.setVisibility(View.GONE);
        }
      }
    }
  }
}

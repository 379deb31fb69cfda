package app.valvono;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

/**
 * Shows the captured front and back document images.
 */
public class DocumentImageFragment
    extends DocumentFragmentBase {

  interface ImageFragmentListener {
    void onContinue(DocumentImageFragment fragment);
  }

  ImageFragmentListener continueListener;

  /**
   * Fields stay null on this path, so an instance built this way has no images and no continue
   * listener.
   */
  public DocumentImageFragment() {
    //ensure that every fragment has a public no-arg constructor so that the system can access it.
  }

  DocumentImageFragment(
      IdvSession session,
      ValvoNoFactory.ValvoNoCallback stateListener,
      String frontImage,
      String backImage,
      ImageFragmentListener continueListener) {
    this.session = session;
    this.stateListener = stateListener;
    this.frontImage = frontImage;
    this.backImage = backImage;
    this.continueListener = continueListener;
  }

  /**
   * Gets an instance of this type of fragment to display in the fragment manager.
   *
   * @return A new instance of the fragment.
   */
  static DocumentImageFragment newInstance(
      IdvSession session,
      ValvoNoFactory.ValvoNoCallback stateListener,
      String frontImage,
      String backImage,
      ImageFragmentListener continueListener) {

    DocumentImageFragment fragment = new DocumentImageFragment(
        session,
        stateListener,
        frontImage,
        backImage,
        continueListener);

    //put the page ID in the fragment args
    Bundle args = new Bundle();
    // The page id travels in the arguments bundle under the key page.
    args.putInt("page", 801);
    fragment.setArguments(args);

    return fragment;
  }

  private void onContinueClicked(View view) {
    continueListener.onContinue(DocumentImageFragment.this);
  }

  private void bindViews(View view) {
    Button continueButton = view.findViewById(ViewIds.imageContinueButton);

    continueButton.setOnClickListener(
        clickedView -> DocumentImageFragment.this.onContinueClicked(clickedView));

    ImageView frontImageView = view.findViewById(ViewIds.frontImage);

    // Made visible only for a non-blank image; a blank one keeps the layout's visibility.
    if (!TextFormatUtil.isBlank(frontImage)) {
      frontImageView.setVisibility(View.VISIBLE);
    }

    // showBase64Image is called even when the string is blank.
    showBase64Image(frontImage, frontImageView);
    frontImageView.setContentDescription(getHostActivity().getLocalizedString(StringIds.frontImageDescription));

    ImageView backImageView = view.findViewById(ViewIds.backImage);

    if (!TextFormatUtil.isBlank(backImage)) {
      backImageView.setVisibility(View.VISIBLE);
    }

    showBase64Image(backImage, backImageView);
    backImageView.setContentDescription(getHostActivity().getLocalizedString(StringIds.backImageDescription));

    // The page starts with the continue button enabled and the progress bar hidden.
    setWaitState(view, false);
  }

  @Override
  void setWaitState(View view, Boolean waitState) {

    // A null view is handled as an expired session: the activity finishes with result 105 instead
    // of updating controls.
    if (view == null) {

      logger.debug(
          "DocumentImageFragment", "setWaitState: view is null");

      ActivityResultUtil.finishWithResult(
          getHostActivity(), WRResult.TIMEOUT, "Session time-out");

    } else {

      Button continueButton = view.findViewById(ViewIds.imageContinueButton);
      ProgressBar progressBar = view.findViewById(ViewIds.imageProgress);

      logger.debug(
          "DocumentImageFragment", "setWaitState: Wait state set to " + waitState);

      if (waitState) {
        // show the progress bar and disable the continue button.
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);
      } else {
        // hide the progress bar and enable the continue button.
        progressBar.setVisibility(View.GONE);
        continueButton.setEnabled(true);
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment.
    View view = inflater.inflate(LayoutIds.documentImage, container, false);

    // bind view objects.
    bindViews(view);

    // localize view.
    getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

    // check the secondary button to see if the text is blank and hide it if it is
    Button button1 = view.findViewById(ViewIds.imageSecondaryButton);

    // Checked after localization, so a button whose localized text is blank is hidden.
    if (TextFormatUtil.isBlank(button1.getText().toString())) {
      button1.setVisibility(View.GONE);
    }

    return view;
  }
}

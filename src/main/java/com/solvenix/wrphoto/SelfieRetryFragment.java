/*
 * Retry page shown after the selfie service rejects a photo. It displays the photo returned by the
 * service, renders each error pair from journeyState.eventList as two styled WebViews, and shows
 * the collapsible section only when journeyState.isLocked is set. The retry button returns to the
 * instruction page (400). The cancel link opens a dialog whose listener marks the audit record
 * completed, stores the locally captured photo under "SELFIE" and hands control back through
 * doneCallback. Both the errors and the lock flag are written by SelfieFragmentBase before this
 * page is shown.
 */
package com.solvenix.wrphoto;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.StringPairParcel;
import com.solvenix.wrcore.util.TextFormatUtil;

import databinding.SelfieErrorItemBinding;
import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

public class SelfieRetryFragment extends SelfieFragmentBase {
  private static final String LOG_TAG = "SelfieRetryFrag";

  /**
   * The no-argument form leaves the session, callback and photo fields unset; newInstance uses the
   * private constructor instead.
   */
  public SelfieRetryFragment() {
    // required empty constructor
  }

  private SelfieRetryFragment(IdvSession applicantState, String selfiePhoto, String selfieTitle,
      PhotoFlow.DoneCallback doneCallback) {
    this.applicantState = applicantState;
    this.doneCallback = doneCallback;
    this.selfieImage = selfiePhoto;
    this.selfieTitle = selfieTitle;
  }

  /**
   * selfieB64 must not be null. Invalid Base64 throws from Base64.decode, and bytes that
   * BitmapFactory cannot decode give a null bitmap, which leaves the image empty.
   */
  private void showSelfie(String selfieB64, View thisView) {
    ImageView selfie = thisView.findViewById(R.id.selfiePhoto);
    logger.println(Log.DEBUG, LOG_TAG, "SelfieSize: " + selfieB64.length());
    byte[] selfieBytes = Base64.decode(selfieB64, Base64.DEFAULT);
    logger.info(LOG_TAG, "DecodedSelfieSize: " + selfieBytes.length);
    selfie.setImageBitmap(BitmapFactory.decodeByteArray(selfieBytes, 0, selfieBytes.length));
  }

  static SelfieRetryFragment newInstance(IdvSession applicantState, String selfiePhoto, String selfieTitle,
      PhotoFlow.DoneCallback doneCallback) {
        Logger2.getInstance().debug(LOG_TAG,"create called");

        SelfieRetryFragment retryFragment = new SelfieRetryFragment(applicantState, selfiePhoto, selfieTitle, doneCallback);

        Bundle bundle = new Bundle();
        // Page code 404 makes the base class's back handling return to the instruction page.
        bundle.putInt("page", 404);
        retryFragment.setArguments(bundle);
    return retryFragment;
  }

    private void hideCollapsible(View thisView) {
        View collapsibleWrapper = thisView.findViewById(R.id.collapseWrapper);
        collapsibleWrapper.setVisibility(View.GONE);
    }

    private void onRetryClicked(View v) {
        logger.info(LOG_TAG, "onClick: Replacing SelfieRetryFragment with SelfieInstructionFragment");
        // Retry starts over from the instruction page rather than launching the camera directly.
        showPage(SelfieInstructionFragment.newInstance(applicantState, doneCallback), 400);
    }

    private void onDialogConfirmed(DialogInterface dialog, int which) {
        completeSelfie();
    }

    /**
     * Only the listener passed last is wired here; it ends the flow through completeSelfie.
     */
    private void showCancelDialog(BaseActivity mainActivity, View v) {
        DialogHelper.showHtmlDialog(mainActivity, getHostActivity().getLocalizedString(R.string.diag_cancel_photo),
                getHostActivity().getLocalizedString(R.string.diag_cancel_photo_body),
                getHostActivity().getLocalizedString(R.string.diag_cancel_photo_continue),
                getHostActivity().getLocalizedString(R.string.diag_cancel_photo_confirm), null, (dialog, which) -> this.onDialogConfirmed(dialog, which));
    }

    private void showCollapsible(View thisView) {
        View collapsibleWrapper = thisView.findViewById(R.id.collapseWrapper);
        collapsibleWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the audit record completed, stores selfieTitle (the locally captured photo) under the
     * key "SELFIE", then calls onDone so the host takes over. doneCallback must be set.
     */
    private void completeSelfie() {
        getHostActivity()
                    .getState()
                    .journeyState
                    .auditRecord.completed = true;
          storeValue(selfieTitle, "SELFIE", getHostActivity());
      doneCallback.onDone();
    }

    private void addErrorView(ViewGroup root, String title, String content) {
        SelfieErrorItemBinding itemBinding = DataBindingUtil.inflate(
                getLayoutInflater(),
                R.layout.selfie_error_item,
                root,
                true);
        String titleStyle;
        String contentStyle;


        // When the font theme names a non-blank bold font, the title CSS declares it with
        // @font-face from assets fonts/<name>.ttf; %2$s supplies both the family and the file
        // name, and %1$s is the page text color. Otherwise only color, bold weight and line height
        // are set.
        if (getHostActivity().getResourceManager().getFontTheme() != null && !TextFormatUtil.isBlank(getHostActivity().getResourceManager().getFontTheme().bold)){
            titleStyle = String.format("<html><head><style type='text/css'>@font-face {font-family: '%2$s';src: url('file:///android_asset/fonts/%2$s.ttf');}body {line-height: 1.25em;color:%1$s; font-weight: bold;font-family: '%2$s', serif}</style></head><body>",
                    getHostActivity().getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).text,
                    getHostActivity().getResourceManager().getFontTheme().bold);
        } else {
            titleStyle = String.format("<html><head><style type='text/css'>body {line-height: 1.25em;color:%s; font-weight: bold;}</style></head><body>",
                    getHostActivity().getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).text);
        }

        // The content style follows the same rule using the regular font, without bold weight.
        if (getHostActivity().getResourceManager().getFontTheme() != null && !TextFormatUtil.isBlank(getHostActivity().getResourceManager().getFontTheme().regular)){
            contentStyle = String.format("<html><head><style type='text/css'>@font-face {font-family: '%2$s';src: url('file:///android_asset/fonts/%2$s.ttf');}body {line-height: 1.25em;color:%1$s; font-family: '%2$s', serif}</style></head><body>",
                    getHostActivity().getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).text,
                    getHostActivity().getResourceManager().getFontTheme().regular);
        } else {
            contentStyle = String.format("<html><head><style type='text/css'>body {line-height: 1.25em;color:%s}</style></head><body>",
                    getHostActivity().getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).text);
        }


        // Title and content text is placed between the style header and the closing tags, so any
        // markup in the error strings renders as HTML; both views use an 18 default font size.
        itemBinding.titleWebView.getSettings().setDefaultFontSize(18);
        itemBinding.titleWebView.loadDataWithBaseURL("file:///android_asset/", titleStyle + title + "</body></html>", "text/html", "UTF-8", "");

        itemBinding.contentWebView.getSettings().setDefaultFontSize(18);
        itemBinding.contentWebView.loadDataWithBaseURL(null, contentStyle + content + "</body></html>", "text/html", "UTF-8", "");
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logger.debug(LOG_TAG, "onCreateView called");
    View thisView = inflater.inflate(R.layout.fragment_wrphoto_retry, container, false);
    BaseActivity mainActivity = getHostActivity();

    showSelfie(selfieImage, thisView);

      LinearLayout errorWrapper = thisView.findViewById(R.id.errorWrapper);

      {
          logger.debug(LOG_TAG, "onSetAsCurrentPage: Removing all child views");
          // Existing rows are removed before adding new ones, so each view creation shows the
          // current eventList exactly once, in list order.
          errorWrapper.removeAllViews();
          for (StringPairParcel stringPairParcel :
                  getHostActivity()
                          .getState()
                          .journeyState
                          .eventList) {

              logger.debug(LOG_TAG, "onSetAsCurrentPage: Adding view for error " + stringPairParcel.first);
              addErrorView(errorWrapper, stringPairParcel.first, stringPairParcel.second);
          }

          // isLocked is set by the base class's onData handler when isMaxRetryReached returns
          // true.
          if (getHostActivity().getState().journeyState.isLocked) {
              logger.debug(LOG_TAG, "onSetAsCurrentPage: Max retry exceeded, showing collapsible section");
              showCollapsible(thisView);
          } else {
              logger.debug(LOG_TAG, "onSetAsCurrentPage: Max retry not hit, hiding collapsible section");
              hideCollapsible(thisView);
          }
      }

      Button button = thisView.findViewById(R.id.button);
      button.setOnClickListener(v -> onRetryClicked(v));

      thisView.findViewById(R.id.cancelWrapper).setOnClickListener(v -> showCancelDialog(mainActivity, v));

      TextView cancel = thisView.findViewById(R.id.cancel);
      cancel.getPaint().setUnderlineText(true);

      // Theme styling runs after all error rows and listeners are added, so the added rows are
      // styled as well.
      getHostActivity().getResourceManager().styleViewTree((ViewGroup) thisView);

    return thisView;
  }

    /**
     * Does nothing, so the base class's calls to clear loading leave this page unchanged.
     */
    @Override
    protected void setLoading(View thisView, Boolean loading) {

    }
}

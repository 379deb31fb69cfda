/*
 * Review page shown after the selfie service accepts a photo: it displays the photo returned by
 * the service and offers two ways out. Continue marks the audit record completed, stores the
 * locally captured photo kept in selfieTitle under "SELFIE" and calls doneCallback. Retake returns
 * to the instruction page (400) to start a new capture.
 */
package com.solvenix.wrphoto;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;

import app.ui2.BaseActivity;

public class SelfieReviewFragment extends SelfieFragmentBase {
  private static final String LOG_TAG = "SelfieReviewFrag";

  public SelfieReviewFragment() {
    // required empty constructor
  }

  private SelfieReviewFragment(IdvSession applicantState, String selfiePhoto, String justTaken,
      PhotoFlow.DoneCallback doneCallback) {
    this.applicantState = applicantState;
    this.doneCallback = doneCallback;
    this.selfieImage = selfiePhoto;
    this.selfieTitle = justTaken;
  }

  static SelfieReviewFragment newInstance(IdvSession applicantState, String selfiePhoto, String selfieTitle,
      PhotoFlow.DoneCallback doneCallback) {

        Logger2.getInstance().debug(LOG_TAG,"create called");

        SelfieReviewFragment selfieReviewFragment = new SelfieReviewFragment(applicantState, selfiePhoto, selfieTitle, doneCallback);

        Bundle bundle = new Bundle();
        // Page code 403 makes the base class's back handling return to the instruction page.
        bundle.putInt("page", 403);
        selfieReviewFragment.setArguments(bundle);
    return selfieReviewFragment;
  }

    /**
     * doneCallback must be set, since it is called unconditionally after the photo is stored.
     */
    private void onContinueClicked(BaseActivity mainActivity, View v) {
        mainActivity
                .getState()
                .journeyState
                .auditRecord.completed = true;

        storeValue(selfieTitle, "SELFIE", getHostActivity());
        doneCallback.onDone();
    }

    /**
     * Retake leaves the audit record and stored values untouched and only shows a new instruction
     * page.
     */
    private void onRetakeClicked(View v) {
        logger.info(LOG_TAG, "onClick: Starting selfie");
        showPage(SelfieInstructionFragment.newInstance(applicantState, doneCallback), 400);
    }

    /**
     * selfieImage must not be null; invalid Base64 throws, and undecodable bytes give a null
     * bitmap and an empty image.
     */
    private void showSelfie(View thisView, String selfieImage) {
        ImageView selfie = thisView.findViewById(R.id.selfie);
        logger.println(Log.DEBUG, LOG_TAG, "SelfieSize: " + selfieImage.length());
        byte[] selfieBytes = Base64.decode(selfieImage, Base64.DEFAULT);
        logger.info(LOG_TAG, "DecodedSelfieSize: " + selfieBytes.length);
        selfie.setImageBitmap(BitmapFactory.decodeByteArray(selfieBytes, 0, selfieBytes.length));
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logger.debug(LOG_TAG, "onCreateView called");
    View thisView = inflater.inflate(R.layout.fragment_wrphoto_review, container, false);
    BaseActivity mainActivity = getHostActivity();

    Button continueBtn = thisView.findViewById(R.id.continueButton);
    continueBtn.setOnClickListener(v -> onContinueClicked(mainActivity, v));

    TextView cancel = thisView.findViewById(R.id.retake);
    cancel.setOnClickListener(v -> onRetakeClicked(v));

    showSelfie(thisView, selfieImage);

      getHostActivity().getResourceManager().styleViewTree((ViewGroup) thisView);

    return thisView;
  }

    /**
     * Does nothing, so the base class's loading calls have no effect on this page.
     */
    @Override
    protected void setLoading(View thisView, Boolean loading) {

    }
}

/*
 * Guidelines page 401 of the selfie flow. onCreateView inflates the background layout, puts 50x50
 * correct and incorrect icons beside two labels, and picks the start button's action from the
 * ShowPhotoLightingGuidelines setting. When that flag is on, the button moves to the lighting page
 * and passes on the same session and callback. Otherwise the button starts the selfie itself: it
 * enters the wait state and calls the inherited checkPermissionAndStart. Camera results arrive in
 * onActivityResult and are forwarded to the inherited onCameraResult.
 */
package com.solvenix.wrphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.WRResult;

/**
 * Full page fragment that describes how to take a compliant selfie using a sample image.
 */
public class SelfieGuidelinesBackgroundFragment extends SelfieFragmentBase {
	/**
	 * Leaves the session and callback unassigned; newInstance goes through the private constructor
	 * to set both.
	 */
	public SelfieGuidelinesBackgroundFragment() {
	}

	private SelfieGuidelinesBackgroundFragment(IdvSession state, PhotoFlow.DoneCallback callback) {
		applicantState = state;
		doneCallback = callback;
	}

	@Override
	public boolean requiresSession() {
		return true;    //needed for photo
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.info("SelfieGuidelinesBackgroundFragment", "onActivityResult called");
		logger.info("SelfieGuidelinesBackgroundFragment", "resultCode: " + resultCode);
		// The superclass sees the result first, then the same request code, result code and data
		// go to onCameraResult.
		super.onActivityResult(requestCode, resultCode, data);
		onCameraResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		logger.info("SelfieGuidelinesBackgroundFragment", "onCreateView called");

		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.selfie_guidelines_background, container, false);


		final Button startButton = view.findViewById(R.id.startButton);
		final TextView correct = view.findViewById(R.id.correctTextView);
		final TextView incorrect = view.findViewById(R.id.incorrectTextView);
		// Icons are decoded by name through the host's resource manager, scaled to 50x50 without
		// filtering, then drawn at the start of each label.
		final Bitmap correctBitmap = Bitmap.createScaledBitmap(getHostActivity().getResourceManager().decodeBitmap("iconCorrect"), 50, 50, false);
		final Bitmap incorrectBitmap = Bitmap.createScaledBitmap(getHostActivity().getResourceManager().decodeBitmap("iconIncorrect"), 50, 50, false);
		final BitmapDrawable correctDrawable = new BitmapDrawable(getHostActivity().getResources(), correctBitmap);
		final BitmapDrawable incorrectDrawable = new BitmapDrawable(getHostActivity().getResources(), incorrectBitmap);
		correct.setCompoundDrawablesWithIntrinsicBounds(correctDrawable, null, null, null);
		incorrect.setCompoundDrawablesWithIntrinsicBounds(incorrectDrawable, null, null, null);

		// Need this to show help information
		TextView guideLinkTextView = view.findViewById(R.id.guideLinkTextView);
		// The help link stays hidden unless this page is the one that starts the selfie.
		guideLinkTextView.setVisibility(View.GONE);
		guideLinkTextView.setOnClickListener(infoClickListener);

		// With the flag on, this page is not the last one, so the button only opens page 402.
		// Without it, the button is relabelled and starts the camera.
		if (ConfigManager.getInstance().getBoolean("ShowPhotoLightingGuidelines")) {
			startButton.setOnClickListener(v -> onLightingGuideClick(v));
		} else {
			guideLinkTextView.setVisibility(View.VISIBLE);
			startButton.setText(R.string.startSelfie);
			startButton.setOnClickListener(v -> onStartSelfieClick(view, v));
		}
		// Styling runs last, after the texts and visibility have been set on the inflated tree.
		getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
		return view;
	}

	private void onLightingGuideClick(final View view) {
		showPage(SelfieGuidelinesLightingFragment.newInstance(applicantState, doneCallback), 402);
	}

	/**
	 * Set the wait state and start the selfie camera.
	 *
	 * @param view current rendering View
	 * @param v    calling View
	 */
	private void onStartSelfieClick(final View view, final View v) {
		logger.debug("SelfieGuidelinesBackgroundFragment", "onClick: Starting selfie");
		// The start button is disabled before the permission check, so a second tap cannot start
		// the camera again.
		setLoading(view, true);
		checkPermissionAndStart();
	}

	static SelfieGuidelinesBackgroundFragment newInstance(IdvSession state, PhotoFlow.DoneCallback callback) {
		Logger2.getInstance().info("SelfieGuidelinesBackgroundFragment", "create called");
		SelfieGuidelinesBackgroundFragment fragment = new SelfieGuidelinesBackgroundFragment(state, callback);
		Bundle args = new Bundle();
		// Page number 401 is stored under "page"; SelfiePageTitles maps it to "Selfie guide
		// background".
		args.putInt("page", 401);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Disable or enable art related UI to signal that we are waiting for the selfie data to be processed.
	 *
	 * @param wait true to disable UI elements, false to enable them
	 */
	@Override
	protected void setLoading(final View view, Boolean wait) {
		// A null view is treated as a lost session: the host activity is finished with
		// WRResult.TIMEOUT and no widgets are touched.
		if (view == null) {
			Logger2.getInstance();
			logger.debug("SelfieGuidelinesBackgroundFragment", "setWaitState: view is null");
			ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
		} else {
			final Button startButton = view.findViewById(R.id.startButton);
			final ProgressBar progressBar = view.findViewById(R.id.progressBar);

			logger.debug("SelfieGuidelinesBackgroundFragment", "setWaitState: Wait state set to " + wait);

			// True disables the start button and shows the spinner; false reverses both.
			if (wait) {
				startButton.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				startButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}

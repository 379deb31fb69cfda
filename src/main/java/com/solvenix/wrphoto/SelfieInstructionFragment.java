package com.solvenix.wrphoto;

import android.content.Intent;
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
public class SelfieInstructionFragment extends SelfieFragmentBase {
	/**
	 * Public empty constructor so the framework can recreate the fragment; an instance created
	 * this way has no applicantState or doneCallback.
	 */
	public SelfieInstructionFragment() {
	}

	/**
	 * Use newInstance, which also sets the page argument to 400.
	 */
	private SelfieInstructionFragment(IdvSession state, PhotoFlow.DoneCallback callback) {
		applicantState = state;
		doneCallback = callback;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.info("SelfieInstructionFrag", "onActivityResult called");
		logger.info("SelfieInstructionFrag", "resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is passed on to onCameraResult after the superclass call.
		onCameraResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		logger.info("SelfieInstructionFrag", "onCreateView called");

		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.selfie_instruction, container, false);

		final TextView guideLinkTextView = view.findViewById(R.id.guideLinkTextView);
		// The guide link is shown only when this page goes straight to the camera.
		guideLinkTextView.setVisibility(View.GONE);
		guideLinkTextView.setOnClickListener(infoClickListener);

		//This button is displayed on the opening page, so we need to know whether or not to display the next page.
		final Button continueButton = view.findViewById(R.id.continueButton);
		// Order of the pages: background guide first, then lighting, then the camera. If both
		// guides are off, this button starts the selfie itself.
		if (ConfigManager.getInstance().getBoolean("ShowPhotoBackgroundGuidelines")) {
			continueButton.setOnClickListener(v -> onBackgroundGuideClick(v));
		} else if (ConfigManager.getInstance().getBoolean("ShowPhotoLightingGuidelines")) {
			continueButton.setOnClickListener(v -> onLightingGuideClick(v));
		} else {
			guideLinkTextView.setVisibility(View.VISIBLE);
			continueButton.setText(R.string.startSelfie);
			continueButton.setOnClickListener(v -> onStartSelfieClick(view, v));
		}

		final View bulletOne = view.findViewById(R.id.bulletOne);
		final View bulletTwo = view.findViewById(R.id.bulletTwo);
		final TextView instructionTextView = view.findViewById(R.id.instructionTextView);
		// Exactly one bullet is visible. INVISIBLE keeps the hidden bullet's space, so the layout
		// does not shift between the two texts.
		if (requiresLightingGuide(getHostActivity().getState().journeyState.primaryDocument.issuingState)) {
			instructionTextView.setText(R.string.lightingInstructionAlt);
			bulletOne.setVisibility(View.INVISIBLE);
			bulletTwo.setVisibility(View.VISIBLE);
		} else {
			instructionTextView.setText(R.string.lightingInstruction);
			bulletOne.setVisibility(View.VISIBLE);
			bulletTwo.setVisibility(View.INVISIBLE);
		}

		getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

		return view;
	}

	private void onBackgroundGuideClick(final View view) {
		showPage(SelfieGuidelinesBackgroundFragment.newInstance(applicantState, doneCallback), 401);
	}

	private void onLightingGuideClick(final View view) {
		showPage(SelfieGuidelinesLightingFragment.newInstance(applicantState, doneCallback),
				402);
	}

	/**
	 * Set the wait state and start the selfie camera.
	 *
	 * @param view current rendering View
	 * @param v    calling View
	 */
	private void onStartSelfieClick(final View view, final View v) {
		logger.debug("SelfieInstructionFrag", "onClick: Starting selfie");
		setLoading(view, true);
		checkPermissionAndStart();
	}

	static SelfieInstructionFragment newInstance(IdvSession state, PhotoFlow.DoneCallback callback) {
		Logger2.getInstance().info("SelfieInstructionFrag", "create called");
		SelfieInstructionFragment fragment = new SelfieInstructionFragment(state, callback);
		Bundle args = new Bundle();
		// 400 maps to "Selfie explanation" in SelfiePageTitles.
		args.putInt("page", 400);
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
		// With no view the flow ends with result code 105, "Session time-out", instead of updating
		// the UI.
		if (view == null) {
			logger.debug("SelfieInstructionFrag", "setWaitState: view is null");
			ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
		} else {
			final Button continueButton = view.findViewById(R.id.continueButton);
			final ProgressBar progressBar = view.findViewById(R.id.progressBar);

			logger.debug("SelfieInstructionFrag", "setWaitState: Wait state set to " + wait);

			// While waiting, the continue button is disabled so a second tap cannot launch the
			// camera twice.
			if (wait) {
				continueButton.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				continueButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The lighting variant of the instructions goes with the lighting guidelines page: it is shown
	 * when that page is on and the document's issuing country is known.
	 */
	boolean requiresLightingGuide(String country) {
		return country != null && Boolean.TRUE.equals(ConfigManager.getInstance().getBoolean("ShowPhotoLightingGuidelines"));
	}
}

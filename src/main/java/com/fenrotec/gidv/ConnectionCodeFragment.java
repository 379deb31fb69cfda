/*
 * Shows the connection code held in the app settings and polls the server until the code is used,
 * the time budget runs out or the user leaves. onCreateView shows the code and starts a Handler
 * countdown. Each tick calls checkConnectionCode, whose callback keeps waiting, moves the journey
 * on, or on the final tick shows a retry or max-attempts dialog. Retrying calls
 * requestConnectionCode, which stops the countdown, fetches a fresh code and, if the view still
 * exists, shows it and restarts the countdown. Every startTimer counts one attempt in the shared
 * settings, and the cancel, sign-in, completion and teardown paths all call stopTimer.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenrotec.appbase.models.CodeInfo;
import com.fenrotec.appbase.models.ConnectionCodeText;
import com.fenrotec.appbase.models.CorrelationContext;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;

import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.UserJourneyApi;

import app.ui.Dialogs;

import app.binding.TextProgressBinding;

import logging.HandOffLogQueue;

import util.Navigator;

import java.util.concurrent.TimeUnit;

public class ConnectionCodeFragment extends WRFragmentBase {
	private TextProgressBinding binding;
	/**
	 * Set by startTimer and cleared by stopTimer; the tick Runnable reads it through getHandler to
	 * schedule the next tick.
	 */
	private Handler timerHandler;
	private Runnable tickRunnable;
	/**
	 * Static, so one countdown is shared by every instance; startTimer resets it and each tick
	 * lowers it by the loop frequency.
	 */
	private static int secondsRemaining;

	/**
	 * The index is stored under "page" in the arguments; nothing in this class reads it back.
	 */
	public static ConnectionCodeFragment newInstance(int index) {
		ConnectionCodeFragment fragment = new ConnectionCodeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("page", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected boolean isBackEnabled() {
		return true;
	}

	@Override
	protected void onSessionReset() {
		logger.debug("ConnectionCode", "cleanUpBackgroundTasks called, stopping timer");
		super.onSessionReset();
		// The countdown is stopped after the base reset so no further check call is scheduled.
		stopTimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.d("ConnectionCode", "onCreateView");
		// The binding must exist before setupLinks and showConnectionCode, which both write to its
		// views; startTimer then counts this display as one attempt.
		binding = TextProgressBinding.inflate(inflater, container, false);
		setupLinks();
		showConnectionCode();
		startTimer();
		setHasOptionsMenu(true);
		return binding.getRoot();
	}

	private void setupLinks() {
		// Both text views act as links: the caption asks for a new code and the secondary text
		// opens the help dialog.
		binding.captionText.setMovementMethod(LinkMovementMethod.getInstance());
		binding.captionText.getPaint().setUnderlineText(true);
		binding.captionText.setOnClickListener(this::onRetryLinkClicked);
		binding.secondaryText.setMovementMethod(LinkMovementMethod.getInstance());
		binding.secondaryText.getPaint().setUnderlineText(true);
		binding.secondaryText.setOnClickListener(this::showHelpDialog);
	}

	@Override
	public void onDestroy() {
		// Stopping again after onDestroyView has no effect, because stopTimer returns early once
		// the handler is null.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopTimer(); // a page left for another stays on the back stack without its view: its ticks would find no binding
		binding = null;
	}

	private void onRetryLinkClicked(View view) {
		// Once the attempt limit is reached, the sign-in dialog is shown instead of fetching
		// another code.
		if (hasExceededMaxAttempts()) {
			showMaxAttemptsError();
		} else {
			requestConnectionCode();
		}
	}

	private void showHelpDialog(View view) {
		// The stored help text holds literal backslash-n pairs, which the regex turns into <br/>
		// tags before the string is parsed as HTML.
		Dialogs.showFullDialog(getActivity(),
				getStringsProvider().getStringByKey(ConnectionCodeText.PrimaryButton.toString()),
				getStringsProvider().getStringByKey(ConnectionCodeText.SecondaryButton.toString()),
				getStringsProvider().getStringByKey(ConnectionCodeText.TetriaryButton.toString()),
				null,
				Html.fromHtml(
						getStringsProvider().getStringByKey(ConnectionCodeText.HelpBody.toString()).replaceAll("\\\\n", "<br/>")
				),
				null,
				makeCancelListener(),
				makeSignInListener()
		);
	}

	private DialogInterface.OnClickListener makeCancelListener() {
		return this::onCancelOptionClicked;
	}

	private void onCancelOptionClicked(DialogInterface dialog, int which) {
		// Polling stops first so no further tick is scheduled once the user has left this page.
		stopTimer();
		HandOffLogQueue.getInstance().addEvent("connectionCodeCancelled", "QR code option selected").flush(getMainActivity());
		// back to the code selector page
		getMainActivity().navigateTo(2);
	}

	private DialogInterface.OnClickListener makeSignInListener() {
		return this::onSignInOptionClicked;
	}

	private void onSignInOptionClicked(DialogInterface dialog, int which) {
		stopTimer();
		HandOffLogQueue.getInstance().addEvent("connectionCodeCancelled", "signIn option selected").flush(getMainActivity());
		// Opens the sign-in address from the settings with a view intent, then moves the app back
		// to the selector page beneath it.
		Intent signInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMainActivity().appSettings.getUKVIAccountSignInUrl()));
		startActivity(signInIntent);
		// back to the code selector page
		getMainActivity().navigateTo(2);
	}

	private void showConnectionCode() {
		binding.titleLabel.setText(getMainActivity().appSettings.connectionCode);
	}

	private void startTimer() {

		HandOffLogQueue.getInstance().addEvent("connectionCodeStart", getMainActivity().appSettings.connectionCode).flush(getMainActivity());

		logger.debug("ConnectionCode", "Starting timer");
		// Each start counts one attempt, so the first display, retries and restarts after a new
		// code all use up the same limit checked by hasExceededMaxAttempts.
		getMainActivity().appSettings.connectionCodeAttempts++;
		int loopDelay = getMainActivity().appSettings.getConnectionCodeCodeLoopDelay();
		int loopFreq = getMainActivity().appSettings.getConnectionCodeCodeLoopFrequency();
		// With a max time of 60, a delay of 5 and a frequency of 5, the countdown starts at 55;
		// the first tick at 5 seconds lowers it to 50, and ticks follow every 5 seconds down to 0,
		// 11 checks in all, the last one passing hasTimeLeft false.
		secondsRemaining = getMainActivity().appSettings.getConnectionCodeCodeLoopMaxTime() - loopDelay;
		timerHandler = new Handler();
		tickRunnable = new Runnable() {
			@Override
			public void run() {
				setSecondsRemaining(getSecondsRemaining() - loopFreq);
				boolean hasTimeLeft = getSecondsRemaining() > 0;
				updateCheckView(getBinding(ConnectionCodeFragment.this).getRoot(), hasTimeLeft);
				// Only a positive remainder schedules another tick, so the tick that reaches zero
				// or below is the last, and its check decides the timeout.
				if (getSecondsRemaining() > 0) {
					getHandler(ConnectionCodeFragment.this).postDelayed(this, TimeUnit.SECONDS.toMillis(loopFreq));
				}
			}
		};
		// The first check waits loopDelay seconds; that delay was already taken off the budget
		// above.
		timerHandler.postDelayed(tickRunnable, TimeUnit.SECONDS.toMillis(loopDelay));
	}

	private void stopTimer() {
		logger.debug("ConnectionCode", "Stopping timer");
		// The null check lets stopTimer be called repeatedly, or before any start, without effect.
		if (timerHandler != null) {
			timerHandler.removeCallbacks(tickRunnable);
			timerHandler = null;
		}
	}

	private void updateCheckView(View root, boolean hasTimeLeft) {
		checkConnectionCode(root, hasTimeLeft);
	}
	private void requestConnectionCode() {
		// Polling stays stopped while a fresh code is fetched; a failed fetch is only logged and
		// the timer is not restarted.
		stopTimer();
		UserJourneyApi.UserJourneyClient client = new UserJourneyApi.UserJourneyClient(getMainActivity());
		client.getConnectionCode(getMainActivity().appSettings.sessionId, new RestCallback(getMainActivity()) {
			@Override
			public void onSuccess(Call call, Response response) {
				ConnectionCodeFragment.this.logger.d("ConnectionCode", "onResponse");
				super.onSuccess(call, response);

				if (response == null || response.body() == null) {
					HandOffLogQueue.getInstance().addEvent("connectionCodeGetError", "Response is empty").flush(getMainActivity());
				} else {
					// The new code replaces the stored one, so the display and all later checks
					// use it.
					getMainActivity().appSettings.connectionCode = ((CodeInfo) response.body()).code;
					HandOffLogQueue.getInstance().addEvent("connectionCodeGet", getMainActivity().appSettings.connectionCode).flush(getMainActivity());
					// The view may be gone by the time the response arrives; without a binding the
					// code is stored but neither shown nor timed.
					if (binding != null) {
						showConnectionCode();
						startTimer();
					}
				}
			}

			@Override
			public void onFailure(Call call, Response response, String message, Throwable error) {
				String errorMessage;
				if (response != null) {
					// The log holds the HTTP status and message when a response exists, otherwise
					// the callback's message.
					errorMessage = String.format("%s : %s", response.code(), response.message());
				} else {
					errorMessage = String.format("response is null : %s", message);
				}
				HandOffLogQueue.getInstance().addEvent("connectionCodeGetError", errorMessage).flush(getMainActivity());

				ConnectionCodeFragment.this.logger.d("ConnectionCode", "onFailure");
				super.onFailure(call, response, message, error);
			}
		});
	}

	private void checkConnectionCode(View view, boolean hasTimeLeft) {
		// Each tick sends one check, and hasTimeLeft is captured at that tick, so a response
		// arriving later is judged by the budget at the time it was sent.
		UserJourneyApi.UserJourneyClient client = new UserJourneyApi.UserJourneyClient(getMainActivity());
		logger.debug("ConnectionCode", "Checking connection code " + getMainActivity().appSettings.connectionCode);
		client.checkConnectionCode(getMainActivity().appSettings.sessionId, getMainActivity().appSettings.connectionCode, new RestCallback(getMainActivity()) {
			@Override
			public void onSuccess(Call call, Response response) {
				ConnectionCodeFragment.this.logger.d("ConnectionCode", "onResponse");
				super.onSuccess(call, response);

				// 204: the code has not been used yet
				if (response.code() == 204) {
					// While time remains a 204 only logs and the next tick checks again; on the
					// final tick it stops polling and shows the retry or max-attempts dialog.
					if (hasTimeLeft) {
						logger.debug("ConnectionCode", "204 response no content and still time left");
						HandOffLogQueue.getInstance().addEvent("connectionCodeWaiting", "Still time left").flush(getMainActivity());
					} else {
						logger.debug("ConnectionCode", "204 response no content or LoopMaxTime reached");
						HandOffLogQueue.getInstance().addEvent("connectionCodeTimeout", "LoopMaxTime reached").flush(getMainActivity());
						stopTimer();
						showErrorForAttempts();
					}
				} else {
					// Any other success status means the code was used: polling stops, and the
					// body is read as a CorrelationContext and handed to the activity between the
					// two page moves.
					logger.debug("ConnectionCode", "Checking connection code completed");
					HandOffLogQueue.getInstance().addEvent("connectionCodeFinish", getMainActivity().appSettings.connectionCode).flush(getMainActivity());
					stopTimer();
					// wait to connect, then confirm who you are
					getMainActivity().navigateToAllowingStateLoss(5);
					getMainActivity().setUserJourneyContext((CorrelationContext) response.body());
					getMainActivity().navigateToAllowingStateLoss(6);
				}

			}

			@Override
			public void onValidationError(Call call, Response response, ErrorResponse error) {
				// The server's error code and message are logged together with the current code
				// before the base handler runs.
				HandOffLogQueue.getInstance().addEvent("connectionCodeError", String.format("400 (error code %s) : %s : %s", error.code, error.message, getMainActivity().appSettings.connectionCode)
				).flush(getMainActivity());

				ConnectionCodeFragment.this.logger.d("ConnectionCode", "onFailure: Connection code not registered");
				super.onValidationError(call, response, error);

				// context correlation id already applied
				if (error.code == 12615) {
					// This error ends polling at once, whatever time is left, and the dialog's
					// only action restarts the app at MainActivity.
					stopTimer();
					String title = getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedTitle.toString());
					SpannableString message = buildLinkedErrorText(getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedBody.toString()));
					Dialogs.showSpannedDialog(getActivity(),
							getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedPrimaryButton.toString()),
							"",
							title,
							message,
							(dialog, id) -> this.navigateToMainActivity(dialog, id),
							null);
				} else if (!hasTimeLeft) {
					// Other validation errors are treated as still waiting; only on the final tick
					// do they end in the retry or max-attempts dialog, and that tick has already
					// scheduled no further tick.
					logger.debug("ConnectionCode", "LoopMaxTime reached");
					HandOffLogQueue.getInstance().addEvent("connectionCodeTimeout", "400 response").flush(getMainActivity());
					showErrorForAttempts();
				}
			}

			@Override
			public void onFailure(Call call, Response response, String message, Throwable error) {
				logger.warn("ConnectionCode", "checkCode received onFailure " + message);

				String errorCode;
				String errorMessage;
				// Without a response the status is logged as -1 and the callback's message is used
				// instead.
				if (response != null) {
					errorCode = String.valueOf(response.code());
					errorMessage = response.message();
				} else {
					errorCode = "-1";
					errorMessage = message;
				}

				String connectionCode;
				// If reading the stored code throws, the log entry uses "empty" so the event is
				// still sent.
				try {
					connectionCode = getMainActivity().appSettings.connectionCode;
				} catch (Exception e) {
					connectionCode = "empty";
				}

				HandOffLogQueue.getInstance().addEvent("connectionCodeError",
						String.format("%s : %s : %s", errorCode, errorMessage, connectionCode)).flush(getMainActivity());

				ConnectionCodeFragment.this.logger.d("ConnectionCode", "onFailure");
				super.onFailure(call, response, message, error);

				// Network or server failures are tolerated like a 204 until the final tick.
				if (!hasTimeLeft) {
					logger.debug("ConnectionCode", "LoopMaxTime reached");
					HandOffLogQueue.getInstance().addEvent("connectionCodeTimeout", "onFailure").flush(getMainActivity());
					showErrorForAttempts();
				}
			}

			private void navigateToMainActivity(DialogInterface dialog, int id) {
				Navigator.restartApp(getMainActivity(), ConnectionCodeFragment.this.getActivity(), MainActivity.class);
			}
		});
	}

	/**
	 * These static accessors let the anonymous tick Runnable reach the fragment's handler, binding
	 * and countdown.
	 */
	static Handler getHandler(ConnectionCodeFragment connectionCodeFragment) {
		return connectionCodeFragment.timerHandler;
	}

	static TextProgressBinding getBinding(ConnectionCodeFragment connectionCodeFragment) {
		return connectionCodeFragment.binding;
	}

	static int getSecondsRemaining() {
		return secondsRemaining;
	}

	static void setSecondsRemaining(int value) {
		secondsRemaining = value;
	}

	private void showErrorForAttempts() {
		// With a maximum of 3 and two starts so far the retry dialog appears; after a third start
		// the count is 3, which the >= test treats as exceeded, so the max-attempts dialog appears
		// instead.
		if (!hasExceededMaxAttempts()) {
			showConnectionError();
		} else {
			showMaxAttemptsError();
		}
	}

	private void showConnectionError() {
		// The first action fetches a new code; the second uses the same listener as the help
		// dialog's cancel, returning to the selector page.
		Dialogs.showSpannedDialog(getActivity(),
				getStringsProvider().getStringByKey(ErrorMessageKey.connectionCodeErrorPrimaryButton.toString()),
				getStringsProvider().getStringByKey(ErrorMessageKey.connectionCodeErrorSecondaryButton.toString()),
				getStringsProvider().getStringByKey(ErrorMessageKey.connectionCodeErrorTitle.toString()),
				Html.fromHtml(
						getStringsProvider().getStringByKey(ErrorMessageKey.connectionCodeErrorBody.toString()).replaceAll("\\\\n", "<br/>")
				),
				this::onRetryClicked,
				makeCancelListener());
	}

	private void onRetryClicked(DialogInterface dialog, int id) {
		requestConnectionCode();
	}

	private void showMaxAttemptsError() {
		// Polling stops because this dialog's only action is sign-in, which leaves the page.
		stopTimer();
		Dialogs.showSpannedDialog(getActivity(),
				getStringsProvider().getStringByKey(ErrorMessageKey.connectionCodeErrorPrimaryButton.toString()),
				null,
				getStringsProvider().getStringByKey(ErrorMessageKey.connectionCodeMaxAttemptsErrorTitle.toString()),
				Html.fromHtml(
						getStringsProvider()
								.getStringByKey(ErrorMessageKey.connectionCodeMaxAttemptsErrorBody.toString())
								.replaceAll("\\\\n", "<br/>")
				),
				makeSignInListener(),
				null);
	}

	private boolean hasExceededMaxAttempts() {
		return getMainActivity().appSettings.connectionCodeAttempts >= getMainActivity().appSettings.getConnectionCodeCodeMaxAttempts();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow stops polling and logs a cancel with the current code; every item is
		// reported as handled by returning true.
		if (item.getItemId() == android.R.id.home) {
			stopTimer();
			HandOffLogQueue.getInstance().addEvent("connectionCodeCancelled", getMainActivity().appSettings.connectionCode).flush(getMainActivity());
		}
		return true;
	}
}

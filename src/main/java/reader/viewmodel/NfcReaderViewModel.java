/*
 * Wraps one NFC document read for a screen and exposes its state as LiveData. startReading hands
 * the tag to the shared DocumentReader. Its callback turns group notifications into a localized
 * label in resultText, forwards progress packets only while resultEnabled is set, and on
 * completion publishes the result to error and drops the tag. A main-thread Handler runs a
 * one-shot idle timeout that emits on timeout; starting a read cancels it, reset re-arms it and
 * onCleared cancels it.
 */
package reader.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.StringResIds;

import app.docreader.result.PackedValue;
import app.docreader.result.DocumentResult;

import ble.error.DeviceErrorException;

import util.Logger2;

import rfid.ReadCallback;
import rfid.ReadParams;

public class NfcReaderViewModel extends AndroidViewModel {

	private final MutableLiveData<String> resultText = new MutableLiveData<>();
	private final MutableLiveData<PackedValue> progress = new MutableLiveData<>();
	private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
	private final MutableLiveData<Boolean> status = new MutableLiveData<>();
	private final MutableLiveData<DocumentResult> error = new MutableLiveData<>();
	/**
	 * Emits null as a pulse when the idle timeout fires, so observers react to the change and not
	 * to the value.
	 */
	private final MutableLiveData<Void> timeout = new MutableLiveData<>();
	IUniversalNfcTag tag;
	private final Handler handler;
	/**
	 * Written by group notifications and read by the progress branch; a group that falls to the
	 * default case leaves it as it was, so that group's label shows only if the previous group
	 * enabled results.
	 */
	private boolean resultEnabled;

	public NfcReaderViewModel(Application application) {
		super(application);
		handler = new Handler(Looper.getMainLooper());
		if (DocumentReader.getInstance().getContextReference() != null) {
			// Throws NullPointerException when a context reference is held but its referent has
			// already been collected.
			java.util.Objects.requireNonNull(DocumentReader.getInstance().getContextReference().get());
		}
		startTimeout();
	}

	private void resetTimeout() {
		timeout.setValue(null);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		cancelTimeout();
	}

	/**
	 * Clears every published value so a new read starts blank, then re-arms the timeout;
	 * cancelling first keeps at most one timeout pending.
	 */
	public void reset() {
		resultText.setValue(null);
		progress.setValue(null);
		loading.setValue(null);
		status.setValue(null);
		error.setValue(null);
		cancelTimeout();
		startTimeout();
	}

	public MutableLiveData<String> getResultText() {
		return resultText;
	}

	public MutableLiveData<DocumentResult> getError() {
		return error;
	}

	public IUniversalNfcTag getTag() {
		return tag;
	}

	public MutableLiveData<PackedValue> getProgress() {
		return progress;
	}

	public MutableLiveData<Boolean> getLoading() {
		return loading;
	}

	public MutableLiveData<Boolean> getStatus() {
		return status;
	}

	public MutableLiveData<Void> getTimeout() {
		return timeout;
	}

	public void startReading(IUniversalNfcTag tag, ReadParams readParams) {
		cancelTimeout();
		loading.setValue(true);

		DocumentReader.getInstance().scanTag(tag, new ReadCallback() {
			@Override
			public void onNotification(PackedValue packedValue) {
				if (packedValue == null) return;

				// Notifications with any other high word are ignored, so only these two kinds
				// change state.
				if (packedValue.getHighWord() == 196608) {
					Context context = getApplication().getApplicationContext();

					Logger2.log("New group: " + packedValue.getLowWord());

					final String value;
					switch (packedValue.getLowWord()) {
						case 21:
						case 23:
						case 150:
						case 165:
							resultEnabled = false;
							value = DocumentReader.getInstance().getLocalizedString(context, null, StringResIds.stringResdb);
							break;
						case 3:
						case 103:
						case 153:
							resultEnabled = true;
							value = DocumentReader.getInstance().getLocalizedString(context, null, StringResIds.stringResUf);
							break;
						case 2:
						case 102:
						case 152:
							resultEnabled = true;
							value = DocumentReader.getInstance().getLocalizedString(context, null, StringResIds.stringResVf);
							break;
						default:
							value = DocumentReader.getInstance().getLocalizedString(context, null, StringResIds.stringResTf);
							break;
					}
					// postValue can be called from any thread, so this works whichever thread the
					// reader calls back on.
					resultText.postValue(resultEnabled ? value : null);
				} else if (packedValue.getHighWord() == 65536) {
					if (resultEnabled) {
						progress.postValue(packedValue);
					}
					Logger2.log("Progress: " + packedValue.getMaskedExtra() + " code: " + packedValue.getHighWord() + " type: " + packedValue.getLowWord());
				}
			}

			@Override
			public void onCompleted(int action, DocumentResult results, DeviceErrorException error) {
				// Only actions 0 and 4 end the read here; other actions leave error and tag
				// untouched.
				if (action == 0 || action == 4) {
					NfcReaderViewModel.this.error.setValue(results);
					NfcReaderViewModel.this.tag = null;
				}
			}
		}, readParams);
	}

	public void setTag(IUniversalNfcTag tag) {
		this.tag = tag;
	}

	void startTimeout() {
		Integer timeout = DocumentReader.getInstance().getProcessingSettings().getTimeout();
		if (timeout != null && timeout > 0) {
			// The setting is in seconds, so a value of 30 posts resetTimeout after 30000 ms; a
			// null, zero or negative value disables the timeout.
			handler.postDelayed(this::resetTimeout, timeout * 1000);
		}
	}

	void cancelTimeout() {
		// A null token removes every pending callback and message on this handler, not only the
		// timeout.
		handler.removeCallbacksAndMessages(null);
	}
}

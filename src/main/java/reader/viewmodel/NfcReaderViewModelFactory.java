/*
 * Builds NfcReaderViewModel through the stock Android factory, which passes the Application to its
 * constructor.
 */
package reader.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

public class NfcReaderViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

	public NfcReaderViewModelFactory(Application application) {
		super(application);
	}

}

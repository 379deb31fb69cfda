package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotec.appbase.models.ApplicationResource;

/**
 * Base class for the activities of this app, giving access to the app
 * configuration.
 */
public abstract class BaseAppActivity extends AppCompatActivity {

    /**
     * NfcBaseActivity returns its appConfig field here, which can still be null.
     */
    public abstract ApplicationResource getAppConfig();

    public abstract String getGenericErrorMessage();
}

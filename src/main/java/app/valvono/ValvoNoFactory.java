/*
 * Builds the document-scan fragment for a host activity, passing the session and callback through
 * to the fragment, and logs a level-3 start report on the activity before returning the fragment.
 */
package app.valvono;

import com.solvenix.wrcore.callbacks.WRMRZDataCallback;
import com.solvenix.wrcore.util.IdvSession;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

public abstract class ValvoNoFactory {

    public interface ValvoNoCallback extends WRMRZDataCallback {
        void onResult(boolean passed, int code, boolean flagged);
        void onCancel();
    }

    public static BaseFragment create(BaseActivity activity,
                                      IdvSession idvSession,
                                      ValvoNoCallback valvoNoCallback) {

        BaseFragment fragment = ValvoNoFragment.newInstance(idvSession, valvoNoCallback);
        activity.reportLevel3("main", "Starting WRDoc");
        return fragment;
    }
}

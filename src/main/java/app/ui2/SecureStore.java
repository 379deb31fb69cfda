/*
 * Keeps string key-value pairs in an encrypted SharedPreferences file, with keys encrypted by
 * AES-256-SIV and values by AES-256-GCM under a master key that is created or fetched on demand.
 * Each operation reopens the encrypted preferences. Failures are logged and swallowed, so callers
 * get null or a silent no-op instead of an exception.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class SecureStore {

    private Context context;

    public SecureStore(Context cxt) {
        try {
            this.context = cxt;
            // The returned preferences are discarded; this call only makes setup failures show in
            // the log at construction time, and context is already stored even if it fails.
            openPreferences(cxt);
        }
        catch (Exception e) {
            Log.e("SecureStore", String.valueOf(e.getMessage()), e);
        }
    }

    private SharedPreferences openPreferences(Context cxt) throws IOException, GeneralSecurityException {
        return EncryptedSharedPreferences.create(
            "encrypted_shared_preferences_kyte",
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            cxt,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    public String get(String key) {
        try {
            SharedPreferences prefs = openPreferences(this.context);
            // Returns null both for a missing key and for any failure to open the store.
            return prefs.getString(key, null);
        } catch (Exception e) {
            Log.e("SecureStore", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        try {
            SharedPreferences prefs = openPreferences(this.context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.apply();

            // Also replaces BaseFragment's static key list with a new empty list.
            BaseFragment.storedKeys = new ArrayList<String>();
        } catch (Exception e) {
            Log.e("SecureStore", e.getMessage());
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        try {
            SharedPreferences prefs = openPreferences(this.context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(key);
            edit.apply();
        } catch (Exception e) {
            Log.e("SecureStore", e.getMessage());
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            SharedPreferences prefs = openPreferences(this.context);
            // apply writes to disk asynchronously, so the call returns before the value is
            // persisted.
            prefs.edit().putString(key, value).apply();
        } catch (Exception e) {
            Log.e("SecureStore", e.getMessage());
            e.printStackTrace();
        }
    }
}

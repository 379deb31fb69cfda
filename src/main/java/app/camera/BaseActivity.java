/*
 * Registers one receiver for the life of each screen, from onCreate to onDestroy, for the actions
 * that getReceiverActions returns. Incoming intents go through onActionReceived, which drops null,
 * and then to handleIntent. If an override of getReceiverActions leaves out finishActivity, that
 * broadcast no longer closes the screen.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the reader's screens: while it exists it receives the broadcasts named by
 * getReceiverActions, and "finishActivity" closes it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActionReceived(intent);
        }
    };

    /**
     * onCreate reads this set only once, so changing it later has no effect. Its entries must be
     * Strings because onCreate casts each one.
     */
    protected Set getReceiverActions() {
        Set actions = new HashSet();
        actions.add("finishActivity");
        return actions;
    }

    public void onActionReceived(Intent data) {
        if (data != null) {
            handleIntent(data);
        }
    }

    public void handleIntent(Intent intent) {
        if ("finishActivity".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        for (Object action : getReceiverActions()) {
            filter.addAction((String) action);
        }
        // The broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}

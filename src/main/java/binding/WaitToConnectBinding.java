/*
 * View binding for the wait-to-connect layout. inflate builds the view tree and passes it to bind.
 * bind looks up the three required children by id and fails with the missing id's resource name if
 * one is absent. The root must be a ConstraintLayout, because bind casts it.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

/**
 * The wait-to-connect page: the connecting view, and the connected view with its icon.
 */
public final class WaitToConnectBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ConstraintLayout connectingView;
    @NonNull public final ConstraintLayout connectedView;
    @NonNull public final ImageView connectedIcon;

    private WaitToConnectBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout connectingView, @NonNull ConstraintLayout connectedView, @NonNull ImageView connectedIcon) {
        this.root = root;
        this.connectingView = connectingView;
        this.connectedView = connectedView;
        this.connectedIcon = connectedIcon;

    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static WaitToConnectBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the root takes its layout params from parent, and
        // it is added explicitly below. When attachToParent is true, parent must not be null.
        View root = inflater.inflate(LayoutResIds.waitToConnect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WaitToConnectBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup can break out of the labelled block with id still holding the id that
        // failed. The single exception path after the block can then name the missing view.
        missingId: {
            id = ViewIds.waitToConnectConnecting;
            ConstraintLayout connectingView = ViewBindings.findChildViewById(rootView, id);
            if (connectingView == null) {
                break missingId;
            }

            id = ViewIds.waitToConnectConnected;
            ConstraintLayout connectedView = ViewBindings.findChildViewById(rootView, id);
            if (connectedView == null) {
                break missingId;
            }

            id = ViewIds.waitToConnectIcon;
            ImageView connectedIcon = ViewBindings.findChildViewById(rootView, id);
            if (connectedIcon == null) {
                break missingId;
            }

            // Reached only when all three views were found. The cast throws ClassCastException if
            // the layout's root is not a ConstraintLayout.
            return new WaitToConnectBinding((ConstraintLayout) rootView, connectingView, connectedView, connectedIcon);
        }
        // getResourceName turns the failing id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

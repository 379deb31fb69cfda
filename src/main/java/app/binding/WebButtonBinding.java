/*
 * Binds the web-button layout, a WebView with a progress bar and an action button. A one-argument
 * inflate delegates to the full inflate with no parent, which builds the tree from
 * LayoutResIds.webButton and passes it to bind. bind resolves the three children and throws with
 * the name of the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

public final class WebButtonBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final WebView webView;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final Button actionButton;

    private WebButtonBinding(@NonNull ConstraintLayout root, @NonNull WebView webView,
        @NonNull ProgressBar progressBar, @NonNull Button actionButton) {
        this.root = root;
        this.webView = webView;
        this.progressBar = progressBar;
        this.actionButton = actionButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With no parent the root's layout parameters from the XML are not generated, and nothing is
     * attached.
     */
    @NonNull
    public static WebButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebButtonBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; attachment, when requested, goes through
        // parent.addView.
        View root = inflater.inflate(LayoutResIds.webButton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebButtonBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The WebView is looked up first, so it is reported when both it and later views are
            // missing.
            id = ViewIds.webButtonWebView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = ViewIds.webButtonProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.webButtonAction;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // Reached only after all three lookups succeed.
            return new WebButtonBinding((ConstraintLayout) rootView, webView, progressBar,
                actionButton);
        }
        // id still names the lookup that broke out of the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

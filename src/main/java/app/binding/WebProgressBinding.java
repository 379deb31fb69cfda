/*
 * Binds the web-progress layout, a WebView with a progress bar on a ConstraintLayout root. The
 * one-argument inflate passes no parent to the full inflate, which builds the tree from
 * LayoutResIds.webProgress and calls bind. bind requires both children and throws naming the first
 * missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

public final class WebProgressBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final WebView webView;
    @NonNull public final ProgressBar progressBar;

    private WebProgressBinding(@NonNull ConstraintLayout root, @NonNull WebView webView,
        @NonNull ProgressBar progressBar) {
        this.root = root;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Convenience form for callers without a parent: nothing is attached and no parent supplies
     * layout parameters.
     */
    @NonNull
    public static WebProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebProgressBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached in every case, then added to parent below only on request.
        View root = inflater.inflate(LayoutResIds.webProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebProgressBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // If the WebView is absent the progress-bar lookup never runs.
            id = ViewIds.webProgressWebView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = ViewIds.webProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a ConstraintLayout.
            return new WebProgressBinding((ConstraintLayout) rootView, webView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

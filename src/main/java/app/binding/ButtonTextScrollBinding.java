/*
 * Wraps the button-text-scroll layout: inflate builds the tree from LayoutResIds.buttonTextScroll
 * and attaches it to a parent if asked, then bind resolves seven child views by their ViewIds
 * constants. bind produces a binding only when every child exists. Otherwise it throws with the
 * resource name of the first missing one, and a root that is not a ConstraintLayout fails on the
 * cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

import com.fenrotec.appbase.customViews.ResourceTextView;

/**
 * Constructed only through bind, since the constructor is private.
 */
public final class ButtonTextScrollBinding {
    @NonNull private final ConstraintLayout root;
    /**
     * Child views in the order bind looks them up; each was found and null-checked before
     * construction.
     */
    @NonNull public final ConstraintLayout layout;
    @NonNull public final Button button;
    @NonNull public final ResourceTextView titleText;
    @NonNull public final ResourceTextView subtitleText;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final ScrollView scrollView;
    @NonNull public final ResourceTextView bodyText;

    private ButtonTextScrollBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout layout,
        @NonNull Button button, @NonNull ResourceTextView titleText,
        @NonNull ResourceTextView subtitleText, @NonNull ProgressBar progressBar,
        @NonNull ScrollView scrollView, @NonNull ResourceTextView bodyText) {
        this.root = root;
        this.layout = layout;
        this.button = button;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.bodyText = bodyText;
    }

    /**
     * Returns the same view bind received, now typed as ConstraintLayout.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With attachToParent false the parent, if given, only shapes the layout parameters and the
     * caller adds the returned root later; with true, parent must not be null.
     */
    @NonNull
    public static ButtonTextScrollBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.buttonTextScroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonTextScrollBinding bind(@NonNull View rootView) {
        // Updated before every lookup so the error path can report which ID failed.
        int id;
        missingId: {
            id = ViewIds.buttonTextScrollLayout;
            // findChildViewById searches the children of rootView and their descendants; null
            // means no view with this ID exists there.
            ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = ViewIds.buttonTextScrollButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ViewIds.buttonTextScrollTitle;
            ResourceTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.buttonTextScrollSubtitle;
            ResourceTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.buttonTextScrollProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.buttonTextScrollScroll;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ViewIds.buttonTextScrollBody;
            ResourceTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            // All seven lookups succeeded; the root itself needs no lookup because it is the
            // passed view.
            return new ButtonTextScrollBinding((ConstraintLayout) rootView, layout, button, titleText,
                subtitleText, progressBar, scrollView, bodyText);
        }
        // Only reached by a break; id still holds the failed lookup's ID, e.g.
        // buttonTextScrollTitle when the title view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

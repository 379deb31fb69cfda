/*
 * Binds the content-progress layout, whose root must be a ConstraintLayout holding a content
 * layout and a progress bar. inflate creates the tree from LayoutResIds.contentProgress and passes
 * it to bind, which fails with the resource name of whichever child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

public final class ContentProgressBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final ProgressBar progressBar;

    /**
     * Private, so every instance has passed bind's checks.
     */
    private ContentProgressBinding(@NonNull ConstraintLayout root,
        @NonNull ConstraintLayout contentLayout, @NonNull ProgressBar progressBar) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContentProgressBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false keeps the parent's layout parameters while
        // leaving attachment to the branch below.
        View root = inflater.inflate(LayoutResIds.contentProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentProgressBinding bind(@NonNull View rootView) {
        int id;
        // If contentProgressContent is missing the break skips the progress lookup, so the message
        // names only that ID.
        missingId: {
            id = ViewIds.contentProgressContent;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.contentProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The unchecked cast fails with ClassCastException if the root is another view type.
            return new ContentProgressBinding((ConstraintLayout) rootView, contentLayout,
                progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

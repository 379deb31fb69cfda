/*
 * Pairs an image view with a progress bar from the image-progress layout. inflate builds the tree
 * from LayoutResIds.imageProgress and calls bind, which requires both children and a
 * ConstraintLayout root before returning a binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

public final class ImageProgressBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ImageView imageView;
    @NonNull public final ProgressBar progressBar;

    /**
     * Receives only references already checked by bind.
     */
    private ImageProgressBinding(@NonNull ConstraintLayout root, @NonNull ImageView imageView,
        @NonNull ProgressBar progressBar) {
        this.root = root;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The root is added to parent only when attachToParent is true, which then requires parent to
     * be non-null.
     */
    @NonNull
    public static ImageProgressBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.imageProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageProgressBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The image is looked up first, so if both children are missing the message names
            // imageProgressImage.
            id = ViewIds.imageProgressImage;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ViewIds.imageProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // Two lookups suffice; the root is the passed view itself.
            return new ImageProgressBinding((ConstraintLayout) rootView, imageView, progressBar);
        }
        // id holds the ID of the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

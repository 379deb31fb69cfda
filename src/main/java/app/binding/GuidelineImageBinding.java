/*
 * Binds an already inflated layout holding four guidelines, two text views and an image view. It
 * has no inflate or getRoot, so the caller must supply the tree to bind and keep its own reference
 * to the root. bind looks up the seven children by ViewIds constants in field order and throws
 * with the first missing ID's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.ui.ViewIds;

import com.fenrotec.appbase.customViews.ResourceTextView;

public final class GuidelineImageBinding {
    @NonNull private final ConstraintLayout root;
    /**
     * Guidelines are looked up and required like the visible views, so removing one from the
     * layout makes bind throw.
     */
    @NonNull public final Guideline topGuideline;
    @NonNull public final ResourceTextView titleText;
    @NonNull public final ImageView imageView;
    @NonNull public final ResourceTextView bodyText;
    @NonNull public final Guideline leftGuideline;
    @NonNull public final Guideline centerGuideline;
    @NonNull public final Guideline bottomGuideline;

    /**
     * Stores the references bind has already checked; nothing here validates them.
     */
    private GuidelineImageBinding(@NonNull ConstraintLayout root,
        @NonNull Guideline topGuideline, @NonNull ResourceTextView titleText,
        @NonNull ImageView imageView, @NonNull ResourceTextView bodyText,
        @NonNull Guideline leftGuideline, @NonNull Guideline centerGuideline,
        @NonNull Guideline bottomGuideline) {
        this.root = root;
        this.topGuideline = topGuideline;
        this.titleText = titleText;
        this.imageView = imageView;
        this.bodyText = bodyText;
        this.leftGuideline = leftGuideline;
        this.centerGuideline = centerGuideline;
        this.bottomGuideline = bottomGuideline;
    }

    /**
     * Takes an existing tree; rootView must be a ConstraintLayout and contain every ID below.
     */
    public static GuidelineImageBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block to the throw, leaving id set to that lookup.
        missingId: {
            id = ViewIds.guidelineImageTop;
            Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
            if (topGuideline == null) {
                break missingId;
            }

            id = ViewIds.guidelineImageTitle;
            ResourceTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.guidelineImageImage;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ViewIds.guidelineImageBody;
            ResourceTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = ViewIds.guidelineImageLeft;
            Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
            if (leftGuideline == null) {
                break missingId;
            }

            id = ViewIds.guidelineImageCenter;
            Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
            if (centerGuideline == null) {
                break missingId;
            }

            id = ViewIds.guidelineImageBottom;
            Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
            if (bottomGuideline == null) {
                break missingId;
            }

            // Builds the binding only after the last lookup, bottomGuideline, succeeds.
            return new GuidelineImageBinding((ConstraintLayout) rootView, topGuideline, titleText,
                imageView, bodyText, leftGuideline, centerGuideline, bottomGuideline);
        }
        // Converts id to a name for the message; the exception thrown is a NullPointerException
        // even though nothing was dereferenced.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the text-progress layout: a title TextView, a content layout, five ResourceTextViews and a
 * progress bar. inflate builds it from LayoutResIds.textProgress and optionally attaches it, then
 * bind resolves the eight children by ViewIds constants. bind either returns a binding with every
 * field set or throws naming the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

import com.fenrotec.appbase.customViews.ResourceTextView;

public final class TextProgressBinding {
    @NonNull private final ConstraintLayout root;
    /**
     * Declared as a plain TextView, so any TextView subclass under textProgressTitle satisfies
     * bind, unlike the ResourceTextView fields.
     */
    @NonNull public final TextView titleLabel;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final ResourceTextView primaryText;
    @NonNull public final ResourceTextView secondaryText;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final ResourceTextView captionText;
    @NonNull public final ResourceTextView detailText;
    @NonNull public final ResourceTextView footerText;

    /**
     * Stores references already resolved and null-checked by bind.
     */
    private TextProgressBinding(@NonNull ConstraintLayout root, @NonNull TextView titleLabel,
        @NonNull ConstraintLayout contentLayout, @NonNull ResourceTextView primaryText,
        @NonNull ResourceTextView secondaryText, @NonNull ProgressBar progressBar,
        @NonNull ResourceTextView captionText, @NonNull ResourceTextView detailText,
        @NonNull ResourceTextView footerText) {
        this.root = root;
        this.titleLabel = titleLabel;
        this.contentLayout = contentLayout;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.progressBar = progressBar;
        this.captionText = captionText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates without attaching so a non-null parent can still provide layout parameters;
     * attachToParent true then adds the root and needs parent to be non-null.
     */
    @NonNull
    public static TextProgressBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.textProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextProgressBinding bind(@NonNull View rootView) {
        // Tracks the current lookup; after a break it still names the view that returned null.
        int id;
        missingId: {
            // The title is resolved first; if it is missing, no other lookup runs.
            id = ViewIds.textProgressTitle;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            id = ViewIds.textProgressContent;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.textProgressPrimary;
            ResourceTextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = ViewIds.textProgressSecondary;
            ResourceTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            id = ViewIds.textProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // Caption, detail and footer follow in field order; if several are missing, the
            // caption is the one reported.
            id = ViewIds.textProgressCaption;
            ResourceTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ViewIds.textProgressDetail;
            ResourceTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ViewIds.textProgressFooter;
            ResourceTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // All eight lookups succeeded; the cast needs a ConstraintLayout root.
            return new TextProgressBinding((ConstraintLayout) rootView, titleLabel, contentLayout,
                primaryText, secondaryText, progressBar, captionText, detailText, footerText);
        }
        // Maps id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException, so callers catching a missing-view failure
        // must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the scroll-text layout: title, subtitle, body and footer texts, an action button and a
 * scroll view. inflate creates the tree from LayoutResIds.scrollText, adds it to the parent on
 * request and calls bind. bind resolves the six children in field order and throws with the first
 * missing ID's name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

import com.fenrotec.appbase.customViews.ResourceTextView;

/**
 * Instances exist only after bind has found every child.
 */
public final class ScrollTextBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ResourceTextView titleText;
    @NonNull public final ResourceTextView subtitleText;
    @NonNull public final Button actionButton;
    @NonNull public final ResourceTextView bodyText;
    @NonNull public final ScrollView scrollView;
    /**
     * Every text field is a ResourceTextView; bind's assignments require exactly that type or a
     * subclass.
     */
    @NonNull public final ResourceTextView footerText;

    /**
     * Plain field assignment; the checks live in bind.
     */
    private ScrollTextBinding(@NonNull ConstraintLayout root, @NonNull ResourceTextView titleText,
        @NonNull ResourceTextView subtitleText, @NonNull Button actionButton,
        @NonNull ResourceTextView bodyText, @NonNull ScrollView scrollView,
        @NonNull ResourceTextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.bodyText = bodyText;
        this.scrollView = scrollView;
        this.footerText = footerText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * For attachToParent true, parent is dereferenced for addView, so passing null with true
     * throws NullPointerException.
     */
    @NonNull
    public static ScrollTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.scrollText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollTextBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: returning inside it means success, falling out of it means a lookup broke
        // on null.
        missingId: {
            id = ViewIds.scrollTextTitle;
            ResourceTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.scrollTextSubtitle;
            ResourceTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.scrollTextActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ViewIds.scrollTextBody;
            ResourceTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            // The scroll view is resolved after the body text; both are looked up under rootView,
            // whatever their nesting in the layout.
            id = ViewIds.scrollTextScroll;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ViewIds.scrollTextFooter;
            ResourceTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Passing rootView as the root requires the layout's top element to be a
            // ConstraintLayout.
            return new ScrollTextBinding((ConstraintLayout) rootView, titleText, subtitleText,
                actionButton, bodyText, scrollView, footerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown with the name of the first missing ID; no later IDs are checked.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

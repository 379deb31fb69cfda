/*
 * Holds typed references to the sixteen child views of the button-list layout plus its root, so
 * callers reach them without repeated lookups. inflate builds the tree from
 * LayoutResIds.buttonList, optionally adds it to a parent, and passes it to bind; bind can also
 * wrap a tree built elsewhere. bind looks up each child by its ViewIds constant in a fixed order.
 * It either returns a fully populated binding or throws naming the first ID it could not find. All
 * fields are final, so a binding describes only the tree it was built from.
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

public final class ButtonListBinding {
    /**
     * Root of the tree; bind casts the view it receives to ConstraintLayout, so a root of any
     * other type fails with ClassCastException.
     */
    @NonNull private final ConstraintLayout root;
    /**
     * Every public field is set from a lookup that bind checked for null, so none is null in a
     * built binding.
     */
    @NonNull public final ConstraintLayout headerLayout;
    @NonNull public final ResourceTextView titleText;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final Button primaryButton;
    @NonNull public final View divider1;
    @NonNull public final Button secondaryButton;
    @NonNull public final View divider2;
    @NonNull public final View divider3;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final ScrollView scrollView;
    @NonNull public final ConstraintLayout footerLayout;
    @NonNull public final Button cancelButton;
    @NonNull public final Button confirmButton;
    @NonNull public final View divider4;
    @NonNull public final ResourceTextView messageText;
    @NonNull public final View divider5;

    /**
     * Only stores its arguments; all lookups and checks happen in bind, which must pass them in
     * this parameter order.
     */
    private ButtonListBinding(@NonNull ConstraintLayout root,
        @NonNull ConstraintLayout headerLayout, @NonNull ResourceTextView titleText,
        @NonNull ConstraintLayout contentLayout, @NonNull Button primaryButton,
        @NonNull View divider1, @NonNull Button secondaryButton, @NonNull View divider2,
        @NonNull View divider3, @NonNull ProgressBar progressBar, @NonNull ScrollView scrollView,
        @NonNull ConstraintLayout footerLayout, @NonNull Button cancelButton,
        @NonNull Button confirmButton, @NonNull View divider4, @NonNull ResourceTextView messageText,
        @NonNull View divider5) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.primaryButton = primaryButton;
        this.divider1 = divider1;
        this.secondaryButton = secondaryButton;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.footerLayout = footerLayout;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.divider4 = divider4;
        this.messageText = messageText;
        this.divider5 = divider5;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with attachToRoot false so a non-null parent still supplies layout parameters, then
     * adds the root itself when attachToParent is true; that case needs a non-null parent, as
     * addView is called on it directly.
     */
    @NonNull
    public static ButtonListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.buttonList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonListBinding bind(@NonNull View rootView) {
        // id always holds the ID being looked up, so after a break it names the view that was
        // missing.
        int id;
        // Success returns from inside this labeled block; each failed lookup breaks out, so the
        // code after the block runs only on failure.
        missingId: {
            // Lookups follow field order; when several views are missing, only the first in this
            // order is reported.
            id = ViewIds.buttonListHeader;
            // The view type comes from the assignment target, so a view of another class under
            // this ID throws ClassCastException rather than yielding null.
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ViewIds.buttonListTitle;
            ResourceTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.buttonListContent;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.buttonListPrimaryButton;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ViewIds.buttonListDivider1;
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }

            id = ViewIds.buttonListSecondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ViewIds.buttonListDivider2;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = ViewIds.buttonListDivider3;
            View divider3 = ViewBindings.findChildViewById(rootView, id);
            if (divider3 == null) {
                break missingId;
            }

            id = ViewIds.buttonListProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.buttonListScroll;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ViewIds.buttonListFooter;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = ViewIds.buttonListCancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ViewIds.buttonListConfirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = ViewIds.buttonListDivider4;
            View divider4 = ViewBindings.findChildViewById(rootView, id);
            if (divider4 == null) {
                break missingId;
            }

            id = ViewIds.buttonListMessage;
            ResourceTextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = ViewIds.buttonListDivider5;
            View divider5 = ViewBindings.findChildViewById(rootView, id);
            if (divider5 == null) {
                break missingId;
            }

            // Reached only after all sixteen lookups succeed.
            return new ButtonListBinding((ConstraintLayout) rootView, headerLayout, titleText,
                contentLayout, primaryButton, divider1, secondaryButton, divider2, divider3,
                progressBar, scrollView, footerLayout, cancelButton, confirmButton, divider4,
                messageText, divider5);
        }
        // Resolves the numeric ID to its resource name, as returned by Resources.getResourceName,
        // for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals the missing view as a NullPointerException; later lookups never ran, so fixing
        // this ID may expose the next missing one.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

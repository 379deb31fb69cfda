/*
 * Gives typed access to the PIN-entry layout: a PINEditText and a TextInputLayout, title,
 * subtitle, hint and error texts, a submit button, a scroll view and a progress bar. inflate
 * creates the tree from LayoutResIds.pinEntry and optionally adds it to a parent before bind
 * resolves all ten children by their ViewIds constants. bind returns only a complete binding. The
 * first absent child stops the lookups and is reported by resource name.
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

import com.google.android.material.textfield.TextInputLayout;
import com.fenrotec.appbase.customViews.PINEditText;
import com.fenrotec.appbase.customViews.ResourceTextView;

import app.ui.LayoutResIds;
import app.ui.ViewIds;

/**
 * Final with a private constructor, so bind is the single way to obtain an instance.
 */
public final class PinEntryBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ConstraintLayout contentLayout;
    /**
     * Typed as PINEditText; a plain EditText under this ID would fail the assignment in bind with
     * ClassCastException.
     */
    @NonNull public final PINEditText pinInput;
    @NonNull public final ResourceTextView titleText;
    @NonNull public final ResourceTextView subtitleText;
    @NonNull public final Button submitButton;
    @NonNull public final ResourceTextView errorText;
    /**
     * The TextInputLayout and the PINEditText are separate lookups, each required on its own.
     */
    @NonNull public final TextInputLayout pinLayout;
    @NonNull public final ResourceTextView hintText;
    @NonNull public final ScrollView scrollView;
    @NonNull public final ProgressBar progressBar;

    /**
     * Argument order mirrors the lookup order in bind; swapping two same-typed arguments, such as
     * the texts, would compile but wire the wrong views.
     */
    private PinEntryBinding(@NonNull ConstraintLayout root,
        @NonNull ConstraintLayout contentLayout, @NonNull PINEditText pinInput,
        @NonNull ResourceTextView titleText, @NonNull ResourceTextView subtitleText,
        @NonNull Button submitButton, @NonNull ResourceTextView errorText,
        @NonNull TextInputLayout pinLayout, @NonNull ResourceTextView hintText,
        @NonNull ScrollView scrollView, @NonNull ProgressBar progressBar) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.pinInput = pinInput;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.submitButton = submitButton;
        this.errorText = errorText;
        this.pinLayout = pinLayout;
        this.hintText = hintText;
        this.scrollView = scrollView;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The inflater sees attachToRoot false in every case; attachment, when requested, is done by
     * parent.addView afterwards.
     */
    @NonNull
    public static PinEntryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.pinEntry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PinEntryBinding bind(@NonNull View rootView) {
        // Set before each lookup so the error path knows which ID was being resolved.
        int id;
        missingId: {
            id = ViewIds.pinEntryContent;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // Resolving the input right after the content layout means a missing input is reported
            // even if later views are also absent.
            id = ViewIds.pinEntryInput;
            PINEditText pinInput = ViewBindings.findChildViewById(rootView, id);
            if (pinInput == null) {
                break missingId;
            }

            id = ViewIds.pinEntryTitle;
            ResourceTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.pinEntrySubtitle;
            ResourceTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.pinEntrySubmitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = ViewIds.pinEntryError;
            ResourceTextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            // Looked up after the error text; if only the input layout is missing, the message
            // names pinEntryInputLayout.
            id = ViewIds.pinEntryInputLayout;
            TextInputLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
            if (pinLayout == null) {
                break missingId;
            }

            id = ViewIds.pinEntryHint;
            ResourceTextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ViewIds.pinEntryScroll;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ViewIds.pinEntryProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // Reached only when all ten lookups found their views.
            return new PinEntryBinding((ConstraintLayout) rootView, contentLayout, pinInput,
                titleText, subtitleText, submitButton, errorText, pinLayout, hintText, scrollView,
                progressBar);
        }
        // getResourceName gives a readable name instead of the raw integer ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

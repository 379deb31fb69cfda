/*
 * Binds the QR wait layout's root and its three child views, either by inflating the layout first
 * or from a root that already exists. bind looks up each view by ID in order and stops at the
 * first one it cannot find. It then throws a NullPointerException that names the resource of that
 * missing ID. The root view is cast to ConstraintLayout, so the layout's top view must be one.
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

/**
 * The QR wait page: a progress view shown while connecting, and the content view with its body text.
 */
public final class QrWaitBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ProgressBar progressView;
    @NonNull public final ConstraintLayout contentView;
    @NonNull public final TextView bodyText;

    private QrWaitBinding(@NonNull ConstraintLayout root, @NonNull ProgressBar progressView, @NonNull ConstraintLayout contentView, @NonNull TextView bodyText) {
        this.root = root;
        this.progressView = progressView;
        this.contentView = contentView;
        this.bodyText = bodyText;

    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static QrWaitBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the inflated root itself rather than the
        // parent. The root is then added by hand below, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(LayoutResIds.qrWait, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QrWaitBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup assigns id before it searches, so a break leaves id holding the view that
        // was not found, and the error message below reports that ID.
        missingId: {
            id = ViewIds.qrWaitProgress;
            ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = ViewIds.qrWaitContent;
            ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = ViewIds.qrWaitBody;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            return new QrWaitBinding((ConstraintLayout) rootView, progressView, contentView, bodyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a ConstraintLayout-rooted layout that holds an image view, a button, an included
 * sub-layout and a progress bar. The included sub-layout is wrapped in its own nested binding, so
 * callers reach its views through includedPanel. Only a three-argument inflate exists, and its
 * parent is marked non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.LayoutResIds;
import app.ui.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final GuidelineImageBinding includedPanel;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconView,
      @NonNull Button actionButton, @NonNull GuidelineImageBinding includedPanel,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.actionButton = actionButton;
    this.includedPanel = includedPanel;
    this.progressBar = progressBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching lets it supply layout params; addView below
    // attaches the root only when attachToParent is true.
    View root = inflater.inflate(LayoutResIds.layoutF, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw below, with id holding the id that was just tried.
    missingId: {
      id = ViewIds.viewIdLowerI0;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.viewIdK0;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.viewIdL0;
      // The included layout's root is found as a plain View and handed to the nested binding's
      // bind. Any exception thrown there propagates before the progress bar is looked up.
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      GuidelineImageBinding binding_includedPanel = GuidelineImageBinding.bind(includedPanel);

      id = ViewIds.viewIdM0;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ProgressBinding((ConstraintLayout) rootView, iconView, actionButton,
          binding_includedPanel, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a ConstraintLayout-rooted layout to typed fields for thirteen child views: four nested
 * ConstraintLayouts, two buttons, a progress bar, a scroll view, two ResourceTextViews and three
 * plain views. inflate loads the layout and passes its root to bind. bind checks each id in
 * declaration order and builds the binding only if all thirteen are found; otherwise it throws a
 * NullPointerException naming the first missing id. There is no single-argument inflate, so
 * callers always pass a parent, which may be null, and an attach flag.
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

import app.ui.LayoutResIds;
import app.ui.ViewIds;
import androidx.viewbinding.ViewBindings;
import com.fenrotec.appbase.customViews.ResourceTextView;

public final class MainBinding {
  /**
   * The root is private and reached through getRoot; every other field is public and final and is
   * set once in the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final View errorDivider;

  @NonNull
  public final ResourceTextView titleText;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final ScrollView bodyScroll;

  @NonNull
  public final ResourceTextView bodyText;

  @NonNull
  public final View bottomDivider;

  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout,
      @NonNull Button retryButton, @NonNull ConstraintLayout errorLayout,
      @NonNull View errorDivider, @NonNull ResourceTextView titleText,
      @NonNull ConstraintLayout headerLayout, @NonNull ProgressBar loadingBar,
      @NonNull Button cancelButton, @NonNull ConstraintLayout footerLayout,
      @NonNull View footerDivider, @NonNull ScrollView bodyScroll, @NonNull ResourceTextView bodyText,
      @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.retryButton = retryButton;
    this.errorLayout = errorLayout;
    this.errorDivider = errorDivider;
    this.titleText = titleText;
    this.headerLayout = headerLayout;
    this.loadingBar = loadingBar;
    this.cancelButton = cancelButton;
    this.footerLayout = footerLayout;
    this.footerDivider = footerDivider;
    this.bodyScroll = bodyScroll;
    this.bodyText = bodyText;
    this.bottomDivider = bottomDivider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets false so the parent only supplies layout params, and addView attaches the
    // root at most once. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(LayoutResIds.layoutG, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block to the shared throw below. id is reassigned
    // before each lookup, so it holds the id that failed. Only the first missing view is reported,
    // even when several are absent.
    missingId: {
      id = ViewIds.viewIdLowerH;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerI;
      Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerJ;
      ConstraintLayout errorLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerK;
      // Divider views are looked up as plain View with no cast, so any view type carrying this id
      // is accepted.
      View errorDivider = ViewBindings.findChildViewById(rootView, id);
      if (errorDivider == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerL;
      // The cast to the library's ResourceTextView throws ClassCastException if a different view
      // type carries this id.
      ResourceTextView titleText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerM;
      ConstraintLayout headerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerN;
      ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerO;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerP;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerQ;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerR;
      ScrollView bodyScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (bodyScroll == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerS;
      ResourceTextView bodyText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerT;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout; any other type
      // throws ClassCastException.
      return new MainBinding((ConstraintLayout) rootView, contentLayout, retryButton, errorLayout,
          errorDivider, titleText, headerLayout, loadingBar, cancelButton, footerLayout,
          footerDivider, bodyScroll, bodyText, bottomDivider);
    }
    // The name is resolved through the root's resources, so the exception message gives the view's
    // resource name instead of its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a ConstraintLayout-rooted layout to five ResourceTextView fields and one ScrollView. The
 * inflate overloads load the layout and call bind, which resolves the six ids in field order and
 * returns a binding only when every one is present. The first missing id stops the lookups and is
 * reported by its resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.LayoutResIds;
import app.ui.ViewIds;
import androidx.viewbinding.ViewBindings;
import com.fenrotec.appbase.customViews.ResourceTextView;

public final class TextScrollBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ResourceTextView firstText;

  @NonNull
  public final ResourceTextView secondText;

  @NonNull
  public final ResourceTextView thirdText;

  @NonNull
  public final ResourceTextView fourthText;

  @NonNull
  public final ResourceTextView fifthText;

  @NonNull
  public final ScrollView contentScroll;

  private TextScrollBinding(@NonNull ConstraintLayout rootView, @NonNull ResourceTextView firstText,
      @NonNull ResourceTextView secondText, @NonNull ResourceTextView thirdText,
      @NonNull ResourceTextView fourthText, @NonNull ResourceTextView fifthText,
      @NonNull ScrollView contentScroll) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.contentScroll = contentScroll;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextScrollBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees the parent only for layout params; attaching happens below through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutResIds.layoutA, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextScrollBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, leaving id set to the id just tried, so
    // the throw below reports the first missing view.
    missingId: {
      id = ViewIds.viewIdLowerA;
      // The cast throws ClassCastException if the view carrying this id is not a ResourceTextView;
      // the same holds for the four lookups that follow.
      ResourceTextView firstText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerB;
      ResourceTextView secondText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerC;
      ResourceTextView thirdText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerD;
      ResourceTextView fourthText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerE;
      ResourceTextView fifthText = (ResourceTextView) ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = ViewIds.viewIdH0;
      ScrollView contentScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      // Casting the root requires the layout's top element to be a ConstraintLayout.
      return new TextScrollBinding((ConstraintLayout) rootView, firstText, secondText, thirdText,
          fourthText, fifthText, contentScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

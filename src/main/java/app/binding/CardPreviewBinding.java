/*
 * Binds a layout whose root is a ConstraintLayout to typed fields for three image views, a card
 * view, a surface view and a text view. Both inflate overloads load the layout and pass its root
 * to bind. bind looks up each child by id in a fixed order and builds the binding only when all
 * six are present. The first absent id stops the lookups and is reported by resource name in a
 * NullPointerException, so no partly filled binding is ever returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.LayoutResIds;
import app.ui.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class CardPreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView thumbView;

  private CardPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageOne,
      @NonNull ImageView imageTwo, @NonNull CardView cardView,
      @NonNull SurfaceView surfaceView, @NonNull TextView titleView,
      @NonNull ImageView thumbView) {
    this.rootView = rootView;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.cardView = cardView;
    this.surfaceView = surfaceView;
    this.titleView = titleView;
    this.thumbView = thumbView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, and the root is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create fitting layout params; attaching is
    // left to the addView call below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(LayoutResIds.layoutE, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block to the shared throw below; id is
    // assigned before each lookup, so it always holds the id that was not found.
    missingId: {
      id = ViewIds.viewIdLowerR0;
      ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerS0;
      ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerT0;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerU0;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerV0;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerW0;
      ImageView thumbView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new CardPreviewBinding((ConstraintLayout) rootView, imageOne, imageTwo, cardView,
          surfaceView, titleView, thumbView);
    }
    // getResourceName returns the package:type/name form, so the message identifies the missing
    // view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

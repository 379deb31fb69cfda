/*
 * Binds a ConstraintLayout-rooted layout that holds a single WebView. The inflate overloads load
 * the layout, add it to a parent when asked, and then call bind. bind finds the WebView by id and
 * throws a NullPointerException naming that id when the view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.LayoutResIds;
import app.ui.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class SecondWebViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView webView;

  private SecondWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResIds.layoutC, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondWebViewBinding bind(@NonNull View rootView) {
    // With only one required view, the lookup is checked inline instead of through a labeled
    // block.
    int id = ViewIds.viewIdLowerG0;
    WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
    if (webView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Casting the root throws ClassCastException if the layout's top element is not a
    // ConstraintLayout.
    return new SecondWebViewBinding((ConstraintLayout) rootView, webView);
  }
}

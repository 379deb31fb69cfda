/*
 * View binding that only looks up the title and content WebViews of an error item. It binds no
 * variables, so executeBindings does nothing, invalidateAll requests no rebind and
 * hasPendingBindings always reports false.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import com.solvenix.wrphoto.R;

/**
 * Binding of layout selfie_error_item: one server error's title and text.
 */
public class SelfieErrorItemBinding extends ViewDataBinding {
    public final WebView titleWebView;
    public final WebView contentWebView;

    public SelfieErrorItemBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        titleWebView = root.findViewById(R.id.titleWebView);
        contentWebView = root.findViewById(R.id.contentWebView);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

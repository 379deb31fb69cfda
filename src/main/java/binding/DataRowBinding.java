/*
 * Each setter stores its value, marks the binding dirty and requests a rebind. The framework later
 * calls executeBindings, which applies photo mode, label and value to the views and clears the
 * flag. hasPendingBindings reports that flag, and invalidateAll forces the same path. No layout
 * variables or observed fields are used, so setVariable and onFieldChange refuse everything.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.valvono.R;

/**
 * Binding of layout doc_view_item_layout: one row of the document summary, either a photo or a
 * label with its value, and the divider under it.
 */
public class DataRowBinding extends ViewDataBinding {
    public final ImageView photo;
    public final TextView label;
    public final TextView value;
    public final View divider;
    private boolean photoMode;
    private String labelText;
    private String valueText;
    private boolean dirty;

    public DataRowBinding(Object bindingComponent, View root) {
        // The 0 is the number of observed local fields, which matches onFieldChange handling none.
        super(bindingComponent, root, 0);
        photo = root.findViewById(R.id.photo);
        label = root.findViewById(R.id.label);
        value = root.findViewById(R.id.value);
        divider = root.findViewById(R.id.divider);
    }

    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
        dirty = true;
        requestRebind();
    }

    public void setLabel(String label) {
        this.labelText = label;
        dirty = true;
        requestRebind();
    }

    public void setValue(String value) {
        this.valueText = value;
        dirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the views are touched. A setter called meanwhile sets the flag again, so
        // another pass follows.
        dirty = false;
        // Photo mode shows only the photo; otherwise the label and value show and the photo is
        // gone. Both texts are set either way, and the divider is never changed.
        photo.setVisibility(photoMode ? View.VISIBLE : View.GONE);
        label.setVisibility(photoMode ? View.GONE : View.VISIBLE);
        value.setVisibility(photoMode ? View.GONE : View.VISIBLE);
        label.setText(labelText);
        value.setText(valueText);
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
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}

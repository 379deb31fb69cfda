/*
 * View binding that looks up the MRZ text view and the photo view once, then pushes the mrz string
 * into the text view when a rebind runs. setMrz and invalidateAll mark the binding dirty and
 * request a rebind, and executeBindings clears the flag and applies the text. The photo view is
 * exposed but never set here.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.resources.R;

/**
 * Binding of layout dtc_details_content: the DTC's MRZ text and its photo.
 */
public class DtcDetailsBinding extends ViewDataBinding {
    public final TextView mrzText;
    public final ImageView photoImage;
    private String mrz;
    private boolean dirty;

    public DtcDetailsBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        mrzText = root.findViewById(R.id.mrzText);
        photoImage = root.findViewById(R.id.photoImage);
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
        dirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        mrzText.setText(mrz);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No generated variables: every id is rejected, so mrz can only be set through setMrz.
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

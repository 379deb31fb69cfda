/*
 * Colours and sets the font of each spinner row and drop-down row with the Page slot's text and
 * background colours from the given ResourceManager. The theme data is looked up again on every
 * call.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;

import com.solvenix.wrcore.util.ResourceManager;

public class ThemedArrayAdapter extends ArrayAdapter {

    private ResourceManager resourceManager;

    public ThemedArrayAdapter(Context context, int layoutResource, ResourceManager manager) {
        super(context, layoutResource);
        this.resourceManager = manager;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The row layout must produce an AppCompatCheckedTextView for drop-down rows, otherwise
        // this cast fails.
        AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView)super.getDropDownView(position, convertView, parent);

        checkedTextView.setTextColor(Color.parseColor(resourceManager.getThemeData(ResourceManager.ThemeSlot.Page).text));
        checkedTextView.setBackgroundColor(Color.parseColor(resourceManager.getThemeData(ResourceManager.ThemeSlot.Page).background));
        resourceManager.applyCheckedTextFont(checkedTextView);

        return checkedTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The same layout must produce an AppCompatTextView for the closed view. Recycled views
        // are recoloured each time, so no stale colours remain.
        AppCompatTextView textView = (AppCompatTextView)super.getView(position, convertView, parent);

        textView.setTextColor(Color.parseColor(resourceManager.getThemeData(ResourceManager.ThemeSlot.Page).text));
        textView.setBackgroundColor(Color.parseColor(resourceManager.getThemeData(ResourceManager.ThemeSlot.Page).background));
        resourceManager.applyTextViewFont(textView);

        return textView;
    }
}

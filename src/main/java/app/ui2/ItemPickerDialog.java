/*
 * Shows a dialog with a searchable list of string choices and, when one is tapped, selects the
 * matching position in the given Spinner and closes. The constructor wraps each string in an Item
 * that keeps its original position, then gives the list and a selection callback to the adapter.
 * onCreate inflates the layout, applies page theme colors and input styling, and wires the search
 * field so that each text change narrows the adapter's list. Filtering builds a new list each time
 * and leaves the full list untouched.
 */
package app.ui2;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerDialog extends Dialog {

    BaseActivity owner;
    ItemAdapter adapter;
    List items;
    ResourceManager resources;

    TextInputEditText searchField;
    TextView titleView;

    /**
     * Pairs a display label with its position in the list given to the constructor; that position
     * is what gets passed to the Spinner.
     */
    class Item {
        String label;
        int index;
    }

    public ItemPickerDialog(BaseActivity context, ItemAdapter adapter, Spinner spinner, List list, ResourceManager resources) {
        super(context);

        owner = context;
        this.adapter = adapter;
        this.buildItems(list);
        this.adapter.setItems(items);
        // setListener replaces any earlier listener, so if one adapter is shared, the last dialog
        // built receives the clicks.
        this.adapter.setListener((label, index) -> this.onItemSelected(spinner, label, index));
        this.resources = resources;
    }

    private void onItemSelected(Spinner spinner, String label, int index) {
        spinner.setSelection(index);
        // Clearing the text fires the watcher, which filters with an empty string and so gives the
        // adapter the full list again.
        searchField.clearFocus();
        searchField.setText("");
        this.dismiss();
    }

    private void buildItems(List list)  {
        items = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Item curItem = new Item();
            curItem.index = i;
            // Each element is cast to String, so a list holding any other type throws
            // ClassCastException here.
            curItem.label = (String)list.get(i);
            items.add(curItem);
        }
    }

    void filter(String text) {
        List<Item> temp = new ArrayList();
        for(Item d: (List<Item>)items){
            // Case-insensitive substring match in which empty text matches every item; for example
            // "an" keeps "Canada" and "ANGOLA" but drops "Peru".
            if(d.label.toLowerCase().contains(text.toLowerCase())){
                temp.add(d);
            }
        }
        // A fresh list is passed each time, so the full items list stays intact for later
        // searches.
        adapter.setItems(temp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pickerLayout);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
        TextInputLayout searchLayout = (TextInputLayout) findViewById(ViewIds.searchLayout);

        rootLayout.setBackgroundColor(Color.parseColor(resources.getThemeData(ResourceManager.ThemeSlot.Page).background));
        titleView = (TextView)findViewById(ViewIds.titleView);
        searchField = findViewById(ViewIds.searchInput);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) { }
        });

        resources.styleTextInputLayout(searchLayout);
        resources.styleEditText(searchField);

        RecyclerView recyclerView = (RecyclerView)findViewById(ViewIds.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(owner);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is only found in onCreate, so a title set before then reaches only the base
        // dialog title.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}

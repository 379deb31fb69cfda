/*
 * Fills a RecyclerView with rows that each show a picker item's label, and reports taps through a
 * listener callback. setItems replaces the list and refreshes every row. onCreateViewHolder
 * inflates the row layout, and bindItem fills in the label and the page-slot theme colors. The
 * listener must be set before holders are created, and the items list must be set before the view
 * asks for the count.
 */
package app.ui2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvenix.wrcore.util.ResourceManager;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to ItemPickerDialog.Item when used; it stays null until
     * setItems runs.
     */
    private List items;
    private OnItemClickListener listener;
    private ResourceManager resources;

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView textView;
        LinearLayout container;

        ItemHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(ViewIds.itemText);
            container = (LinearLayout) view.findViewById(ViewIds.itemContainer);

            // Checked once per holder, so a holder built before setListener was called never
            // reports clicks.
            if (listener != null) {
                view.setOnClickListener(v -> this.onItemClicked(v));
            }
        }

        private void onItemClicked(View v) {
            // Reads the item at the holder's current adapter position, so after filtering the
            // reported index is the item's position in the full list, not the row number.
            listener.onItemClick(((ItemPickerDialog.Item)items.get(getAdapterPosition())).label, ((ItemPickerDialog.Item)items.get(getAdapterPosition())).index);
        }
    }

    public ItemAdapter(ResourceManager resources) {
        this.resources = resources;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.itemLayout, parent, false);
        return new ItemHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder)holder;
        bindItem(itemHolder, position);
    }

    public void bindItem(ItemHolder holder, int position) {
        holder.textView.setText(((ItemPickerDialog.Item)items.get(position)).label);
        holder.textView.setPadding(10, 0, 0, 0);
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse, so
        // every theme color must be in a format it accepts.
        holder.textView.setTextColor(Color.parseColor(resources.getThemeData(ResourceManager.ThemeSlot.Page).text));
        holder.textView.setBackgroundColor(Color.parseColor(resources.getThemeData(ResourceManager.ThemeSlot.Page).background));
        holder.container.setBackgroundColor(Color.parseColor(resources.getThemeData(ResourceManager.ThemeSlot.Page).background));
    }

    public interface OnItemClickListener {
        void onItemClick(String label, int index);
    }
}

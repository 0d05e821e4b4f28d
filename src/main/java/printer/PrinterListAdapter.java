/*
 * Backs a list view with the printers added so far, each row a built-in two-line layout that shows
 * the name and the address.
 */
package printer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import info.PrinterInfo;

/**
 * The printers in the list, a row each with the name and the address.
 */
public class PrinterListAdapter extends BaseAdapter {

    /**
     * Items are only appended here; getItems hands out this same list, so changes made through it
     * skip notifyDataSetChanged.
     */
    public final List<PrinterInfo> items = new ArrayList<>();

    public void addItem(PrinterInfo printer) {
        items.add(printer);
        // Makes the attached list redraw so the new row appears.
        notifyDataSetChanged();
    }

    public List<PrinterInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PrinterInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the printer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; either way the row comes from simple_list_item_2,
        // so text1 and text2 exist.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        PrinterInfo printer = items.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(printer.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(printer.getAddress());
        return row;
    }
}

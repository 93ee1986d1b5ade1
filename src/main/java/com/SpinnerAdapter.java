/*
 * Adapts a list to spinner rows. getView builds each plain TextView once, with fixed padding,
 * colours, size and gravity, and only resets its text when the view is reused, so the styling
 * passed to the constructor applies to every row. Item ids are the row positions.
 */
package com;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a spinner's list: one TextView an item, styled like the spinner that shows them.
 */
public class SpinnerAdapter<T> extends BaseAdapter {
    private final List<T> items;
    private final int textColor;
    private final int backgroundColor;
    private final float textSize;
    private final int gravity;

    /**
     * textSize is in px, as TextView.getTextSize() gives it.
     */
    public SpinnerAdapter(List<T> items, int textColor, int backgroundColor, float textSize, int gravity) {
        this.items = items;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view having come from this adapter, since each row
        // built here is a TextView.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(parent.getContext());
            // Converts 12 dp to px and rounds it; at density 2.0 this gives 24 px on each side.
            int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(textColor);
            row.setBackgroundColor(backgroundColor);
            // COMPLEX_UNIT_PX takes the px size as given, so it is not scaled a second time.
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            row.setGravity(gravity);
        }
        // String.valueOf shows a null item as the text "null" instead of failing, and uses
        // toString for any other item.
        row.setText(String.valueOf(getItem(position)));
        return row;
    }
}

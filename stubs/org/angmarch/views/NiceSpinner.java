/*
 * Stand-in for the NiceSpinner view of the NiceSpinner library, which no served package offers
 * with the members that this app calls. It is written from those calls alone: a TextView that
 * shows the selected item and, when tapped, lists the adapter's items in a ListPopupWindow.
 */
package org.angmarch.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class NiceSpinner extends TextView {
    /** The adapter whose items the list shows. */
    public ListAdapter adapter;
    /** Text colour of the rows. */
    public int textColor;
    /** Background colour of the rows. */
    public int backgroundColor;
    /** Text size of the rows, in px. */
    public float textSize;
    /** Gravity of the rows' text. */
    public int gravity;

    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = getCurrentTextColor();
        backgroundColor = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.WHITE;
        textSize = getTextSize();
        gravity = getGravity();
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showList();
            }
        });
    }

    public void setAdapterInternal(ListAdapter adapter) {
        this.adapter = adapter;
        setSelectedIndex(selectedIndex);
    }

    /** Selects and shows an item without telling the listener. */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            setText(String.valueOf(adapter.getItem(position)));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void showList() {
        if (adapter == null) return;
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popup.dismiss();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}

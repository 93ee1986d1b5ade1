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
    public ListAdapter a_7;
    /** Text colour of the rows. */
    public int a_10;
    /** Background colour of the rows. */
    public int b_3;
    /** Text size of the rows, in px. */
    public float a_8;
    /** Gravity of the rows' text. */
    public int a_13;

    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        a_10 = getCurrentTextColor();
        b_3 = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.WHITE;
        a_8 = getTextSize();
        a_13 = getGravity();
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showList();
            }
        });
    }

    public void setAdapterInternal(ListAdapter adapter) {
        a_7 = adapter;
        setSelectedIndex(selectedIndex);
    }

    /** Selects and shows an item without telling the listener. */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        if (a_7 != null && position >= 0 && position < a_7.getCount()) {
            setText(String.valueOf(a_7.getItem(position)));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void showList() {
        if (a_7 == null) return;
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(a_7);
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

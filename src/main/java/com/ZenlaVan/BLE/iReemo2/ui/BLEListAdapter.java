/*
 * Backs a device list with a list of ListItem rows, where separator rows head the bonded and
 * new-device groups and Normal rows show a label and an address. Rows enter through addItem, which
 * rejects duplicates. clearNewDevices truncates the list from the new-devices separator onward.
 * getView fills the item_text_3 layout, showing either the separator heading or the two text
 * lines. isEnabled keeps separators from being selected.
 */
package com.ZenlaVan.BLE.iReemo2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZenlaVan.BLE.iReemo2_Mobix.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewConstructor","UseSparseArrays"})
class BLEListAdapter extends BaseAdapter {

    // Row order here is display order, with separators included as rows.
    List<ListItem> mListItems = new ArrayList<>();
    private Context mContext;

    public BLEListAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    // Returns null instead of throwing when position is at or past the end of the list.
    @Override
    public Object getItem(int position) {
        //noinspection ConstantConditions
        return (!mListItems.isEmpty() && mListItems.size()>position ? mListItems.toArray()[position] : null);
    }

    public String getItemText(int position) {
        //noinspection ConstantConditions
        return (!mListItems.isEmpty() && mListItems.size()>position ? ((ListItem)mListItems.toArray()[position]).text1 : null);
    }


    // Every row reports id 0, so ids do not tell rows apart.
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates a new row only when the list passes no recycled view to reuse.
        if (null==view) {
            view = View.inflate(mContext,R.layout.item_text_3,null);
        }
        //noinspection ConstantConditions
        if (!mListItems.isEmpty() && mListItems.size()>position) {
            TextView  sep = view.findViewById(R.id.it3_separator);
            TextView text1 = view.findViewById(R.id.it3_text1);
            TextView text2 = view.findViewById(R.id.it3_text2);

            ListItem item = (ListItem)mListItems.toArray()[position];
            // Normal rows show both text lines and hide the separator view; separator rows show
            // only their heading, taken from text1.
            if (ListItem.Type.Normal == item.type) {
                sep.setVisibility(View.GONE);
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                text1.setText(item.text1);
                text2.setText(item.text2);
            }
            else {
                sep.setVisibility(View.VISIBLE);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                sep.setText(item.text1);
            }
        }
        else
            view.setVisibility(View.GONE);
        
        return view;
    }
    
    // Only Normal rows are clickable, so separator headings cannot be selected.
    @Override
    public boolean isEnabled(int position) {
        //noinspection ConstantConditions
        return (mListItems.size()>position && ListItem.Type.Normal == mListItems.get(position).type);
    }
    
    // Returning false makes the list check isEnabled for each row.
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    // Rejects a row whose type, text1 and text2 all equal those of an existing row, and returns
    // false. For example, the same address found twice with the same label is added only once.
    public boolean addItem(ListItem item) {
        for (ListItem i : mListItems) {
            if (i.type == item.type && i.text1.equals(item.text1) && i.text2.equals(item.text2))
                    return false;
        }
        mListItems.add(item);
        return true;
    }
    
    // Removes the new-devices separator and every row after it, keeping the rows before it.
    // Example: [bonded sep, A, new sep, B, C] finds index 2, then removes at index 2 until the
    // size is 2, leaving [bonded sep, A]. If there is no such separator, nothing changes.
    public void clearNewDevices() {
        int posNewItem = -1;
        int size = mListItems.size();
        for (int i=0; i<size; i++) {
            if (ListItem.Type.SeparatorNewDevices == mListItems.get(i).type) {
                posNewItem = i;
                break;
            }
        }
        if (-1 != posNewItem) {
            while (mListItems.size() > posNewItem)
                mListItems.remove(posNewItem);
        }
    }

}

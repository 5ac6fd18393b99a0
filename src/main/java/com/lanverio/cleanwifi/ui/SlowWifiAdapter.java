/*
 * Lists the slow-Wi-Fi options as name and description rows taken from two string-array resources.
 * A radio button in each row marks the position equal to dialog.selectedIndex, which
 * ItemSelectListener changes.
 */
package com.lanverio.cleanwifi.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;

final class SlowWifiAdapter extends BaseAdapter {

    final SlowWifiDialog dialog;
    
    String[] names;
    String[] descs;

    public SlowWifiAdapter(SlowWifiDialog dialog) {
        this.dialog = dialog;
        TypedArray arr1 = dialog.activity.getResources().obtainTypedArray(R.array.slow_wifi_names);
        TypedArray arr2 = dialog.activity.getResources().obtainTypedArray(R.array.slow_wifi_descs);
        // Both arrays are sized from slow_wifi_names, so slow_wifi_descs needs at least as many
        // entries. Index i of each array describes the same option.
        names = new String[arr1.length()];
        descs = new String[arr1.length()];
        for (int i = 0; i < arr1.length(); i++) {
            names[i] = arr1.getString(i);
            descs[i] = arr2.getString(i);
        }
        // Both TypedArrays are recycled once their strings have been copied into the plain arrays.
        arr1.recycle();
        arr2.recycle();
    }

    @Override
    public final int getCount() {
        return names.length;
    }

    @Override
    public final Object getItem(int position) {
        return names[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = View.inflate(dialog.activity, R.layout.list_item_checked2, null);
        }

        TextView t1 = (TextView) v.findViewById(R.id.text1);
        TextView t2 = (TextView) v.findViewById(R.id.text2);
        RadioButton radio = (RadioButton) v.findViewById(R.id.radio1);
        // The radio button is neither focusable nor clickable, so taps reach the row and the
        // ListView's OnItemClickListener; it only displays the state.
        radio.setFocusable(false);
        radio.setClickable(false);

        t1.setText(names[position]);
        t2.setText(descs[position]);
        // The checked state is recomputed on every bind, so a recycled row does not keep an old
        // check.
        radio.setChecked(dialog.selectedIndex == position);

        return v;
    }
}

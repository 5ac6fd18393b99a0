/*
 * A dialog fragment for choosing the slow-Wi-Fi policy. Its list comes from SlowWifiAdapter, and
 * the pending choice lives in selectedIndex, which ItemSelectListener, the adapter and
 * ConfirmClickListener all share. OK saves the choice and notifies listener, while the other
 * button just closes the dialog.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;

public final class SlowWifiDialog extends DialogFragment {
    final String tag = "DialogXNetworkPolicy@" + Integer.toHexString(hashCode());
    
    Activity activity;
    
    /**
     * This index is used both for the adapter's rows and for StreamQuality.values(). The default
     * of 0 is replaced in onStart.
     */
    int selectedIndex = 0;

    OnPolicySelectedListener listener;

    SlowWifiAdapter adapter;
    
    private AdapterView.OnItemClickListener itemClickListener = new ItemSelectListener(this);

    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = View.inflate(activity, R.layout.dialog_simple_list, null);

        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        title.setText(R.string.setting_decision_slowwifi);
        layout.findViewById(R.id.dialog_button_x).setOnClickListener(new DismissClickListener(this));
        layout.findViewById(R.id.dialog_button_o).setOnClickListener(new ConfirmClickListener(this));

        ListView lv = (ListView) layout.findViewById(R.id.listView);
        adapter = new SlowWifiAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(itemClickListener);

        // The inflated layout supplies its own title and buttons; the builder only wraps it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        return builder.create();
    }

    @Override
    public final void onStart() {
        // The index is read before super.onStart, which shows the dialog, so the first drawn rows
        // already check the stored option. Every start also discards any choice that was not
        // confirmed.
        selectedIndex = AgentPrefs.getCodeX1102();
        super.onStart();
    }
    
    public final void setListener(OnPolicySelectedListener listener) {
        this.listener = listener;
    }
}
